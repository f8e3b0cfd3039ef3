package com.selnotec.gifmaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain swatch; its owner sets the colour as the background.
 */
public class ColorView extends View {
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
