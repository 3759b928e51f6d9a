/*
 * Under the zh-rCN configuration, tapping a product item in the main screen slides in a panel
 * listing that item's codes with a detail area. The test checks the title bar, the code list, the
 * detail text and picture, that "more" opens the code detail screen with the chosen code, and that
 * back hides the panel and restores the title. Detail text is built from at most three tech lines,
 * each using the Chinese alternative value where one exists.
 */
package com.sun.hydraulics.module.product.view;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.MainActivityTest;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.ProductCodeDetailActivity;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class ProductDetailViewTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void itemSlidesInItsCodes() {
        RhythmUtil.saveValue("first_show_privacy", "1.1.0");
        MainActivity main = MainActivityTest.start();
        MainActivityTest.tapItem(main, "螺纹插装溢流阀");
        View panel = main.findViewById(R.id.product_detail);
        // The "more" control becomes visible only once the panel is filled, so its visibility is
        // the signal that loading finished.
        waitFor(() -> panel.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        assertEquals("溢流阀", text(main.getWindow().getDecorView(), R.id.title));
        ListView codes = panel.findViewById(R.id.leftList);
        // This item has two codes; the first one is selected when the panel opens.
        assertEquals(2, codes.getCount());
        assertEquals("直动式溢流阀", text(panel, R.id.name));
        // Three lines at most; the Chinese alternative value where there is one.
        assertEquals("技术特性：\n—最高工作压力:  35 MPa\n—最大流量:  40 升/分\n—插孔:  10-2\n", text(panel, R.id.code_detail_text));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.product_code_img).getVisibility());

        waitFor(() -> codes.getChildCount() == 2);
        codes.performItemClick(codes.getChildAt(1), 1, 0);
        waitFor(() -> text(panel, R.id.name).equals("先导式溢流阀"));
        // The second code has only two tech lines and no alternative values, so the English-style
        // values show unchanged.
        assertEquals("技术特性：\n—最高工作压力:  350 bar (5000 psi)\n—最大流量:  120 L/min (32 gpm)\n", text(panel, R.id.code_detail_text));

        panel.findViewById(R.id.more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductCodeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries a ProductCodeDetailModel whose code is the selected row's code,
        // RV12-20.
        assertEquals("RV12-20", ((ProductCodeDetailModel) next.getSerializableExtra("model")).code);

        main.findViewById(R.id.imgBack).performClick();
        // Back hides the panel, which is polled, and the title returns to the tab's own.
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals("产品", text(main.getWindow().getDecorView(), R.id.title));

        ListView left = main.findViewById(R.id.leftList);
        left.performItemClick(left.getChildAt(1), 1, 0);
        MainActivityTest.tapItem(main, "单向阀");
        waitFor(() -> panel.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        // A code without a product picture hides it.
        assertEquals(View.GONE, panel.findViewById(R.id.product_code_img).getVisibility());
    }
}
