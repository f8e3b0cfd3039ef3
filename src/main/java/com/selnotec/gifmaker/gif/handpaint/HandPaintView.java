/*
 * Lets the user draw pen, arrow and eraser strokes over the view and keeps them as an ordered
 * list. Each touch-down creates a stroke for the current mode and appends it, and moves extend or
 * rebuild its path. Every invalidate makes onDraw clear an offscreen bitmap, replay all strokes
 * onto it and copy it to the screen. undo and redo move strokes between strokes and redoStack and
 * report through OperateCallback; applyPaint and getPaintBit read the offscreen bitmap, so they
 * return what the last onDraw painted.
 */
package com.selnotec.gifmaker.gif.handpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HandPaintView extends View {
    public static final int MODE_PEN = 0;
    public static final int MODE_ARROW = 1;
    public static final int MODE_ERASER = 2;

    /**
     * Width given to each new eraser stroke; strokeWidth plays the same part for pen strokes, and
     * arrows get no width because they fill their path.
     */
    private int eraserWidth = 30;
    /**
     * Raised in getPaintBit and never lowered, so it holds the widest stroke seen in any call so
     * far.
     */
    private float maxStrokeWidth;//最大线宽
    /**
     * Strokes taken off the canvas by undo(). Any new drag or lift empties it.
     */
    private List<PaintStroke> redoStack = new ArrayList<>();
    /**
     * Strokes in paint order; the last one is the newest and is the one undo takes first.
     */
    private List<PaintStroke> strokes = new ArrayList<>();

    /**
     * Touch-down point, kept as the fixed tail of the arrow while it is dragged.
     */
    private float downX, downY;
    private PaintStroke currentStroke;
    private Path currentPath;

    private int arrowColor = Color.RED;
    private Bitmap paintBitmap;
    private Canvas paintCanvas = null;
    private int normalColor = Color.RED;
    private int mode = MODE_PEN;
    private int strokeWidth = 20;
    private OperateCallback operateCallback;

    public HandPaintView(Context context) {
        super(context);
    }

    public HandPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created at the measured size on first draw, and again when that size changes. Otherwise it
     * is only cleared to transparent, so every frame starts empty.
     */
    private void ensureBitmap() {
        if (this.paintBitmap == null || paintBitmap.getWidth() != getMeasuredWidth()
                || paintBitmap.getHeight() != getMeasuredHeight()) {
            this.paintBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            this.paintCanvas = new Canvas(this.paintBitmap);
        } else {
            this.paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Moves the newest painted stroke from strokes to redoStack, taking it off the canvas. With
     * nothing painted it still redraws and notifies.
     */
    public void undo() {
        if (strokes.size() > 0) {
            PaintStroke lastStroke = strokes.get(strokes.size() - 1);
            redoStack.add(lastStroke);
            strokes.remove(lastStroke);
        }
        invalidate();
        if (operateCallback != null) {
            operateCallback.onHistoryChanged(canUndo(), canRedo());
        }
    }

    public boolean canUndo() {
        return strokes.size() > 0;
    }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    /**
     * Moves the newest entry of redoStack back into strokes, so it is painted again.
     */
    public void redo() {
        if (redoStack.size() > 0) {
            PaintStroke lastStroke = redoStack.get(redoStack.size() - 1);
            strokes.add(lastStroke);
            redoStack.remove(lastStroke);
        }
        invalidate();
        if (operateCallback != null) {
            operateCallback.onHistoryChanged(canUndo(), canRedo());
        }
    }

    /**
     * Returns null when there are no strokes; otherwise returns an immutable copy of the offscreen
     * bitmap, after which clearAll empties both stacks so the caller holds the only record of the
     * painting.
     */
    public Bitmap applyPaint(Bitmap srcBitmap) {
        if (srcBitmap == null || strokes.size() == 0) {
            return null;
        }
        Bitmap newBitmap = this.paintBitmap.copy(Bitmap.Config.ARGB_8888, false);
        clearAll();
        return newBitmap;
    }

    public void clearAll() {
        strokes.clear();
        redoStack.clear();
        if (operateCallback != null) {
            operateCallback.onHistoryChanged(canUndo(), canRedo());
        }
        invalidate();
    }

    /**
     * Crops the offscreen bitmap to the union of all stroke bounds, padded by maxStrokeWidth and
     * clamped to the view. Example: one pen stroke with path bounds (50,60)-(150,80) and width 20
     * gives (30,40)-(170,100), a 140 by 60 crop.
     */
    public Bitmap getPaintBit() {
        RectF rectF = new RectF();
        float leftNew, topNew, rightNew, bottomNew;
        boolean isFirst = false;
        float left = 0, top = 0, right = 0, bottom = 0;

        if (strokes == null || strokes.size() == 0) {
            return null;
        }

        for (PaintStroke stroke : strokes) {
            Path path = stroke.getPath();
            // Path bounds cover only the geometry, not the stroke width, which is why the union is
            // padded below.
            path.computeBounds(rectF, true);
            if (!isFirst) {
                isFirst = true;
                left = rectF.left;
                top = rectF.top;
            }
            if (maxStrokeWidth < stroke.getWidth()) {
                maxStrokeWidth = stroke.getWidth();
            }
            if (rectF.left < left) {
                left = rectF.left;
            }
            if (rectF.top < top) {
                top = rectF.top;
            }
            if (rectF.right > right) {
                right = rectF.right;
            }
            if (rectF.bottom > bottom) {
                bottom = rectF.bottom;
            }
        }
        leftNew = left - maxStrokeWidth;
        topNew = top - maxStrokeWidth;
        rightNew = right + maxStrokeWidth;
        bottomNew = bottom + maxStrokeWidth;

        if (leftNew < 0) {
            leftNew = 0;
        }
        if (topNew < 0) {
            topNew = 0;
        }
        if (rightNew > getMeasuredWidth()) {
            rightNew = getMeasuredWidth();
        }
        if (bottomNew > getMeasuredHeight()) {
            bottomNew = getMeasuredHeight();
        }
        // Strokes without area, such as arrow taps, leave nothing to crop.
        if ((int) (rightNew - leftNew) <= 0 || (int) (bottomNew - topNew) <= 0) {
            return null;
        }
        return Bitmap.createBitmap(this.paintBitmap, (int) leftNew, (int) topNew, (int) (rightNew - leftNew), (int) (bottomNew - topNew));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are replayed onto the offscreen canvas rather than the view's, so an eraser's
        // DST_IN clears only painted pixels, and an undone eraser stroke brings them back on the
        // next redraw.
        super.onDraw(canvas);
        ensureBitmap();
        for (PaintStroke stroke : strokes) {
            stroke.draw(paintCanvas);
        }
        if (this.paintBitmap != null) {
            canvas.drawBitmap(this.paintBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                currentPath = new Path();
                // Mode is read only here, so setMode and the color and width setters affect the
                // next stroke, not the one being drawn. Eraser strokes get no color because their
                // constructor sets transparent.
                if (mode == MODE_PEN) {
                    currentStroke = new PenStroke();
                    currentStroke.setColor(normalColor);
                    currentStroke.setWidth(strokeWidth);
                } else if (mode == MODE_ARROW) {
                    currentStroke = new ArrowStroke();
                    currentStroke.setColor(arrowColor);
                } else if (mode == MODE_ERASER) {
                    currentStroke = new EraserStroke();
                    currentStroke.setWidth(eraserWidth);
                }
                // The stroke joins strokes at touch-down so it is drawn live while dragging and
                // can be undone; a tap leaves a path with only a moveTo.
                currentStroke.setPath(currentPath);
                strokes.add(currentStroke);
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ARROW) {
                    // The arrow is rebuilt from the fixed down point to the current point on each
                    // move; size step 5 gives a head length of 30 with side offsets of 8 and 16.
                    currentPath = ((ArrowStroke) currentStroke).createArrowPath(downX, downY, x, y, 5);
                    currentStroke.setPath(currentPath);
                } else {
                    currentPath.lineTo(x, y);
                }
                // fall through: every non-down event clears the other stack and notifies
            default:
                // Any drag or lift drops the strokes that undo() set aside.
                redoStack.clear();
                if (operateCallback != null) {
                    operateCallback.onHistoryChanged(canUndo(), canRedo());
                }
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture's move and up events.
        return true;
    }

    public void setArrowColor(int color) {
        this.arrowColor = color;
    }

    public void setEraserWidth(int width) {
        this.eraserWidth = width;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
    }

    public void setOperateCallback(OperateCallback operateCallback) {
        this.operateCallback = operateCallback;
    }

    public void setWidth(int width) {
        this.strokeWidth = width;
    }

    /**
     * Called with the new undo and redo availability after undo, redo, clearAll and each touch
     * event other than down.
     */
    public interface OperateCallback {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }
}
