/*
 * Lists the editor's adjustable GPUImage filters with their display titles, builds a new filter
 * for a type, and maps a 0..100 strength onto each filter's own parameter. createFilterForType
 * runs every new filter through FilterAdjuster.adjust(0), so a fresh filter starts at the low end
 * of its range. The adjuster holds the one filter it changes. Each adjust call sets the parameter
 * from the percent alone, so the last call wins.
 */
package com.selnotec.gifmaker.gif.gpufilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The editor's filters: their types and titles, a new filter of a type, and an adjuster that maps
 * a strength of 0..100 onto the filter's parameter, 0 being the look the new filter has.
 */
public class GPUImageFilterTools {

    /**
     * Each constant's title is the label shown for it, and values() returns the constants in the
     * order declared here.
     */
    public enum FilterType {
        CONTRAST("对比度"),
        BRIGHTNESS("亮度"),
        SATURATION("饱和度"),
        GAMMA("伽马"),
        EXPOSURE("曝光"),
        SEPIA("怀旧"),
        HUE("色相"),
        PIXELATION("像素化"),
        EMBOSS("浮雕"),
        VIGNETTE("暗角"),
        GRAYSCALE("灰度");

        private final String title;

        FilterType(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /** A new filter on every call, with the parameter at its start value. */
    public GPUImageFilter createFilterForType(Context context, FilterType type) {
        GPUImageFilter filter;
        switch (type) {
            case CONTRAST: filter = new GPUImageContrastFilter(); break;
            case BRIGHTNESS: filter = new GPUImageBrightnessFilter(); break;
            case SATURATION: filter = new GPUImageSaturationFilter(); break;
            case GAMMA: filter = new GPUImageGammaFilter(); break;
            case EXPOSURE: filter = new GPUImageExposureFilter(); break;
            case SEPIA: filter = new GPUImageSepiaToneFilter(); break;
            case HUE: filter = new GPUImageHueFilter(); break;
            case PIXELATION: filter = new GPUImagePixelationFilter(); break;
            case EMBOSS: filter = new GPUImageEmbossFilter(); break;
            case VIGNETTE: filter = new GPUImageVignetteFilter(); break;
            // GRAYSCALE lands here, along with any type not named above.
            default: filter = new GPUImageGrayscaleFilter(); break;
        }
        // Sets the parameter to the start of its range, for example contrast 1.2 or hue 90.
        new FilterAdjuster(filter).adjust(0);
        return filter;
    }

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** False for the plain filter ("原始") and for filters without a parameter. */
        public boolean canAdjust() {
            // The exact-class check rejects only the plain GPUImageFilter, so its subclasses still
            // pass. Grayscale has no branch in adjust and is excluded as well.
            return filter != null && filter.getClass() != GPUImageFilter.class && !(filter instanceof GPUImageGrayscaleFilter);
        }

        /** percent 0..100 onto the parameter's range. */
        public void adjust(int percent) {
            // Out-of-range input is clamped first: 150 gives p = 1.0 and -10 gives p = 0. Contrast
            // at 50 gives 1.2 + (4 - 1.2) * 0.5 = 2.6, and hue at 50 gives 90 + 270 * 0.5 = 225. A
            // filter of none of these classes is left unchanged.
            float p = Math.max(0, Math.min(100, percent)) / 100f;
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(p, 1.2f, 4f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(p, 0.1f, 1f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(p, 1.5f, 2f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(p, 1.2f, 3f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(p, 0.3f, 2f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(p, 1f, 2f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(p, 90f, 360f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(p, 4f, 50f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(p, 1f, 4f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(p, 0.5f, 0.2f));
            }
        }

        /**
         * Linear interpolation, where end may lie below start. The vignette start, for example,
         * moves from 0.5 at 0 to 0.2 at 100, passing 0.35 at 50.
         */
        private static float range(float p, float start, float end) {
            return start + (end - start) * p;
        }
    }
}
