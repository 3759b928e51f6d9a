/*
 * Converts dp to whole pixels by the app's display density, rounding half up: 3 dp at density 1.5
 * gives 5.
 */
package com.quavatra.base.util;

import com.quavatra.base.BaseApplication;

public class DisplayUtil {
    /** dp to whole pixels, rounded. */
    public static int dip2px(float dpValue) {
        float scale = BaseApplication.applicationContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
