/*
 * Opens the image browser with a title and an image URL on the test server, waits until Glide has
 * loaded the image into its view, and checks that the title text is shown.
 */
package com.sun.hydraulics.module.technology;

import static com.hitomi.tilibrary.loader.GlideImageLoaderTest.loaded;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class ImageBrowserActivityTest {

    @Test
    public void showsTheImageWithItsTitle() throws Exception {
        Intent intent = new Intent().putExtra(ImageBrowserActivity.TITLE_KEY, "Relief valve")
                .putExtra(ImageBrowserActivity.IMAGE_URL_KEY, TestServer.get().baseUrl().replace("/api/public/", "/img/valve.png"));
        ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        waitFor(() -> loaded(activity.findViewById(R.id.ib_imageview)));
        assertEquals("Relief valve", ((TextView) activity.findViewById(R.id.ib_title)).getText().toString());
    }
}
