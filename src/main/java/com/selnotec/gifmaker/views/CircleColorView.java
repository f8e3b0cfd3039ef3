/*
 * Draws a round swatch: a circle filled with the colour from setCustomColor (white until set),
 * outlined by a grey ring on the same radius.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in a set colour, with a light ring so that white and black stay visible.
 */
public class CircleColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side. On a 40 px view r is 20, the fill has radius 18, and the 2
        // px ring centred on that edge spans 17 to 19.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.9f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.1f);
        paint.setColor(0xFFBDBDBD);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.9f, paint);
    }
}
