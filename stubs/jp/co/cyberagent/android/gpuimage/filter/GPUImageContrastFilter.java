/*
 * Plain stand-in for GPUImageContrastFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1.2f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
