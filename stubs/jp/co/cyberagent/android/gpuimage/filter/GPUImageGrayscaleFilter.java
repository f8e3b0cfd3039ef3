/*
 * Plain stand-in for GPUImageGrayscaleFilter (jp.co.cyberagent.android.gpuimage.filter): no OpenGL
 * ES on the JVM host; it has no parameter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
