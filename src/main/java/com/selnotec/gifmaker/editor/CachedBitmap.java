/*
 * Frame whose data is an image file path. The Bitmap is decoded on the first getBitmap call and
 * cached until release recycles it.
 */
package com.selnotec.gifmaker.editor;

import android.graphics.Bitmap;

import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.util.BitmapUtils;

public class CachedBitmap extends Frame.BaseFrame<String> {
    private Bitmap bitmap;

    public CachedBitmap(String filePath, int index, long presentationTimeUs) {
        super(filePath, index, presentationTimeUs);
    }

    public CachedBitmap(String filePath, int index, long presentationTimeUs, int delay) {
        super(filePath, index, presentationTimeUs);
        setDelay(delay);
    }

    @Override
    public Bitmap getBitmap() {
        // If decoding throws, the error is only printed and null is returned; since bitmap stays
        // null, the next call tries to decode again.
        if (bitmap == null) {
            try {
                bitmap = BitmapUtils.decodeRotatedFile(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void release() {
        // The reference is kept after recycling, so a later getBitmap returns this same recycled
        // object instead of decoding again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
