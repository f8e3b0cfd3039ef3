/*
 * Erases by painting its path in transparent color with DST_IN, which multiplies destination
 * pixels by the source alpha of zero, so everything under the stroke becomes transparent.
 */
package com.selnotec.gifmaker.gif.handpaint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserStroke extends BaseStroke {

    public EraserStroke() {
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public int getType() {
        return PaintStroke.TYPE_ERASER;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
