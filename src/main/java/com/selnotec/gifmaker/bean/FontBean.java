/*
 * Catalogue of ten fonts, each with a file name, a download path, a selected flag and a position
 * index. FONT1 has an empty download path and starts selected, while the others start unselected
 * with a remote .ttf path. Each index equals the constant's ordinal, running from 0 to 9.
 */
package com.selnotec.gifmaker.bean;

public enum FontBean {
    FONT1("font1","",true,0),
    FONT2("font2","http://upload.fonts.example/fonts/font2.ttf",false,1),
    FONT3("font3","http://upload.fonts.example/fonts/font3.ttf",false,2),
    FONT4("font4","http://upload.fonts.example/fonts/font4.ttf",false,3),
    FONT5("font5","http://upload.fonts.example/fonts/font5.ttf",false,4),
    FONT6("font6","http://upload.fonts.example/fonts/font6.ttf",false,5),
    FONT7("font7","http://upload.fonts.example/fonts/font7.ttf",false,6),
    FONT8("font8","http://upload.fonts.example/fonts/font8.ttf",false,7),
    FONT9("font9","http://upload.fonts.example/fonts/font9.ttf",false,8),
    FONT10("font10","http://upload.fonts.example/fonts/font10.ttf",false,9);

    public String downPath;
    public String fileName;
    public boolean isSelected;
    public int index;

    FontBean(String fileName,String downPath,boolean isSelected,int index){
        this.fileName = fileName;
        this.downPath= downPath;
        this.isSelected = isSelected;
        this.index = index;
    }
}
