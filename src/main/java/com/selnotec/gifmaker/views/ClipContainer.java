/*
 * Draws a strip of thumbnail cells between two handle gutters, dims the time outside the kept
 * span, and follows touches that move the start handle, the end handle or the play cursor. xOf and
 * msAt convert between time and x along the track between the gutters. onTouchEvent chooses the
 * target on ACTION_DOWN and sends each later event through move, which clamps the value and
 * reports it to the listener. Callers set the cell count, then the duration with setupTimeline,
 * then fill cells with setFrame. Until the duration is positive, touches are ignored and only the
 * cells are drawn.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.gifmaker.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's thumbnail strip with start and end trim handles and a play cursor. The trimmed span
 * stays within AppConfig.getMinuteMillis(). Dragging a handle reports onClipChanged(.., false),
 * releasing it (.., true); dragging the cursor reports onSeek(t, false), releasing it (t, true).
 */
public class ClipContainer extends View {
    /**
     * The shortest kept span; it shrinks to the longest allowed span when the video is shorter
     * than a second.
     */
    private static final long MIN_SPAN_MS = 1000;
    /**
     * HANDLE means nothing is being dragged; the other three name the dragged target.
     */
    private static final int HANDLE = 0;
    private static final int START = 1;
    private static final int END = 2;
    private static final int CURSOR = 3;

    public interface ClipListener {
        void onSeek(long ms, boolean isAction);

        void onClipChanged(int handle, long startMs, long endMs, boolean isAction);
    }

    private final List<Bitmap> frames = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipListener callback;
    private long durationMs;
    private long startMs;
    private long endMs;
    private long cursorMs;
    private int dragging = HANDLE;
    /**
     * Width of each handle and of the gutters left and right of the strip: 12 dp.
     */
    private final float handleWidth;

    public ClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Replaces every cell with a null placeholder, drawn grey until setFrame fills it.
     */
    public void setFrameCount(int count) {
        frames.clear();
        for (int i = 0; i < count; i++) {
            frames.add(null);
        }
        invalidate();
    }

    /**
     * Indexes outside the current cell count are ignored.
     */
    public void setFrame(int index, Bitmap bitmap) {
        if (index >= 0 && index < frames.size()) {
            frames.set(index, bitmap);
            invalidate();
        }
    }

    /**
     * Returns the live list, so changes made through it appear on the next draw.
     */
    public List<Bitmap> getList() {
        return frames;
    }

    public void setupTimeline(long durationMs, int count) {
        this.durationMs = durationMs;
        startMs = 0;
        // The initial span starts at 0 and is as long as the limit allows.
        endMs = Math.min(durationMs, AppConfig.getMinuteMillis());
        cursorMs = 0;
        invalidate();
    }

    public void setCallback(ClipListener callback) {
        this.callback = callback;
    }

    public void updatePlayProgress(long positionMs, long nowMs) {
        cursorMs = positionMs;
        invalidate();
    }

    /**
     * Maps a time onto the track. With width 1000, gutters of 36 and a duration of 10000, 5000 ms
     * lands at x 500. With no duration, every time maps to the left end of the track.
     */
    private float xOf(long ms) {
        float span = getWidth() - 2 * handleWidth;
        return handleWidth + (durationMs <= 0 ? 0 : span * ms / durationMs);
    }

    /**
     * The inverse of xOf, clamped to 0..duration, so a touch in a gutter or beyond the view gives
     * an end.
     */
    private long msAt(float x) {
        float span = getWidth() - 2 * handleWidth;
        long ms = span <= 0 ? 0 : (long) ((x - handleWidth) / span * durationMs);
        return Math.max(0, Math.min(durationMs, ms));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (durationMs <= 0) {
            return false;
        }
        float x = event.getX();
        long ms = msAt(x);
        long maxSpan = Math.min(durationMs, AppConfig.getMinuteMillis());
        long minSpan = Math.min(MIN_SPAN_MS, maxSpan);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's centre lies outside the span: half a handle width left of the
                // start line, or right of the end line. The closer one is taken when the touch is
                // within one and a half handle widths; otherwise the touch moves the cursor.
                float toStart = Math.abs(x - (xOf(startMs) - handleWidth / 2));
                float toEnd = Math.abs(x - (xOf(endMs) + handleWidth / 2));
                if (Math.min(toStart, toEnd) <= handleWidth * 1.5f) {
                    dragging = toStart <= toEnd ? START : END;
                } else {
                    dragging = CURSOR;
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point moves what was taken
            case MotionEvent.ACTION_MOVE:
                move(ms, minSpan, maxSpan, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move(ms, minSpan, maxSpan, true);
                dragging = HANDLE;
                return true;
            default:
                return true;
        }
    }

    private void move(long ms, long minSpan, long maxSpan, boolean isAction) {
        if (dragging == START) {
            // Start stays between max(0, end − maxSpan) and end − minSpan. With end 20000, maxSpan
            // 15000 and minSpan 1000, a touch at 2000 sets start to 5000.
            startMs = Math.max(Math.max(0, endMs - maxSpan), Math.min(ms, endMs - minSpan));
        } else if (dragging == END) {
            // End stays between start + minSpan and the smaller of the duration and start +
            // maxSpan.
            endMs = Math.min(Math.min(durationMs, startMs + maxSpan), Math.max(ms, startMs + minSpan));
        } else if (dragging == CURSOR) {
            // The cursor is kept inside the span only while it is itself dragged; moving a handle
            // leaves it where it was.
            cursorMs = Math.max(startMs, Math.min(ms, endMs));
            invalidate();
            if (callback != null) {
                callback.onSeek(cursorMs, isAction);
            }
            return;
        } else {
            return;
        }
        invalidate();
        if (callback != null) {
            // The handle is reported as 0 for start and 1 for end.
            callback.onClipChanged(dragging == START ? 0 : 1, startMs, endMs, isAction);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        if (!frames.isEmpty()) {
            float w = (getWidth() - 2 * handleWidth) / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                RectF cell = new RectF(handleWidth + i * w, 0, handleWidth + (i + 1) * w, h);
                if (frame != null && !frame.isRecycled()) {
                    canvas.drawBitmap(frame, null, cell, null);
                } else {
                    paint.setColor(0xFF424242);
                    canvas.drawRect(cell, paint);
                }
            }
        }
        if (durationMs <= 0) {
            return;
        }
        float left = xOf(startMs);
        float right = xOf(endMs);
        paint.setColor(0x99000000);
        // The dim rectangles cover the track outside the span; the amber handles are drawn outside
        // the span lines, not over them.
        canvas.drawRect(handleWidth, 0, left, h, paint);
        canvas.drawRect(right, 0, getWidth() - handleWidth, h, paint);
        paint.setColor(0xFFFFB300);
        canvas.drawRect(left - handleWidth, 0, left, h, paint);
        canvas.drawRect(right, 0, right + handleWidth, h, paint);
        paint.setStrokeWidth(handleWidth / 4);
        canvas.drawLine(left, 0, right, 0, paint);
        canvas.drawLine(left, h, right, h, paint);
        paint.setColor(0xFFFFFFFF);
        float cursor = xOf(cursorMs);
        canvas.drawLine(cursor, 0, cursor, h, paint);
    }
}
