/*
 * Shows a fixed palette of twenty color ints as circular swatches and reports a tapped swatch's
 * position and color to a ColorSelectListener. The palette is a public array that callers can read
 * or replace. getItemCount follows its length and treats null as an empty list.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.views.CircleColorView;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListHolder> {
    private Context context;
    private LayoutInflater inflater;
    public int[] colors;
    private ColorSelectListener listener;

    public ColorListAdapter(Context context) {
        this.context = context;
        // The first entry doubles as the value returned by getDefaultColor.
        colors = new int[]{-16777216, -1,
                -1025123, -2184053, -12302701, -12424526,
                -894100, -689887, -8293075, -8039775,
                -7964526, -1097418, -5413017, -5621954,
                -14772929, -10108267, -2500925, -3965440,
                -11263, -7386312};
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads index 0, so it needs a non-null, non-empty palette.
     */
    public int getDefaultColor() {
        return colors[0];
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorListHolder(inflater.inflate(R.layout.item_color_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorListHolder holder, final int position) {
        // The swatch gets its color at bind time, but the click handler reads colors[position]
        // only when tapped, so it uses whatever array the field holds at that moment.
        holder.colorView.setCustomColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener, taps do nothing.
                if (listener != null) {
                    listener.onColorSelected(position, colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (colors == null) {
            return 0;
        }
        return colors.length;
    }

    public class ColorListHolder extends RecyclerView.ViewHolder {
        private CircleColorView colorView;

        public ColorListHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item_color_list);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int position, int color);
    }
}
