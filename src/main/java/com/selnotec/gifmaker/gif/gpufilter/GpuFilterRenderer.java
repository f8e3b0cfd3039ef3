/*
 * Lets a GPUImage filter run as a FilterRenderer: the constructor fills two direct float buffers,
 * one for a full-screen quad and one for its texture coordinates, and each drawFrame passes them
 * with the texture id to the filter's onDraw. The filter is set up lazily through ifNeedInit.
 */
package com.selnotec.gifmaker.gif.gpufilter;

import com.selnotec.gifmaker.epf.RenderParams;
import com.selnotec.gifmaker.epf.render.FilterRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Adapts a GPUImageFilter filter to FilterRenderer by supplying a full-screen quad and its texture
 * coordinates.
 */
public class GpuFilterRenderer implements FilterRenderer {
    /**
     * Clip-space corners bottom-left, bottom-right, top-left, top-right; drawn as a triangle strip
     * they cover the whole viewport.
     */
    public static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private GPUImageFilter filter;
    /**
     * Only a template: the constructor replaces it with an x-flipped copy, and later writes to
     * this public field do not reach textureBuffer.
     */
    public float textureCoords[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    private static float invert(float v) {
        return v == 0.0f ? 1.0f : 0.0f;
    }

    public GpuFilterRenderer(GPUImageFilter filter) {
        // Flips each x: {1,0, 0,0, 1,1, 0,1} becomes {0,0, 1,0, 0,1, 1,1}, so the quad corners
        // (-1,-1), (1,-1), (-1,1), (1,1) get texture points (0,0), (1,0), (0,1), (1,1).
        textureCoords = new float[]{
                invert(textureCoords[0]), textureCoords[1],
                invert(textureCoords[2]), textureCoords[3],
                invert(textureCoords[4]), textureCoords[5],
                invert(textureCoords[6]), textureCoords[7],
        };
        this.filter = filter;
        // Four bytes per float in native order; position is reset to 0 after put so onDraw reads
        // from the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(CUBE_VERTICES)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) textureBuffer.put(textureCoords)).position(0);
    }

    @Override
    public void drawFrame(int textureId, RenderParams params) {
        this.filter.ifNeedInit();
        this.filter.onDraw(textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public void setOutputSize(int width, int height) {
        this.filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void releaseAndReset() {
        // Destroys the filter's GL resources, then initializes it again so the same instance can
        // keep drawing.
        this.release();
        this.filter.ifNeedInit();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        releaseAndReset();
        this.filter = filter;
    }

    /**
     * Only contrast filters take this value; others ignore it. It is scaled by 4, so 0.5 becomes 2.0.
     */
    public void setIntensity(final float intensity){
        if(this.filter instanceof GPUImageContrastFilter){
            ((GPUImageContrastFilter)this.filter).setContrast(intensity * 4.0f);
        }
    }

    @Override
    public void release() {
        this.filter.destroy();
    }
}
