/*
 * Sends a list of frames that already have file paths to the sink on a background thread, as
 * CachedBitmap frames passed through config.mode. Each frame's time is the sum of the earlier
 * stayDuration values, and its delay is stayDuration divided by speed. finish follows the last
 * frame.
 */
package com.selnotec.gifmaker.encode;

import com.selnotec.gifmaker.editor.CachedBitmap;
import com.selnotec.gifmaker.editor.GifConfig;
import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.AppStorage;

import java.io.File;
import java.util.List;

public class FrameListEncoder extends BaseEncoder {
    private List<FrameEntity> frames;

    public FrameListEncoder(GifConfig config, List<FrameEntity> frames) {
        super(config);
        this.frames = frames;
    }


    @Override
    public void start() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int time = 0;
                for (int i = 0; i < frames.size(); i++) {
                    FrameEntity frame = frames.get(i);
                    Frame.BaseFrame<String> stringFrame = new CachedBitmap(frame.path, i, time);
                    stringFrame.setDelay((int) (frame.stayDuration / config.speed));
                    sink.addFrame(config.mode.apply(stringFrame));
                    time += frame.stayDuration;
                    if (i == frames.size()-1) {
                        sink.finish();
                    }
                }

            }
        }.start();

    }

    @Override
    public void init() {
        // Sets frameCount and makes sure the frame directory exists, so it must be called before
        // start.
        frameCount = frames.size();
        File file = new File(AppStorage.getInstance().getFramePath());
        if (!file.exists())
        {
            file.mkdir();
        }
    }

}
