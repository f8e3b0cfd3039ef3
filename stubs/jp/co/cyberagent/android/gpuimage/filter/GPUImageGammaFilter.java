/*
 * Plain stand-in for GPUImageGammaFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGammaFilter extends GPUImageFilter {
    private float gamma = 1.2f;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
