/*
 * Drives a filter strip in which each row shows a filter's title, a thumbnail and a selected mark.
 * The rows come from a leading "原始" entry plus one entry per GPUImageFilterTools.FilterType.
 * Thumbnails come from an asset, from a cached file when present, or from a PngSaveTask run on a
 * three-thread pool whose callback loads the saved file. Selection is a single flag per item:
 * selectItem and a row tap both clear the other flags and refresh all rows, and a tap also passes
 * the FilterItem to the FilterSelectListener.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.d.task.PngSaveTask;
import com.selnotec.gifmaker.gif.gpufilter.GPUImageFilterTools;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FilterItem> items;
    private final GPUImageFilterTools.FilterType[] filterTypes;
    private final GPUImageFilterTools filterTools;
    /**
     * Shared by all thumbnail tasks, so no more than three run at once.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Bitmap placeholderBitmap;
    private FilterSelectListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        filterTypes = GPUImageFilterTools.FilterType.values();
        filterTools = new GPUImageFilterTools();
        // Added before the loop so it sits at index 0, which getOriginalItem relies on.
        items.add(new FilterItem("原始", new GPUImageFilter(), true,
                "file:///android_asset/icon_filter.png"));
        for (GPUImageFilterTools.FilterType filterType : filterTypes) {
            items.add(new FilterItem(filterType.getTitle(),
                    filterTools.createFilterForType(context, filterType), filterType));
        }
    }

    /**
     * Compares by reference, so only an instance taken from this adapter gets selected. Any other
     * object, including null, leaves every item unselected.
     */
    public void selectItem(FilterItem item) {
        for (FilterItem it : items) {
            if (it == item) {
                it.selected = true;
            } else {
                it.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public FilterItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the "原始" entry, because the constructor always adds it first.
     */
    public FilterItem getOriginalItem() {
        if (items == null) {
           return null;
        }
        return items.get(0);
    }

    public void setOnFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final FilterItem item = items.get(position);
        holder.titleView.setText(item.filterName);
        final String imagePath = item.imagePath;
        final File file = new File(imagePath);
        // The mark is set on every bind because recycled holders may still show a previous item's
        // state.
        if (item.selected) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        if (item.useAsset) {
            Glide.with(context).load(item.imagePath).into(holder.thumbView);
        } else {
            // Later binds build the File from the path that an earlier callback stored, so an item
            // generated once is loaded from disk after that.
            if (file.exists()) {
                item.imagePath = imagePath;
                Glide.with(context)
                        .load(imagePath)
                        .into(holder.thumbView);
            } else {
                // No file yet: the task is given the item, the target path and the File, and is
                // started on the shared pool with the placeholder bitmap. When it reports the
                // saved path, the callback stores that path on the item.
                PngSaveTask task = new PngSaveTask(item, imagePath, file);
                placeholderBitmap = BitmapUtils.loadAssetBitmap(context, "icon_filter.png");
                task.executeOnExecutor(executor, placeholderBitmap);
                task.setCallback(new PngSaveTask.SaveCallback() {
                    @Override
                    public void onSaved(String s) {
                        item.imagePath = s;
                        // Uses the application context, so the load is tied to the application's
                        // lifecycle rather than to the hosting screen. A holder rebound to another
                        // item meanwhile keeps that item's image.
                        if (holder.getLayoutPosition() == position) {
                            Glide.with(MainApplication.appContext)
                                    .load(s)
                                    .into(holder.thumbView);
                        }
                    }
                });
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same single-selection rule as selectItem, then redraws all rows, and
                // only then calls the listener, which therefore sees the new flags.
                for (FilterItem it : items) {
                    if (it == item) {
                        it.selected = true;
                    } else {
                        it.selected = false;
                    }
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at 12 regardless of items.size(), so only the first twelve entries are ever bound.
        return 12;
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView titleView;
        private ImageView selectedView;

        public FilterHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_item_filter);
            titleView = itemView.findViewById(R.id.tv_item_filter);
            selectedView = itemView.findViewById(R.id.img_item_filter_selected);
        }
    }

    /**
     * Receives the FilterItem itself rather than its position.
     */
    public interface FilterSelectListener {
        void onFilterSelected(FilterItem item);
    }
}
