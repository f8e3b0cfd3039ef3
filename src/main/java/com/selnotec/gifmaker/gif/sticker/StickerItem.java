/*
 * Contract for a sticker that StickerView places, hit-tests, drags, rotates and draws. getType
 * returns one of the three type codes, which StickerView uses to pick the concrete class to cast
 * to.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.graphics.RectF;

public interface StickerItem {
    /**
     * StickerView casts TYPE_IMAGE to BitmapSticker, TYPE_TEXT to TextSticker and TYPE_GIF to
     * GifSticker.
     */
    int TYPE_IMAGE = 0;
    int TYPE_TEXT = 1;
    int TYPE_GIF = 2;

    int getType();

    RectF getFrameRect();

    RectF getBoundingRect();

    RectF getDeleteRect();

    RectF getRotateRect();

    RectF getEditRect();

    long getStartTime();

    void setStartTime(long startTime);

    long getCurrentTime();

    void setCurrentTime(long currentTime);

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isLocked();

    void setLocked(boolean lock);

    boolean isFlipped();

    void setFlipped(boolean flip);

    float getRotation();

    void setRotation(float rotation);

    float getScale();

    void setScale(float scale);

    void translate(float transX, float transY);

    void adjustRotation(float oldX, float oldY, float newX, float newY);

    void setOnMoveListener(BaseSticker.MoveListener moveListener);
}
