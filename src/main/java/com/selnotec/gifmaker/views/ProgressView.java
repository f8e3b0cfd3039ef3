/*
 * Draws a circular progress indicator. It has a thin gray ring, a gradient arc that starts at the
 * top and grows clockwise with the progress, and the percentage as centered text. The paints are
 * built in onDraw the first time they are needed, using the width and height stored by the latest
 * onMeasure. That way the gradient and stroke geometry come from the measured size. setProgress
 * stores the value and calls invalidate, so the next draw shows it.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selnotec.gifmaker.util.DensityUtil;

public class ProgressView extends View {

    private int width;
    private int height;
    private Paint arcPaint;
    private Paint textPaint;
    private int progress;
    private Paint trackPaint;
    private int strokeWidth;
    /**
     * Set once initPaint has run, so the paints and the gradient keep the size seen at that first
     * build even if the view is measured again later.
     */
    private boolean initialized;

    public ProgressView(Context context) {
        super(context);
    }

    public void initPaint() {
        strokeWidth = DensityUtil.dp2px(8);
        initialized = true;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        // Half the stroke width is the inset that keeps the thick stroke's outer edge inside the
        // view; for example, an 8dp stroke is inset 4dp on every side.
        int start = strokeWidth / 2;
        int finalX = width - start;
        int finalY = height - start;
        int[] colors = new int[] {
                0xffffe00e,
                0xffffcc00,
                0xfffeac1a,
                0xffff8645
        };
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, new float[]{0f, 90f, 180f, 270f});
        // The gradient runs diagonally from the inset top-left corner to the inset bottom-right
        // corner and mirrors beyond them.
        LinearGradient linearGradient = new LinearGradient(start, start, finalX, finalY, colors, null, Shader.TileMode.MIRROR);
        arcPaint.setShader(linearGradient);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0xffe7e9eb);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtil.dp2px(1));

        textPaint = new Paint();
        textPaint.setColor(0xffff9632);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            initPaint();
        }

        // The track radius is half the shorter side minus 13dp, so the ring sits inside the
        // progress arc rather than under it.
        canvas.drawCircle(width / 2, height / 2, Math .min(width, height) / 2 - DensityUtil.dp2px(13), trackPaint);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps 3.6 degrees per percent; for
        // example, 25 gives 90 degrees and 100 gives a full 360. The oval is the inset view
        // rectangle, so a non-square view draws an ellipse.
        canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2, width - (strokeWidth / 2), height - (strokeWidth / 2))
                , -90, (int) (progress * 3.6f), false, arcPaint);

        String text = progress + "%";

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is half the text height minus the descent; adding it to the
        // vertical center puts the glyphs' middle on the center line.
        float textBaseOnView = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        float textWidth = textPaint.measureText(text, 0, text.length());
        canvas.drawText(text, (width - textWidth) / 2, height / 2 + textBaseOnView, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setProgress(int progress) {
        Log.d("ProgressView", "progress:" + progress);
        // Only the upper bound is clamped, so 150 becomes 100 while smaller values are stored as
        // given.
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
