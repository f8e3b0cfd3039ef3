/*
 * Plain stand-in for GPUImageFilter (jp.co.cyberagent.android.gpuimage.filter): the real one is an
 * OpenGL ES program, which the JVM host doesn't have. It keeps its state; drawing does nothing.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import java.nio.FloatBuffer;

public class GPUImageFilter {
    private boolean initialized;
    private int outputWidth;
    private int outputHeight;

    public void ifNeedInit() {
        initialized = true;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void destroy() {
        initialized = false;
    }
}
