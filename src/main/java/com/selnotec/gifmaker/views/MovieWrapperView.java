/*
 * Centers every child inside this layout at the child's own measured size.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MovieWrapperView extends RelativeLayout {
    public MovieWrapperView(Context ctx) {
        super(ctx);
    }

    public MovieWrapperView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public MovieWrapperView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left to RelativeLayout; only the placement is replaced in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores RelativeLayout rules and child layout params: each child is placed at its
        // measured size with its center on this view's center. For example, a 200x100 child in a
        // 400x400 view goes to 100,150 - 300,250. A child larger than the view gets a negative
        // left or top and overflows equally on both sides.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++){
            View view = getChildAt(i);
            int viewW = view.getMeasuredWidth();
            int viewH = view.getMeasuredHeight();
            int viewL = (w - viewW)/2;
            int viewT = (h - viewH)/2;
            int viewR = viewL + viewW;
            int viewB = viewT + viewH;
            view.layout(viewL, viewT, viewR, viewB);
        }
    }
}
