/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry serves: a bar with one thumb
 * (rsb_mode single) or two (range) between rsb_min and rsb_max, snapped to rsb_step, set from the
 * layout (res/values/attrs.xml). Dragging reports onRangeChanged with isFromUser true; setProgress
 * (one value or both) reports it with false.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.gifmaker.R;

public class RangeSeekBar extends View {
    private final boolean range;
    private float min;
    private float max;
    private float minInterval;
    private final float step;
    private float left;
    private float right;
    private boolean draggingLeft = true;
    private String indicatorText;
    private CharSequence[] tickMarks;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        range = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 1) == 2;
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        step = a.getFloat(R.styleable.RangeSeekBar_rsb_step, 0);
        a.recycle();
        left = min;
        right = max;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** The single thumb's value (the left one in range mode). */
    public void setProgress(float value) {
        left = clamp(value, min, range ? right : max);
        changed(false);
    }

    /** Both thumbs. */
    public void setProgress(float leftValue, float rightValue) {
        left = clamp(leftValue, min, max);
        right = clamp(Math.max(rightValue, left), min, max);
        changed(false);
    }

    /** The value range. */
    public void setRange(float minValue, float maxValue) {
        setRange(minValue, maxValue, 0);
    }

    /** The value range and the least gap between the thumbs. */
    public void setRange(float minValue, float maxValue, float minGap) {
        // The bounds go unchecked in this stub; RangeSeekBar throws IllegalArgumentException when
        // max is not above min, or when the gap is negative or not below max minus min.
        min = minValue;
        max = maxValue;
        minInterval = minGap;
        left = clamp(left, min, max);
        right = range ? clamp(right, min, max) : max;
        invalidate();
    }

    public int getProgressLeft() {
        return (int) left;
    }

    public int getProgressRight() {
        return (int) right;
    }

    /**
     * Each state carries only its value in this stub; the library's states also hold the indicator
     * text and whether the thumb sits at min or max.
     */
    public SeekBarState[] getRangeSeekBarState() {
        SeekBarState l = new SeekBarState();
        l.value = left;
        SeekBarState r = new SeekBarState();
        r.value = right;
        return new SeekBarState[]{l, r};
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setTickMarkTextArray(CharSequence[] texts) {
        tickMarks = texts;
        invalidate();
    }

    /**
     * This setter and the next two tick mark setters are ignored here; RangeSeekBar uses gravity,
     * mode and margin to lay out its tick mark texts.
     */
    public void setTickMarkLayoutGravity(int gravity) {
    }

    public void setTickMarkMode(int mode) {
    }

    public void setTickMarkTextMargin(int margin) {
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, range ? right : left, fromUser);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(float value) {
        float r = radius();
        return max == min ? r : r + (getWidth() - 2 * r) * (value - min) / (max - min);
    }

    private float valueAt(float x) {
        float r = radius();
        float span = getWidth() - 2 * r;
        float v = span <= 0 ? min : min + (x - r) / span * (max - min);
        if (step > 0) {
            v = min + Math.round((v - min) / step) * step;
        }
        return clamp(v, min, max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float v = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = !range || Math.abs(v - left) <= Math.abs(v - right);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // fall through: the touch point moves the thumb too
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    left = range ? Math.min(v, right - minInterval) : v;
                } else {
                    right = Math.max(v, left + minInterval);
                }
                left = clamp(left, min, max);
                right = clamp(right, min, max);
                changed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() * 0.6f;
        float r = radius();
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(r / 2);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(0xFF1E88E5);
        float from = range ? xOf(left) : r;
        float to = range ? xOf(right) : xOf(left);
        canvas.drawLine(from, cy, to, cy, paint);
        canvas.drawCircle(xOf(left), cy, r, paint);
        if (range) {
            canvas.drawCircle(xOf(right), cy, r, paint);
        }
        paint.setColor(0xFF424242);
        if (indicatorText != null) {
            float x = xOf(draggingLeft ? left : right);
            canvas.drawText(indicatorText, x - paint.measureText(indicatorText) / 2, cy - r * 1.5f, paint);
        }
        // Only the first and last tick mark texts are drawn, at the two ends; RangeSeekBar draws
        // every text of the array along the bar.
        if (tickMarks != null && tickMarks.length > 0) {
            canvas.drawText(tickMarks[0].toString(), 0, getHeight(), paint);
            String last = tickMarks[tickMarks.length - 1].toString();
            canvas.drawText(last, getWidth() - paint.measureText(last), getHeight(), paint);
        }
    }
}
