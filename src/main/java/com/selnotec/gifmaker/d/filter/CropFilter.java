/*
 * Crops each frame to a rectangle drawn over a preview that showed the frame fitted inside a view
 * of viewWidth by viewHeight. computeScale works out where the fitted image sits in that view.
 * apply then maps the rectangle into bitmap pixels, clamps it to the bitmap and copies that region
 * into a new frame with the same index, time and delay.
 */
package com.selnotec.gifmaker.d.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.frame.cache.Frame;

public class CropFilter implements FrameFilter {
    /**
     * Given in view coordinates, which include the empty margins around the fitted preview.
     */
    private RectF cropRect;

    private float targetWidth;
    private float targetHeight;

    /**
     * computeScale sets these again for each frame: source pixels per view pixel, and the margins
     * in view pixels.
     */
    private float scale;
    private float offsetX;
    private float offsetY;

    public CropFilter(RectInfo cropRect) {
        this.cropRect = cropRect.rect;
        this.targetWidth = cropRect.viewWidth;
        this.targetHeight = cropRect.viewHeight;
    }


    @Override
    public Frame apply(Frame frame) {
        Bitmap frameBitmap = frame.getBitmap();

        computeScale(frameBitmap);

        RectF bitmapRect = new RectF(cropRect);
        Matrix matrix = new Matrix();
        // The translation runs first and then the scale, so the margin is removed before
        // converting to bitmap pixels. With the example in computeScale, the crop
        // (300,100,600,400) becomes (50,100,350,400) and then (40,80,280,320).
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(scale, scale);
        matrix.mapRect(bitmapRect);

        // Clamping keeps the region inside the bitmap, because Bitmap.createBitmap throws when the
        // region reaches past the edges.
        if (bitmapRect.left < 0) {
            bitmapRect.left =  0;
        }
        if (bitmapRect.top < 0) {
            bitmapRect.top = 0;
        }
        if (bitmapRect.right > frameBitmap.getWidth()) {
            bitmapRect.right = frameBitmap.getWidth();
        }
        if (bitmapRect.bottom > frameBitmap.getHeight()) {
            bitmapRect.bottom = frameBitmap.getHeight();
        }

        Bitmap box = Bitmap.createBitmap(frameBitmap,
                (int) bitmapRect.left,
                (int) bitmapRect.top,
                (int) bitmapRect.width(),
                (int) bitmapRect.height());

        return new Frame.BitmapFrame(box,
                frame.getIndex(),
                frame.getTime(),
                frame.getDelay()) {
            @Override
            public void release() {
                super.release();
            }
        };
    }

    /**
     * Computes the scale and offsets that map the crop rect from the
     * fitted preview area onto the source bitmap.
     */
    public void computeScale(Bitmap gifBitmap) {
        // Fits the source aspect ratio into the view. Example: view 1000x500 (ratio 2) and source
        // 400x400 (ratio 1) take the second branch, so the fitted image is 500x500, scale is
        // 400/500 = 0.8, offsetX is 250 and offsetY is 0.
        float ratio = targetWidth * 1.0f / targetHeight;
        float sourceWidth = gifBitmap.getWidth();
        float sourceHeight = gifBitmap.getHeight();
        float tarWidth;
        float tarHeight;
        float gifRatio = sourceWidth * 1.0f / sourceHeight;
        if (gifRatio > ratio) {
            tarWidth = targetWidth;
            tarHeight = tarWidth / gifRatio;
        } else if (gifRatio < ratio) {
            tarHeight = targetHeight;
            tarWidth = tarHeight * gifRatio;
        } else {
            tarWidth = targetWidth;
            tarHeight = targetHeight;
        }
        scale = sourceWidth / tarWidth;
        offsetX = (targetWidth - tarWidth) / 2;
        offsetY = (targetHeight - tarHeight) / 2;

    }

}
