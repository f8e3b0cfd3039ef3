/*
 * Draws a crop frame over the area an image would fill inside this view, and lets the user move
 * that frame or drag its corners and edges to resize it. setOriginalSize must run after
 * measurement, because it fits the image size into the view and sets originalRect, boundsRect and
 * cropRect, which every later step reads. onTouchEvent picks a handle or the frame body on
 * ACTION_DOWN, then sends each ACTION_MOVE to resizeCrop or moveCrop. Both keep cropRect inside
 * boundsRect and call invalidate. draw paints the mask, grid, corners and ticks from cropRect, and
 * it also moves the handle rectangles that the next touch-down is tested against.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.gif.sticker.StickerPaints;
import com.selnotec.gifmaker.util.DensityUtil;

public class CropImageView extends View {

    public CropImageView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public CropImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public CropImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init(ctx);
    }

    private Paint maskPaint;
    private int maskColor;
    private int lineColor;
    private Paint gridPaint;
    private Paint borderPaint;
    private Paint tickPaint;

    private RectF handleLeft;
    private RectF handleTop;
    private RectF handleRight;
    private RectF handleBottom;
    private RectF handleBottomRight;
    private RectF handleBottomLeft;
    private RectF handleTopRight;
    private RectF handleTopLeft;

    private Path cornerBottomRightPath;
    private Path cornerBottomLeftPath;
    private Path cornerTopRightPath;
    private Path cornerTopLeftPath;

    private Path tickBottomPath;
    private Path tickRightPath;
    private Path tickLeftPath;
    private Path tickTopPath;

    private Context context;

    /**
     * Replaced in init by the pixel value DensityUtil.dp2px returns for 60. It is both the
     * smallest allowed crop width and height and the side length of every square touch handle.
     */
    private int minSize = 60;

    private RectF bottomMaskRect = new RectF();

    private RectF leftMaskRect = new RectF();
    private RectF rightMaskRect = new RectF();
    private RectF topMaskRect = new RectF();
    private RectF cropRect = new RectF();
    /**
     * Area the crop may never leave. setOriginalSize makes it equal to the fitted image area.
     */
    private RectF boundsRect = new RectF();

    /**
     * Width-to-height ratio the crop must keep. resizeCrop treats any negative value as free
     * resizing, and setRatio treats -1 as "reset to the full area".
     */
    private float ratio=-1f;
    private int state = STATE_IDLE;

    private static int STATE_IDLE = 1, STATE_MOVE = 2, STATE_RESIZE = 3;

    /**
     * Pointer position of the previous touch event, so moveCrop gets the travel since the last
     * event rather than since touch-down.
     */
    private float lastX, lastY;
    /**
     * Handle code from hitTestHandle: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, 5
     * left, 6 right, 7 top, 8 bottom. updateHandle and resizeCrop switch on these same numbers.
     */
    private int activeHandle;
    /**
     * Snapshot of cropRect taken before each resize or move step, used to roll back a step that
     * breaks the size or bounds rules.
     */
    private RectF previousRect = new RectF();
    /**
     * Fitted image area, assigned only in setOriginalSize and null until then, so resetCrop,
     * setRatio and both scale getters need that call first.
     */
    private RectF originalRect;

    /**
     * 绘制边颜色的蒙版
     * @param canvas
     * @param width 蒙版宽度
     * @param height 蒙版高度
     */
    private void drawMask(Canvas canvas, int width, int height) {
        // The top and bottom strips span the full width, while the side strips only span the
        // crop's height, so the four pieces cover everything outside cropRect without overlapping.
        topMaskRect.set(0, 0, width, cropRect.top);
        leftMaskRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);
        rightMaskRect.set(cropRect.right, cropRect.top, width, cropRect.bottom);
        bottomMaskRect.set(0, cropRect.bottom, width, height);

        canvas.drawRect(topMaskRect, maskPaint);
        canvas.drawRect(leftMaskRect, maskPaint);
        canvas.drawRect(rightMaskRect, maskPaint);
        canvas.drawRect(bottomMaskRect, maskPaint);
    }

    /**
     * 绘制四条边中间的短线，并移动对应的触摸区域
     * @param canvas
     */
    private void drawTicks(Canvas canvas) {
        // Draws a tick of length minSize centered on each edge midpoint, with strokeSize being
        // half of minSize; e.g. with minSize 180 the left tick runs from centerY-90 to centerY+90.
        int strokeSize = minSize >> 1;
        int centerX = (int) (cropRect.left + cropRect.width() / 2);
        int centerY = (int) (cropRect.top + cropRect.height() / 2);

        tickLeftPath.moveTo(cropRect.left, centerY - strokeSize);
        tickLeftPath.lineTo(cropRect.left, centerY + strokeSize);

        tickRightPath.moveTo(cropRect.right, centerY - strokeSize);
        tickRightPath.lineTo(cropRect.right, centerY + strokeSize);

        tickTopPath.moveTo(centerX - strokeSize, cropRect.top);
        tickTopPath.lineTo(centerX + strokeSize, cropRect.top);

        tickBottomPath.moveTo(centerX - strokeSize, cropRect.bottom);
        tickBottomPath.lineTo(centerX + strokeSize, cropRect.bottom);

        canvas.drawPath(tickLeftPath, tickPaint);
        canvas.drawPath(tickRightPath, tickPaint);
        canvas.drawPath(tickTopPath, tickPaint);
        canvas.drawPath(tickBottomPath, tickPaint);


        // The edge handles keep their minSize square and are re-centered on each edge midpoint, so
        // hit tests between frames use the positions from the last draw.
        handleLeft.offsetTo(cropRect.left - strokeSize, centerY - strokeSize);
        handleRight.offsetTo(cropRect.right - strokeSize, centerY - strokeSize);
        handleTop.offsetTo(centerX - strokeSize, cropRect.top - strokeSize);
        handleBottom.offsetTo(centerX - strokeSize, cropRect.bottom - strokeSize);
    }

    private void drawCorners(Canvas canvas){
        // Each corner is an L made of two strokes of half minSize, running inward from the corner
        // along both edges.
        float strokeSize = minSize >> 1;
        cornerTopLeftPath.moveTo(cropRect.left + strokeSize, cropRect.top);
        cornerTopLeftPath.lineTo(cropRect.left, cropRect.top);
        cornerTopLeftPath.lineTo(cropRect.left, cropRect.top + strokeSize);

        cornerTopRightPath.moveTo(cropRect.right - strokeSize, cropRect.top);
        cornerTopRightPath.lineTo(cropRect.right, cropRect.top);
        cornerTopRightPath.lineTo(cropRect.right, cropRect.top + strokeSize);

        cornerBottomLeftPath.moveTo(cropRect.left + strokeSize, cropRect.bottom);
        cornerBottomLeftPath.lineTo(cropRect.left, cropRect.bottom);
        cornerBottomLeftPath.lineTo(cropRect.left, cropRect.bottom - strokeSize);

        cornerBottomRightPath.moveTo(cropRect.right - strokeSize, cropRect.bottom);
        cornerBottomRightPath.lineTo(cropRect.right, cropRect.bottom);
        cornerBottomRightPath.lineTo(cropRect.right, cropRect.bottom - strokeSize);

        canvas.drawPath(cornerTopLeftPath, borderPaint);
        canvas.drawPath(cornerTopRightPath, borderPaint);
        canvas.drawPath(cornerBottomLeftPath, borderPaint);
        canvas.drawPath(cornerBottomRightPath, borderPaint);
    }

    private void drawGrid(Canvas canvas){
        float bottom = cropRect.bottom;
        float top = cropRect.top;
        float right = cropRect.right;
        float left = cropRect.left;
        // Two vertical and two horizontal lines split the crop into thirds; e.g. left 0 and right
        // 300 put the vertical lines at 100 and 200.
        canvas.drawLine(cropRect.left + (right-left)/3, top, cropRect.left + (right-left)/3, bottom, gridPaint);
        canvas.drawLine(cropRect.left + (right-left)/3*2, cropRect.top, cropRect.left + (right-left)/3*2, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + (bottom-top)/3, cropRect.right, cropRect.top + (bottom-top)/3, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + (bottom-top)/3*2, cropRect.right, cropRect.top + (bottom-top)/3*2, gridPaint);
    }

    /**
     * Called by every constructor, so all paints, paths and handle rectangles exist before the
     * first draw or touch.
     */
    private void init(Context ctx){
        minSize = DensityUtil.dp2px(60);
        this.context = ctx;
        maskColor = ContextCompat.getColor(getContext(), R.color.gray_mask);
        lineColor = ContextCompat.getColor(getContext(), R.color.white);

        maskPaint = StickerPaints.create(ctx);
        // Corner handles start as minSize squares at the origin, and draw re-centers them on the
        // crop corners each frame.
        handleTopLeft = new RectF(0, 0, minSize, minSize);
        handleTopRight = new RectF(handleTopLeft);
        handleBottomLeft = new RectF(handleTopLeft);
        handleBottomRight = new RectF(handleTopLeft);

        cornerTopLeftPath = new Path();
        cornerTopRightPath = new Path();
        cornerBottomLeftPath = new Path();
        cornerBottomRightPath = new Path();
        tickLeftPath = new Path();
        tickRightPath = new Path();
        tickTopPath = new Path();
        tickBottomPath = new Path();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setColor(lineColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DensityUtil.dp2px(1));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(lineColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(3));

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setColor(lineColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(DensityUtil.dp2px(3));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        handleLeft = new RectF(0, 0, minSize, minSize);
        handleRight = new RectF(handleLeft);
        handleTop = new RectF(handleLeft);
        handleBottom = new RectF(handleLeft);
    }

    /**
     * 检查是否点击到边角
     * @param x
     * @param y
     * @return 返回点击的边角或者边
     */
    private int hitTestHandle(float x, float y){
        // Corners are tested before edges, so where a corner square overlaps an edge handle on a
        // small crop the corner wins; -1 means nothing was hit.
        if (handleTopLeft.contains(x, y)) return 1;
        if (handleTopRight.contains(x, y)) return 2;
        if (handleBottomLeft.contains(x, y))return 3;
        if (handleBottomRight.contains(x, y)) return 4;
        if (handleLeft.contains(x, y)) return 5;
        if (handleRight.contains(x, y)) return 6;
        if (handleTop.contains(x, y))return 7;
        if (handleBottom.contains(x, y)) return 8;
        return -1;
    }

    /**
     * Shrinks originalRect about its center along one axis to match ratio, so the result always
     * stays inside originalRect. Here centerX and centerY hold a width and a height. For example,
     * a 400x300 original has originalRatio 1.33; with ratio 1 the width becomes 300, deltaX is
     * -50, and the crop is inset 50 on each side.
     */
    private void adjustToRatio(float ratio) {
        float centerX = originalRect.width();
        float centerY = originalRect.height();
        //构造长宽比
        float originalRatio = 1.0f * centerX / centerY;
        if (ratio > originalRatio) {
            centerY = centerX / ratio;
        } else if (ratio < originalRatio) {
            centerX = centerY * ratio;
        }

        float deltaX = (centerX - originalRect.width()) / 2;
        float deltaY = (centerY - originalRect.height()) / 2;
        cropRect.set(originalRect.left - deltaX, originalRect.top - deltaY,
                originalRect.right + deltaX, originalRect.bottom + deltaY);
    }

    /**
     * The draw helpers append moveTo and lineTo to these long-lived paths on every frame, so draw
     * calls this first; without it, old segments would pile up and be redrawn.
     */
    private void resetPaths(){
        tickLeftPath.reset();
        tickRightPath.reset();
        tickTopPath.reset();
        tickBottomPath.reset();

        cornerTopLeftPath.reset();
        cornerTopRightPath.reset();
        cornerBottomLeftPath.reset();
        cornerBottomRightPath.reset();
    }

    /**
     * Moves the dragged edge or corner to the pointer. When a ratio is set, it then recomputes one
     * side to keep the aspect, and a result outside boundsRect or below minSize is rolled back
     * whole to previousRect.
     */
    private void resizeCrop(float x, float y){
        previousRect.set(cropRect);
        updateHandle(x, y);
        // In free mode, clampCrop repairs each axis on its own instead of rejecting the whole
        // step.
        if (ratio < 0){
            clampCrop();
            invalidate();
            return;
        }
        // Measured after updateHandle, so these are the dragged size that the edge-handle cases
        // use.
        float width = cropRect.right - cropRect.left;
        float height = cropRect.bottom - cropRect.top;

        // For a corner drag, the axis that changed less relative to previousRect drives the size,
        // and the other side is recomputed from it. For example, dragging the bottom-right of a
        // 200x200 crop at ratio 1 to 180x220 gives 0.9 <= 1.1, so bottom becomes top + 180.
        switch (activeHandle) {
            case 1:
                if (cropRect.width()/previousRect.width() <= cropRect.height()/previousRect.height()) {
                    cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
                } else {
                    cropRect.left = cropRect.right - (cropRect.bottom - cropRect.top) * ratio;
                }
                break;
            case 2:
                if (cropRect.width()/previousRect.width() <= cropRect.height()/previousRect.height()) {
                    cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
                } else {
                    cropRect.right = cropRect.left + (cropRect.bottom - cropRect.top) * ratio;
                }
                break;
            case 3:
                if (cropRect.width()/previousRect.width() <= cropRect.height()/previousRect.height()) {
                    cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
                } else {
                    cropRect.left = cropRect.right - (cropRect.bottom - cropRect.top) * ratio;
                }
                break;
            case 4:
                if (cropRect.width()/previousRect.width() <= cropRect.height()/previousRect.height()) {
                    cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
                } else {
                    cropRect.right = cropRect.left + (cropRect.bottom - cropRect.top) * ratio;
                }
                break;
            case 5:
            case 6:
                // A left or right drag sets the width, and the height is moved equally at top and
                // bottom to width/ratio; e.g. width 240, height 200 and ratio 1 move the top up 20
                // and the bottom down 20.
                float deltaY = (width / ratio - height) / 2;
                cropRect.top -= deltaY;
                cropRect.bottom += deltaY;

                break;
            case 7:
            case 8:
                // A top or bottom drag sets the height, and the width is adjusted symmetrically to
                // height*ratio.
                float deltaX = (height * ratio - width) / 2;
                cropRect.left -= deltaX;
                cropRect.right += deltaX;

                break;
        }

        // All-or-nothing check: if any edge leaves boundsRect or either side drops below minSize,
        // the whole step is undone.
        if (cropRect.left < boundsRect.left || cropRect.right > boundsRect.right
                || cropRect.top < boundsRect.top || cropRect.bottom > boundsRect.bottom
                || cropRect.width() < minSize || cropRect.height() < minSize){
            cropRect.set(previousRect);
        }

        invalidate();
    }

    /**
     * Shifts the crop by the pointer delta, then pushes it back inside boundsRect one side at a
     * time without changing its size; e.g. bounds left 0 and a crop left of -10 give overflow 10,
     * moving it 10 to the right.
     */
    private void moveCrop(float x, float y){
        previousRect.set(cropRect);
        offsetRect(cropRect, x, y);
        float overflow = 0;
        overflow = boundsRect.left - cropRect.left;
        if (overflow > 0) {
            offsetRect(cropRect, overflow, 0);
        }
        overflow = boundsRect.right - cropRect.right;
        if (overflow < 0) {
            offsetRect(cropRect, overflow, 0);
        }
        overflow = boundsRect.top - cropRect.top;
        if (overflow > 0) {
            offsetRect(cropRect, 0, overflow);
        }
        overflow = boundsRect.bottom - cropRect.bottom;
        if (overflow < 0) {
            offsetRect(cropRect, 0, overflow);
        }
        invalidate();
    }

    /**
     * Moves all four edges by the same amounts, so width and height are unchanged.
     */
    private static final void offsetRect(RectF rect, float dx, float dy) {
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;
    }

    /**
     * Fills the canvas with maskColor, then draws boundsRect over it with SRC_OUT compositing,
     * using a new Paint built on each call.
     */
    private void drawOverlay(Canvas canvas){
        canvas.save();
        canvas.drawColor(maskColor);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawRect(boundsRect, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    /**
     * Sets only the coordinates the active handle controls, with no checks; resizeCrop validates
     * the result afterward. A code outside 1 to 8 leaves the crop unchanged.
     */
    private void updateHandle(float x, float y){
        switch (activeHandle) {
            case 1:
                cropRect.left = x;
                cropRect.top = y;
                break;
            case 2:
                cropRect.right = x;
                cropRect.top = y;
                break;
            case 3:
                cropRect.left = x;
                cropRect.bottom = y;
                break;
            case 4:
                cropRect.right = x;
                cropRect.bottom = y;
                break;
            case 5:
                cropRect.left = x;
                break;
            case 6:
                cropRect.right = x;
                break;
            case 7:
                cropRect.top = y;
                break;
            case 8:
                cropRect.bottom = y;
                break;
        }
    }

    /**
     * Per-axis repair for free resizing: an axis narrower than minSize gets its previousRect edges
     * back, then any edge past boundsRect is cut back to it.
     */
    private void clampCrop(){
        if (cropRect.width() < minSize) {
            cropRect.left = previousRect.left;
            cropRect.right = previousRect.right;
        }
        if (cropRect.height() < minSize) {
            cropRect.top = previousRect.top;
            cropRect.bottom = previousRect.bottom;
        }
        if (cropRect.left < boundsRect.left){
            cropRect.left = boundsRect.left;
        }
        if (cropRect.right > boundsRect.right){
            cropRect.right = boundsRect.right;
        }
        if (cropRect.top < boundsRect.top){
            cropRect.top = boundsRect.top;
        }
        if (cropRect.bottom > boundsRect.bottom){
            cropRect.bottom = boundsRect.bottom;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn, and the handles are not moved, until the view has a non-zero size.
        if (width > 0 && height > 0) {
            drawOverlay(canvas);
            resetPaths();
            drawMask(canvas, width, height);
            canvas.drawRect(cropRect, gridPaint);
            drawGrid(canvas);
            drawCorners(canvas);
            drawTicks(canvas);
            // Corner handles become minSize squares centered on the crop corners, refreshed after
            // drawing so the next ACTION_DOWN is tested against the current frame.
            float strokeSize = minSize >> 1;
            handleTopLeft.set(cropRect.left - strokeSize,
                    cropRect.top - strokeSize, cropRect.left + strokeSize,
                    cropRect.top + strokeSize);
            handleTopRight.set(cropRect.right - strokeSize,
                    cropRect.top - strokeSize, cropRect.right + strokeSize,
                    cropRect.top + strokeSize);
            handleBottomLeft.set(cropRect.left - strokeSize,
                    cropRect.bottom - strokeSize, cropRect.left + strokeSize,
                    cropRect.bottom + strokeSize);
            handleBottomRight.set(cropRect.right - strokeSize,
                    cropRect.bottom - strokeSize, cropRect.right + strokeSize,
                    cropRect.bottom + strokeSize);
        }
    }

    /**
     * 重置裁剪区域
     */
    public void resetCrop(){
        // Restores the full fitted area without re-applying a set ratio; the ratio only takes
        // effect again on the next resize.
        cropRect.set(originalRect);
        invalidate();
    }

    /**
     * 获取裁剪区域
     * @return
     */
    public RectF getCropRect() {
        // Returns a copy, so callers cannot change the live crop.
        return new RectF(cropRect);
    }

    /**
     * 获取高度的缩放比例
     * @return
     */
    public float getHeightScale(){
        // Fitted height divided by crop height; e.g. 300/150 gives 2, and the value is above 1
        // whenever the crop is shorter.
        return originalRect.height()*1.0f/cropRect.height();
    }

    /**
     * 获取宽度的缩放比例
     * @return
     */
    public float getWidthScale(){
        return originalRect.width()*1.0f/cropRect.width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // handled starts as the View result and is set true only when the touch lands on a handle
        // or inside the crop.
        boolean handled = super.onTouchEvent(e);
        final int action = e.getAction();
        final float x = e.getX();
        final float y = e.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // This local shadows the field, which is only overwritten when a handle was
                // actually hit.
                int activeHandle = hitTestHandle(x, y);
                if (activeHandle > 0) {
                    this.activeHandle = activeHandle;
                    state = STATE_RESIZE;
                    handled = true;
                } else if (cropRect.contains(x, y)) {
                    state = STATE_MOVE;
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_RESIZE) {
                    resizeCrop(x, y);
                } else if (state == STATE_MOVE) {
                    moveCrop(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                state = STATE_IDLE;
                break;
            case MotionEvent.ACTION_CANCEL:
                state = STATE_IDLE;
                break;
        }
        // Recorded for every action, including ACTION_DOWN, so the first move's delta is measured
        // from the touch-down point.
        lastX = x;
        lastY = y;
        return handled;
    }

    /**
     * 根据图片长宽比生成裁剪区域
     * @param s
     */
    public void setOriginalSize(Size s){
        // Fits the image size into the measured view, keeping its aspect, and centers it; e.g. a
        // 1000x800 view (1.25) and a 400x200 image (2.0) give 1000x500 at top 150. The result
        // becomes originalRect, boundsRect and cropRect, so this must run after measurement, and
        // any earlier crop is lost.
        float viewRatio;
        float destW, destH;
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        viewRatio = 1.0f*width/height;
        float imgRatio = 1.0f * s.getWidth()/ s.getHeight();
        if (imgRatio > viewRatio){
            destW = width;
            destH = width/imgRatio;
        }else if (imgRatio < viewRatio){
            destH = height;
            destW = height* imgRatio;
        }else {
            destH = height;
            destW = width;
        }
        float l = (width - destW)/2;
        float t = (height - destH)/2;
        float r = l+destW;
        float b = t+destH;
        originalRect = new RectF(l, t, r, b);
        boundsRect.set(originalRect);
        cropRect.set(originalRect);
        invalidate();
    }

    /**
     * -1 restores the full fitted area; any other value reshapes the crop from originalRect
     * through adjustToRatio, discarding the current crop.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        if (ratio == -1){
            cropRect.set(originalRect);
        }else {
            adjustToRatio(ratio);
        }
        invalidate();
    }
}
