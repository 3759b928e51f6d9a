/*
 * Tests for the product tab's two-pane category browser in MainActivity, plus two lifecycle edge
 * cases. The left list holds the top categories. The right side is an expandable list where each
 * subcategory row carries a name and a grid of items. right() flattens what is visible into one
 * list of strings. Tapping a left row must replace the right side and move the highlight colour.
 * The second test checks that a load finishing after the activity is destroyed, and a message
 * arriving after the tab's view is gone, do not break.
 */
package com.sun.hydraulics.module.product;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.MainActivityTest;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.setting.activity.UpdateActivity;
import com.sun.hydraulics.module.setting.activity.tool.CacheManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProductFragmentTest {

    /** The right side as shown: each subcategory's name, then its items' names. */
    private static List<String> right(MainActivity main) {
        List<String> shown = new ArrayList<>();
        ExpandableListView right = main.findViewById(R.id.rightList);
        for (int i = 0; i < right.getChildCount(); i++) {
            TextView name = right.getChildAt(i).findViewById(R.id.name);
            // Only rows that contain a name view are read; each contributes its name, then its
            // grid's items prefixed with "- ".
            if (name != null) {
                shown.add(name.getText().toString());
                GridView grid = right.getChildAt(i).findViewById(R.id.grid);
                for (int j = 0; j < grid.getCount(); j++) {
                    // The grid's items are CategoryThreeModel objects, so names come from the
                    // model rather than from laid-out cells that may not exist yet.
                    shown.add("- " + ((CategoryThreeModel) grid.getItemAtPosition(j)).name);
                }
            }
        }
        return shown;
    }

    private static int rowColour(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.content)).getCurrentTextColor();
    }

    @Test
    public void chosenCategoryShowsItsSubcategoriesAndItems() {
        MainActivity main = MainActivityTest.start();
        ListView left = main.findViewById(R.id.leftList);
        // Three top categories on the left and, for the first one, two subcategories with one item
        // each on the right, giving four entries.
        waitFor(() -> left.getChildCount() == 3 && right(main).size() == 4);
        assertEquals("Pressure Control", ((TextView) left.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(Arrays.asList("Relief Valves", "- Cartridge Relief Valves",
                "Counterbalance Valves", "- Counterbalance Valves"), right(main));
        // The chosen row's text is white; the others use font_color_black, as the check after the
        // tap confirms.
        assertEquals(Color.WHITE, rowColour(left, 0));

        left.performItemClick(left.getChildAt(1), 1, 0);
        List<String> directional = Arrays.asList("Check Valves", "- Check Valves",
                "Solenoid Valves", "- 2-Way Solenoid Valves", "- 3-Way Solenoid Valves");
        waitFor(() -> directional.equals(right(main)));
        assertEquals(Color.WHITE, rowColour(left, 1));
        assertEquals(main.getResources().getColor(R.color.font_color_black), rowColour(left, 0));
    }

    @Test
    public void leavingTheScreenEarly() throws Exception {
        // The user leaves while the local load still waits on the category file (a pipe here).
        String bag = UpdateActivity.CACHE_PATH + "20210101000000/20210101000000/";
        new File(bag).mkdirs();
        // A named pipe makes any reader block until something is written, which holds the load
        // open while the activity is torn down. This needs a system with mkfifo.
        new ProcessBuilder("mkfifo", bag + "category_0101000000_en.xml").start().waitFor();
        RhythmUtil.saveValue("update_databag_version", "20210101000000");
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        ListView left = gone.get().findViewById(R.id.leftList);
        // The activity is paused, stopped and destroyed while the load is still blocked on the
        // pipe.
        gone.pause().stop().destroy();
        try (FileOutputStream pipe = new FileOutputStream(bag + "category_0101000000_en.xml")) {
            pipe.write("<c><category id=\"1\" name=\"Only\"/></c>".getBytes());
        }
        // Writing one category releases the load. It still reaches the adapter, and the test
        // passes only if this late delivery does not throw.
        waitFor(() -> left.getAdapter().getCount() == 1);
        // The cache is cleared so the data bag does not leak into later tests.
        CacheManager.deleteFolderFile(UpdateActivity.CACHE_PATH, false);

        // The tab's view goes while the fragment lives on: a message then finds nothing to update.
        MainActivity main = MainActivityTest.start();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching removes the product tab's view while its fragment instance stays with the
        // manager.
        fragments.beginTransaction().detach(fragments.findFragmentByTag("tab0")).commitNow();
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_LOG_IN));
        // A subscriber that throws is logged by EventBus under its tag with a "Could not dispatch"
        // message, so none means the login message was handled without a view.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.startsWith("Could not dispatch")));
    }
}
