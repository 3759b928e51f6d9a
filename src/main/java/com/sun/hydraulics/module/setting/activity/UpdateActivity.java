/*
 * Checks for a newer data bag, downloads it, unpacks it into the cache folder and gives other code
 * the paths of the unpacked files. On create, the server's DatabagModel is stored in data, and
 * needUpdate decides between the download panel and the up-to-date text. The DownLoadUtils
 * instance is both the running download and the guard against starting a second one. On
 * completion, the file is renamed to the title's zip and the cache folder is emptied and refilled
 * on a worker thread. The title is then saved under "update_databag_version", which getCachePath
 * and getCacheImgPath read.
 */
package com.sun.hydraulics.module.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.setting.activity.tool.CacheManager;
import com.sun.hydraulics.module.setting.activity.tool.DatabagHelper;
import com.sun.hydraulics.module.setting.model.DatabagModel;
import com.sun.hydraulics.module.setting.network.DatabagServer;
import com.sun.hydraulics.module.setting.view.CircleProgressView;
import com.sun.hydraulics.tool.LanguageManager;

import java.io.File;
import java.io.IOException;

public class UpdateActivity extends BaseActivity implements View.OnClickListener, OnDownloadListener {

    /**
     * Root of the unpacked data; each version lives in a subfolder named by its title.
     */
    public static String CACHE_PATH = CommonData.ALBUM_PATH + "cache/";
    public static final int REQUEST_CODE = 10001;

    private CircleProgressView circleProgressView;
    DownLoadUtils downLoadUtils;
    private TextView progressText;
    private TextView updateInfo;
    /**
     * Set by the info callback; the download and completion code use its path and title and expect
     * it to be non-null.
     */
    private DatabagModel data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        setSwipeBackEnable(false);

        // 网络请求更新
        DatabagServer.getDatabagInfo(data -> {
            UpdateActivity.this.data = data;
            // A null reply shows the same up-to-date text as a current version.
            if (data != null) {
                if (needUpdate(data.title)) {
                    findViewById(R.id.updatelayout).setVisibility(View.VISIBLE);
                    showUpdate();
                } else {
                    findViewById(R.id.lasted_text).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.lasted_text).setVisibility(View.VISIBLE);
            }
        });
    }

    private void showUpdate() {
        circleProgressView = findViewById(R.id.progress);
        progressText = findViewById(R.id.progressText);
        updateInfo = findViewById(R.id.updateText);
        progressText.setOnClickListener(this);
        circleProgressView.setCurrent(0);
        updateInfo.setText(getResources().getString(R.string.update_latest_version) + ":" + data.title);
        // resume a download that is already in progress
        if (DownLoadUtils.url.containsKey(data.path)) {
            downloadDatabag();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == progressText) {
            downloadDatabag();
        }
    }

    private void downloadDatabag() {
        // Null means no download is running for this screen. The error and completion handlers
        // reset it, so a further tap can retry.
        if (downLoadUtils == null) {
            downLoadUtils = new DownLoadUtils();
            downLoadUtils.download(data.path);
            downLoadUtils.setListener(UpdateActivity.this);
            progressText.setText("0%");
            circleProgressView.setCurrent(0);
        }
    }

    @Override
    public void onDownloadError(DownLoadUtils downLoadUtils, Exception e) {
        if (isFinishing()) return;
        ToastTool.showToast(e.getMessage());
        this.downLoadUtils = null;
    }

    @Override
    public void onProgress(DownLoadUtils downLoadUtils, int percent) {
        if (isFinishing()) return;
        // Repeated percentages are dropped, so the UI thread only gets real changes.
        if (circleProgressView.getCurrent() == percent) {
            return;
        }
        AppContext.runOnUiThread(() -> {
            progressText.setText(percent + "%");
            circleProgressView.setCurrent(percent);
        });
    }

    @Override
    public void onDownloadComplete(DownLoadUtils downLoadUtils, Object o) {
        // The finished file sits in PIC_PATH under the hashCode of its path and is renamed to the
        // title with .zip.
        File file = new File(DownLoadUtils.PIC_PATH + String.valueOf(data.path.hashCode()));
        File newFile = new File(DownLoadUtils.PIC_PATH + data.title + ".zip");
        // If the title would put the zip or its target folder outside PIC_PATH or CACHE_PATH (a
        // title such as "../x"), the download is deleted and nothing is unpacked.
        if (!isInsideFolder(DownLoadUtils.PIC_PATH, newFile.getPath())
                || !isInsideFolder(CACHE_PATH, CACHE_PATH + data.title)) {
            file.delete();
            this.downLoadUtils = null;
            return;
        }
        file.renameTo(newFile);
        // Clearing the cache, unzipping and deleting the zip run off the UI thread. The version is
        // saved once unzip returns, even if the screen has since closed.
        ThreadPool.execute(() -> {
            // 删除缓存数据
            CacheManager.deleteFolderFile(CACHE_PATH, false);
            // 解压缩
            DatabagHelper.unZip(newFile, (CACHE_PATH + data.title), progress -> updateProgress(progress));
            newFile.delete();
            RhythmUtil.saveValue("update_databag_version", data.title);
            if (isFinishing()) return;
            runOnUiThread(() -> {
                findViewById(R.id.updatelayout).setVisibility(View.GONE);
                TextView textView = findViewById(R.id.lasted_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.update_complete));
                setResult(RESULT_OK);
                this.downLoadUtils = null;
            });
        });
    }

    private void updateProgress(String message) {
        if (isFinishing()) return;
        runOnUiThread(() -> updateInfo.setText(message));
    }

    public static String getCachePath(String dbname) {
        return getCachePath(dbname, LanguageManager.isEnglish());
    }

    /**
     * Builds CACHE_PATH/v/v/dbname_s[_en].xml, where v is the saved version and s is v without its
     * first four characters. For v "data10", dbname "valve" and useEn, it gives CACHE_PATH +
     * "data10/data10/valve_10_en.xml". It returns "" when no version is saved and null when the
     * file is missing; a version shorter than four characters makes substring throw.
     */
    public static String getCachePath(String dbname, boolean useEn) {
        String latestVersion = RhythmUtil.getValue("update_databag_version");
        if (TextUtils.isEmpty(latestVersion)) {
            return "";
        }
        String cachePath = CACHE_PATH + latestVersion + "/" + latestVersion;
        String dbPath = cachePath + "/" + dbname + "_" + latestVersion.substring(4);
        if (useEn) {
            dbPath += "_en";
        }
        dbPath += ".xml";
        File file = new File(dbPath);
        if (!file.exists()) {
            return null;
        }
        return dbPath;
    }

    /**
     * Returns the data_imgs folder of the saved version with a trailing slash, or "" when no
     * version is saved or the folder is absent.
     */
    public static String getCacheImgPath() {
        String latestVersion = RhythmUtil.getValue("update_databag_version");
        if (TextUtils.isEmpty(latestVersion)) {
            return "";
        }
        String cachePath = CACHE_PATH + latestVersion + "/" + latestVersion;
        String imgPath = cachePath + "/data_imgs/";
        File file = new File(imgPath);
        if (!file.exists()) {
            return "";
        }
        return imgPath;
    }


    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The trailing separator means neither the base itself nor a sibling whose name merely
            // starts with the base's name counts as inside. A path that cannot be resolved counts
            // as outside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for a non-null title that stays inside CACHE_PATH, has no folder there yet and
     * does not end with InterfaceManager.version. A title whose folder already exists is saved as
     * the current version.
     */
    public static boolean needUpdate(String title) {
        if (title == null || !isInsideFolder(CACHE_PATH, CACHE_PATH + title)) {
            return false;
        }
        File file = new File(CACHE_PATH + title);
        if (file.exists()) {
            RhythmUtil.saveValue("update_databag_version", title);
            return false;
        } else {
            if (title.endsWith(InterfaceManager.version)) {
                return false;
            }
        }
        return true;
    }
}
