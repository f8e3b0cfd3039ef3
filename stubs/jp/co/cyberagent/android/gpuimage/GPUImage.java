/*
 * Plain stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real one renders through
 * OpenGL ES, which the JVM host doesn't have. It keeps the image and the filter it is given and
 * hands back a copy of the image unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImage(Context context) {
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
