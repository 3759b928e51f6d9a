/*
 * Tests the video helper used by the feedback screen, with native graphics so that bitmaps hold
 * real pixels and can be written and decoded. The first test points the album and video paths at
 * this test's external files folder. It checks that starting a capture asks for
 * ACTION_VIDEO_CAPTURE with a content URI and creates the video folder. The second describes a
 * video to Robolectric's metadata retriever and picks it in the feedback screen. It then checks
 * the player's thumbnail and its cached PNG, that the cache outlives a change to the video, and
 * that clearing it makes the next call regenerate.
 */
package com.sun.hydraulics.tool;

import static com.hitomi.tilibrary.loader.GlideImageLoaderTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dmcbig.mediapicker.entity.Media;
import com.quavatra.base.util.CommonData;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoHelpTest {

    @Test
    public void startVideoAsksForACaptureIntoTheAppFolderThroughTheFileProvider() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        // Robolectric gives each test its own storage, while these paths were fixed when the
        // class first loaded: take this test's folder, as a fresh process on a phone would.
        CommonData.ALBUM_PATH = activity.getExternalFilesDir(null).getPath() + "/";
        // Both video paths must be rebuilt from the new album path, because they were derived from
        // its old value.
        VideoHelp.VIDEO_PATH = CommonData.ALBUM_PATH + "video/";
        VideoHelp.VIDEO_ABS_PATH = CommonData.ALBUM_PATH + "video/pre.mp4";

        VideoHelp.startVideo(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The capture request must come back under VIDEO_RESULT_CODE, the request code the helper
        // passes when it starts the capture.
        assertEquals(VideoHelp.VIDEO_RESULT_CODE, started.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        // The expected URI names the provider root "external", then the path under the app folder,
        // video/pre.mp4.
        assertEquals(Uri.parse("content://com.sun.hydraulics.fileprovider/external/video/pre.mp4"),
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Starting the capture also creates the video folder.
        assertTrue(new File(VideoHelp.VIDEO_PATH).isDirectory());
    }

    /** A video for Robolectric's MediaMetadataRetriever, its middle frame width x height. */
    private static void video(String path, int width, int height) throws Exception {
        // An empty file makes the path exist; reset clears the retriever's earlier entries, so a
        // second call replaces the sizes instead of mixing them.
        new FileOutputStream(path).close();
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds, so 500000 is 500 ms, half of the 1000 ms duration, the
        // middle frame.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void feedbackVideoShowsItsThumbnailCachedUntilCleared() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        String path = new File(activity.getCacheDir(), "clip.mp4").getPath();
        video(path, 320, 240);
        ArrayList<Media> media = new ArrayList<>();
        media.add(new Media(path, 3));
        // Clicking the picked video's image opens a dialog whose content holds the video player.
        pick(activity, media).getChildAt(0).findViewById(R.id.img).performClick();
        ShadowLooper.idleMainLooper();

        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) content.getChildAt(0);
        assertEquals(320, player.thumbImageView.getDrawable().getIntrinsicWidth());
        // The cache file is named from the path's hash code, so the same path always maps to the
        // same PNG.
        File cached = new File(WriteDiaryPicHelper.PIC_PATH + path.hashCode() + "_pre.png");
        assertEquals(240, BitmapFactory.decodeFile(cached.getPath()).getHeight());

        // The video changes: the cached thumbnail stays until cleared.
        video(path, 160, 120);
        // The video now reports 160 by 120, yet the cached path is returned unchanged and still
        // decodes 240 pixels high.
        assertEquals(cached.getPath(), VideoHelp.getVideoThumbnail(path));
        assertEquals(240, BitmapFactory.decodeFile(cached.getPath()).getHeight());
        VideoHelp.clearThumbnail(path);
        assertFalse(cached.exists());
        // After the cache is cleared, the next call builds a new thumbnail from the 160 by 120
        // frame, which is 120 pixels high.
        assertEquals(120, BitmapFactory.decodeFile(VideoHelp.getVideoThumbnail(path)).getHeight());
    }
}
