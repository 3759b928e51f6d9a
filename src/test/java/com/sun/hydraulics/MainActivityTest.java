/*
 * Tests the main screen and holds helpers that other test classes import. waitFor alternates real
 * sleeps with advancing the paused main looper, so background network work and the main-thread
 * callbacks it posts both get time. start sets up MainActivity and waits for the left category
 * list to fill; tab and tapItem find a tab's view and tap a catalogue item. The tests cover the
 * privacy dialog on a first Chinese-locale start, leaving on disagree, the four bottom tabs, a
 * saved language applied when the application is created, and back closing the search box and
 * detail panel before the screen.
 */
package com.sun.hydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /** Runs the paused main looper, its clock moving on, until done holds (5 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // At most 50 rounds of 100 ms real sleep plus 100 ms of looper time, so about 5 s. The
        // condition is checked before each round, so one that already holds costs nothing.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The sleep lets other threads such as HTTP calls finish; idling then runs the
            // main-thread work they posted and any delayed messages due within 100 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checks once more so that a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** The main screen with the catalogue loaded. */
    public static MainActivity start() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> categories(main) > 0);
        return main;
    }

    private static int categories(MainActivity main) {
        ListView left = main.findViewById(R.id.leftList);
        // leftList is absent while the privacy dialog is up; returning 0 keeps waitFor polling
        // instead of throwing.
        return left == null ? 0 : left.getCount();
    }

    public static View tab(MainActivity main, int index) {
        // Tab fragments are tagged "tab" plus their index, e.g. "tab1" for news.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /** Taps the catalogue item of that name in the right-hand grids, once it shows. */
    public static void tapItem(MainActivity main, String name) {
        // The item only appears once the catalogue arrives and its grid has rows, so the search
        // runs inside waitFor. Its result is performItemClick's, which is true when a listener
        // handled the click, and that ends the wait.
        waitFor(() -> {
            ExpandableListView right = main.findViewById(R.id.rightList);
            for (int i = 0; i < right.getChildCount(); i++) {
                GridView grid = right.getChildAt(i).findViewById(R.id.grid);
                // The null check skips rows that have no grid, such as group headers.
                for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                    if (name.equals(((TextView) grid.getChildAt(j).findViewById(R.id.text)).getText().toString())) {
                        return grid.performItemClick(grid.getChildAt(j), j, 0);
                    }
                }
            }
            return false;
        });
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstChineseStartAsksForPrivacyOnce() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("《隐私政策》"));
        // Until the user agrees, the catalogue list is not created.
        assertNull(main.findViewById(R.id.leftList));

        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing starts loading, and three categories arrive.
        waitFor(() -> categories(main) == 3);
        assertEquals("产品", ((TextView) main.findViewById(R.id.tab_product)).getText().toString());

        start();
        // The second start shows no new dialog, so the latest dialog is still the same object: the
        // agreement was remembered.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void disagreeLeaves() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(main.isFinishing());
        // Disagreeing stores nothing under "first_show_privacy", so the next start asks again.
        assertNull(RhythmUtil.getValue("first_show_privacy"));
    }

    @Test
    public void englishStartOpensFourTabs() {
        MainActivity main = start();
        // Without a zh-rCN qualifier no privacy dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1.1.0", CommonData.LOCAL_VERSION);
        waitFor(() -> ImageLoader.getInstance().isInited());
        int[] tabs = {R.id.tab_product, R.id.tab_news, R.id.tab_technology, R.id.tab_setting};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Only the fragment of the tapped tab is shown; the other three are hidden.
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, tab(main, j).isShown());
            }
        }
    }

    @Test
    public void savedLanguageHoldsFromTheStart() {
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        // Running the application's onCreate again makes it read the saved language and apply it
        // to resources.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("产品", RuntimeEnvironment.getApplication().getString(R.string.tab_product));
    }

    @Test
    public void backClosesSearchAndPanelFirst() {
        MainActivity main = start();
        View search = main.findViewById(R.id.product_search);
        main.findViewById(R.id.search_layout).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // The first back only closes the open search box.
        main.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());

        tapItem(main, "Cartridge Relief Valves");
        View panel = main.findViewById(R.id.product_detail);
        // The "more" view becomes visible once the detail panel has loaded the tapped item.
        waitFor(() -> panel.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        main.onBackPressed();
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals("Products", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.tab_news).performClick();
        ShadowLooper.idleMainLooper();
        View news = tab(main, 1);
        news.findViewById(R.id.search_layout).performClick();
        // On the news tab, back first closes that tab's search; the next back, with nothing left
        // open, finishes the screen.
        main.onBackPressed();
        assertEquals(View.GONE, news.findViewById(R.id.product_search).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
