/*
 * Lists every FPSListBean constant as a selectable frame-rate row showing the fps number and a
 * label. The selection lives in each constant's isSelected field. The constructor selects a
 * default, a tap moves the selection and reports the chosen fps, and getSelectedFps reads it back.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.FPSListBean;

public class FpsAdapter extends RecyclerView.Adapter<FpsAdapter.FpsHolder> {
    private Context context;
    private LayoutInflater inflater;
    private FPSListBean[] fpsItems;
    private FpsSelectListener listener;

    public FpsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // values() returns a fresh array of the same enum constants, so isSelected changes made
        // here are seen by any other code or adapter that uses FPSListBean.
        fpsItems = FPSListBean.values();
        // Runs on every construction, so a new adapter discards whatever selection the shared
        // constants held.
        selectDefault();
    }

    /**
     * Returns the fps of the first selected constant, or 0 when none is selected.
     */
    public int getSelectedFps() {
        int count = 0;
        for (FPSListBean item : fpsItems) {
            if (item.isSelected) {
                count = item.fps;
                break;
            }
        }
        return count;
    }

    public void setOnFpsSelectListener(FpsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public FpsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FpsHolder(inflater.inflate(R.layout.item_fps_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FpsHolder holder, final int position) {
        final FPSListBean item = fpsItems[position];
        int fps = item.fps;
        // Concatenated into a String because TextView.setText(int) would treat the number as a
        // string resource id.
        holder.countView.setText(fps + "");
        holder.labelView.setText(item.label);
        // Only the count view carries the selected state. The label is left unchanged.
        if (item.isSelected) {
            holder.countView.setSelected(true);
        } else {
            holder.countView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every constant before marking this one keeps a single selection, and
                // the redraw happens before the listener gets the fps.
                for (FPSListBean fps : fpsItems) {
                    fps.isSelected = false;
                }
                item.isSelected = true;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFpsSelected(item.fps);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (fpsItems == null) {
            return 0;
        }
        return fpsItems.length;
    }

    // 默认选中下标为4的帧率
    public void selectDefault() {
        // With fewer than five constants, no index matches 4, so every flag is cleared and
        // getSelectedFps returns 0.
        for (int i = 0; i < fpsItems.length; i++) {
            FPSListBean item = fpsItems[i];
            if (i == 4) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public class FpsHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView labelView;

        public FpsHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_item_fps_list_count);
            labelView = itemView.findViewById(R.id.tv_item_fps_list_label);
        }
    }

    public interface FpsSelectListener {
        void onFpsSelected(int fps);
    }
}
