/*
 * Tests the search that each main tab offers: typing part of a code lists matches as "code, two
 * spaces, name" strings, and tapping one opens the code detail screen with that code. search()
 * opens the search, types the key and reads the adapter's items, sorted so the order in which
 * results arrive does not matter. The news tab test switches the app to Chinese through the
 * language screen's result and checks that names then come back in Chinese.
 */
package com.sun.hydraulics.module.product.view;

import static com.sun.hydraulics.MainActivityTest.tab;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.MainActivityTest;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.ProductCodeDetailActivity;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProductSearchViewTest {

    /** Opens the tab's search, types key and gives the listed results, sorted. */
    private static List<String> search(View tab, String key) {
        tab.findViewById(R.id.search_layout).performClick();
        ((EditText) tab.findViewById(R.id.search_edit)).setText(key);
        ListView list = tab.findViewById(R.id.search_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void typedCodeListsMatchesAndOpensOne() {
        MainActivity main = MainActivityTest.start();
        View products = tab(main, 0);
        assertEquals(Arrays.asList("SV10-22  2-Way Normally Closed Solenoid Valve", "SV10-24  3-Way Solenoid Valve"),
                search(products, "SV10"));
        ListView list = products.findViewById(R.id.search_list);
        // The item click needs a laid-out child view, so the test waits for both rows.
        waitFor(() -> list.getChildCount() == 2);
        String first = (String) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductCodeDetailActivity.class.getName(), next.getComponent().getClassName());
        // A code such as "SV10-22" is seven characters long and is followed by two spaces, so the
        // first seven characters are the code itself.
        assertEquals(first.substring(0, 7), ((ProductCodeDetailModel) next.getSerializableExtra("model")).code);
    }

    @Test
    public void newsTabSearchesInTheChosenLanguage() {
        MainActivity main = MainActivityTest.start();
        assertEquals(Arrays.asList("CK08-20  Check Valve"), search(tab(main, 1), "CK"));

        main.findViewById(R.id.langChage).performClick();
        // The language screen is started for a result; the test saves Chinese itself and hands
        // back RESULT_OK as that screen would.
        Intent language = shadowOf(main).getNextStartedActivityForResult().intent;
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        shadowOf(main).receiveResult(language, Activity.RESULT_OK, null);
        // The main screen reloads its data after the result, so the test polls until the first
        // category's name is Chinese.
        waitFor(() -> main.getSourceList() != null && "压力控制".equals(main.getSourceList().get(0).name));
        assertEquals(Arrays.asList("CK08-20  单向阀"), search(tab(main, 1), "CK"));
    }
}
