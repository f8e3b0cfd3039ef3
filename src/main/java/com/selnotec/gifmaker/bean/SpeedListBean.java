/*
 * Playback speed multipliers from 0.5 to 3.0. Only 1.0 is labelled and preselected, matching
 * GifConfig's default speed of 1.0.
 */
package com.selnotec.gifmaker.bean;

public enum SpeedListBean {
    GETSPEED_1(0.5f,"",false),
    GETSPEED_2(0.75f,"",false),
    GETSPEED_3(1.0f,"原始值",true),
    GETSPEED_4(1.5f,"",false),
    GETSPEED_5(2.0f,"",false),
    GETSPEED_6(3.0f,"",false);

    public String label;
    public boolean isSelected;
    public float speed;

    SpeedListBean(float speed,String label, boolean isSelected){
        this.speed = speed;
        this.label= label;
        this.isSelected = isSelected;
    }
}
