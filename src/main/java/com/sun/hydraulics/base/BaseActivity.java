/*
 * Base activity for this app's screens: swipe-back and progress dialogs come from
 * BaseSwipeBackActivity, plus a helper that paints the status bar in the title colour.
 */
package com.sun.hydraulics.base;

import android.app.Activity;
import android.view.View;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.sun.hydraulics.R;

public class BaseActivity extends BaseSwipeBackActivity {

    /**
     * Gives the status bar the title colour.
     */
    public static void setColor(Activity activity, View view) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.title_bg_color));
    }
}
