/*
 * Opens the product code detail screen for code "RV10-20", built through
 * ProductLocalParser.getCategoryInfo. It then taps the technical-data header twice. The first tap
 * must fold the section to a height of 1 pixel with the expand icon; the second must restore its
 * first measured height with the collapse icon. Each idle moves the main looper clock one second,
 * so the animation runs to its end before heights are read.
 */
package com.quavatra.base.view.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.ProductCodeDetailActivity;
import com.sun.hydraulics.module.product.cache.ProductLocalParser;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The code detail screen's sections fold and unfold through ViewExpandAnimation. */
@RunWith(AppTestRunner.class)
public class ViewExpandAnimationTest {

    @Test
    public void sectionHeaderCollapsesAnOpenSectionAndExpandsItBack() {
        ProductCodeDetailModel model = new ProductCodeDetailModel();
        model.code = "RV10-20";
        Activity activity = Robolectric.buildActivity(ProductCodeDetailActivity.class,
                new Intent().putExtra("model", ProductLocalParser.getCategoryInfo(model, false, RuntimeEnvironment.getApplication()))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View section = activity.findViewById(R.id.tech_data_layout);
        ImageView icon = activity.findViewById(R.id.img_tech);
        // The icon's parent view is taken as the header that receives the click.
        View header = (View) icon.getParent();
        int full = section.getHeight();
        // The full height must exceed 1, or the collapsed height checked next could not be told
        // apart from it.
        assertTrue(full > 1);

        header.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A folded section ends at 1 pixel, not 0.
        assertEquals(1, section.getHeight());
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.icon_product_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());

        header.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(full, section.getHeight());
        assertEquals(R.drawable.icon_product_collapse, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
