/*
 * Wraps one GPUImage filter choice for the filter list, keeping a preview filter and, when built
 * with a filter type, a separate export pipeline. The preview filter is tuned through an adjuster
 * that getFilterHolder makes on first use. applyFilter builds its own GPUImage and filter from
 * filterType on first use and reuses them for later frames. setIntensity stores the strength that
 * applyFilter reapplies on each call, and pushes it to the preview adjuster only once that
 * adjuster exists.
 */
package com.selnotec.gifmaker.bean;

import android.graphics.Bitmap;

import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.gif.gpufilter.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterItem {
    public GPUImageFilter filter;
    public String filterName;
    public String imagePath;
    public boolean selected;
    public boolean useAsset;
    /**
     * Starts at 0, so calling applyFilter before setIntensity adjusts the export filter to 0.
     */
    public int intensity;
    private GPUImage gpuImage;
    private GPUImageFilterTools tools = new GPUImageFilterTools();
    private GPUImageFilterTools.FilterAdjuster filterHolder;// 滤镜对象
    private GPUImageFilterTools.FilterAdjuster exportAdjuster;// the export filter's adjuster
    private GPUImageFilterTools.FilterType filterType;// 滤镜类型

    /**
     * Built this way, filterType stays null, so applyFilter returns its input bitmap unchanged.
     */
    public FilterItem(String filterName, GPUImageFilter filter, boolean isAsset, String imagePath) {
        this.filter = filter;
        this.filterName = filterName;
        this.useAsset = isAsset;
        this.imagePath = imagePath;
    }

    public FilterItem(String fileName, GPUImageFilter filter, GPUImageFilterTools.FilterType type) {
        this.filterName = fileName;
        this.filter = filter;
        this.filterType = type;
        // The thumbnail path comes from the type's title, for example a title T gives <external
        // files dir>/filters/T.png.
        this.imagePath = MainApplication.context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + type.getTitle() + ".png";
    }


    /**
     * Stores the strength for export, and adjusts the live filter once it has an adjuster.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
        if (filterHolder != null) {
            filterHolder.adjust(intensity);
        }
    }

    /**
     * True only when a preview filter exists and its adjuster reports it can be adjusted; calling
     * this also creates that adjuster if it is missing.
     */
    public boolean isValid() {
        if (filter == null) {
            return false;
        }
        return getFilterHolder().canAdjust();
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        if (filterType == null) {
            return bitmap;
        }
        // 检查GPUImage以及FilterHolder对象的状态，如果空的，则新建对象
        if (gpuImage == null) {
            gpuImage = new GPUImage(MainApplication.context);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            // The export filter comes from filterType rather than from the public filter field,
            // and gets its own adjuster, so the preview and export paths are tuned separately.
            GPUImageFilter exportFilter = tools.createFilterForType(MainApplication.context, filterType);
            gpuImage.setFilter(exportFilter);
            exportAdjuster = new GPUImageFilterTools.FilterAdjuster(exportFilter);
        }
        // 加入滤镜效果，并且动态改变强度值
        gpuImage.setImage(bitmap);
        // Intensity is reapplied on every call, so a value changed through setIntensity takes
        // effect on the next frame even though the GPUImage is built only once.
        if (exportAdjuster.canAdjust()) {
            exportAdjuster.adjust(intensity);
        }
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Created on the first call and cached; until something calls this, setIntensity only stores
     * the value and does not touch the preview filter.
     */
    public GPUImageFilterTools.FilterAdjuster getFilterHolder() {
        if (filterHolder == null) {
            filterHolder = new GPUImageFilterTools.FilterAdjuster(filter);
        }
        return filterHolder;
    }
}
