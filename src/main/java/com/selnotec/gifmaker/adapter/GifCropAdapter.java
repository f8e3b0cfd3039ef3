/*
 * Shows caller-supplied LabelItem entries as crop-ratio choices, each with a CropRatioView preview
 * and a text label. The value returned by getTextSize() serves as the ratio both for drawing the
 * preview and for the RatioSelectListener callback. A tap or selectFirst leaves exactly one item
 * selected, redraws all rows and reports that item's ratio.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.LabelItem;
import com.selnotec.gifmaker.views.CropRatioView;

import java.util.List;

public class GifCropAdapter extends RecyclerView.Adapter<GifCropAdapter.CropListHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so selection flags are written into the caller's LabelItem objects.
     */
    private List<LabelItem> ratios;
    private RatioSelectListener listener;

    public GifCropAdapter(Context context, List<LabelItem> ratios) {
        this.context = context;
        this.ratios = ratios;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnRatioSelectListener(RatioSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public CropListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CropListHolder(inflater.inflate(R.layout.item_gif_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(CropListHolder holder, final int position) {
        final LabelItem item = ratios.get(position);
        // Read once at bind time and captured by the click handler, so the reported ratio is the
        // one shown in this row's preview.
        final float ratio = item.getTextSize();
        // The label and the preview both take the item's selected state, so they highlight
        // together.
        holder.labelView.setSelected(item.isSelected());
        holder.labelView.setText(item.getText());
        holder.ratioView.setSelected(item.isSelected());
        holder.ratioView.setRatio(ratio);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reference comparison keeps a single selected item even when two entries hold
                // equal values.
                for (LabelItem ratio : ratios) {
                    if (ratio == item) {
                        ratio.setSelected(true);
                    } else {
                        ratio.setSelected(false);
                    }
                }
                // The redraw is requested before the listener is called, so any listener code that
                // queries the list sees the new flags.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onRatioSelected(ratio);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    // 默认选择第一项
    public void selectFirst() {
        // A null list does nothing and does not notify the listener. Otherwise the list must be
        // non-empty, because the first ratio is read after the loop.
        if (ratios != null) {
            for (int i = 0; i < ratios.size(); i++) {
                LabelItem item = ratios.get(i);
                if (i == 0) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                // Sends the same value a tap on the first row would send, so callers get one code
                // path for both the initial choice and user choices.
                listener.onRatioSelected(ratios.get(0).getTextSize());
            }
        }
    }

    public class CropListHolder extends RecyclerView.ViewHolder {
        private CropRatioView ratioView;
        private TextView labelView;
        private RelativeLayout itemLayout;

        public CropListHolder(View itemView) {
            super(itemView);
            ratioView = itemView.findViewById(R.id.ratio_item_gif_clip);
            labelView = itemView.findViewById(R.id.tv_item_gif_clip);
            itemLayout = itemView.findViewById(R.id.rl_item_gif_clip);
        }
    }

    public interface RatioSelectListener {
        void onRatioSelected(float ratio);
    }
}
