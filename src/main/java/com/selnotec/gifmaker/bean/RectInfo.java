package com.selnotec.gifmaker.bean;

import android.graphics.RectF;

public class RectInfo {
    public RectF rect;
    public int rotation;
    public int index;
    public float scaleX;//原图跟显示图之间的缩放系数
    public float scaleY;

    /**
     * Leaves scaleX and scaleY at 0, so SizeCalculator.scaleSize would divide by zero with such an
     * instance.
     */
    public RectInfo(RectF rect, int rotation, int index) {
        this.rect = rect;
        this.rotation = rotation;
        this.index = index;
    }

    public RectInfo(RectF rect, int rotation, int index, float scaleX, float scaleY){
        this.rect = rect;
        this.rotation = rotation;
        this.index = index;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
