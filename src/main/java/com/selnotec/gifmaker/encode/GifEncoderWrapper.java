/*
 * Adapts the FrameSink calls to a GifQueue that GifTaskManager creates for the output path,
 * passing each frame and the finish call on as they come. Encoding callbacks go on to the
 * ProgressListener.
 */
package com.selnotec.gifmaker.encode;

import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.editor.export.EncodeListener;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.editor.export.GifQueue;
import com.selnotec.gifmaker.editor.export.GifTaskManager;

public class GifEncoderWrapper implements FrameSink {

    private static final String TAG = "GifEncoder";
    private GifOptions config;
    private GifQueue encoder;
    private String path;
    private ProgressListener listener;


    public GifEncoderWrapper(GifOptions config, String path) {
        this.config = config;
        this.path = path;
        encoder = GifTaskManager.create(path, config, new EncodeListener() {
            // The listener field is read when each callback runs, so a listener set after
            // construction still gets later events; with none set, events are dropped.
            @Override
            public void onProgress(int progress, int total) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFinish(boolean success) {
                // Only success reaches the listener: a failed finish calls nothing, and onProgress
                // drops the total.
                if (success && listener != null) {
                    listener.success();
                }
            }
        });

    }


    @Override
    public void finish() {
        encoder.finish();
    }

    @Override
    public void addFrame(Frame frame) {
        encoder.addFrame(frame);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
        void success();
    }
}
