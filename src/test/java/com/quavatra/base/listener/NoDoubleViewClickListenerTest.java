/*
 * Checks that the web screen's back button drops a repeat tap. The first tap pops a fragment
 * back-stack entry. An immediate second tap does nothing. After the paused main looper's clock
 * moves on one second, a third tap finishes the screen.
 */
package com.quavatra.base.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.SunWebH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.TestServer;

/** The web page screen's back button goes through NoDoubleViewClickListener. */
@RunWith(AppTestRunner.class)
public class NoDoubleViewClickListenerTest {

    @Test
    public void backButtonDropsASecondTapWithinASecond() {
        Intent intent = new Intent().putExtra("url", TestServer.get().baseUrl()).putExtra("title", "Page");
        SunWebH5Activity activity = Robolectric.buildActivity(SunWebH5Activity.class, intent).setup().get();
        // A step for back to take before it leaves the screen.
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(new Fragment(), "step").addToBackStack(null).commit();
        // Commits at once, so the back stack holds exactly one entry before the first tap.
        fragments.executePendingTransactions();
        View back = activity.findViewById(R.id.imgBack);

        back.performClick();
        assertEquals(0, fragments.getBackStackEntryCount());
        // On the paused clock no time has passed since the last tap, so this tap is dropped; if it
        // got through, the empty back stack would make the screen finish here.
        back.performClick();
        assertFalse(activity.isFinishing());

        // Moves the looper clock a full second on, outside the window in which a repeat tap is
        // dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
