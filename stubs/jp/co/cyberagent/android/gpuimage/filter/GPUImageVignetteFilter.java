/*
 * Plain stand-in for GPUImageVignetteFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private float vignetteStart = 0.3f;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }
}
