/*
 * GridView that measures to its full content height instead of scrolling, so it can sit inside
 * another scrolling container.
 */
package com.sun.hydraulics.module.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

  public NoScrollGridView(Context context) {
    super(context);
  }

  public NoScrollGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
    // size that fits; with AT_MOST the grid takes all the height its rows need.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
