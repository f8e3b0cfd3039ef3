/*
 * Stretches each frame to a fixed width and height without keeping the aspect ratio, drawing it
 * with smoothing into a new ARGB_8888 bitmap.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.selnotec.gifmaker.frame.cache.Frame;

public class ResizeFilter implements FrameFilter {

    private int targetWidth;
    private int targetHeight;

    public ResizeFilter(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }


    @Override
    public Frame apply(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        // When the size already matches, the same frame comes back untouched and is not released,
        // so the caller still owns it.
        if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
            return frame;
        }
        Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, targetWidth, targetHeight), null);
        canvas.save();
        // In the other case the input frame is released once its pixels have been drawn into the
        // new bitmap.
        frame.release();
        return new Frame.BitmapFrame(target, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
