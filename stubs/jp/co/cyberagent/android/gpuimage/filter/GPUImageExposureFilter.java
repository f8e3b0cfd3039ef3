/*
 * Plain stand-in for GPUImageExposureFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure = 0f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
