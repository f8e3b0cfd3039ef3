/*
 * Lists every GifSizeBean constant as a tappable label and keeps at most one of them marked
 * selected. The selection lives in each constant's isSelected field, not in the adapter. A tap
 * clears all flags, sets the tapped one and redraws. getSelectedSize returns the mSize of the
 * first flagged constant.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.GifSizeBean;
import com.selnotec.gifmaker.bean.Size;

public class GifSizeAdapter extends RecyclerView.Adapter<GifSizeAdapter.GifSizeHolder> {

    private Context context;

    private LayoutInflater inflater;

    private GifSizeBean[] sizes;

    public GifSizeAdapter(Context context) {
        // values() returns a new array, but the enum constants and their isSelected flags are
        // shared by every user of GifSizeBean.
        sizes = GifSizeBean.values();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectDefaultSize();
    }

    /**
     * Returns null when no flag is set, for example when there are fewer than five sizes and the
     * default index 4 matches nothing.
     */
    public Size getSelectedSize() {
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i].isSelected) {
                return sizes[i].mSize;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final GifSizeHolder holder, int position) {
        final GifSizeBean size = sizes[position];
        holder.sizeText.setSelected(size.isSelected);
        holder.sizeText.setText(size.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All flags are cleared before the tapped one is set, so only one size stays
                // selected.
                for (GifSizeBean s : sizes) {
                    s.isSelected = false;
                }
                size.isSelected = true;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public GifSizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GifSizeHolder ret = new GifSizeHolder(inflater.inflate(R.layout.item_gif_size, parent, false));
        return ret;
    }

    // The size at index 4 is the default selection
    public void selectDefaultSize() {
        // Writes every flag, so a choice made earlier on the shared constants is reset. With fewer
        // than five sizes, none ends up selected.
        for (int i = 0; i < sizes.length; i++) {
            GifSizeBean size = sizes[i];
            if (i == 4) {
                size.isSelected = true;
            } else {
                size.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sizes == null ? 0 : sizes.length;
    }

    public class GifSizeHolder extends RecyclerView.ViewHolder {

        private TextView sizeText;

        public GifSizeHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.tv_item_gif_size_value);
        }
    }
}
