package com.selnotec.gifmaker.gif.handpaint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Filled arrow polygon. It is rebuilt rather than extended and is never given a stroke width.
 */
public class ArrowStroke extends BaseStroke {

    public ArrowStroke() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getType() {
        return PaintStroke.TYPE_ARROW;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * 创建箭头路径
     *
     * @param faX       箭头的起点坐标X
     * @param faY       箭头的起点坐标Y
     * @param enX       箭头的终点坐标X
     * @param enY       箭头的终点坐标Y
     * @param headWidth 箭头尺寸档位（0、5、10）
     * @return 箭头路径
     */
    public Path createArrowPath(float faX, float faY, float enX, float enY, int headWidth) { // 创建箭头路径
        // headWidth arrives as a size step. It becomes the head length, and minHeight becomes the
        // shaft half-width at the head base.
        int minHeight = 5;
        switch (headWidth) {
            case 0:
                headWidth = 20;
                minHeight = 5;
                break;
            case 5:
                headWidth = 30;
                minHeight = 8;

                break;
            case 10:
                headWidth = 40;
                minHeight = 11;

                break;
            default:
                headWidth = 20;
                minHeight = 5;
                break;
        }
        float arrowLength = headWidth;
        float dx = enX - faX;
        float dy = enY - faY;
        double length = Math.sqrt(dx * dx + dy * dy);  // 计算向量长度
        // With no length there is no direction, so the arrow is just its start point.
        if (length == 0) {
            Path point = new Path();
            point.moveTo(faX, faY);
            return point;
        }
        // Point arrowLength back from the end along the line. A drag shorter than arrowLength
        // puts this point behind the start.
        float arrowX = (float) (enX - dx * arrowLength / length);
        float arrowY = (float) (enY - arrowLength * dy / length);
        // 起点到箭头底部的向量及其长度
        float baseDx = arrowX - faX;
        float baseDy = arrowY - faY;
        double baseLength = Math.sqrt(baseDx * baseDx + baseDy * baseDy);

        // Start, two points on one side, tip, two mirrored points, closed back to start: the shaft
        // widens to minHeight and the head flares to 2*minHeight. From (0,0) to (100,0) with step
        // 5 this gives (70,-8), (70,-16), (100,0), (70,16), (70,8).
        Path arrowPath = new Path();
        arrowPath.moveTo(faX, faY); // 箭头起点
        arrowPath.lineTo((float) (arrowX + minHeight * baseDy / baseLength), (float) (arrowY - minHeight * baseDx / baseLength)); // 第一个箭头边点
        arrowPath.lineTo((float) (arrowX + 2 * minHeight * baseDy / baseLength), (float) (arrowY - 2 * minHeight * baseDx / baseLength)); // 第二个箭头边点
        arrowPath.lineTo(enX, enY); // 箭头终点
        arrowPath.lineTo((float) (arrowX - 2 * minHeight * baseDy / baseLength), (float) (arrowY + 2 * minHeight * baseDx / baseLength)); // 第三个箭头边点
        arrowPath.lineTo((float) (arrowX - minHeight * baseDy / baseLength), (float) (arrowY + minHeight * baseDx / baseLength)); // 第四个箭头边点

        arrowPath.close();
        return arrowPath;
    }
}
