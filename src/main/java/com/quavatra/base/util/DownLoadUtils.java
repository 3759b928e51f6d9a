/*
 * Runs one background thread per url that streams the response into a file named after the url's
 * hash code and reports progress, completion or failure. The static map url is shared by the
 * calling threads and the download threads. Its entry for a url marks the download as running and
 * names the instance whose listener receives the events. The entry is removed just before the
 * final event.
 */
package com.quavatra.base.util;

import com.quavatra.base.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a url on its own thread into PIC_PATH + url.hashCode(), reporting to its listener.
 */
public class DownLoadUtils {
    /**
     * Fixed when the class loads, from CommonData.ALBUM_PATH, so CommonData must already be set
     * up.
     */
    public static String PIC_PATH = CommonData.ALBUM_PATH + "download/";
    /**
     * The downloads in progress by url, each with the DownLoadUtils that asked for it last: that
     * one gets the download's events.
     */
    public static Map<String, DownLoadUtils> url = new ConcurrentHashMap<>();

    private volatile OnDownloadListener listener;

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String path) {
        // A url already in progress keeps its thread; this one takes over its events.
        if (url.put(path, this) != null) {
            // The running thread reads the map for every event, so returning here is enough to
            // move the events to this instance.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same url always maps to the same file, so a later download of it overwrites
                // the earlier file.
                File file = new File(PIC_PATH + path.hashCode());
                Exception error = null;
                try {
                    new File(PIC_PATH).mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    // Both streams are closed when this block ends, so the file is fully written
                    // before onDownloadComplete runs.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        // -1 when the server sends no length, which keeps every reported percent
                        // at 0.
                        long total = conn.getContentLength();
                        long done = 0;
                        int lastPercent = -1;
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // With total 2000 and done 500, percent is 25; done is multiplied by
                            // 100 first, so integer division keeps whole percents.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Reports only when the whole percent changes, so a known length gives
                            // at most 101 onProgress calls.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                DownLoadUtils owner = url.get(path);
                                if (owner.listener != null) {
                                    owner.listener.onProgress(owner, percent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                // The entry is removed before the callback, so a download of the same url started
                // from inside the callback gets a new thread.
                DownLoadUtils owner = url.remove(path);
                if (owner.listener == null) {
                    return;
                }
                if (error == null) {
                    owner.listener.onDownloadComplete(owner, file);
                } else {
                    owner.listener.onDownloadError(owner, error);
                }
            }
        }).start();
    }
}
