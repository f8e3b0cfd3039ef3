/*
 * Mirrors each frame horizontally, vertically or both. It draws the frame through a matrix onto a
 * new bitmap of the same size and config, then releases the input frame.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selnotec.gifmaker.frame.cache.Frame;

public class FlipFilter implements FrameFilter {

    private boolean flipHorizontal;
    private boolean flipVertical;
    private final Matrix matrix = new Matrix();

    private final Paint paint;

    public FlipFilter(boolean flipHorizontal, boolean flipVertical) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public Frame apply(Frame frame) {

        Bitmap src = frame.getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(bitmap);
        // The matrix is kept between calls, so reset drops the previous frame's transform.
        matrix.reset();
        if (flipHorizontal) {
            // Scaling by -1 and then shifting by the width maps x to width - x: with width 100, x
            // = 10 goes to -10 and then to 90. The vertical step does the same for y.
            matrix.postScale(-1f, 1f);
            matrix.postTranslate(src.getWidth(), 0f);
        }

        if (flipVertical) {
            matrix.postScale(1f, -1f);
            matrix.postTranslate(0f, src.getHeight());
        }
        canvas.drawBitmap(src, matrix, paint);
        canvas.save();
        frame.release();
        return new Frame.BitmapFrame(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
