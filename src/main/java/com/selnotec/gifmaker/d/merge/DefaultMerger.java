/*
 * Turns a list of photos into one flat list of image paths on a background thread and reports it
 * on the main thread. A GIF photo is expanded into per-frame PNG paths by FrameExporter, whose
 * start runs synchronously on this worker thread. Any other photo contributes its own path. The
 * paths list is shared by the worker thread, the exporter callback and getPaths.
 */
package com.selnotec.gifmaker.d.merge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class DefaultMerger implements Merger {
    private List<Photo> photos;
    private List<String> paths;
    private MergeListener listener;
    private Handler handler;
    private Context context;

    public DefaultMerger(List<Photo> photos, Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.photos = photos;
        paths = new ArrayList<>();
        this.context =context;
    }

    @Override
    public void start() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (Photo photo : photos) {
                    if ("image/gif".equals(photo.type)) {
                        FrameExporter exporter = new FrameExporter(photo,context);
                        exporter.setListener(new MergeListener() {
                            @Override
                            public void onMerged(List<String> paths) {
                                DefaultMerger.this.paths.addAll(paths);
                            }
                        });
                        // start calls onMerged before it returns, so this GIF's frame paths land
                        // in input order ahead of the next photo. A GIF that fails to open adds
                        // nothing.
                        exporter.start();
                    } else {
                        paths.add(photo.path);
                    }
                }
                // Posted after the loop, so the listener sees the complete list; it must be set
                // before start.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMerged(paths);
                    }
                });
            }
        }.start();
    }

    @Override
    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy, so it can still grow while the worker thread runs.
     */
    public List<String> getPaths(){
        return paths;
    }
}
