/*
 * Robolectric tests drive the feedback screen from picking pictures to upload, and then check what
 * TestServer recorded. A random-pixel JPEG is written to the public DCIM folder and handed to the
 * screen as a picker result. The pictures are reordered by simulated touch drags, and the form is
 * submitted with text. The last recorded feedback is then compared with the user id, the typed
 * text and the uploaded byte count. pictures() must lay out the window before any cell can be
 * found or clicked, and picked() relies on the add button sitting in the last cell. The second
 * test covers the refusals for blank text, no picture and an oversized picture, then a reordered
 * upload after one deletion.
 */
package com.sun.hydraulics.module.setting.activity;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dmcbig.mediapicker.entity.Media;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.activity.adapter.PicSelectAdapter;
import com.sun.hydraulics.module.setting.login.Accounts;
import com.sun.hydraulics.module.setting.network.FeedbackServer;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.ItemDragCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Writes a size×size JPEG at quality 100 into DCIM and returns the file. Seeding Random with
     * size gives the same pixels for the same size on every run. The noise keeps JPEG from
     * shrinking it much, so file length grows with size: the 1200 px picture later is asserted to
     * exceed 2 MB.
     */
    private static File picture(String name, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[size * size];
        Random random = new Random(size);
        // OR-ing in 0xff000000 sets alpha to 255, so every pixel is opaque whatever nextInt
        // returns.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // DCIM may not exist in a fresh test environment; the result is not checked, because
        // FileOutputStream throws if the folder is still missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Measures and lays out the whole decor view at exactly 1080×1920 so the RecyclerView attaches
     * its cells. Without this pass getChildAt finds nothing. Callers run it again after each
     * change to the list so the children match the adapter.
     */
    private static RecyclerView pictures(FeedbackActivity feedback) {
        View root = feedback.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return feedback.findViewById(R.id.pic_recyclerView);
    }

    /** The add cell opens the picker, which gives back these pictures. */
    private static void picked(FeedbackActivity feedback, File... files) {
        ArrayList<Media> media = new ArrayList<>();
        for (File file : files) {
            // The second Media argument, 1, is passed as it stands for every file.
            media.add(new Media(file.getPath(), 1));
        }
        RecyclerView pictures = pictures(feedback);
        // The add button lives in the last child; after one pick the adapter holds two items, the
        // picture and then the add cell.
        pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.add_pic).performClick();
        // The picker's intent is captured and answered directly with RESULT_OK and the list under
        // "select_result", so no picker activity ever runs.
        IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", media));
    }

    /** A long press on cell from, then a drag of it half a cell past cell onto, and a release. */
    private static void drag(RecyclerView pictures, int from, int onto) {
        View cell = pictures.getChildAt(from);
        // x is the centre of the source cell; y is half its height, which puts the touch mid-cell
        // only for cells whose top is the list's top edge.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getHeight() / 2f;
        // dx is 1.5 times the gap between the two cells' left edges: cells at left 0 and 270 give
        // dx = 405, carrying the finger half a cell past the target.
        float dx = (pictures.getChildAt(onto).getLeft() - cell.getLeft()) * 1.5f;
        long t = SystemClock.uptimeMillis();
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for a second lets the long-press timeout pass before any move, so
        // the gesture is taken as a long-press drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Every event reuses downTime t so all of them belong to the gesture started by
            // ACTION_DOWN; all moves and the release land at the same point.
            pictures.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x + dx, y, 0));
        }
        // A second idle lets anything the release posted run before the caller lays out and reads
        // the list again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void submit(FeedbackActivity feedback, String text) {
        ((TextView) feedback.findViewById(R.id.edit)).setText(text);
        feedback.findViewById(R.id.submit).performClick();
    }

    /** The last feedback sent: uid, text, picture size. */
    private static String[] lastSent() throws Exception {
        // Requires at least one recorded feedback; on an empty list the index is -1 and get
        // throws.
        List<String[]> sent = TestServer.get().feedback();
        String[] last = sent.get(sent.size() - 1);
        // last[2] is a URL; its Content-Length, turned to a string, is the uploaded picture's byte
        // count, or -1 if the header is absent.
        return new String[]{last[0], last[1], "" + new URL(last[2]).openConnection().getContentLengthLong()};
    }

    @Test
    public void feedbackWithAPictureFromThePickerIsSent() throws Exception {
        // A fresh logged-in account gives the upload a user id, compared below with
        // SunUserCenter.getUserId().
        Accounts.logIn("feedback");
        File valve = picture("valve.jpg", 80);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The screen is reached through the settings tab and its feedback row, then built from the
        // intent MainActivity started, so that navigation is checked too.
        main.findViewById(R.id.tab_setting).performClick();
        main.findViewById(R.id.layoutFeedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        picked(feedback, valve);
        // Two items: the picked picture followed by the add cell.
        assertEquals(2, pictures(feedback).getAdapter().getItemCount());
        // Dragged onto the add cell, or the add cell dragged onto it, the picture stays first.
        drag(pictures(feedback), 0, 1);
        drag(pictures(feedback), 1, 0);
        assertEquals(valve.getPath(), ((PicSelectAdapter) pictures(feedback).getAdapter()).getList().get(0).path);
        // Clicking a picture's image opens a preview dialog.
        pictures(feedback).getChildAt(0).findViewById(R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        submit(feedback, "Valve leaks at 200 bar");
        // The upload is asynchronous, so the test waits for both the finish and a toast.
        waitFor(() -> feedback.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The sent size equals the file's own length, so this 80 px picture goes up byte for byte.
        assertArrayEquals(new String[]{SunUserCenter.getUserId(), "Valve leaks at 200 bar", "" + valve.length()}, lastSent());
        // The server's answer, here a refusal, comes on the main thread.
        Boolean[] onMain = new Boolean[1];
        // Empty first and third arguments draw a refusal; the one-slot array lets the lambda
        // record whether the callback ran on the main looper.
        FeedbackServer.sendFeedBack("", "Leak", "", message -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        waitFor(() -> onMain[0] != null);
        assertTrue(onMain[0]);
    }

    @Test
    public void refusesNoTextNoPictureOrTooLargeAndSendsTheFirstPictureReencoded() throws Exception {
        Accounts.logIn("feedback");
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        // Whitespace-only text counts as no content.
        submit(feedback, "  ");
        assertEquals(feedback.getString(R.string.no_feedback_content), ShadowToast.getTextOfLatestToast());
        submit(feedback, "Leak");
        assertEquals(feedback.getString(R.string.no_feedback_pic), ShadowToast.getTextOfLatestToast());
        // The count is taken before the oversized attempt so the later assertion proves that
        // attempt sent nothing.
        int sent = TestServer.get().feedback().size();
        picked(feedback, picture("huge.jpg", 3000));
        submit(feedback, "Leak");
        waitFor(() -> "文件过大,请压缩后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, TestServer.get().feedback().size());

        // Dragged first past two others, the large picture is the one sent, re-encoded within 2 MB.
        File small = picture("small.jpg", 60), other = picture("other.jpg", 40), large = picture("large.jpg", 1200);
        // A new pick replaces the earlier list: after one move and one delete, three items leave
        // two, so the huge picture is no longer present.
        picked(feedback, small, other, large);
        RecyclerView pictures = pictures(feedback);
        // This is the adapter's own list, so the move and the delete below show up in it.
        List<Media> list = ((PicSelectAdapter) pictures.getAdapter()).getList();
        // onMove is called directly from position 2 to 0: small, other, large becomes large,
        // small, other.
        new ItemDragCallback(pictures.getAdapter(), list).onMove(pictures,
                pictures.findViewHolderForAdapterPosition(2), pictures.findViewHolderForAdapterPosition(0));
        // Deleting position 1 removes small, leaving large then other, as asserted.
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        assertEquals(2, list.size());
        assertEquals(large.getPath(), list.get(0).path);
        assertEquals(other.getPath(), list.get(1).path);
        submit(feedback, "Leak");
        waitFor(() -> feedback.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        // The source exceeds 2 MB, yet the sent size stays within it, so the screen re-encodes the
        // first picture before upload.
        assertTrue(large.length() > 2 * 1024 * 1024);
        assertTrue(Long.parseLong(lastSent()[2]) <= 2 * 1024 * 1024);
    }
}
