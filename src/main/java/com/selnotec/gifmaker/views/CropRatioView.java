/*
 * Draws a small preview of one crop aspect ratio: an outlined rounded rectangle of that shape, or
 * an icon when the ratio is -1. setRatio and setSelected each store their value and invalidate.
 * onDraw then picks the outline color or icon from the selected flag.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.gifmaker.R;

/**
 * 长宽比控制器
 */
public class CropRatioView extends View {

    public CropRatioView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public CropRatioView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public CropRatioView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init(ctx);
    }

    private Paint paint;
    private Context context;
    /**
     * Gap in pixels kept between the view edge and the drawn shape on the side that fills.
     */
    private int padding = 5;
    /**
     * Width-to-height ratio to preview; -1 switches to the icon instead of a rectangle.
     */
    private float ratio = 1.0f;
    private boolean selected;

    private void init(Context ctx){
        this.context = ctx;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        if (ratio != -1) {
            float w, h;
            // Wide or square ratios fill the width and derive the height, while tall ones fill the
            // height; e.g. a 100x100 canvas with ratio 2 gives w 90 and h 45, drawn at top 27.5.
            if (ratio >= 1) {
                w = width - padding * 2;
                h = w / ratio;
            } else {
                h = height - padding * 2;
                w = h * ratio;
            }
            float l = (width - w) / 2;
            float t = (height - h) / 2;
            RectF rect = new RectF(l, t, l + w, t + h);
            if (selected) {
                // Selected outlines use this color; otherwise the outline is opaque white.
                paint.setColor(0xffffd300);
            } else {
                paint.setColor(0xffffffff);
            }
            canvas.drawRoundRect(rect, 10, 10, paint);
        } else {
            RectF rect = new RectF(padding, padding, width - padding, height - padding);
            Bitmap bitmap;
            if (selected) {
                // The chosen icon is decoded on each draw and stretched to the padded view area.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_selected);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_normal);
            }
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores only the private flag without calling super, and onDraw reads that flag.
        this.selected = selected;
        invalidate();
    }
}
