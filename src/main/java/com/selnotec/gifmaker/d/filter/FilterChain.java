/*
 * Applies the filters in the order they were added, each taking the previous one's output; with no
 * filters the input frame is returned as is.
 */
package com.selnotec.gifmaker.d.filter;

import com.selnotec.gifmaker.frame.cache.Frame;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements FrameFilter{

    private List<FrameFilter> filters = new ArrayList<>();

    @Override
    public Frame apply(Frame frame) {
        if (filters == null || filters.size() == 0){
            return frame;
        }
        for (FrameFilter filter: filters){
            // Several filters here release the frame they receive.
            frame = filter.apply(frame);
        }
        return frame;
    }

    public void addFilter(FrameFilter filter){
        filters.add(filter);
    }

    public  void clear(){
        filters.clear();
    }
}
