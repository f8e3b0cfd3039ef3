/*
 * Places a still bitmap as a movable sticker over a host view and keeps its geometry in step as it
 * is moved, scaled and rotated. attachBitmap, or initBitmap once a host view is set, centers the
 * image and builds lastBounds, the padded boundsRect and the corner handle rects. translate,
 * setScale, setRotation and adjustRotation then change the matrix, lastBounds and the handle rects
 * together so they stay consistent. draw renders the image with its handles for editing, and
 * drawFrame renders it alone for a given time, honoring the flipped time window.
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

public class BitmapSticker extends BaseSticker {
    /**
     * Pixels added on each side of lastBounds to form boundsRect, the outline that the selection
     * frame and handles are placed from.
     */
    private static final int BOUNDS_PADDING = 10;
    private Paint bitmapPaint = new Paint();
    public Rect bitmapSourceRect;
    public Bitmap bitmap;
    /**
     * Accumulates every translate, scale and rotate applied to the sticker, with scales and
     * rotations pivoting on the center of lastBounds; drawing itself goes through lastBounds and a
     * canvas rotation instead.
     */
    public Matrix matrix;
    /**
     * Only attachBitmap sets this, so initBitmap must not run before attachBitmap has been called.
     */
    private View hostView;
    private float baseWidth;

    public BitmapSticker(Context context) {
        super(context);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
    }


    /**
     * Straight-line distance between two points, used for the triangle sides in adjustRotation.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }


    /**
     * Grows boundsRect outward by BOUNDS_PADDING on all four sides; callers first copy lastBounds
     * into it, so calling it again without that reset would pad twice.
     */
    private void padBounds() {
        boundsRect.left -= BOUNDS_PADDING;
        boundsRect.right += BOUNDS_PADDING;
        boundsRect.top -= BOUNDS_PADDING;
        boundsRect.bottom += BOUNDS_PADDING;
    }

    /**
     * Replaces the image, resets scale and rotation, and re-centers it at most half the host width
     * wide with the aspect ratio kept. Example: an 800x600 bitmap in a 1080x1920 host gives width
     * min(800, 540) = 540, height 600*540/800 = 405, left 540-270 = 270 and top 960-202 = 758, so
     * lastBounds is (270, 758, 810, 1163).
     */
    public void initBitmap(Bitmap newBitmap) {
        scale = 1f;
        rotation = 0f;
        bitmapSourceRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        int availableWidth = Math.min(newBitmap.getWidth(), hostView.getWidth() >> 1);
        int availableHeight = newBitmap.getHeight() * availableWidth / newBitmap.getWidth();
        int left = (hostView.getWidth() >> 1) - (availableWidth >> 1);
        int top = (hostView.getHeight() >> 1) - (availableHeight >> 1);
        lastBounds = new RectF(left, top, left + availableWidth, top + availableHeight);
        matrix = new Matrix();
        // Translating first and then scaling about the new top-left makes the matrix map bitmap
        // pixel (0,0) to the top-left of lastBounds and the whole bitmap onto lastBounds.
        matrix.postTranslate(lastBounds.left, lastBounds.top);
        matrix.postScale((float) availableWidth / newBitmap.getWidth(), (float) availableHeight / newBitmap.getHeight(), lastBounds.left, lastBounds.top);
        baseWidth = lastBounds.width();
        selected = true;
        boundsRect = new RectF(lastBounds);
        this.padBounds();
        // Each handle is an 80x80 square centered on a corner of the padded bounds: delete at
        // top-left, resize at bottom-right, time at top-right. The rotateRect, deleteRect and
        // editRect copies start equal to them and later get the sticker rotation applied, while
        // the drawn rects stay unrotated because drawContent rotates the canvas.
        screenRect = new RectF(boundsRect.left - 40, boundsRect.top - 40, boundsRect.left + 40, boundsRect.top + 40);
        tempRect = new RectF(boundsRect.right - 40, boundsRect.bottom - 40, boundsRect.right + 40, boundsRect.bottom + 40);
        mappedRect = new RectF(boundsRect.right - 40, boundsRect.top - 40, boundsRect.right + 40, boundsRect.top + 40);
        rotateRect = new RectF(tempRect);
        deleteRect = new RectF(screenRect);
        editRect = new RectF(mappedRect);
        bitmap = newBitmap;
    }

    @Override
    public void setRotation(float degree) {
        // The matrix only needs the difference between the old and new angle, while the three
        // rotated handle copies are first turned back by the old angle and then turned by the new
        // one. Example: going from rotation 30 to degree 45 posts 15 degrees to the matrix, and
        // each copy is turned by -30 and then by +45.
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
        // Values outside [minScale, maxScale] are ignored and nothing changes; NaN also fails this
        // test.
        if (!(s >= minScale && s <= maxScale)) {
            return;
        }

        // The argument is an absolute scale, so the factor applied is its ratio to the current
        // one: going from 1.5 to 2 scales the matrix and lastBounds by 1.333 about the center.
        float sc = s / scale;
        matrix.postScale(sc, sc, lastBounds.centerX(), lastBounds.centerY());
        scale = s;
        StickerGeometry.scaleRect(lastBounds, sc);
        boundsRect.set(lastBounds);
        padBounds();
        // The drawn handles move to the corners of the new padded bounds; offsetTo keeps their
        // 80x80 size.
        tempRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
        screenRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
        mappedRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);

        // The rotated copies are set at the unrotated corners as well and then turned by the whole
        // current rotation, not by a delta.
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
        // Scale factor from the drag: the distance from the center to touch point b, divided by
        // half the diagonal of lastBounds. Example: a 300x400 sticker has a half diagonal of 250,
        // so b at 500 from the center gives scl = 2.
        float scl = (float) Math.sqrt((bx - lastBounds.centerX()) * (bx - lastBounds.centerX()) + (by - lastBounds.centerY()) * (by - lastBounds.centerY()));
        scl /= (float) Math.sqrt((lastBounds.width() * lastBounds.width() + lastBounds.height() * lastBounds.height()) / 4);

        // The center and the two touch points form a triangle, and the law of cosines gives the
        // angle at the center between a and b. Example: a at (100, 0) and b at (0, 100) from the
        // center give sides 100, 141.4 and 100, so cosC = 0 and deg = 90.
        double aLen = distance(ax, ay, lastBounds.centerX(), lastBounds.centerY());
        double bLen = distance(bx, by, ax, ay);
        double cLen = distance(bx, by, lastBounds.centerX(), lastBounds.centerY());
        double cosC = (aLen * aLen + cLen * cLen - bLen * bLen) / (2.0 * aLen * cLen);
        // Rounding can push cosC slightly above 1 when a and b lie on the same ray, and acos would
        // then return NaN.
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
            // Trace for the example above: ax1 = 100, so axs = 1. bx1 = 0 takes the last branch,
            // where both tests fail because ax1 > 0 and ay1 = 0, so deg stays +90.
            shouldNegative = bx1 != 0 ? (axs != 0 && axs != 0 && !((ay1 / ax1) >= (by1 / bx1)) ?
                    ((ax1 < 0 && axs > 0 && ay1 >= 0 && by1 >= 0) || (bx1 < 0 && axs > 0 && ay1 < 0 && by1 < 0) ? true : false) :
                    (bx1 >= 0 || axs <= 0 || ay1 < 0 || by1 < 0) && (axs <= 0 || ax1 >= 0 || ay1 >= 0 || by1 >= 0))
                    : ((ax1 < 0 && ay1 >= 0 && by1 >= 0) || (axs > 0 && ay1 < 0 && by1 < 0));
        }
        if (shouldNegative) {
            deg = -deg;
        }

        scale *= scl;
        // scale becomes 0 when b lies exactly on the center (scl = 0). It is then reset to
        // minScale, and the matrix, bounds, rotation and listener are left untouched.
        if (scale == 0) {
            scale = minScale;
        } else {
            // Past maxScale only the part of the factor that reaches it is applied.
            scl = scale > maxScale ? scl * maxScale / scale : scl;
            // Example: scale 2, maxScale 3 and scl 2 give 4, so scl becomes 2*3/4 = 1.5 and scale
            // becomes 3, and the sticker grows only by the 1.5 needed to reach the cap.
            scale = scale > maxScale ? maxScale : scale;
            matrix.postScale(scl, scl, lastBounds.centerX(), lastBounds.centerY());
            StickerGeometry.scaleRect(lastBounds, scl);
            boundsRect.set(lastBounds);
            padBounds();
            tempRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
            screenRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
            mappedRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
            rotateRect.offsetTo(boundsRect.right - 40, boundsRect.bottom - 40);
            deleteRect.offsetTo(boundsRect.left - 40, boundsRect.top - 40);
            editRect.offsetTo(boundsRect.right - 40, boundsRect.top - 40);
            // The total rotation accumulates, while the matrix takes only this step's deg about
            // the same center.
            rotation += deg;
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
        // The matrix and every rect move by the same delta, so centers, handles and rotated copies
        // keep their layout without being recomputed.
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
        drawContent(canvas, selected);
    }
    /**
     * Renders without handles for a frame time. A flipped sticker appears only when timeMs lies in
     * [getStartTime(), getCurrentTime()], ends included, while an unflipped one is drawn at every
     * time.
     */
    public void drawFrame(Canvas canvas, long timeMs){
        if(!isFlipped()) {
            drawContent(canvas,false);
        }else{
            if (timeMs >= getStartTime() && timeMs <= getCurrentTime()) {
                drawContent(canvas,false);
            }
        }
    }

    public void drawContent(Canvas canvas, boolean enableControl) {
        // Nothing is drawn before a bitmap is attached, or after it has been recycled.
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.save();
        // Rotating the canvas about the center of boundsRect, which equals the center of
        // lastBounds because the padding is symmetric, turns the image, frame and icons together;
        // restore removes the rotation before later drawing.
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
     * Stores the host view and image and centers the image as initBitmap does, but enlarges small
     * images so the shorter side is at least 300 with the aspect ratio kept. The height is first
     * derived from the width with integer division.
     */
    public void attachBitmap(Bitmap newBitmap, View layout) {
        hostView = layout;
        bitmap = newBitmap;
        bitmapSourceRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        int availableWidth = Math.min(newBitmap.getWidth(), layout.getWidth() >> 1);
        int availableHeight = newBitmap.getHeight() * availableWidth / newBitmap.getWidth();
        int imgWidth = Math.min(availableWidth,availableHeight);
        // Example: a 200x100 bitmap in a 1080-wide host keeps 200x100, so imgWidth = 100 < 300 and
        // the height is the short side: width becomes (int)(200 / (100/300f)) = 600 and height
        // becomes 300. A square image takes the first branch.
        if (imgWidth<300){
            if (imgWidth==availableWidth){
                availableHeight= (int) (availableHeight/((availableWidth*1f)/300));
                availableWidth=300;
            }else{
                availableWidth= (int) (availableWidth/((availableHeight*1f)/300));
                availableHeight=300;
            }
        }
        int left = (layout.getWidth() >> 1) - (availableWidth >> 1);
        int top = (layout.getHeight() >> 1) - (availableHeight >> 1);
        lastBounds = new RectF(left, top, left + availableWidth, top + availableHeight);
        matrix = new Matrix();
        matrix.postTranslate(lastBounds.left, lastBounds.top);
        matrix.postScale((float) availableWidth / newBitmap.getWidth(), (float) availableHeight / newBitmap.getHeight(), lastBounds.left, lastBounds.top);
        baseWidth = lastBounds.width();
        selected = true;
        boundsRect = new RectF(lastBounds);
        this.padBounds();
        screenRect = new RectF(boundsRect.left - 40, boundsRect.top - 40, boundsRect.left + 40, boundsRect.top + 40);
        tempRect = new RectF(boundsRect.right - 40, boundsRect.bottom - 40, boundsRect.right + 40, boundsRect.bottom + 40);
        mappedRect = new RectF(boundsRect.right - 40, boundsRect.top - 40, boundsRect.right + 40, boundsRect.top + 40);
        rotateRect = new RectF(tempRect);
        deleteRect = new RectF(screenRect);
        editRect = new RectF(mappedRect);
    }


    @Override
    public int getType() {
        return 0;
    }
}
