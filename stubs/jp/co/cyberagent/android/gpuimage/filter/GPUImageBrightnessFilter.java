/*
 * Plain stand-in for GPUImageBrightnessFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL ES on
 * the JVM host. It keeps its parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
