/*
 * Receives frames one by one through addFrame, and finish ends them.
 */
package com.selnotec.gifmaker.encode;

import com.selnotec.gifmaker.frame.cache.Frame;

public interface FrameSink {
    void addFrame(Frame frame);

    void finish();
}
