/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves: an
 * ImageView that fits its picture in the centre and zooms it by pinch and double tap through the
 * image matrix. A single tap reaches the click listener, a long press the long-click listener.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * Zoom stops at four times the fitted size, above PhotoView's default maximum scale of 3.
     */
    private static final float MAX_ZOOM = 4f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaler;
    private final GestureDetector gestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap jumps between the fitted size and twice it, with no animation;
                // PhotoView steps through its medium and maximum scales and animates the change.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float x, float y) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
        zoom.postScale(target / scale, target / scale, x, y);
        scale = target;
        if (scale == 1f) {
            zoom.reset();
        }
        apply();
    }

    private void fit() {
        if (base == null) {
            return; // called from ImageView's constructor, before the fields are set
        }
        Drawable d = getDrawable();
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        zoom.reset();
        scale = 1f;
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Every scale type is ignored in this stub, so the picture always stays centred and fitted;
     * PhotoView applies the given type.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // the matrix does the fitting
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
