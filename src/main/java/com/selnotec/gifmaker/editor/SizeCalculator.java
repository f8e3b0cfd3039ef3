/*
 * Works out an output size from the stored width and height, dividing each by the crop scale
 * factors when a RectInfo is given.
 */
package com.selnotec.gifmaker.editor;

import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.bean.Size;

public class SizeCalculator {

    private int width;
    private int height;

    public SizeCalculator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size scaleSize(int oldSrcWidth, int oldSrcHeight, RectInfo info) {
        // Example: 1080 with scaleX 1.5 gives 720. The cast drops any fraction, so 1000 / 1.5
        // gives 666.
        int newWidth = (int) (oldSrcWidth / info.scaleX);
        int newHeight = (int) (oldSrcHeight / info.scaleY);
        return new Size(newWidth, newHeight);
    }

    public Size createSize(int width, int height){
        return new Size(width,height);
    }

    public Size calculate(RectInfo info) {
        if (info == null) {
            return createSize(width,height);
        }
        return scaleSize(width, height, info);
    }
}
