/*
 * Serializable holder for a text sticker's content and style options. Every setter stores its
 * value and then calls the registered OptionChangeListener, if there is one, even when the value
 * has not changed; getters never notify. The listener and typeface are transient, so after
 * deserialization both are null and the listener has to be set again.
 */
package com.selnotec.gifmaker.gif.sticker;

import java.io.Serializable;

public class TextStickerOptionBean implements Serializable {
    /**
     * Stroke modes stored in textStroke; the field starts at STROKE_NO.
     */
    public static final int STROKE_NO = 0;
    public static final int STROKE_WHITE = 1;
    public static final int STROKE_BLACK = 2;
    private String content;
    private int textColor;
    private int textStroke = STROKE_NO;
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    private boolean isThrough;
    private float shadowRadius;
    /**
     * Starts at 0, like the other numeric fields, until setAlpha is called; no range is checked.
     */
    private int alpha;
    /**
     * Transient, so serialization does not write it; while it is null, setters notify no one.
     */
    private transient OptionChangeListener mOnOptionChangeListener;
    /**
     * Also transient, so a deserialized bean has no typeface until setTextTypeface is called.
     */
    private transient TextStyle mTextTypeface;
    /**
     * Stored as given, with no range check, and kept separate from the textStroke mode.
     */
    private int strokeWidth;

    public TextStickerOptionBean() {
    }

    public String getContent() {
        return content;
    }

    public void setOnOptionChangeListener(OptionChangeListener optionChangeListener) {
        this.mOnOptionChangeListener = optionChangeListener;
    }

    /**
     * Every setter follows this order: assign, then notify, so the listener always reads the new
     * value.
     */
    public void setContent(String content) {
        this.content = content;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextStroke() {
        return textStroke;
    }

    public void setTextStroke(int textStroke) {
        this.textStroke = textStroke;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setBold(boolean bold) {
        this.isBold = bold;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setItalic(boolean italic) {
        this.isItalic = italic;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setUnderline(boolean underline) {
        this.isUnderline = underline;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setThrough(boolean through) {
        this.isThrough = through;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public boolean isThrough() {
        return isThrough;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public TextStyle getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(TextStyle mTextTypeface) {
        this.mTextTypeface = mTextTypeface;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onOptionChanged();
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Single callback with no arguments; the receiver reads back from the bean whatever values it
     * needs.
     */
    public interface OptionChangeListener {
        void onOptionChanged();
    }
}
