/*
 * Adds a fixed gap after every item except the last in a linear RecyclerView list. The gap goes to
 * the right of each item when horizontal and below each item when vertical. The spacing argument
 * is in dp and is converted to pixels once in the constructor.
 */
package com.selnotec.gifmaker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.util.DensityUtil;

public class CommonDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int spacing;

    /**
     * Current configuration direction vertical orientation = 1, horizontal orientation = 0
     */
    public CommonDecoration(Context context, int orientation, int spacing) {
        // Only 0 (horizontal) and 1 (vertical) are accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        this.spacing = DensityUtil.dp2px(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The adapter is read on every call, so the gap follows item additions and removals. A
        // view whose adapter position is -1 also gets the gap, since -1 is below totalCount - 1.
        int totalCount = parent.getAdapter().getItemCount();
        int currentChildPosition = parent.getChildAdapterPosition(view);

        // 0 is LinearLayoutManager.HORIZONTAL, so the gap goes on the right edge.
        if (orientation == 0) {
            if (currentChildPosition < totalCount - 1) {
                outRect.set(0, 0, spacing, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            if (currentChildPosition < totalCount - 1) {
                outRect.set(0, 0, 0, spacing);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
