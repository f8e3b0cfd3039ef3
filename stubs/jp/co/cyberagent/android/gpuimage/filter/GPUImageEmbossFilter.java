/*
 * Plain stand-in for GPUImageEmbossFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageEmbossFilter extends GPUImageFilter {
    private float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
