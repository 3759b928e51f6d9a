/*
 * Starts MainActivity under Robolectric with native graphics and taps one tab, then lets queued
 * and background work run. It prints every visible non-empty text and draws the window into a
 * 1080x1920 PNG. The TestServer address is printed first.
 */
package com.sun.hydraulics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.TestServer;

/**
 * The start: the stand-in server on 127.0.0.1 (started by AppTestRunner), then MainActivity on
 * Robolectric's phone. Prints the visible text of the screen it lands on and saves that screen as
 * target/start.png. -Dstart.tab=N opens tab N first. Run it as README says.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + TestServer.get().baseUrl());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] tabs = {R.id.tab_product, R.id.tab_news, R.id.tab_technology, R.id.tab_setting};
        // start.tab defaults to 0, the products tab; any value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        activity.findViewById(tabs[Integer.getInteger("start.tab", 0)]).performClick();
        // Twenty rounds of a real 100 ms sleep followed by a 100 ms main-looper advance, about two
        // seconds in all, give background threads time to post results and the main looper time to
        // run them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        printText(root);
        // An exact 1080x1920 measure and layout gives the view tree a size before it is drawn into
        // a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start.png");
    }

    private static void printText(View view) {
        // A view that is not shown is skipped together with all its children, so text in hidden
        // tabs is not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
