/*
 * Holds the state every sticker kind shares: flip, rotation, scale, selection, lock, timing, and
 * the rectangles for the body and its delete, rotate and edit handles. It also holds a paint and
 * the handle icons, which each instance decodes for itself. The class implements the plain getters
 * and setters of StickerItem. getType, setRotation, setScale, translate and adjustRotation are
 * left to subclasses, which also fill in the rectangles. The getters return those rectangles as
 * they are, so each stays null until a subclass assigns it.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selnotec.gifmaker.R;

public abstract class BaseSticker implements StickerItem {
    protected static final float MIN_SIZE = 40;

    protected boolean flipped;
    protected float rotation;
    protected float scale;

    protected RectF sourceRect;

    protected RectF mappedRect;

    protected RectF screenRect;

    protected Context context;

    /**
     * Body area that StickerView hit-tests after turning the touch point back about this
     * rectangle's center.
     */
    protected RectF boundsRect;

    protected RectF rotateRect;
    protected RectF deleteRect;
    protected RectF editRect;
    /**
     * Exposed through getFrameRect rather than through a getter of its own name.
     */
    protected RectF shadowRect;

    protected Paint paint;
    protected Bitmap contentBitmap;
    protected Bitmap deleteIcon;
    protected Bitmap resizeIcon;
    protected Bitmap timeIcon;
    protected Rect bitmapRect;
    /**
     * Default scale bounds, 0.15 to 3 times; this class stores them but never applies them.
     */
    protected float maxScale = 3;
    protected float minScale = 0.15f;

    protected MoveListener moveListener;
    protected boolean selected = false;
    /**
     * Changed only through setLocked; while it is set, StickerView neither drags nor rotates this
     * sticker when it is current.
     */
    private boolean locked;
    protected RectF tempRect;
    protected RectF lastBounds;

    /**
     * This class only stores and returns these times; callers and subclasses decide what they
     * mean.
     */
    protected long startTime;
    protected long currentTime;


    /**
     * Sets scale to 1 and a black, anti-aliased, 4-pixel stroke paint, then decodes the three
     * handle icons from resources, so each new sticker holds its own icon bitmaps.
     */
    public BaseSticker(Context context) {
        scale = 1.0f;
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);

        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.element_closed);
        }
        if (resizeIcon == null) {
            resizeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.element_adjustsize);
        }
        if (timeIcon == null) {
            timeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.element_time);
        }
        // Source rectangle covering the whole delete icon, built from the icon's pixel width and
        // height.
        bitmapRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
    }

    @Override
    public void setOnMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public RectF getDeleteRect() {
        return deleteRect;
    }

    @Override
    public RectF getRotateRect() {
        return rotateRect;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setLocked(boolean lock) {
        this.locked = lock;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public RectF getEditRect() {
        return editRect;
    }


    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public RectF getFrameRect() {
        return shadowRect;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isFlipped() {
        return flipped;
    }

    @Override
    public RectF getBoundingRect() {
        return boundsRect;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Callback carrying a move as x and y offsets; this class only stores it through
     * setOnMoveListener.
     */
    public interface MoveListener {
        void onMove(float offsetX, float offsetY);
    }
}
