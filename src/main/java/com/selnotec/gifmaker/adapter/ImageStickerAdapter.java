/*
 * Lists the images bundled in the emoji and stickers asset folders as a grid of thumbnails. The
 * constructor collects relative paths once, emoji first and then stickers, and each adapter
 * position maps to one path. Glide draws thumbnails through the android_asset file URI. A tap
 * decodes the full asset through BitmapUtils and passes it to the StickerListener along with its
 * position.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageStickerAdapter extends RecyclerView.Adapter<ImageStickerAdapter.ImageStickerHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<String> paths;
    private final AssetManager assets;

    private StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(int index, Bitmap bitmap);
    }

    public ImageStickerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assets = context.getAssets();
        // Both folder listings are fetched before anything is added. If either call throws, paths
        // stays the empty list created first, the grid shows no items, and the error is only
        // printed.
        try {
            paths = new ArrayList<>();
            String[] emoji = assets.list("emoji");
            String[] stickers = assets.list("stickers");
            // AssetManager.list returns names relative to the folder, so the folder prefix is
            // added to make a path from the assets root.
            for (String path : emoji) {
                paths.add("emoji/" + path);
            }
            for (String path : stickers) {
                paths.add("stickers/" + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ImageStickerHolder holder, final int position) {
        String path = paths.get(position);

        com.bumptech.glide.Glide.with(context)
                .load("file:///android_asset/" + path)
                .into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The bitmap is decoded on the main thread at tap time and is not cached. The
                    // index counts emoji and stickers as one sequence, so the first sticker
                    // follows the last emoji.
                    listener.onStickerSelected(position, BitmapUtils.loadAssetBitmap(context, paths.get(position)));
                }
            }
        });
    }

    @Override
    public ImageStickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageStickerHolder ret = new ImageStickerHolder(inflater.inflate(R.layout.item_image_sticker, parent, false));
        return ret;
    }

    public class ImageStickerHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageStickerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_image_sticker);
        }
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }
}
