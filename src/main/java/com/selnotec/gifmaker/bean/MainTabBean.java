/*
 * Editor tabs, each with a drawable icon, a title and an index from 0 to 4. The indexes match the
 * mode numbers FragmentFactory.createFragment uses for the same tools.
 */
package com.selnotec.gifmaker.bean;

import com.selnotec.gifmaker.R;

public enum MainTabBean {
    STICKER(R.drawable.icon_gif_sticker,"贴图",0),
    TEXT(R.drawable.icon_gif_text,"文字",1),
    FILTER(R.drawable.gif_filter,"滤镜",2),
    PAINT(R.drawable.icon_gif_paint,"手绘",3),
    CLIP(R.drawable.icon_gif_clip,"裁剪",4);

    public int imgId;
    public String tabTitle;
    public int index;

    MainTabBean(int imgId, String tabTitle,int index) {
        this.imgId = imgId;
        this.tabTitle = tabTitle;
        this.index = index;
    }

}
