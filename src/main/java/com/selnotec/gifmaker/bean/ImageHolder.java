/*
 * Holds an image either as a Bitmap or as a resource id, plus a selection flag; whichever source
 * is unused stays null or 0.
 */
package com.selnotec.gifmaker.bean;

import android.graphics.Bitmap;

public class ImageHolder {
    public int resId;
    public Bitmap bitmap;
    public boolean selected;

    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageHolder(int resId) {
        this.resId = resId;
    }
}
