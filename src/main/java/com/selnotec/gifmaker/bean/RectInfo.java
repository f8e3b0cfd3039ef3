/*
 * A rectangle inside a view of known size, optionally with the scale factors that
 * SizeCalculator.scaleSize divides source dimensions by.
 */
package com.selnotec.gifmaker.bean;

import android.graphics.RectF;

public class RectInfo {
    public RectF rect;
    public int viewWidth;
    public int viewHeight;
    public float scaleX;//原图跟显示图之间的缩放系数
    public float scaleY;

    /**
     * With this constructor, scaleX and scaleY stay 0.
     */
    public RectInfo(RectF rect, int viewWidth, int viewHeight) {
        this.rect = rect;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public RectInfo(RectF rect, int viewWidth, int viewHeight, float scaleX, float scaleY){
        this.rect = rect;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
