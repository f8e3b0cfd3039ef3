package com.selnotec.gifmaker.gif.sticker;

import android.content.Context;
import android.graphics.Paint;

import com.selnotec.gifmaker.R;

/**
 * Shared paints for overlays.
 */
public class StickerPaints {

    /** The dimming paint of the crop mask: the area outside the crop. */
    public static Paint create(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(context.getResources().getColor(R.color.gray_mask));
        return paint;
    }
}
