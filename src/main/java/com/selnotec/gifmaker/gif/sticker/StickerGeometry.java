package com.selnotec.gifmaker.gif.sticker;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class StickerGeometry {

    /**
     * Rotates the point about the pivot by angle degrees. In Android's y-down coordinates a
     * positive angle turns clockwise on screen. The result is truncated to int, so 10,0 turned 90°
     * about 0,0 gives 0,10.
     */
    public static void rotatePoint(Point point, float pivotX, float pivotY, final float angle) {
        final double radian = Math.toRadians(angle);
        final float _sin = (float) Math.sin(radian);
        final float _cos = (float) Math.cos(radian);
        final int rotatedPointX = (int) ((pivotX + (point.x - pivotX) * _cos) - (point.y - pivotY) * _sin);
        final int rotatedPointY = (int) ((pivotY + (point.y - pivotY) * _cos) + (point.x - pivotX) * _sin);
        point.set(rotatedPointX, rotatedPointY);
    }

    /**
     * Moves the rect so that its centre lands on the rotated centre. Width, height and axis
     * alignment are unchanged, so the rect stays upright. A box centred at 100,0 turned 90° about
     * 0,0 ends up centred at 0,100.
     */
    public static void rotateRect(RectF rectF, float pivotX, float pivotY, final float angle) {
        final float x = rectF.centerX();
        final float y = rectF.centerY();
        final double radian = Math.toRadians(angle);
        final float _sin = (float) Math.sin(radian);
        final float _cos = (float) Math.cos(radian);
        final float rotatedCenterX = pivotX + (x - pivotX) * _cos - (y - pivotY) * _sin;
        final float rotatedCenterY = pivotY + (y - pivotY) * _cos + (x - pivotX) * _sin;
        rectF.offset(rotatedCenterX - x, rotatedCenterY - y);
    }

    /**
     * 放大或缩小矩形
     *
     * @param rectF 矩形
     * @param scale 放大缩小比例
     */
    public static void scaleRect(RectF rectF, float scale) {
        // Grows or shrinks the rect about its own centre. Width 100 at scale 1.5 gives dx 25 and
        // width 150. Scale 0 collapses it to its centre point.
        float originWidth = rectF.width();
        float originHeight = rectF.height();
        float dx = (scale * originWidth - originWidth) / 2;
        float dy = (scale * originHeight - originHeight) / 2;

        rectF.left -= dx;
        rectF.top -= dy;
        rectF.right += dx;
        rectF.bottom += dy;
    }

    /**
     * 扩张矩阵
     *
     * @param target 被扩张矩阵
     * @param source 用来扩张目标矩阵源
     * @param strip  带子
     * @param lineHeight 行高
     */
    public static void expandRect(Rect target, Rect source, int strip, int lineHeight) {
        // Stacks source below target. Left and top stay put, and right widens to source's width if
        // that is larger. Height grows by strip plus at least lineHeight. An empty target with a
        // 80x30 source, strip 0 and lineHeight 40 becomes 0,0,80,40. If either rect is null,
        // nothing changes.
        if (target == null || source == null) {
            return;
        }
        int left = target.left;
        int top = target.top;
        int right = target.right;
        int bottom = target.bottom;
        if (target.width() > source.width()) {
            target.set(left, top, right, bottom + strip + Math.max(source.height(), lineHeight));
        } else {
            target.set(left, top, left + source.width(), bottom + strip + Math.max(source.height(), lineHeight));
        }
    }

    /**
     * Same stacking as expandRect, but with no minimum line height.
     */
    public static void expandRectF(RectF target, RectF source, int strip) {
        if (target == null || source == null) {
            return;
        }
        float left = target.left;
        float top = target.top;
        float right = target.right;
        float bottom = target.bottom;
        if (target.width() > source.width()) {
            target.set(left, top, right, bottom + (strip + source.height()));
        } else {
            target.set(left, top, left + source.width(), bottom + (strip + source.height()));
        }
    }

}
