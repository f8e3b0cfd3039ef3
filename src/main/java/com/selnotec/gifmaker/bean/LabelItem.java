/*
 * Mutable text label with a font size and a selected flag, which starts false.
 */
package com.selnotec.gifmaker.bean;

public class LabelItem {
    private String text;// 要显示的文字

    private boolean selected;

    /**
     * Set only by the constructor or setTextSize; this class attaches no unit or range to it.
     */
    private float textSize;

    public LabelItem(String text, float textSize) {
        this.text = text;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
