package com.selnotec.gifmaker.gif.sticker;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * 存储文字的样式（字体）信息
 */
public class TextStyle {
    /** The downloaded font file, once there is one. */
    public String fontPath;
    /** Where a font not yet downloaded is fetched from. */
    public String fontUrl;
    /**
     * TextSticker reads only this field. A null style leaves the paint's typeface as it was.
     */
    public Typeface typeface;
    public String text;
    public Bitmap preview;
    public String fontName;
    public String fileName;
    public int size;
    public int color;
    public boolean italic;

}
