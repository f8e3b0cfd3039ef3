package com.selnotec.gifmaker.epf.render;

import com.selnotec.gifmaker.epf.RenderParams;

/**
 * A filter that draws a frame's texture into the current output.
 */
public interface FilterRenderer {
    void drawFrame(int textureId, RenderParams params);

    void setOutputSize(int width, int height);

    void releaseAndReset();

    void release();
}
