/*
 * Receives extracted frames, with one call per frame produced.
 */
package com.selnotec.gifmaker.gif.thumbnail;

public interface FrameListener {
    void onFrame(FrameEntity frame);
}
