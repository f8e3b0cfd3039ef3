/*
 * Lists caller-supplied ColorItem objects as swatches, with a check mark on the selected one.
 * Tapping a swatch makes it the only selected item, tells the ColorPickerListener, and redraws
 * every row. The list is held by reference, so selection flags are written straight into the
 * caller's ColorItem objects.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.views.ColorView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ColorItem> items;
    private ColorPickerListener listener;

    /**
     * Plain mutable holder. The adapter reads selected to show or hide the mark and rewrites it on
     * each tap.
     */
    public static class ColorItem {
        public int color;
        public boolean selected;
    }

    public ColorPickerAdapter(List<ColorItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ColorPickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorPickerHolder(inflater.inflate(R.layout.item_dialog_color_picker, parent, false));
    }

    public void setOnColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorPickerHolder holder, final int position) {
        final ColorItem item = items.get(position);
        if (item.selected) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unselected row's mark takes up no space.
            holder.selectedMark.setVisibility(View.GONE);
        }
        holder.colorView.setBackgroundColor(item.color);
        // The tap target is the swatch view, not the whole row.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before this one is set, which leaves exactly one item
                // selected even if the caller passed in several preselected items.
                for (ColorItem colorItem : items) {
                    colorItem.selected = false;
                }
                item.selected = true;
                // The listener is invoked directly, so setOnColorPickerListener must be called
                // before any tap. It runs before the redraw request and already sees the updated
                // flags.
                listener.onColorPicked(position, item.color);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ColorPickerHolder extends RecyclerView.ViewHolder {
        private ColorView colorView;
        private ImageView selectedMark;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_item_dialog_color_picker);
            selectedMark = itemView.findViewById(R.id.img_item_dialog_color_picker);
        }
    }

    public interface ColorPickerListener {
        void onColorPicked(int position, int color);
    }
}
