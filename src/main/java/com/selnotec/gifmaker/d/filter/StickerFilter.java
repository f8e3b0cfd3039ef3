/*
 * Draws a sticker over a GIF frame, scaling it to cover the whole frame at its own aspect ratio
 * and centring it so any overflow is cropped evenly. apply gets the sticker bitmap for the frame's
 * time and stores the frame size in the target fields. drawCentered then reads those fields to
 * build the scale-and-offset matrix, so it only works after apply has set them.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.gif.sticker.StickerView;

/**
 * 保持比例的区域裁切，以帧的宽高为基准居中裁剪
 */

public class StickerFilter implements FrameFilter {
    /**
     * Supplies the sticker bitmap for a given frame time; a null result means that frame gets no
     * sticker.
     */
    private StickerView stickerView;
    private int targetWidth;
    private int targetHeight;

    public StickerFilter(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    private void drawCentered(Bitmap src, Canvas canvas) {
        int bWidth = src.getWidth();
        int bHeight = src.getHeight();
        float scale, screenScale, btScale;
        Matrix m;
        screenScale = targetWidth * 1.0f / targetHeight;
        btScale = bWidth * 1.0f / bHeight;
        m = new Matrix();

        int compared = btScale > screenScale ? 1 : (btScale == screenScale ? 0 : -1);
        float left, top;
        // The sticker is relatively wider, so it is matched to the target height and cropped on
        // both sides. For example, a 100x100 target and a 400x200 sticker give pw 200, scale 0.5
        // and left -50.
        if (compared > 0) {//目标长宽比背景比例大，图片更宽
            float ph = targetHeight;
            float pw = targetHeight * btScale;
            scale = pw * 1.0f / bWidth;
            left = -(pw - targetWidth) / 2;
            top = -(ph - targetHeight) / 2;
            m.postScale(scale, scale);
            m.postTranslate(left, top);
        } else if (btScale < screenScale) {//图片更长
            float pw = targetWidth;
            float ph = targetWidth / btScale;
            scale = 1.0f * pw / bWidth;
            left = -(pw - targetWidth) / 2;
            top = -(ph - targetHeight) / 2;
            m.postScale(scale, scale);
            m.postTranslate(left, top);
        } else if (compared == 0) {
            float ph = targetHeight;
            float pw = targetWidth;
            scale = 1.0f * pw / bWidth;
            left = -(pw - targetWidth) / 2;
            top = -(ph - targetHeight) / 2;
            m.postScale(scale, scale);
            m.postTranslate(left, top);
        }
        // The paint is null, so smoothing comes from the draw filter that apply set on the canvas.
        canvas.drawBitmap(src, m, null);
    }

    @Override
    public Frame apply(Frame frame) {
        Bitmap bitmap = stickerView.getFrameBitmap(frame.getTime());
        if (bitmap == null) {
            // Without a sticker, the original frame is returned unchanged and is not released.
            return frame;
        }
        Bitmap source = frame.getBitmap();
        targetWidth = source.getWidth();
        targetHeight = source.getHeight();

        Bitmap out = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, including the
        // null-paint draws.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(source, 0, 0, null);

        drawCentered(bitmap, canvas);
        canvas.save();

        Frame.BitmapFrame composed = new Frame.BitmapFrame(out, frame.getIndex(), frame.getTime(), frame.getDelay());
        // Both the sticker bitmap and the input frame are freed here, so callers must use only the
        // returned frame afterwards.
        bitmap.recycle();
        frame.release();
        return composed;
    }
}
