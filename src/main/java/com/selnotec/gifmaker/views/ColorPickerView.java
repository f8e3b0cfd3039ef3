/*
 * Keeps the picked colour as an HSV triple and maps touches to it. A gesture that starts on the
 * left square sets saturation from x and value from y; one that starts on the right bar sets hue
 * from y. Every touch event and every setColor call redraws and passes the colour to the listener,
 * so a single drag reports many colours.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An HSV colour picker: a saturation/value square and a hue bar on its right. Dragging in either
 * reports the picked colour, always opaque.
 */
public class ColorPickerView extends View {
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private boolean onHueBar;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        changed();
    }

    /**
     * On a view 400 px wide, the bar is 50 px wide from x 350 and the square is 337.5 px, leaving
     * a 12.5 px gap.
     */
    private float barWidth() {
        return getWidth() / 8f;
    }

    private float squareWidth() {
        return getWidth() - barWidth() * 1.25f;
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once on ACTION_DOWN and kept for the rest of the gesture; a touch in the gap
            // counts as the bar.
            onHueBar = x > squareWidth();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (onHueBar) {
            // Capped below 360 because hue 360 is red again, the same as the top of the bar.
            hsv[0] = Math.min(359.9f, 360f * y / getHeight());
        } else {
            hsv[1] = Math.max(0, Math.min(1, x / squareWidth()));
            // The top is full brightness and the bottom black; y was clamped to the view, so value
            // stays within 0..1.
            hsv[2] = 1 - y / getHeight();
        }
        changed();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = squareWidth();
        float h = getHeight();
        int hue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, hue, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying the white-to-black gradient by the white-to-hue gradient gives white at the
        // top left, the pure hue at the top right and black along the bottom.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, h, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops from 0° to 300° and back to 0° make the bar red at both ends.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        float barLeft = getWidth() - barWidth();
        paint.setShader(new LinearGradient(0, 0, 0, h, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(barLeft, 0, getWidth(), h, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * h, 12, paint);
        canvas.drawRect(barLeft, hsv[0] / 360f * h - 3, getWidth(), hsv[0] / 360f * h + 3, paint);
        // The shared paint is set back to fill so the next draw fills the square instead of
        // outlining it.
        paint.setStyle(Paint.Style.FILL);
    }
}
