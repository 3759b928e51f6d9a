package com.quavatra.base.view.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height: to end when it stands at start, else from its height back to
 * start.
 */
public class ViewExpandAnimation extends Animation {
    private static final int DURATION = 300;

    private final View view;
    private final int  from;
    private final int  end;

    public ViewExpandAnimation(View view, int start, int end) {
        this.view = view;
        if (view.getLayoutParams().height == start) {
            this.from = start;
            this.end = end;
        } else {
            this.from = view.getHeight();
            this.end = start;
        }
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = from + (int) ((end - from) * interpolatedTime);
        view.requestLayout();
    }

    /** The height this animation ends at. */
    public int getEnd() {
        return end;
    }
}
