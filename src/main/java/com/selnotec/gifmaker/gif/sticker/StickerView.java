/*
 * Custom view that keeps an ordered list of stickers, draws them in list order so later entries
 * appear on top, and turns touches into selecting, dragging, rotating, editing and deleting.
 * ACTION_DOWN sets a status from whichever handle or body the finger hits. ACTION_MOVE applies
 * that drag or rotation to the current sticker, and ACTION_UP resets the status to idle.
 * Selection, edit and deletion are reported through a StickerListener. In preview mode touches are
 * ignored and every sticker is drawn at the time given to setCurrentPosition; getFrameBitmap
 * renders the same timed frame into a new bitmap.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    /**
     * Z-order list: index 0 is drawn first and the last entry is drawn on top.
     */
    private List<StickerItem> stickers;
    private float downX;
    private float downY;
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE = 3;
    private static int STATUS_UNUSED = 4;
    private static int STATUS_EDIT = 5;
    /**
     * Set on ACTION_DOWN, read on ACTION_MOVE, and returned to STATUS_IDLE on ACTION_UP.
     */
    private int status;
    /**
     * Sticker that gestures act on; null before any sticker is added or hit, and after a deletion.
     */
    private StickerItem currentSticker;
    private float lastX;
    private float lastY;
    private StickerListener listener;
    private boolean previewMode;
    private Context context;

    public void setOnItemClick(StickerListener onItemClick) {
        listener = onItemClick;
    }

    /**
     * The int Point truncates the coordinates before the box test, so a touch at x 10.9 is tested
     * as 10.
     */
    private boolean isInStickerArea(StickerItem sticker, float x, float y) {
        // rotate the touch point back into the sticker's unrotated frame before testing
        tempPoint.set((int) x, (int) y);
        StickerGeometry.rotatePoint(tempPoint, sticker.getBoundingRect().centerX(), sticker.getBoundingRect().centerY(), -sticker.getRotation());
        return sticker.getBoundingRect().contains(tempPoint.x, tempPoint.y);
    }

    /**
     * Attaches the bitmap, deselects the previous current sticker, appends the new one on top and
     * makes it current. It then redraws and reports the new sticker as selected.
     */
    public void addImageSticker(Bitmap bitmap) {
        BitmapSticker sticker = new BitmapSticker(getContext());
        sticker.attachBitmap(bitmap, this);
        if (currentSticker != null) {
            currentSticker.setSelected(false);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null && currentSticker != null) {
            listener.onStickerSelected(currentSticker);
        }
    }

    /**
     * True when ACTION_DOWN landed on a sticker that was already selected; ACTION_UP then treats a
     * short tap as a repeated selection.
     */
    private boolean tapOnSelected;
    private Point tempPoint;

    public void addGifSticker(String path) {
        GifSticker gifSticker = new GifSticker(getContext());
        gifSticker.loadGif(path, this);
        if (currentSticker != null) {
            currentSticker.setSelected(false);
        }
        stickers.add(gifSticker);
        currentSticker = gifSticker;
        invalidate();
        if (listener != null && currentSticker != null) {
            listener.onStickerSelected(currentSticker);
        }
    }

    /**
     * Follows the same flow as the other add methods, except that the sticker is sized from the
     * view's current width and height, which are 0 if the view has not been laid out yet.
     */
    public void addTextSticker(TextStickerOptionBean option) {
        TextSticker textSticker = new TextSticker(context);
        textSticker.setOption(option);
        textSticker.initSize(getWidth(), getHeight());
        stickers.add(textSticker);
        if (currentSticker != null) {
            currentSticker.setSelected(false);
        }
        currentSticker = textSticker;
        invalidate();
        if (listener != null && currentSticker != null) {
            listener.onStickerSelected(currentSticker);
        }
    }

    /**
     * Empties the list in place, so a list obtained from getBank stays the one in use.
     */
    public void clearStickers() {
        stickers.clear();
        invalidate();
    }

    /**
     * Returns null when there are no stickers. Otherwise it draws every sticker at the given time,
     * in list order, onto a new transparent ARGB_8888 bitmap the size of the view.
     * Bitmap.createBitmap throws if the width or height is 0, so call this only after layout.
     */
    public Bitmap getFrameBitmap(long time) {
        if (stickers == null || stickers.size() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (StickerItem baseSticker : stickers) {
            if (baseSticker.getType() == StickerItem.TYPE_IMAGE) {
                BitmapSticker sticker = (BitmapSticker) baseSticker;
                sticker.drawFrame(canvas, time);
            } else if (baseSticker.getType() == StickerItem.TYPE_TEXT) {
                TextSticker sticker = (TextSticker) baseSticker;
                sticker.drawAtTime(canvas, time);
            } else if (baseSticker.getType() == StickerItem.TYPE_GIF) {
                GifSticker sticker = (GifSticker) baseSticker;
                sticker.drawFrame(canvas, time);
            }
        }
        canvas.save();
        return bitmap;
    }

    public StickerView(Context context) {
        super(context);
        stickers = new ArrayList<>();
        status = STATUS_IDLE;
        tapOnSelected = false;
        this.tempPoint = new Point(0, 0);
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy, so changing it changes what is drawn and hit-tested.
     */
    public List<StickerItem> getBank() {
        return stickers;
    }

    /**
     * Draws the stickers in their editing state into a new view-sized bitmap. Only image and text
     * stickers are drawn here. The current sticker is deselected first and stays deselected
     * afterwards.
     */
    public Bitmap getMixStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (currentSticker != null) {
            currentSticker.setSelected(false);
        }
        for (StickerItem baseSticker : stickers) {
            if (baseSticker.getType() == StickerItem.TYPE_IMAGE) {
                BitmapSticker sticker = (BitmapSticker) baseSticker;
                sticker.draw(canvas);
            } else if (baseSticker.getType() == StickerItem.TYPE_TEXT) {
                TextSticker sticker = (TextSticker) baseSticker;
                sticker.draw(canvas);
            }
        }
        canvas.save();
        return bitmap;
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickers = new ArrayList<>();
        status = STATUS_IDLE;
        tapOnSelected = false;
        this.tempPoint = new Point(0, 0);
        setContext(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stickers = new ArrayList<>();
        status = STATUS_IDLE;
        tapOnSelected = false;
        this.tempPoint = new Point(0, 0);
        setContext(context);
    }

    /**
     * Moves the item at from to index to and shifts the items between them down by one; for
     * example, [A, B, C, D] with from 1 and to 3 becomes [A, C, D, B]. When from is not less than
     * to, the list is left as it is. A from outside the list makes List.get throw.
     */
    public void moveSticker(List<StickerItem> stickers, int from, int to) {
        StickerItem temp = stickers.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                stickers.set(i, stickers.get(i + 1));
            }
            stickers.set(to, temp);
        }
    }

    /**
     * Timestamp that onDraw uses in preview mode; set through setCurrentPosition, which also
     * redraws.
     */
    private long currentPosition;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (previewMode) {
            for (StickerItem baseSticker : stickers) {
                if (baseSticker.getType() == StickerItem.TYPE_IMAGE) {
                    BitmapSticker sticker = (BitmapSticker) baseSticker;
                    sticker.drawFrame(canvas, currentPosition);
                } else if (baseSticker.getType() == StickerItem.TYPE_TEXT) {
                    TextSticker sticker = (TextSticker) baseSticker;
                    sticker.drawAtTime(canvas, currentPosition);
                } else if (baseSticker.getType() == StickerItem.TYPE_GIF) {
                    GifSticker sticker = (GifSticker) baseSticker;
                    sticker.drawFrame(canvas, currentPosition);
                }
            }
        } else {
            for (StickerItem baseSticker : stickers) {
                if (baseSticker.getType() == StickerItem.TYPE_IMAGE) {
                    BitmapSticker sticker = (BitmapSticker) baseSticker;
                    sticker.draw(canvas);
                } else if (baseSticker.getType() == StickerItem.TYPE_TEXT) {
                    TextSticker sticker = (TextSticker) baseSticker;
                    sticker.draw(canvas);
                } else if (baseSticker.getType() == StickerItem.TYPE_GIF) {
                    GifSticker sticker = (GifSticker) baseSticker;
                    sticker.draw(canvas);
                }
            }
        }
    }

    public void setCurrentPosition(long position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means this view receives none of the gesture while in preview.
        if (previewMode) {
            return false;
        }
        boolean v = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // tapOnSelected is reset only when nothing is selected; otherwise it keeps its
                // value until a sticker hit recomputes it or a tap on nothing deselects.
                boolean isTaped = false;
                if (currentSticker != null) {
                    isTaped = true;
                }
                if (!isTaped) {
                    tapOnSelected = false;
                }
                // Every sticker is checked, and later hits overwrite earlier ones, so the topmost
                // sticker under the finger wins for rotate, edit and body hits. Only a
                // delete-handle hit stops the loop, at the first such sticker in list order. For
                // each sticker the delete handle is tested before rotate, edit and body.
                int count = stickers.size();
                int deleteIndex = -1;
                for (int i = 0; i < count; i++) {
                    StickerItem sticker = stickers.get(i);
                    if (sticker.getDeleteRect().contains(x, y)) {
                        status = STATUS_DELETE;
                        deleteIndex = i;
                        v = true;
                        break;
                    } else if (sticker.getRotateRect().contains(x, y)) {
                        if (currentSticker != null) {
                            currentSticker.setSelected(false);
                        }
                        currentSticker = sticker;
                        currentSticker.setSelected(true);
                        status = STATUS_ROTATE;
                        lastX = x;
                        lastY = y;
                        v = true;
                    } else if (sticker.getEditRect().contains(x, y)) {
                        if (currentSticker != null) {
                            currentSticker.setSelected(false);
                        }
                        currentSticker = sticker;
                        currentSticker.setSelected(true);
                        status = STATUS_EDIT;
                        if (listener != null && currentSticker != null) {
                            listener.onStickerEdit(currentSticker);
                        }
                        v = true;
                    } else if (isInStickerArea(sticker, x, y)) {
                        if (currentSticker != null && currentSticker.isSelected() && sticker.isSelected()) {
                            tapOnSelected = true;
                        } else {
                            tapOnSelected = false;
                        }
                        // If the finger is also inside the current sticker, that sticker stays
                        // current even when another one is hit; for example, a touch where two
                        // stickers overlap keeps the existing selection instead of switching.
                        if (currentSticker != null && isInStickerArea(currentSticker, x, y)) {
                            currentSticker.setSelected(true);
                        } else {
                            if (currentSticker != null) {
                                currentSticker.setSelected(false);
                            }
                            currentSticker = sticker;
                            currentSticker.setSelected(true);
                        }
                        if (listener != null && currentSticker != null) {
                            listener.onStickerSelected(currentSticker);
                        }
                        lastX = x;
                        lastY = y;
                        status = STATUS_MOVE;
                        v = true;
                    }
                }
                // Nothing was hit and super did not consume the event: the current sticker is
                // deselected, but only while the status is idle.
                if (!v) {
                    if (currentSticker != null && status == STATUS_IDLE) {
                        currentSticker.setSelected(false);
                        // Lifting the finger then reports no selection.
                        tapOnSelected = false;
                    }
                }
                // Removal happens after the loop, so the list is not changed while it is being
                // iterated.
                if (deleteIndex >= 0 && status == STATUS_DELETE) {
                    stickers.remove(deleteIndex);
                    status = STATUS_IDLE;
                    currentSticker = null;
                    if (listener != null) {
                        listener.onStickerDeleted();
                    }
                }
                invalidate();
                // Returning true on ACTION_DOWN keeps the following move and up events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A locked current sticker is neither dragged nor rotated. With no current
                // sticker, a drag only updates lastX and lastY.
                if (currentSticker == null || !currentSticker.isLocked()) {
                    if (status == STATUS_MOVE) {
                        // Moves by the step since the last event; for example, lastX 100 and x 112
                        // shift the sticker 12 pixels right.
                        float mx = x - lastX;
                        float my = y - lastY;
                        if (currentSticker != null) {
                            currentSticker.translate(mx, my);
                        }
                        lastX = x;
                        lastY = y;
                        if (stickers != null && stickers.size() > 1 && currentSticker != null) {
                            // Brings the dragged sticker to the top on every move event by moving
                            // it to the end of the list; for example, with three stickers, the
                            // current one at index 0 goes to index 2.
                            moveSticker(stickers, stickers.indexOf(currentSticker), stickers.size() - 1);
                        }
                    } else if (status == STATUS_ROTATE) {
                        if (currentSticker != null) {
                            // The sticker works out the angle change from the previous and current
                            // touch points.
                            currentSticker.adjustRotation(lastX, lastY, x, y);
                        }
                        lastX = x;
                        lastY = y;
                    }
                    v = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                status = STATUS_IDLE;
                // A release within 10 pixels of the down point on both axes counts as a tap; only
                // a tap on a sticker that was already selected sends onStickerSelected again.
                if (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10 && tapOnSelected) {
                    if (listener != null && currentSticker != null) {
                        listener.onStickerSelected(currentSticker);
                    }
                }
                invalidate();
                break;
            default:
                invalidate();
        }
        return v;
    }

    /**
     * No redraw is requested here, so the new mode appears on the next draw, such as the one
     * setCurrentPosition triggers.
     */
    public void setPreviewMode(boolean ispreview) {
        previewMode = ispreview;
    }

    /**
     * Selection fires when a sticker is added, touched or tapped again; edit fires from the edit
     * handle; deletion fires from the delete handle.
     */
    public interface StickerListener {
        void onStickerSelected(StickerItem sticker);

        void onStickerDeleted();

        void onStickerEdit(StickerItem sticker);
    }
}
