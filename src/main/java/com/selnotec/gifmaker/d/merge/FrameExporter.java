/*
 * Splits one GIF into PNG frames on the caller's thread. It decodes the file with GifDrawable,
 * seeks to each frame in turn, writes it under a merge_cache folder in app storage and collects
 * the file paths. The constructor creates the storage directory if it is missing, and start passes
 * the full path list to the listener.
 */
package com.selnotec.gifmaker.d.merge;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class FrameExporter extends BaseMerger {
    public FrameExporter(Photo photo,Context context) {
        super(photo,context);
        File dir = new File(AppStorage.getInstance().getDirectory());
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    @Override
    public void start() {
        try {
            // Opening the file can throw IOException, which ends start without saving any frame.
            GifDrawable gifDrawable =new GifDrawable(photo.path);
            int count = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                FrameEntity frameEntity = new FrameEntity(1, i,  gifDrawable.getFrameDuration(i), bitmap);
                // Each frame is a PNG under merge_cache, named by the current time in
                // milliseconds and its index.
                String filePath = AppStorage.getInstance().getDirectory() + File.separator + "merge_cache" + File.separator + System.currentTimeMillis() + "_" + i + ".png";
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                BitmapUtils.saveBitmapSilently(filePath, frameEntity.bitmap);
                frameEntity.path = filePath;
                // Each frame bitmap is recycled right after it is written, so decoded frames do
                // not build up across the loop.
                bitmap.recycle();
                paths.add(filePath);
            }
            gifDrawable.recycle();
            // Called once, after every frame is saved; setListener must come before start. On
            // IOException the listener is never called.
            listener.onMerged(paths);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
