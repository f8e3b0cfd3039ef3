/*
 * Common state for strokes: each stroke owns one Paint, and the width and color setters update
 * both the stored field and that paint, so subclasses' draw needs only the path.
 */
package com.selnotec.gifmaker.gif.handpaint;

import android.graphics.Paint;
import android.graphics.Path;

public abstract class BaseStroke implements PaintStroke {

    protected Paint paint;  //使用Paint来定义笔迹的样式
    protected Path path;  //使用Path来定义一条笔迹
    protected int width;    //记录笔迹的宽度
    private int color;   //记录笔迹的颜色
    private int reserved;

    /**
     * Defaults to an anti-aliased outline with round joins and caps; ArrowStroke switches its own
     * paint to FILL.
     */
    public BaseStroke() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
