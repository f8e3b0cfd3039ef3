/*
 * Passes each frame's bitmap through the given FilterItem's applyFilter and wraps the returned
 * bitmap in a new frame with the same index, time and delay.
 */
package com.selnotec.gifmaker.d.filter;

import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.frame.cache.Frame;

public class OverlayFilter implements FrameFilter {

    private FilterItem overlay;

    public OverlayFilter(FilterItem overlay) {
        this.overlay = overlay;
    }

    @Override
    public Frame apply(Frame frame) {
        return new Frame.BitmapFrame(overlay.applyFilter(frame.getBitmap()), frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
