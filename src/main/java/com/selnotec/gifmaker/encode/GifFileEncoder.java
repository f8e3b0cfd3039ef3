/*
 * Re-encodes selected frames of an existing GIF file. The constructor opens the file with
 * GifDrawable and init reads the frame count. start then walks every frame on a background thread,
 * sends only those whose index is in frameIndices, each resized to config.size, and finally calls
 * finish.
 */
package com.selnotec.gifmaker.encode;

import android.graphics.Bitmap;

import com.selnotec.gifmaker.editor.GifConfig;
import com.selnotec.gifmaker.d.filter.ResizeFilter;
import com.selnotec.gifmaker.frame.cache.Frame;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifFileEncoder extends BaseEncoder
{
    private GifDrawable gif;
    private String path;
    private List<Integer> frameIndices;

    public GifFileEncoder(GifConfig config, String path, List<Integer> frameIndices)
    {
        super(config);
        this.path = path;
        this.frameIndices = frameIndices;
        // An IOException is printed and leaves gif null, and in that case init keeps frameCount at
        // 0.
        try
        {
            gif = new GifDrawable(this.path);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void start()
    {
        if (gif != null)
        {
            new Thread(){
                @Override
                public void run()
                {
                    super.run();
                    int time=0;
                    // Without init, frameCount is 0, so the loop is skipped and only finish is
                    // sent.
                    for (int i = 0; i < frameCount; i++)
                    {
                        Bitmap frame = gif.seekToFrameAndGet(i);
                        int delay = gif.getFrameDuration(i);
                        boolean keep = false;
                        // This is a linear scan of frameIndices, so the order of the list and any
                        // duplicates in it have no effect.
                        for (Integer j: frameIndices)
                        {
                            if (j == i){
                                keep = true;
                            }
                        }
                        // Skipped frames still advance time, so kept frames keep their place on
                        // the timeline: with three 100 ms frames and indices [0, 2], frame 2 gets
                        // time 200.
                        if (!keep){
                            time += delay;
                            frame.recycle();
                            continue;
                        }
                        Frame.BaseFrame<Bitmap> bitmapFrame = new Frame.BitmapFrame(frame, i, time,delay);
                        // Here the delay is multiplied by speed, so 100 ms at speed 2 gives 200.
                        bitmapFrame.setDelay((int) (delay * config.speed));
                        time += delay;
                        // Resizing may release bitmapFrame and return a new frame, so bitmapFrame
                        // must not be used after this.
                        sink.addFrame(new ResizeFilter(config.size.getWidth(), config.size.getHeight()).apply(bitmapFrame));
                    }
                    sink.finish();
                }
            }.start();

        } else
        {
            // The GIF could not be opened: the listener set by now reports it.
            completeListener.onComplete();
        }
    }

    @Override
    public void init()
    {
        if (gif !=null ){
            frameCount = gif.getNumberOfFrames();
        }
    }
}
