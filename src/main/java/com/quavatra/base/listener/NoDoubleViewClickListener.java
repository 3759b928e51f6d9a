package com.quavatra.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on to onNoDoubleClick, and drops a click that follows the
 * last passed one within MIN_CLICK_DELAY_TIME ms.
 */
public abstract class NoDoubleViewClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    // Starts a full delay back so that the first click always passes.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
