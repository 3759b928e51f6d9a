// Stand-in for the image viewer library com.hitomi.tilibrary: the index indicator, "2/5" at the
// bottom of the viewer.
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NumberIndexIndicator {

    private TextView text;

    public void attach(FrameLayout parent) {
        text = new TextView(parent.getContext());
        // White on translucent black reads on any viewer background.
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99000000);
        text.setPadding(24, 8, 24, 8);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        lp.bottomMargin = 48;
        parent.addView(text, lp);
    }

    /** position counts from 0 and shows from 1. */
    public void onShow(int position, int count) {
        text.setText((position + 1) + "/" + count);
    }
}
