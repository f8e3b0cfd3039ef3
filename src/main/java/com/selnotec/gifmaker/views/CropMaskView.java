/*
 * Shades everything outside a given rectangle with the gray mask color and leaves the rectangle
 * itself clear. setRect stores the rectangle and requests a redraw, and onDraw builds four strips
 * around it on each frame.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.gifmaker.R;

public class CropMaskView extends View {

    private Paint paint;
    private Context context;
    private RectF rect;

    public CropMaskView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public CropMaskView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public CropMaskView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init(ctx);
    }

    public void init(Context ctx){
        this.context = ctx;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ctx.getResources().getColor(R.color.gray_mask));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setRect supplies a rectangle. The top and bottom strips span the
        // full width and the side strips only the rectangle's height, so they do not overlap.
        if (rect != null) {
            RectF topRect = new RectF(0, 0, getWidth(), rect.top);
            RectF leftRect = new RectF(0, rect.top, rect.left, rect.bottom);
            RectF rightRect = new RectF(rect.right, rect.top, getWidth(), rect.bottom);
            RectF bottomRect = new RectF(0, rect.bottom, getWidth(), getHeight());
            canvas.drawRect(topRect, paint);
            canvas.drawRect(leftRect, paint);
            canvas.drawRect(rightRect, paint);
            canvas.drawRect(bottomRect, paint);
        }
    }

    public void setRect(RectF rect){
        // Keeps the caller's object itself, so later changes to it appear at the next redraw.
        this.rect = rect;
        invalidate();
    }
}
