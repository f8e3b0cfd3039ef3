/*
 * Freehand line drawn with the outline paint that BaseStroke sets up.
 */
package com.selnotec.gifmaker.gif.handpaint;

import android.graphics.Canvas;

public class PenStroke extends BaseStroke {

    @Override
    public int getType() {
        return PaintStroke.TYPE_PEN;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }


}
