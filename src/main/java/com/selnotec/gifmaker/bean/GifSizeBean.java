/*
 * Output size presets: squares of 250 to 800 pixels, plus ORIGINAL, which uses -1 by -1. The 800
 * preset starts selected.
 */
package com.selnotec.gifmaker.bean;

public enum GifSizeBean {

    SIZE_FISRT("250",new Size(250,250),false),
    SIZE_SECOND("300",new Size(300,300),false),
    SIZE_THIRD("400",new Size(400,400),false),
    SIZE_FOURTH("500",new Size(500,500),false),
    SIZE_FIFTH("800",new Size(800,800),true),
    ORIGINAL("原始",new Size(-1,-1),false);

    public String label;
    public Size mSize;
    public boolean isSelected;

    GifSizeBean(String label,Size mSize,boolean isSelected){
        this.label= label;
        this.mSize = mSize;
        this.isSelected = isSelected;
    }

    /**
     * Returns a new Size on each call, equal to the SIZE_FIFTH preset.
     */
    public static Size getDefaultSize(){
        return new Size(800,800);
    }
}
