/*
 * Plain stand-in for GPUImagePixelationFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
