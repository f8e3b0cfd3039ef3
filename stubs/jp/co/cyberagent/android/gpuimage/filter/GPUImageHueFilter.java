/*
 * Plain stand-in for GPUImageHueFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue = 90f;

    public void setHue(float hue) {
        this.hue = hue;
    }
}
