/*
 * Adapts Glide to the photo picker's ImageEngine interface, as a single instance created on first
 * request. The three load methods start asynchronous loads into an ImageView. Thumbnails load as
 * plain bitmaps, images load with a cross-fade, and GIFs are decoded as animated GIFs with a
 * cross-fade.
 */
package com.selnotec.gifmaker.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cjs.easyphotos.engine.ImageEngine;

public class GlideImageLoader implements ImageEngine {

    private static GlideImageLoader instance;

    /**
     * Creates the instance on the first call, under a lock on the class.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    private GlideImageLoader() {
    }

    @Override
    public void loadThumbnail(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Blocks until Glide delivers a bitmap of the requested size, so it must run off the main
     * thread, because Glide rejects a blocking get there. Load failures surface as exceptions from
     * get.
     */
    @Override
    public Bitmap loadBitmap(Context context, Uri uri, int thumbWidth, int thumbHeight) throws Exception {
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(thumbWidth, thumbHeight)
                .get();
    }
}
