/*
 * One step of frame processing that turns a frame into a processed frame.
 */
package com.selnotec.gifmaker.d.filter;

import com.selnotec.gifmaker.frame.cache.Frame;

public interface FrameFilter {

    Frame apply(Frame frame);
}
