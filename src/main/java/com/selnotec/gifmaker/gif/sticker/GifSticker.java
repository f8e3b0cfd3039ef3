/*
 * Shows an animated GIF as a movable sticker, decoding it with GifDrawable from
 * android-gif-drawable. loadGif opens the file, uses the first frame to size and center the
 * sticker in the host view, and builds the same bounds, matrix and handle rects as the still-image
 * sticker. translate, setScale, setRotation and adjustRotation keep these in step. draw shows the
 * static first frame with editing handles, while drawFrame seeks the GIF to the elapsed time,
 * looping it, and draws that frame without handles. loadGif must run before any other method,
 * since it creates the matrix and the rects.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifSticker extends BaseSticker {
    /**
     * Pixels added on each side of lastBounds to form boundsRect.
     */
    private static final int BOUNDS_PADDING = 10;
    private Paint framePaint = new Paint();
    public Bitmap firstFrame;
    public Rect frameSourceRect;
    /**
     * Tracks translate, scale and rotate about the center of lastBounds; frames are drawn through
     * lastBounds and a canvas rotation.
     */
    public Matrix matrix;
    private View hostView;
    private float baseWidth;

    private GifDrawable gifDrawable;
    /**
     * Bitmap from the last seek in drawFrame; it is recycled before the next seek replaces it, so
     * at most one such frame is held.
     */
    private Bitmap currentFrame;

    public GifSticker(Context context) {
        super(context);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
    }

    /**
     * Euclidean distance, used for the triangle sides in adjustRotation.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }


    /**
     * Callers reset boundsRect to lastBounds first; the padding is added on top of that.
     */
    private void padBounds() {
        boundsRect.left -= BOUNDS_PADDING;
        boundsRect.right += BOUNDS_PADDING;
        boundsRect.top -= BOUNDS_PADDING;
        boundsRect.bottom += BOUNDS_PADDING;
    }

    @Override
    public void setRotation(float degree) {
        // Example: going from -10 to 20 degrees posts 30 degrees to the matrix, and each rotated
        // handle copy is turned by +10 and then by +20.
        matrix.postRotate(degree - rotation, lastBounds.centerX(),
                lastBounds.centerY());
        StickerGeometry.rotateRect(rotateRect, lastBounds.centerX(),
                lastBounds.centerY(), -rotation);
        StickerGeometry.rotateRect(deleteRect, lastBounds.centerX(),
                lastBounds.centerY(), -rotation);
        StickerGeometry.rotateRect(editRect, lastBounds.centerX(),
                lastBounds.centerY(), -rotation);

        rotation = degree;

        StickerGeometry.rotateRect(rotateRect, lastBounds.centerX(),
                lastBounds.centerY(), degree);
        StickerGeometry.rotateRect(deleteRect, lastBounds.centerX(),
                lastBounds.centerY(), degree);
        StickerGeometry.rotateRect(editRect, lastBounds.centerX(),
                lastBounds.centerY(), degree);
    }

    @Override
    public void setScale(float s) {
        // Out-of-range or NaN values are ignored. Example: with the sticker at scale 2,
        // setScale(1) shrinks it by sc = 0.5 about its center.
        if (!(s >= minScale && s <= maxScale)) {
            return;
        }

        float sc = s / scale;
        matrix.postScale(sc, sc, lastBounds.centerX(), lastBounds.centerY());
        scale = s;
        StickerGeometry.scaleRect(lastBounds, sc);
        boundsRect.set(lastBounds);
        padBounds();
        // Handles go to the corners of the new padded bounds; the rotated copies are then turned
        // by the full current rotation.
        tempRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
        screenRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
        mappedRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);

        rotateRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
        deleteRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
        editRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
        StickerGeometry.rotateRect(rotateRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
        StickerGeometry.rotateRect(deleteRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
        StickerGeometry.rotateRect(editRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
    }


    @Override
    public void adjustRotation(float ax, float ay, float bx, float by) {
        // Example: a 480x270 sticker has a half diagonal of sqrt(480*480 + 270*270)/2 ≈ 275.4, so
        // b at 275.4 from the center gives scl = 1 and the size is kept.
        float scl = (float) Math.sqrt((bx - lastBounds.centerX()) * (bx - lastBounds.centerX()) + (by - lastBounds.centerY()) * (by - lastBounds.centerY()));
        scl /= (float) Math.sqrt((lastBounds.width() * lastBounds.width() + lastBounds.height() * lastBounds.height()) / 4);

        double aLen = distance(ax, ay, lastBounds.centerX(), lastBounds.centerY());
        double bLen = distance(bx, by, ax, ay);
        double cLen = distance(bx, by, lastBounds.centerX(), lastBounds.centerY());

        // Law of cosines at the center. Example: a at (100, 0) and b at (100, 100) give aLen 100,
        // cLen 141.4 and bLen 100, so cosC = 20000/28284 ≈ 0.707 and deg = 45; the clamp below
        // prevents NaN from acos.
        double cosC = (aLen * aLen + cLen * cLen - bLen * bLen) / (2.0 * aLen * cLen);
        cosC = cosC > 1.0 ? 1.0 : cosC;
        float deg = (float) (Math.acos(cosC) / Math.PI * 180f);

        float ax1 = ax - lastBounds.centerX();
        float ay1 = ay - lastBounds.centerY();
        float bx1 = bx - lastBounds.centerX();
        float by1 = by - lastBounds.centerY();

        //0 == 0   +-1正负负号
        int axs = ax1 > 0 ? 1 : (ax1 == 0) ? 0 : -1;
        // sign of the angle from the positions of both touch points around the center
        boolean shouldNegative;
        if (axs == 0) {
            shouldNegative = (bx1 > 0 && ay1 >= 0 && by1 >= 0) || (bx1 < 0 && ay1 < 0 && by1 < 0);
        } else {
            // Trace for that example: axs = 1 and bx1 = 100, and 0 >= 1 is false, so the first
            // inner test runs; it is false because ax1 > 0 and bx1 > 0, so deg stays +45.
            shouldNegative = bx1 != 0 ? (axs != 0 && axs != 0 && !((ay1 / ax1) >= (by1 / bx1)) ?
                    ((ax1 < 0 && axs > 0 && ay1 >= 0 && by1 >= 0) || (bx1 < 0 && axs > 0 && ay1 < 0 && by1 < 0) ? true : false) :
                    (bx1 >= 0 || axs <= 0 || ay1 < 0 || by1 < 0) && (axs <= 0 || ax1 >= 0 || ay1 >= 0 || by1 >= 0))
                    : ((ax1 < 0 && ay1 >= 0 && by1 >= 0) || (axs > 0 && ay1 < 0 && by1 < 0));
        }
        if (shouldNegative) {
            deg = -deg;
        }

        scale *= scl;
        // A touch point b exactly on the center gives scl = 0; scale is then reset to minScale and
        // nothing else moves.
        if (scale == 0) {
            scale = minScale;
        }else {
            // Past maxScale only the part of the factor that reaches it is applied.
            scl = scale > maxScale ? scl * maxScale / scale : scl;
            // Example: scale 2.5, maxScale 3 and scl 1.6 give 4, so scl becomes 1.6*3/4 = 1.2 and
            // scale becomes 3.
            scale = scale > maxScale ? maxScale : scale;
            matrix.postScale(scl, scl, lastBounds.centerX(), lastBounds.centerY());
            StickerGeometry.scaleRect(lastBounds, scl);
            boundsRect.set(lastBounds);
            padBounds();
            tempRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
            screenRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
            mappedRect.offsetTo(boundsRect.left - 40, boundsRect.bottom - 40);
            rotateRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
            deleteRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
            editRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
            rotation += deg;
            // Total rotation accumulates, while the matrix receives only this step's angle.
            matrix.postRotate(deg, lastBounds.centerX(), lastBounds.centerY());
            StickerGeometry.rotateRect(rotateRect, lastBounds.centerX(),
                    lastBounds.centerY(), rotation);
            StickerGeometry.rotateRect(deleteRect, lastBounds.centerX(),
                    lastBounds.centerY(), rotation);
            StickerGeometry.rotateRect(editRect, lastBounds.centerX(),
                    lastBounds.centerY(), rotation);
            // The listener receives the clamped scale and the new total rotation.
            if (moveListener != null) {
                moveListener.onMove(scale, rotation);
            }
        }

        // The angle was applied above; the handles are placed again at the current rotation.
        boundsRect.set(lastBounds);
        padBounds();
        tempRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
        screenRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
        mappedRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
        rotateRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
        deleteRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
        editRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
        StickerGeometry.rotateRect(rotateRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
        StickerGeometry.rotateRect(deleteRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
        StickerGeometry.rotateRect(editRect, lastBounds.centerX(),
                lastBounds.centerY(), rotation);
    }

    @Override
    public void translate(float dx, float dy) {
        // The matrix and all rects move by the same delta, keeping their relative layout.
        matrix.postTranslate(dx, dy);

        lastBounds.offset(dx, dy);
        boundsRect.offset(dx, dy);
        screenRect.offset(dx, dy);
        tempRect.offset(dx, dy);
        mappedRect.offset(dx, dy);
        rotateRect.offset(dx, dy);
        deleteRect.offset(dx, dy);
        editRect.offset(dx, dy);

    }

    public void draw(Canvas canvas) {
        // The editing view always shows the first frame, with handles when the sticker is
        // selected.
        drawBitmap(canvas, firstFrame, selected);
    }

    public void drawFrame(Canvas canvas,long timeMs){
        if(!isFlipped()) {
            //循环播放
            if (currentFrame != null && !currentFrame.isRecycled()) {
                // The previous frame is freed before the seek returns a new bitmap.
                currentFrame.recycle();
            }
            // The frame position is the time since the sticker's start, wrapped by the GIF
            // duration so it loops. Example: start 1000, timeMs 3500 and a 1000 ms GIF give 2500 %
            // 1000 = 500, the frame at 500 ms.
            float duration=timeMs-getStartTime();
            long pos=(long)(duration*1.0f%gifDrawable.getDuration());
            currentFrame = gifDrawable.seekToPositionAndGet((int) pos);
            drawBitmap(canvas, currentFrame, false);
        }else{
            // Outside the flipped window nothing is drawn and currentFrame is kept as it is.
            if (timeMs >= getStartTime() && timeMs <= getCurrentTime()) {
                float duration=timeMs-getStartTime();
                long pos=(long)(duration*1.0f%gifDrawable.getDuration());
                if (currentFrame != null && !currentFrame.isRecycled()) {
                    currentFrame.recycle();
                }
                currentFrame = gifDrawable.seekToPositionAndGet((int) pos);
                drawBitmap(canvas, currentFrame, false);
            }
        }
    }


    public void drawBitmap(Canvas canvas, Bitmap bitmap, boolean enableControl) {
        // A null or recycled frame is skipped, so a failed seek draws nothing.
        if (bitmap == null || bitmap.isRecycled())
            return;
        canvas.save();
        // The canvas turns about the center of the padded bounds, which equals the center of
        // lastBounds, so the frame and handles rotate together until restore.
        canvas.rotate(rotation,boundsRect.centerX(),boundsRect.centerY());
        canvas.drawBitmap(bitmap, null, lastBounds, null);
        if (enableControl) {
            canvas.drawRoundRect(boundsRect, 10, 10, paint);
            canvas.drawBitmap(deleteIcon, null, screenRect, null);
            canvas.drawBitmap(resizeIcon, null, tempRect, null);
            canvas.drawBitmap(timeIcon, null, mappedRect, null);
        }
        canvas.restore();
    }

    /**
     * Opens the GIF from a file path at normal speed and sizes the sticker from its first frame:
     * at most half the host width, aspect ratio kept, no 300 minimum. Example: a 480x270 GIF in a
     * 1080x1920 host stays 480x270 at left 540-240 = 300 and top 960-135 = 825.
     */
    public void loadGif(String path, View layout) {
        hostView = layout;
        try {
            gifDrawable = new GifDrawable(path);
            gifDrawable.setSpeed(1f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        firstFrame = gifDrawable.getCurrentFrame();
        frameSourceRect = new Rect(0, 0, firstFrame.getWidth(), firstFrame.getHeight());
        int availableWidth = Math.min(firstFrame.getWidth(), layout.getWidth() >> 1);
        int availableHeight = firstFrame.getHeight() * availableWidth / firstFrame.getWidth();
        int left = (layout.getWidth() >> 1) - (availableWidth >> 1);
        int top = (layout.getHeight() >> 1) - (availableHeight >> 1);
        lastBounds = new RectF(left, top, left + availableWidth, top + availableHeight);
        matrix = new Matrix();
        // Translating and then scaling about the top-left maps the first frame's pixels onto
        // lastBounds.
        matrix.postTranslate(lastBounds.left, lastBounds.top);
        matrix.postScale((float) availableWidth / firstFrame.getWidth(), (float) availableHeight / firstFrame.getHeight(), lastBounds.left, lastBounds.top);
        baseWidth = lastBounds.width();
        selected = true;
        boundsRect = new RectF(lastBounds);
        this.padBounds();
        // 80x80 handles centered on the padded corners: delete at top-left, resize at
        // bottom-right, time at top-right; the rotated copies start equal to them.
        screenRect = new RectF(boundsRect.left - 40, boundsRect.top - 40, boundsRect.left + 40, boundsRect.top + 40);
        tempRect = new RectF(boundsRect.right - 40, boundsRect.bottom - 40, boundsRect.right + 40, boundsRect.bottom + 40);
        mappedRect = new RectF(boundsRect.right - 40, boundsRect.top - 40, boundsRect.right + 40, boundsRect.top + 40);
        rotateRect = new RectF(tempRect);
        deleteRect = new RectF(screenRect);
        editRect = new RectF(mappedRect);
    }


    @Override
    public int getType() {
        return 2;
    }
}
