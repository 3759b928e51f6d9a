/*
 * Robolectric tests open the product code detail screen for several codes and check what it shows:
 * title, name, picture, features, tech data, option groups, symbol images, collapsible sections,
 * the language switch, the curve preview and the web link. start builds the activity from an
 * intent whose model carries only the code, so every other value asserted here is one the screen
 * fills in itself. open also waits until the feature image carries a tag, which the tests read as
 * the feature section's measured full height. The small readers fetch text, visibility, layout
 * height or drawable resource by view id, so each test asserts on what is displayed.
 */
package com.sun.hydraulics.module.product;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProductCodeDetailActivityTest {

    /** The screen as the panel and the search open it: a model holding only the code. */
    private static ProductCodeDetailActivity start(String code) {
        // Only the code is set and every other field keeps its default, which matches how the
        // detail panel and the search build the model.
        ProductCodeDetailModel model = new ProductCodeDetailModel();
        model.code = code;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCodeDetailActivity.class).putExtra("model", model);
        // setup() runs the activity through create, start, resume and visible, so layout has
        // happened before the caller reads views.
        return Robolectric.buildActivity(ProductCodeDetailActivity.class, intent).setup().get();
    }

    /** Started, with every section measured. */
    private static ProductCodeDetailActivity open(String code) {
        ProductCodeDetailActivity screen = start(code);
        // waitFor polls until the condition holds. A non-null tag on img_feature marks that the
        // sections have been measured, and later code casts that tag to an int full height.
        waitFor(() -> screen.findViewById(R.id.img_feature).getTag() != null);
        return screen;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(ProductCodeDetailActivity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static int shown(ProductCodeDetailActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static int height(ProductCodeDetailActivity screen, int id) {
        return screen.findViewById(id).getLayoutParams().height;
    }

    private static int icon(ProductCodeDetailActivity screen, int id) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, so the
        // result can be compared with R.drawable ids. A view that is not an ImageView throws
        // ClassCastException here.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> options(ProductCodeDetailActivity screen) {
        ViewGroup layout = screen.findViewById(R.id.code_option_layout);
        List<String> labels = new ArrayList<>();
        // Each child of code_option_layout is one option group row, with its label under
        // R.id.text; labels keep the screen's order, so a repeated group shows up twice if the
        // screen does not merge it.
        for (int i = 0; i < layout.getChildCount(); i++) {
            labels.add(text(layout.getChildAt(i).findViewById(R.id.text)));
        }
        return labels;
    }

    /** Tech data row's value; the last row is the sample code. */
    private static String tech(ProductCodeDetailActivity screen, int row) {
        ViewGroup tech = screen.findViewById(R.id.tech_data_layout);
        // A negative row picks the last child, e.g. tech(screen, -1) on SV10-24 gives the sample
        // code line. Any other row picks that index.
        View line = tech.getChildAt(row < 0 ? tech.getChildCount() - 1 : row);
        // The sample line is read as a TextView itself, while ordinary rows hold their value in a
        // child with id operation.
        return text(row < 0 ? line : line.findViewById(R.id.operation));
    }

    @Test
    public void showsTheCodeWithItsSections() {
        ProductCodeDetailActivity screen = open("SV10-24");
        assertEquals("SV10-24", text(screen, R.id.tvTitle));
        assertEquals("3-Way Solenoid Valve", text(screen, R.id.product_name));
        assertNotNull(((ImageView) screen.findViewById(R.id.img_us)).getDrawable());
        // Each feature is prefixed with " · " and features are separated by a blank line.
        assertEquals(" · Smooth switching\n\n · Four centre conditions", text(screen, R.id.features));
        assertEquals("210 bar (3000 psi)", tech(screen, 0));
        assertEquals("SV10-24-24D-N", tech(screen, -1));
        assertEquals(Arrays.asList("Coil", "Seals"), options(screen));
    }

    @Test
    public void symbolLayoutsByCount() {
        ProductCodeDetailActivity none = open("CB10-30");
        // With no symbols, the container holding img_code_view1 is hidden, not just the image.
        assertEquals(View.GONE, ((View) none.findViewById(R.id.img_code_view1).getParent()).getVisibility());
        assertEquals(View.GONE, shown(none, R.id.seemore_layout));
        ProductCodeDetailActivity one = open("RV12-20");
        assertNotNull(((ImageView) one.findViewById(R.id.img_code_view1)).getDrawable());
        assertEquals(View.GONE, shown(one, R.id.img_code_view2));
        ProductCodeDetailActivity two = open("RV10-20");
        assertEquals(View.VISIBLE, shown(two, R.id.img_code_view2));
        assertEquals(View.GONE, shown(two, R.id.seemore_layout));

        // Four: two above, the rest in the grid, which "see more" / "pack up" hides and shows.
        ProductCodeDetailActivity four = open("SV10-24");
        GridView grid = four.findViewById(R.id.grid);
        // SV10-24 has four symbols: two in the image views above and the remaining two in the
        // grid.
        assertEquals(2, grid.getCount());
        // The tag stores the feature section's full height. For example, with a full height of 800
        // and a grid of 200, the collapsed section is 600.
        int full = (int) four.findViewById(R.id.img_feature).getTag();
        four.findViewById(R.id.seemore_layout).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("See more", text(four, R.id.seemore_text));
        // Hiding the grid shrinks layout_feature's layout height by exactly the grid's height;
        // showing it again restores the tagged height.
        assertEquals(full - grid.getHeight(), height(four, R.id.layout_feature));
        four.findViewById(R.id.seemore_layout).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Pack up", text(four, R.id.seemore_text));
        assertEquals(full, height(four, R.id.layout_feature));
        // Tapped before the feature section is measured: its laid-out height stands in.
        ProductCodeDetailActivity early = start("SV10-24");
        int laidOut = early.findViewById(R.id.layout_feature).getHeight();
        early.findViewById(R.id.seemore_layout).performClick();
        // Without a measured height, the section's current laid-out height is the base that the
        // grid's height is taken from.
        assertEquals(laidOut - early.findViewById(R.id.grid).getHeight(), height(early, R.id.layout_feature));
    }

    @Test
    public void sampleCodeAndOptionGroups() {
        // A repeated group name shows once, an empty group not at all; neither adds to the sample.
        ProductCodeDetailActivity repeated = open("RV12-20");
        // RV12-20's data lists a group name twice and has an empty group; the row list holds each
        // named, non-empty group once.
        assertEquals(Arrays.asList("Pressure Range", "Adjustment"), options(repeated));
        // The sample is the "Product Code Sample:" label followed directly by the code and the
        // letters its option groups contribute.
        assertEquals("Product Code Sample:RV12-20SKL", tech(repeated, -1));
        // Material/Coating adds nothing.
        assertEquals("Product Code Sample:CB10-30A", tech(open("CB10-30"), -1));
    }

    @Test
    public void languageSwitchShowsTheOtherData() {
        ProductCodeDetailActivity screen = open("SV10-22");
        // The language button is labelled with the language the screen can switch to, not the one
        // shown.
        assertEquals("中文", text(screen, R.id.language));
        assertEquals("Product Code Sample:SV10-22012D", tech(screen, -1));
        assertEquals("250 bar (3600 psi)", tech(screen, 0));

        screen.findViewById(R.id.language).performClick();
        // Switching reloads the data, so the test polls until the Chinese product name appears
        // rather than asserting at once.
        waitFor(() -> "二位二通常闭电磁阀".equals(text(screen, R.id.product_name)));
        assertEquals("技术特性", text(screen, R.id.feature_text));
        // The coil group adds nothing in Chinese; the alternative value shows where there is one.
        assertEquals("产品型号示例：SV10-220", tech(screen, -1));
        assertEquals("25 MPa", tech(screen, 0));
        // Row 2 is checked too because it has its own Chinese value, separate from row 0.
        assertEquals("50 ms", tech(screen, 2));

        screen.findViewById(R.id.language).performClick();
        waitFor(() -> "2-Way Normally Closed Solenoid Valve".equals(text(screen, R.id.product_name)));
        assertEquals("中文", text(screen, R.id.language));
    }

    @Test
    public void sectionsCollapseAndExpand() {
        ProductCodeDetailActivity screen = open("RV10-20");
        View header = (View) screen.findViewById(R.id.img_tech).getParent();
        int full = screen.findViewById(R.id.tech_data_layout).getHeight();
        header.performClick();
        // A collapsed section ends with a layout height of 1, not 0. The change is polled because
        // it is not applied synchronously.
        waitFor(() -> height(screen, R.id.tech_data_layout) == 1);
        // The header icon flips to the expand drawable when collapsed and back to the collapse
        // drawable when open.
        assertEquals(R.drawable.icon_product_expand, icon(screen, R.id.img_tech));
        header.performClick();
        waitFor(() -> height(screen, R.id.tech_data_layout) == full);
        assertEquals(R.drawable.icon_product_collapse, icon(screen, R.id.img_tech));

        // The value area of the second option row is collected too, because "expand all" collapses
        // option values as well as the three main sections.
        View seals = ((ViewGroup) screen.findViewById(R.id.code_option_layout)).getChildAt(1).findViewById(R.id.value_layout);
        int[] sections = {R.id.layout_feature, R.id.tech_data_layout, R.id.curve_layout};
        screen.findViewById(R.id.expand_all_layout).performClick();
        // Collapse all is done only when every listed section and the option value are down to
        // height 1.
        waitFor(() -> Arrays.stream(sections).allMatch(id -> height(screen, id) == 1) && seals.getLayoutParams().height == 1);
        assertEquals("Expand All", text(screen, R.id.expand_all_text));
        assertEquals(R.drawable.icon_product_expand_all, icon(screen, R.id.expand_all_img));
        screen.findViewById(R.id.expand_all_layout).performClick();
        waitFor(() -> Arrays.stream(sections).allMatch(id -> height(screen, id) > 1) && seals.getLayoutParams().height > 1);
        // Expanding again restores the tech data section to the exact height it had before any
        // collapse.
        assertEquals(full, height(screen, R.id.tech_data_layout));
        assertEquals("Collapse All", text(screen, R.id.expand_all_text));
    }

    @Test
    public void previewsAndWebLink() {
        // No product picture: tapping the placeholder opens nothing.
        open("CK08-20").findViewById(R.id.img_us).performClick();
        // No dialog is created when the product has no picture.
        assertNull(ShadowDialog.getLatestDialog());
        ProductCodeDetailActivity screen = open("RV10-20");
        GridView curves = screen.findViewById(R.id.grid_curve);
        // The curve grid's children exist only after layout, so the test waits for both before
        // tapping one.
        waitFor(() -> curves.getChildCount() == 2);
        curves.performItemClick(curves.getChildAt(1), 1, 0);
        ViewGroup viewer = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The viewer's last child shows position over total. Tapping index 1 of two curves gives
        // "2/2", so the count is one-based.
        assertEquals("2/2", text(viewer.getChildAt(viewer.getChildCount() - 1)));

        screen.findViewById(R.id.goto_web).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // RV10-20's data supplies its own catalogue page, opened with ACTION_VIEW.
        assertEquals("https://catalogue.example.com/en/model/RV10-20", web.getDataString());
        ProductCodeDetailActivity noLink = open("CB10-30");
        noLink.findViewById(R.id.goto_web).performClick();
        // A code with no page of its own falls back to InterfaceManager.productUrl followed by the
        // code.
        assertEquals(InterfaceManager.productUrl + "CB10-30", shadowOf(noLink).getNextStartedActivity().getDataString());
    }
}
