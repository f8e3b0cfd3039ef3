/*
 * Holds the export settings read by each EncodeTask. DEFAULT stands in for null options, and a
 * null size leaves the encoder size unset.
 */
package com.selnotec.gifmaker.editor.export;

import com.selnotec.gifmaker.bean.Size;

public class GifOptions {
    public Size size;
    public static GifOptions DEFAULT = new GifOptions();
    public int frameDelay = 1000;
    public int quality = 10;
    public int colorCount = 256;
    public int ditherLevel = 7;
    public int frameRate = 10;
    public int loopCount = 0;
    public boolean reverse = false;
}
