/*
 * Lifecycle of a frame source: set a sink, call init, then start.
 */
package com.selnotec.gifmaker.encode;

public interface Encoder {


    void setSink(FrameSink sink);

    void clearSink();

    void init();

    void start();

    int getFrameCount();

    void setCompleteListener(BaseEncoder.CompleteListener o);
}
