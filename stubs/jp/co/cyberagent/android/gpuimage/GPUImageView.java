/*
 * Plain stand-in for GPUImageView (jp.co.cyberagent.android.gpuimage): the real one renders
 * through OpenGL ES, which the JVM host doesn't have. It shows the image it is given, fitted by
 * the scale type; a filter is kept, not rendered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
        setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
