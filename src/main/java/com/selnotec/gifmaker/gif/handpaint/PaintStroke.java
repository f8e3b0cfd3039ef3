/*
 * Contract every stroke kind meets so HandPaintView can store, draw and measure them alike; the
 * TYPE_ values equal HandPaintView's MODE_ values for pen, arrow and eraser.
 */
package com.selnotec.gifmaker.gif.handpaint;

import android.graphics.Canvas;
import android.graphics.Path;

public interface PaintStroke {
    public static final int TYPE_PEN = 0;
    public static final int TYPE_ARROW = 1;
    public static final int TYPE_ERASER = 2;

    public int getType();  //获取笔迹的类型

    public void draw(Canvas canvas);  //在Canvas上绘制笔迹

    public void setPath(Path path);  //设置笔迹的路径

    public Path getPath();  //获取笔迹的路径

    public void setWidth(int width);  //设置笔迹的宽度

    public void setColor(int color);  //设置笔迹的颜色

    public int getWidth();  //获取笔迹宽度
}
