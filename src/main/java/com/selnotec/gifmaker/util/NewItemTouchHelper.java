/*
 * Lets a RecyclerView's items be reordered by dragging, with swiping disabled. Grid layouts drag
 * in four directions, other layouts only up and down. onMove reorders the shared item list by
 * adjacent swaps and tells the adapter about the move. A dragged item gets a grey background,
 * which clearView resets before calling the OnClearListener.
 */
package com.selnotec.gifmaker.util;

import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.adapter.PictureListAdapter;

import java.util.Collections;
import java.util.List;

public class NewItemTouchHelper<T> extends ItemTouchHelper.Callback {
    /**
     * Notified of each move so the view matches the reordered items list.
     */
    private PictureListAdapter adapter;
    private List<T> items;

    private OnClearListener clearListener;

    public NewItemTouchHelper(PictureListAdapter adapter, List<T> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void setOnClearListener(NewItemTouchHelper.OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * 清除对应view上的状态
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 0 is fully transparent, which undoes the highlight set in onSelectedChanged.
        viewHolder.itemView.setBackgroundColor(0);

        super.clearView(recyclerView, viewHolder);

        // There is no null check here, so setOnClearListener must be called before any drag ends.
        clearListener.call();
    }

    /**
     * 设置拖动方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags, swipeFlags;

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        }

        return makeMovementFlags(dragFlags, swipeFlags);

    }

    /**
     * 拖动过程根据拖动view来做相应改变
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // from -> 拖动图片
        int fromPosition = viewHolder.getAdapterPosition();
        // to -> to位置之前图片向后移
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps keep the order of the items in between, e.g. moving index 0 to 2 in
        // [A,B,C,D] gives [B,C,A,D].
        if (fromPosition < toPosition){
            for (int i = fromPosition; i < toPosition; i++){
                Collections.swap(items, i, i + 1);
            }
        }else {
            for (int i = fromPosition; i > toPosition; i--){
                Collections.swap(items, i, i -1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;

    }


    /**
     * 未实现滑动
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface OnClearListener {
        void call();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active state, such as a drag, highlights the item until clearView runs.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFCCCCCC"));
        }

        super.onSelectedChanged(viewHolder, actionState);
    }
}
