/*
 * Draws a light grey full ring and, over it, an arc in the title colour that starts at the top and
 * grows clockwise with current. The ring is sized to the smaller side and centred. setCurrent
 * stores the value and redraws.
 */
package com.sun.hydraulics.module.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sun.hydraulics.R;

/**
 * A ring filled clockwise from the top to the current percent.
 */
public class CircleProgressView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    /**
     * A percent: 0 draws no arc and 100 draws a full circle.
     */
    private int current;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the stroke stays inside the view. For a 200x100 view: size
        // is 100, stroke is 10, the oval is 5 to 95, then it is shifted right by 50 to 55 to 145.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setColor(0xffe0e0e0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.title_bg_color));
        // -90 degrees is the top; 3.6 degrees per percent, so 50 sweeps 180 degrees.
        canvas.drawArc(oval, -90, current * 3.6f, false, paint);
    }
}
