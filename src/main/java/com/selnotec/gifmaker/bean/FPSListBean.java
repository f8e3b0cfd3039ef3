/*
 * Frame-rate choices, each with its fps value, a label and a selected flag; FPS_10 starts selected
 * and is the only one labelled.
 */
package com.selnotec.gifmaker.bean;

public enum FPSListBean {
    FPS_1(1,"",false),
    FPS_2(2,"",false),
    FPS_3(3,"",false),
    FPS_5(5,"",false),
    FPS_10(10,"原始值",true),
    FPS_16(16,"",false),
    FPS_20(20,"",false);

    public String label;
    public boolean isSelected;
    public int fps;

    FPSListBean(int fps,String label,boolean isSelected){
        this.fps = fps;
        this.label= label;
        this.isSelected = isSelected;
    }
}
