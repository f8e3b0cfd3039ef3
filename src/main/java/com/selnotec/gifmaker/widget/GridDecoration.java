/*
 * Pads every cell of a GridLayoutManager list by half the horizontal spacing on the left and right
 * and half the vertical spacing on top and bottom. Adjacent cells are therefore separated by the
 * full spacing, while the outer edges get half. Other layout managers keep the default offsets.
 * Both spacings are given in dp and converted to pixels once in the constructor.
 */
package com.selnotec.gifmaker.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.util.DensityUtil;

/**
 * 仿网格列表
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    public int verticalSpacing;

    public GridDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = DensityUtil.dp2px(horizontalSpacing);
        this.verticalSpacing = DensityUtil.dp2px(verticalSpacing);
    }

    /**
     * True for positions that are a multiple of the span count; with 3 spans, positions 0, 3 and
     * 6.
     */
    public boolean isFirstColumn(int spanCount, int totalSize, int currentPos) {
        return currentPos % spanCount == 0;
    }

    public boolean isLastColumn(int spanCount, int totalSize, int currentPos) {

        // This is the number of items in the final row, treated as a full row when the total
        // divides evenly. True only for positions above totalSize minus that count; for example,
        // with 8 items and 3 spans the count is 2, so only position 7 qualifies.
        int reminder = totalSize % spanCount;
        if (reminder == 0) {
            reminder = spanCount;
        }
        if (currentPos > totalSize - reminder) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int totalSize = parent.getAdapter().getItemCount();
            int currentPos = parent.getChildAdapterPosition(view);

            // Integer halves: an odd spacing of 9px gives 4px per side, so cells end up 8px apart.
            int half_h = horizontalSpacing / 2;
            int half_v = verticalSpacing / 2;
            outRect.set(half_h, half_v, half_h, half_v);
        }
    }

}
