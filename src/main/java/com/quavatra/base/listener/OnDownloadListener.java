package com.quavatra.base.listener;

import com.quavatra.base.util.DownLoadUtils;

/**
 * Events of a DownLoadUtils download, called on the download's own thread.
 */
public interface OnDownloadListener {
    void onDownloadError(DownLoadUtils downLoadUtils, Exception e);

    /**
     * @param percent 0 to 100
     */
    void onProgress(DownLoadUtils downLoadUtils, int percent);

    /**
     * @param file the downloaded File
     */
    void onDownloadComplete(DownLoadUtils downLoadUtils, Object file);
}
