package com.quavatra.base.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds with a pressed state.
 */
public class SelectorHelp {
    /** A background of the colour normal that turns pressed while pressed. */
    public static StateListDrawable newSeletor(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }
}
