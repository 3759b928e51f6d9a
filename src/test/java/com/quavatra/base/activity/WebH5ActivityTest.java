/*
 * Checks SunWebH5Activity, which shows a page from its "title" and "url" extras. The tests cover
 * the title bar, the progress bar fed by the chrome client, back stepping through web history
 * before the screen finishes, the web view being destroyed with the screen, the error view and its
 * retry, and payment-scheme links handed to other apps. Robolectric loads no real page, so each
 * callback is invoked directly on the client that ShadowWebView captured.
 */
package com.quavatra.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.R;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.base.SunWebH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class WebH5ActivityTest {
    private static final String PAGE = "https://app.vendor.example/page/1";

    private static SunWebH5Activity open() {
        Intent intent = new Intent().putExtra("title", "Terms").putExtra("url", PAGE);
        return Robolectric.buildActivity(SunWebH5Activity.class, intent).setup().get();
    }

    private static void back(SunWebH5Activity activity) {
        // Sends the down and the up event of one back key press, as a hardware key would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsTitleProgressAndGoesBackThroughThePages() {
        SunWebH5Activity activity = open();
        WebView web = activity.findViewById(R.id.x5StarsDetailwebView);
        ShadowWebView shadow = shadowOf(web);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals("Terms", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // Below 100 the bar shows at that value; at 100 it becomes INVISIBLE rather than GONE.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // With two history entries the first back goes from the "/next" entry to PAGE and keeps
        // the screen open; with no history left, the second back finishes it.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "/next");
        back(activity);
        assertEquals(PAGE, web.getUrl());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());

        // Even with no extras the screen sets up, and after destroy it reports finishing.
        assertTrue(Robolectric.buildActivity(SunWebH5Activity.class).setup().destroy().get().isFinishing());
        // Closed, the screen lets its web view go.
        ActivityController<SunWebH5Activity> closed = Robolectric.buildActivity(SunWebH5Activity.class, new Intent().putExtra("url", PAGE)).setup();
        WebView page = closed.get().findViewById(R.id.x5StarsDetailwebView);
        // Runs the whole closing lifecycle so that the screen's destroy handling reaches its web
        // view.
        closed.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void errorViewRetriesAndPaymentLinksGoToOtherApps() {
        SunWebH5Activity activity = open();
        WebView web = activity.findViewById(R.id.x5StarsDetailwebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = activity.findViewById(R.id.detail_webview_error);
        // ERROR_UNKNOWN (-1) leaves the error view hidden, while ERROR_HOST_LOOKUP (-2) shows it
        // and hides the web view.
        client.onReceivedError(web, -1, "unknown", PAGE);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(web, -2, "host lookup", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Loads a different url first, so the check on the last loaded url proves that the refresh
        // button reloaded PAGE.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.detail_error_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // Each payment link is overridden and sent out as an ACTION_VIEW intent carrying the same
        // link; an ordinary page link returns false and stays in the web view.
        for (String pay : new String[]{"alipays://platformapi/startApp", "weixin://wap/pay?prepayid=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, pay));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pay, intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "/next"));
    }
}
