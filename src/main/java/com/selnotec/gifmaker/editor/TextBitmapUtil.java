/*
 * Draws one line of text at size 128 in the given typeface, with the default paint, centred on an
 * opaque white bitmap. The bitmap is as wide as the text's advance and as tall as the font.
 */
package com.selnotec.gifmaker.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextBitmapUtil {

    private static float[] measureText(String input, Paint paint) {
        float result[] = new float[2];
        String line = input;
        Rect bounds = new Rect();
        paint.getTextBounds(line, 0, line.length(), bounds);
        result[0] = Math.max(result[0], bounds.width());
        result[1] = Math.max(result[1], bounds.height());
        return result;
    }


    public static Bitmap createTextBitmap(String text,Typeface typeface) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(128);
        mPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fmInt = mPaint.getFontMetricsInt();
        int mTextPaintWidth = (int) mPaint.measureText(text);
        // Height is ascent-to-descent from the font metrics, so every string in one font gets the
        // same height whatever its glyphs. The text must be non-empty, because an empty string
        // measures 0 wide and createBitmap throws for zero width.
        int mTextPaintHeight = Math.abs(fmInt.descent - fmInt.ascent);
        Bitmap mTextBitmap = Bitmap.createBitmap(mTextPaintWidth, mTextPaintHeight, Bitmap.Config.ARGB_8888);

        Canvas mTextCanvas = new Canvas(mTextBitmap);
        mTextCanvas.drawColor(Color.parseColor("#FFFFFFFF"));
        int x = mTextCanvas.getWidth() / 2;
        // The baseline puts the ascent at the top edge. For example, with ascent -119 and descent
        // 31 the height is 150, so y = 75 + 75 - 31 = 119.
        int y = mTextCanvas.getHeight() / 2 + (fmInt.descent - fmInt.ascent) / 2 - fmInt.descent;
        mTextCanvas.drawText(text, x, y, mPaint);

        mTextCanvas.save();
        return mTextBitmap;
    }
}
