/*
 * Stand-in for EasyPhotos' image engine interface (com.cjs.easyphotos), which no registry serves:
 * only the members the app implements and calls.
 */
package com.cjs.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadThumbnail(Context context, Uri uri, ImageView imageView);

    void loadImage(Context context, Uri uri, ImageView imageView);

    void loadGif(Context context, Uri uri, ImageView imageView);

    Bitmap loadBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
