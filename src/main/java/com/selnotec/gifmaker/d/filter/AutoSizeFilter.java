/*
 * Redraws every frame into a new smoothed ARGB_8888 bitmap of one fixed size and then releases the
 * input frame. The size is taken from the first frame it sees, and later frames of another size
 * are stretched to fit.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.selnotec.gifmaker.frame.cache.Frame;

public class AutoSizeFilter implements FrameFilter {

    /**
     * Both stay 0 until the first apply copies that frame's size, and after that they never
     * change.
     */
    private int width;
    private int height;

    @Override
    public Frame apply(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (width == 0 && height == 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), null);
        canvas.save();
        Frame.BitmapFrame result = new Frame.BitmapFrame(target, frame.getIndex(), frame.getTime(), frame.getDelay());

        frame.release();

        return result;
    }
}
