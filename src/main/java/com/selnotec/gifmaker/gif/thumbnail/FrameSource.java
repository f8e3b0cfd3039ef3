/*
 * Frame producer that reports a frame count and pushes frames to a listener.
 */
package com.selnotec.gifmaker.gif.thumbnail;

public interface FrameSource {
    int getFrameCount();

    //提取帧
    void extractFrames(FrameListener callback);
}
