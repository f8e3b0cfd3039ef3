/*
 * Rotates each frame by a fixed number of degrees into a new bitmap and releases the input frame.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.selnotec.gifmaker.frame.cache.Frame;

public class RotateFilter implements FrameFilter {

    private int degrees;
    private Matrix matrix;

    public RotateFilter(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public Frame apply(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        // The matrix is built once, on the first apply, and reused afterwards.
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setRotate(degrees);
        }

        // The output takes the bounds of the rotated image, so 90 degrees turns 200x100 into
        // 100x200.
        Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        frame.release();
        return new Frame.BitmapFrame(rotate, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
