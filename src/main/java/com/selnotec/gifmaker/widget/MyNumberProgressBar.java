/*
 * Draws a grey track across the middle and, for progress 0 or more, a blue bar with the percentage
 * text just past its end. setProgress caps values above 100 but keeps negative values, and any
 * negative value draws the track alone.
 */
package com.selnotec.gifmaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar that shows its percentage as a number after the filled part. setProgress takes
 * 0..100; -1 (an error) shows no progress.
 */
public class MyNumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = -1;

    public MyNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.min(100, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 4f);
        paint.setColor(0xFFE0E0E0);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        if (progress < 0) {
            return;
        }
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The width minus the label is scaled so the label still fits at 100: on a 300 px view
        // with a 30 px label, 50 % ends the bar at 135.
        float reached = (getWidth() - textWidth) * progress / 100f;
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(0, cy, reached, cy, paint);
        // ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on the track.
        canvas.drawText(text, reached, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
