package com.selnotec.gifmaker.encode;

import com.selnotec.gifmaker.editor.GifConfig;

/**
 * Shared state for encoders. frameCount stays 0 until init runs, and the sink must be set before
 * start pushes frames.
 */
public abstract class BaseEncoder implements Encoder
{
    protected int frameCount;
    protected FrameSink sink;
    protected GifConfig config;
    protected CompleteListener completeListener;

    public BaseEncoder(GifConfig config)
    {
        this.config = config;
    }

    @Override
    public int getFrameCount()
    {
        return frameCount;
    }

    @Override
    public void setSink(FrameSink sink)
    {
        this.sink = sink;
    }

    @Override
    public void clearSink()
    {
        sink = null;
    }

    @Override
    public void setCompleteListener(CompleteListener o)
    {
        this.completeListener = o;
    }

    public interface CompleteListener
    {
        void onComplete();
    }
}
