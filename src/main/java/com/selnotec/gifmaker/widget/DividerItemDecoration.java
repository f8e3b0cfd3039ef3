/*
 * Draws a divider drawable between RecyclerView children and reserves room for it. Every item gets
 * space for the drawable's intrinsic height below it (vertical) or its intrinsic width to its
 * right (horizontal). onDraw then paints the drawable into that space through drawVertical or
 * drawHorizontal, depending on the orientation checked by setOrientation. showLastDivider only
 * decides whether the final attached child gets a drawn divider; the space is reserved either way.
 */
package com.selnotec.gifmaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private int orientation;
    private boolean showLastDivider;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        divider = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider);
        setOrientation(orientation);
        this.showLastDivider = showLastDivider;
    }

    public void setAlpha(int alpha) {
        divider.setAlpha(alpha);
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        // Children are the currently attached views, not adapter items, so the skipped one is the
        // last visible child, which is the list's last item only when scrolled to the end.
        if (!showLastDivider) {
            childCount--;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's right margin and spans the parent's padded
            // height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stays 0 for layout managers other than grid or linear, so nothing is drawn.
        int end = 0;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int spanCount = gridLayoutManager.getSpanCount();
            // Rows of attached children, counting a partial row; for example, 7 children over 3
            // spans give 3 rows. Hiding the last divider drops a whole row: 2 rows give end =
            // min(6, 7) = 6, and the seventh child gets none.
            int lastNum = childCount % spanCount;
            int spanCell = childCount / spanCount;
            if(lastNum != 0) {
                spanCell += 1;
            }
            if(!showLastDivider) {
                spanCell -= 1;
            }
            // Never past the attached children: a last row that isn't full has fewer.
            end = Math.min(spanCell * spanCount, childCount);
        } else if(layoutManager instanceof LinearLayoutManager){
            if (!showLastDivider) {
                childCount--;
            }
            end = childCount;
        }

        for (int i = 0; i < end; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed directly under the child's bottom margin and spans the parent's width between
            // paddings.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        //留出分割线的空间
        if (orientation == VERTICAL) {
            // The space is reserved below every item, including the last, even when
            // showLastDivider is false.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

}
