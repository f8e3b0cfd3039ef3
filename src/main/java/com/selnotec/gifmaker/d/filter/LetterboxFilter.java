/*
 * Fits each frame inside a fixed target size without changing its aspect ratio, centring it on a
 * black ARGB_8888 canvas of exactly that size. The new frame keeps the input's index, time and
 * delay.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.Log;

import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.frame.cache.Frame;

public class LetterboxFilter implements FrameFilter {
    /**
     * Sets the output bitmap size for every frame.
     */
    private Size target;
    private boolean enabled;

    private final Paint paint;

    public LetterboxFilter(Size target) {
        this.target = target;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public Frame apply(Frame frame) {
        return new Frame.BitmapFrame(letterbox(frame.getBitmap()), frame.getIndex(), frame.getTime(), frame.getDelay());
    }

    public Bitmap letterbox(Bitmap bitmap) {
        int left;
        int top;
        int originWidth;
        int originHeight;
        // scale holds the source aspect ratio, width over height, and targetScale holds the
        // target's.
        float scale = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float targetWidth;
        float targetHeight;
        originWidth = target.getWidth();
        originHeight = target.getHeight();

        float targetScale = originWidth * 1f / originHeight;

        boolean depend = scale < targetScale;

        // A source narrower than the target fills the full height, and a wider one fills the full
        // width. Example: a 200x100 source (2.0) placed into 400x400 (1.0) takes the second branch
        // and gives 400x200.
        if (depend) {
            targetHeight = originHeight;
            targetWidth = originHeight*scale;
        }else if(scale>targetScale){
            targetWidth = originWidth;
            targetHeight = originWidth/scale;
        }else {
            targetHeight = originHeight;
            targetWidth = originWidth;
        }

        // Centring the example gives left 0, top 100, right 400 and bottom 300. The int casts
        // round down, and the clamps keep the box inside the canvas.
        left = (int) ((originWidth-targetWidth)/2);
        top = (int) ((originHeight-targetHeight)/2);

        int right = (int) (left+targetWidth);
        int bottom = (int) (top+targetHeight);
        if (left<0){
            left = 0;
        }
        if (top<0){
            top = 0;
        }
        if (right>originWidth){
            right = originWidth;
        }
        if (bottom>originHeight){
            bottom = originHeight;
        }
        Log.d("SizeProcess", "left:" + left + "  top:" + top + "  right:" + right + "  bottom:" + bottom);
        Bitmap letterbox = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(letterbox);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Black fills the bars left above and below the drawn frame, or beside it.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), null);
        canvas.save();
        return letterbox;
    }
}
