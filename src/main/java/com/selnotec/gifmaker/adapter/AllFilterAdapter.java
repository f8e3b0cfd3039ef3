/*
 * Feeds a RecyclerView with one row per filter: a leading "原始" entry built on a plain
 * GPUImageFilter and drawn from the bundled icon_filter.png asset, followed by an entry for every
 * GPUImageFilterTools.FilterType. Binding a row sets its title and a thumbnail. Asset entries load
 * directly. Other entries load a cached file when one exists, or else hand the item to a
 * PngSaveTask on a small thread pool and load the file that the task reports. Clicks are passed to
 * a FilterClickListener as the adapter position.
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
import com.bumptech.glide.request.RequestOptions;
import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.d.task.PngSaveTask;
import com.selnotec.gifmaker.gif.gpufilter.GPUImageFilterTools;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class AllFilterAdapter extends RecyclerView.Adapter<AllFilterAdapter.AllFilterHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<FilterItem> items;
    private FilterClickListener listener;
    private GPUImageFilterTools.FilterType[] filterTypes; // 滤镜类型
    private GPUImageFilterTools filterTools; // 创建滤镜的工具类
    /**
     * Shared by every PngSaveTask this adapter starts, so at most three thumbnails are produced at
     * the same time while the rest wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Reloaded from the asset on each bind that has to generate a thumbnail, then passed to the
     * task as its argument.
     */
    private Bitmap placeholderBitmap;

    public AllFilterAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        // 默认的资源版滤镜
        items.add(new FilterItem("原始", new GPUImageFilter(), true,
                "file:///android_asset/icon_filter.png"));
        // 所有的可供选择的滤镜
        filterTypes = GPUImageFilterTools.FilterType.values();
        filterTools = new GPUImageFilterTools();
        // Items are appended in FilterType.values() order after the leading entry, so position 0
        // is the "原始" entry and position n holds the type at index n-1.
        for (GPUImageFilterTools.FilterType filterType : filterTypes) {
            items.add(new FilterItem(filterType.getTitle(),
                    filterTools.createFilterForType(this.context, filterType), filterType));
        }
    }

    /**
     * A null listener turns clicks into no-ops, because onClick checks it on every tap.
     */
    public void setOnItemClickListener(FilterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AllFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AllFilterHolder(inflater.inflate(R.layout.item_all_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final AllFilterHolder holder, final int position) {
        FilterItem filterItem = items.get(position);
        holder.titleView.setText(filterItem.filterName);
        final String imagePath = filterItem.imagePath;
        final File file = new File(imagePath);
        // Asset entries already carry a loadable image path and need no generation. Every branch
        // clips the thumbnail to 3 dp rounded corners.
        if (filterItem.useAsset) {
            Glide.with(context)
                    .load(filterItem.imagePath)
                    .apply(RequestOptions.bitmapTransform(
                            new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil.dp2px(3))))
                    .into(holder.imageView);
        } else {
            // 加载图片并缓存起来
            // 第一步：判断本地是否有存图片
            // 第二步，没有就生成
            if (file.exists()) {
                filterItem.imagePath = imagePath;
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions.bitmapTransform(
                                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil.dp2px(3))))
                        .into(holder.imageView);
            } else {
                // No cached file yet: the task receives the item, the expected path and the File,
                // runs on the shared pool with the asset bitmap as its argument, and reports the
                // saved path through the callback below.
                PngSaveTask task = new PngSaveTask(filterItem, imagePath, file);
                placeholderBitmap = BitmapUtils.loadAssetBitmap(context, "icon_filter.png");
                task.executeOnExecutor(executor, placeholderBitmap);
                task.setCallback(new PngSaveTask.SaveCallback() {
                    @Override
                    public void onSaved(String s) {
                        // Later binds of this item build their File from this stored path, so once
                        // that file exists they load it instead of starting another task.
                        filterItem.imagePath = s;
                        // Uses the application context, so this request is tied to the
                        // application's lifecycle rather than to the screen that hosts the list. A
                        // holder rebound to another item meanwhile keeps that item's image.
                        if (holder.getLayoutPosition() == position) {
                            Glide.with(MainApplication.appContext)
                                    .load(s)
                                    .apply(RequestOptions.bitmapTransform(
                                            new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil.dp2px(3))))
                                    .into(holder.imageView);
                        }
                    }
                });
            }
        }
        // The position captured at bind time is reported. The list is only filled in the
        // constructor, so that position keeps pointing at the same item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the thumbnail and title views, looked up once per inflated row.
     */
    public class AllFilterHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;

        public AllFilterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_all_filter);
            titleView = itemView.findViewById(R.id.tv_item_all_filter);
        }
    }

    /**
     * Only the position is passed, not the FilterItem.
     */
    public interface FilterClickListener {
        void onItemClick(int position);
    }
}
