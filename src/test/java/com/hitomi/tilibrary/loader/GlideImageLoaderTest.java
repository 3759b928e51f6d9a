/*
 * Drives the image viewer dialog from two places, a news row's thumbnail and the feedback screen's
 * picked pictures, and checks that the page on screen holds a Glide bitmap with its spinner gone
 * and that the index text reads "shown/total". The helpers read the most recent dialog Robolectric
 * recorded and find views by position. The dialog's root has the ViewPager as child 0 and the
 * index TextView as child 1. Each page is a group with the ImageView as child 0 and the progress
 * view as child 1. waitFor comes from MainActivityTest and pumps the paused main looper until a
 * condition holds.
 */
package com.hitomi.tilibrary.loader;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dmcbig.mediapicker.entity.Media;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The image viewer as the news list and the feedback pictures open it, loading through GlideImageLoader. */
@RunWith(AppTestRunner.class)
public class GlideImageLoaderTest {

    /** Glide's loaded picture, not a placeholder. */
    public static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // When Glide fades from a placeholder it sets a TransitionDrawable; layer 1 is the
        // incoming picture, so that layer is unwrapped before the type check.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        // Any other drawable, null included before Glide finishes, counts as not loaded.
        return d instanceof GlideBitmapDrawable;
    }

    private static ViewGroup viewerRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the viewer is not up, instead of casting children of a closed dialog.
        assertTrue(dialog.isShowing());
        // The content frame holds a single root group; pager() and index() then read its children
        // by position.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewPager pager() {
        return (ViewPager) viewerRoot().getChildAt(0);
    }

    private static String index() {
        return ((TextView) viewerRoot().getChildAt(1)).getText().toString();
    }

    /** The page on screen shows its loaded picture and no spinner. */
    private static boolean shownPageLoaded() {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // The pager keeps neighbouring pages as children, so the one on screen is the laid-out
            // page whose left edge equals the pager's scroll. For example, with 480-pixel pages
            // and item 1 current, scrollX is 480 and matches the page whose left is 480.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return loaded((ImageView) page.getChildAt(0)) && page.getChildAt(1).getVisibility() == View.GONE;
            }
        }
        // No page is laid out at the scroll position yet; returning false keeps waitFor pumping.
        return false;
    }

    @Test
    public void newsThumbnailOpensTheViewer() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_news).performClick();
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0);
        ImageView thumb = null;
        // Takes the first row whose thumbnail is visible, because rows without a picture hide
        // their img view.
        for (int i = 0; thumb == null; i++) {
            View img = list.getChildAt(i).findViewById(R.id.img);
            thumb = img.getVisibility() == View.VISIBLE ? (ImageView) img : null;
        }
        thumb.performClick();
        waitFor(GlideImageLoaderTest::shownPageLoaded);
        // A news thumbnail opens the viewer with that single picture.
        assertEquals("1/1", index());
    }

    /** Taps the feedback screen's add cell and has the picker return media; gives the cells. */
    public static RecyclerView pick(FeedbackActivity activity, ArrayList<Media> media) {
        RecyclerView cells = activity.findViewById(R.id.pic_recyclerView);
        // Runs pending main-thread work so the RecyclerView has bound its cells before child 0 is
        // looked up.
        ShadowLooper.idleMainLooper();
        cells.getChildAt(0).findViewById(R.id.add_pic).performClick();
        // Answers the activity's started-for-result intent as the picker would on OK, with the
        // media list under "select_result".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", media));
        // Lets the adapter update from onActivityResult before the caller reads the cells.
        ShadowLooper.idleMainLooper();
        return cells;
    }

    @Test
    public void feedbackPicturesOpenAtTheTappedOneAndSwipe() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ArrayList<Media> pictures = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(activity.getCacheDir(), name);
            // Writes real 60 by 40 PNGs to the cache directory, so Glide has a decodable file
            // behind each Media path.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
            pictures.add(new Media(file.getPath(), 1));
        }
        RecyclerView cells = pick(activity, pictures);
        // Two picture cells plus one more. Cell 1 is the second picture, which is why the viewer
        // opens at item 1 and shows 2/2.
        waitFor(() -> cells.getChildCount() == 3);

        cells.getChildAt(1).findViewById(R.id.img).performClick();
        waitFor(GlideImageLoaderTest::shownPageLoaded);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("2/2", index());

        // Stands in for a swipe back; the wait also needs the scroll to reach 0 so that
        // shownPageLoaded judges the first page and not the second.
        pager().setCurrentItem(0);
        waitFor(() -> pager().getScrollX() == 0 && shownPageLoaded());
        assertEquals("1/2", index());
    }
}
