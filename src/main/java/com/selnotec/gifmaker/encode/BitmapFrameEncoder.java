/*
 * Feeds a list of edited frames to the sink on a background thread. Frames that have only an
 * in-memory bitmap are first written out as PNG files, so each frame can be sent as a CachedBitmap
 * built from a path. Each one passes through config.mode and then goes to the sink. init must run
 * before start so that the frame directory exists and frameCount is set.
 */
package com.selnotec.gifmaker.encode;

import android.text.TextUtils;

import com.selnotec.gifmaker.editor.CachedBitmap;
import com.selnotec.gifmaker.editor.GifConfig;
import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.File;
import java.util.List;

public class BitmapFrameEncoder extends BaseEncoder
{
    private List<FrameEntity> frames;

    public BitmapFrameEncoder(GifConfig config, List<FrameEntity> frames)
    {
        super(config);
        this.frames = frames;
    }

    @Override
    public void start()
    {
        new Thread(){
            @Override
            public void run()
            {
                super.run();
                // time is the start of each frame: the sum of the earlier stayDuration values, not
                // scaled by speed.
                int time = 0;
                for (int i = 0; i < frames.size(); i++)
                {
                    FrameEntity frame = frames.get(i);
                    boolean needSave = TextUtils.isEmpty(frame.path);
                    if (needSave && frame.bitmap != null && !frame.bitmap.isRecycled())
                    {
                        saveFrameToFile(frame, i);
                    }
                    Frame.BaseFrame<String> stringFrame = new CachedBitmap(frame.path, i, time);
                    // The playback delay is stayDuration divided by speed and cast to int, so 100
                    // at speed 2 gives 50.
                    stringFrame.setDelay((int) (frame.stayDuration / config.speed));
                    sink.addFrame(config.mode.apply(stringFrame));
                    time += frame.stayDuration;
                    // finish is sent right after the last frame, so an empty list sends nothing to
                    // the sink.
                    if (i == frames.size() - 1)
                    {
                        sink.finish();
                    }
                }
            }
        }.start();
    }

    private void saveFrameToFile(FrameEntity frame, int index)
    {
        // Files go in the frame directory that init creates. Each name is the current time in
        // milliseconds and the frame's index.
        String path = AppStorage.getInstance().getFramePath() + File.separator + System.currentTimeMillis() + "_" + index + ".png";
        BitmapUtils.saveBitmapSilently(path, frame.bitmap);
        frame.path = path;
    }

    @Override
    public void init()
    {
        frameCount = frames.size();
        File file = new File(AppStorage.getInstance().getFramePath());
        if (!file.exists())
        {
            file.mkdir();
        }
    }
}
