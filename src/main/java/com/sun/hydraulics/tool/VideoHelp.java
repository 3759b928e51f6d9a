/*
 * Launches the system video recorder into one fixed file and caches thumbnails for videos.
 * startVideo prepares the video directory, gives the camera an output URI and waits for a result
 * under VIDEO_RESULT_CODE. getVideoThumbnail and clearThumbnail use the same hash-based file name,
 * so a cleared thumbnail is rebuilt on the next request.
 */
package com.sun.hydraulics.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quavatra.base.util.CommonData;

import java.io.File;

public class VideoHelp {
    public static String VIDEO_PATH = CommonData.ALBUM_PATH + "video/";
    public static String VIDEO_ABS_PATH = CommonData.ALBUM_PATH + "video/pre.mp4";

    /**
     * The cache name is PIC_PATH plus the path's hashCode and "_pre.png", so a hash of -42 gives
     * "-42_pre.png". A cached file is returned without reading the video.
     */
    public static String getVideoThumbnail(String videoPath) {
        File file = new File(WriteDiaryPicHelper.PIC_PATH + videoPath.hashCode() + "_pre.png");
        if (file.exists()) {
            return WriteDiaryPicHelper.PIC_PATH + videoPath.hashCode() + "_pre.png";
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            // The bitmap is saved through WriteDiaryPicHelper, and the resulting file is renamed
            // to the cache name.
            new File(WriteDiaryPicHelper.saveBitmap(bitmap, videoPath.hashCode() + "_pre.png")).renameTo(file);
            return file.getAbsolutePath();
        }
    }

    public static void clearThumbnail(String videoPath) {
        File file = new File(WriteDiaryPicHelper.PIC_PATH + videoPath.hashCode() + "_pre.png");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void startVideo(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);  //录制时长限制
        // 6 * 1024 * 1024 = 6291456 bytes.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 6* 1024 * 1024);
        // Every recording targets the same pre.mp4 path.
        File file = createVideoFile(VIDEO_ABS_PATH);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, CommonData.PACKAGENAME + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, VIDEO_RESULT_CODE);
    }

    private static File createVideoFile(String absPath) {
        File camerafile = new File(VIDEO_PATH);
        if (!camerafile.exists()) {
            camerafile.mkdirs();
        }
        File file = new File(absPath);
        file.setWritable(true);
        return file;
    }

    public final static int VIDEO_RESULT_CODE = 10002;
}
