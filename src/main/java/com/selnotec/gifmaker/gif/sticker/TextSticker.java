/*
 * Draws multi-line text on a Canvas, centred on centerX/centerY, scaled and rotated about its box,
 * and optionally draws corner control icons. Each draw splits the option's content on newlines,
 * measures the lines into textBounds, and pads and scales that into boundsRect. It then draws each
 * centred line with an optional outline and lays out the corner rects from boundsRect.
 * adjustRotation, setScale, setRotation and translate change scale, rotation and centre between
 * draws. setOption must come before any draw, because splitContent and drawText read textOption.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.selnotec.gifmaker.util.DensityUtil;
import com.selnotec.gifmaker.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在图片上绘制文字的类
 */
public class TextSticker extends BaseSticker {

    public static final String NEWLINE = "\n";
    //绘制的文字的X方向的中心
    public int centerX = 0;
    //绘制的文字的Y方向的中心
    public int centerY = 0;
    //绘制用的画笔
    public TextPaint textPaint;
    //绘制文字的行内容
    private List<String> lines;
    //绘制文字的区域
    public Rect textBounds;
    private TextStickerOptionBean textOption;
    //绘制文字的画面的宽度
    private int viewWidth;

    public TextSticker(Context context) {
        super(context);
        this.context = context;

        lines = new ArrayList<>(2);
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtil.dp2px(32));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textBounds = new Rect();

        // These rects are allocated once and reused. drawControlHandles refills them on every
        // draw, and translate shifts them between draws.
        boundsRect = new RectF();
        tempRect = new RectF();
        screenRect = new RectF();
        sourceRect = new RectF();
        mappedRect = new RectF();
        deleteRect = new RectF();
        rotateRect = new RectF();
        shadowRect = new RectF();
        editRect = new RectF();

        // A new sticker starts selected, so draw() shows its control icons.
        setSelected(true);
    }

    /**
     * 计算两点之间的距离。
     *
     * @param aX A点的X坐标
     * @param aY A点的Y坐标
     * @param bX B点的X坐标
     * @param bY B点的Y坐标
     * @return 两点之间的距离。
     */
    private float distance(float aX, float aY, float bX, float bY) {
        final float x = aX - bX;
        final float y = aY - bY;
        // Euclidean distance: (3,4) to (0,0) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * @param canvas  将界面边框和操作手柄绘制到canvas上
     * @param isPaint 是否需要绘制界面边框和操作手柄
     */
    private void drawControlHandles(Canvas canvas, boolean isPaint) {
        // Each corner rect is an 80x80 square centred on a corner of boundsRect. screenRect and
        // deleteRect sit at the top-left, tempRect and rotateRect at the bottom-right, and
        // mappedRect and editRect at the top-right.
        float lt = 40f;
        screenRect.set(boundsRect.left - lt, boundsRect.top - lt, boundsRect.left + lt, boundsRect.top + lt);
        tempRect.set(boundsRect.right - lt, boundsRect.bottom - lt, boundsRect.right + lt, boundsRect.bottom + lt);
        mappedRect.set(boundsRect.right - lt, boundsRect.top - lt, boundsRect.right + lt, boundsRect.top + lt);
        deleteRect.set(boundsRect.left - lt, boundsRect.top - lt, boundsRect.left + lt, boundsRect.top + lt);
        rotateRect.set(boundsRect.right - lt, boundsRect.bottom - lt, boundsRect.right + lt, boundsRect.bottom + lt);
        editRect.set(boundsRect.right - lt, boundsRect.top - lt, boundsRect.right + lt, boundsRect.top + lt);

        // Only these three rects have their centres rotated about the box centre, so they hold
        // on-screen corner positions. The other three stay unrotated because canvas.rotate below
        // turns them when they are drawn.
        StickerGeometry.rotateRect(deleteRect, boundsRect.centerX(), boundsRect.centerY(), rotation);
        StickerGeometry.rotateRect(rotateRect, boundsRect.centerX(), boundsRect.centerY(), rotation);
        StickerGeometry.rotateRect(editRect, boundsRect.centerX(), boundsRect.centerY(), rotation);

        // The rects are recomputed even when nothing is painted.
        if (isPaint) {
            canvas.save();

            canvas.rotate(rotation, boundsRect.centerX(), boundsRect.centerY());

            canvas.drawRoundRect(boundsRect, 10, 10, paint);
            canvas.drawBitmap(deleteIcon, null, screenRect, null);
            canvas.drawBitmap(resizeIcon, null, tempRect, null);
            canvas.drawBitmap(timeIcon, null, mappedRect, null);

            canvas.restore();
        }
    }

    /**
     * 绘制文字
     */
    public void drawText(Canvas canvas) {
        int x = centerX;
        int y = centerY;
        // Resetting to empty lets expandRect stack the lines from the origin. The block is moved
        // into place after measuring.
        textBounds.set(0, 0, 0, 0);
        Rect bounds = new Rect();

        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // LINE_H is both the minimum height of a row and the step between baselines.
        int LINE_H = Math.abs(fm.top) + Math.abs(fm.bottom);
        for (int i = 0; i < lines.size(); i++) {
            String content = lines.get(i).trim();
            textPaint.getTextBounds(content, 0, content.length(), bounds);
            // A blank or all-space line measures empty. Giving it LINE_H height keeps it as a row.
            if (bounds.height() <= 0) {
                bounds.set(0, 0, 0, LINE_H);
            }
            StickerGeometry.expandRect(textBounds, bounds, 0, LINE_H);
        }

        y = y - textBounds.height() / 2;
        // This centres the block on (centerX, centerY). With a centre of 500,400, the 120x80 block
        // becomes 440,360,560,440.
        textBounds.offset(x - textBounds.width() / 2, y);

        // The box is padded by 32 on each side, then scaled about its centre. A 184x144 box at
        // scale 1.5 becomes 276x216.
        boundsRect.set(textBounds.left - 32, textBounds.top - 32, textBounds.right + 32, textBounds.bottom + 32);
        StickerGeometry.scaleRect(boundsRect, scale);
        canvas.save();
        // Text is drawn in unscaled coordinates. Scaling and rotating the canvas about the box
        // centre makes it appear transformed, and restore() at the end undoes this.
        canvas.scale(scale, scale, boundsRect.centerX(), boundsRect.centerY());
        canvas.rotate(rotation, boundsRect.centerX(), boundsRect.centerY());

        //设置字体效果
        if (textOption.getShadowRadius() > 0) {
            textPaint.setMaskFilter(new BlurMaskFilter(textOption.getShadowRadius(), BlurMaskFilter.Blur.SOLID));
        } else {
            textPaint.setMaskFilter(null);
        }
        // setFlags replaces the whole flag set, including the anti-alias flag set in the
        // constructor. Each style that is off contributes ANTI_ALIAS_FLAG in its place.
        textPaint.setFlags(
                (textOption.isBold() ? Paint.FAKE_BOLD_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG)
                        | (textOption.isThrough() ? Paint.STRIKE_THRU_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG)
                        | (textOption.isUnderline() ? Paint.UNDERLINE_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG));
        if (textOption.isItalic()) {
            textPaint.setTextSkewX(-0.25f);
        } else {
            textPaint.setTextSkewX(0f);
        }
        textPaint.setColor(textOption.getTextColor());
        // setColor resets alpha from the colour, so alpha is applied afterwards. The option's
        // alpha is inverted: 0 is opaque (255), and 55 gives 200.
        textPaint.setAlpha(255 - textOption.getAlpha());

        //设置字体类型
        TextStyle style = this.textOption.getTextTypeface();
        // With no style, the previous typeface stays on the paint.
        if (style != null) {
            textPaint.setTypeface(style.typeface);
        }

        // This is the first baseline, measured from the block's top. Each later line moves down by
        // LINE_H.
        int baseLine = y + LINE_H / 2 + 24;
        Rect textBound = new Rect();
        for (int i = 0; i < lines.size(); i++) {
            String content = StringUtils.trimOrEmpty(lines.get(i));
            textPaint.getTextBounds(content, 0, content.length(), textBound);
            // The width is re-measured with the current styling and used to centre each line on x.
            int textLen = textBound.width();
            //绘制文字的描边
            if (textOption.getStrokeWidth() > 0 && (textOption.getTextStroke() == 1 || textOption.getTextStroke() == 2)) {
                String textColor = (textOption.getTextStroke() == 1) ? "#FFFFFFFF" : "#FF000000";
                textPaint.setColor(Color.parseColor(textColor));
                textPaint.setAlpha(255 - textOption.getAlpha());
                textPaint.setStrokeWidth(textOption.getStrokeWidth());
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawText(content, x - textLen / 2, baseLine, textPaint);
            }
            //绘制文字正常
            textPaint.setColor(textOption.getTextColor());
            textPaint.setAlpha(255 - textOption.getAlpha());
            // The stroke width is cleared so the normal pass is not thickened by the outline
            // width.
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawText(content, x - textLen / 2, baseLine, textPaint);
            baseLine += LINE_H;
        }
        canvas.restore();
    }

    public TextStickerOptionBean getOption() {
        return textOption;
    }

    /**
     * 以换行符“\n”将字符分割
     */
    protected boolean splitContent() {
        // For null or empty content, lines keeps its old entries, but drawInternal draws nothing.
        if (TextUtils.isEmpty(textOption.getContent())) {
            return false;
        }

        lines.clear();
        // split drops trailing empty strings: "ab\n" gives ["ab"], and content of just "\n" gives
        // no parts, so the method returns false.
        String[] parts = textOption.getContent().split(NEWLINE);
        for (String part : parts) {
            lines.add(part);
        }
        if (lines.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void initSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        // This centres the sticker in the view and clears rotation and scale.
        centerY = viewHeight / 2;
        rotation = 0;
        scale = 1;
        centerX = viewWidth / 2;
    }

    public void setOption(TextStickerOptionBean option) {
        textOption = option;
        textPaint.setColor(option.getTextColor());
    }

    /**
     * 设置角度
     */
    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * 设置大小
     */
    @Override
    public void setScale(float scale) {
        // Values outside minScale..maxScale are ignored, not clamped. An accepted value replaces
        // scale, apart from float rounding.
        if (scale >= minScale && scale <= maxScale) {
            this.scale *= (scale / this.scale);
        }
    }

    @Override
    public void adjustRotation(float aX, float aY, float bX, float bY) {
        // scaleDiff is B's distance from the box centre over half the box diagonal. A 300x400 box
        // has a half diagonal of 250, so a touch 300 away gives 1.2.
        final float bdx = bX - boundsRect.centerX();
        final float bdy = bY - boundsRect.centerY();
        float scaleDiff = (float) Math.sqrt(bdx * bdx + bdy * bdy)
                / (float) Math.sqrt((boundsRect.width() * boundsRect.width() + boundsRect.height() * boundsRect.height()) / 4.0F);

        // The law of cosines at the box centre gives the angle between centre-to-A and
        // centre-to-B. With a = c = 100 and b = 100, the cosine is 0.5, which is 60 degrees.
        final double a = distance(aX, aY, boundsRect.centerX(), boundsRect.centerY());
        final double b = distance(bX, bY, aX, aY);
        final double c = distance(bX, bY, boundsRect.centerX(), boundsRect.centerY());
        // 余弦定理
        double temp = (a * a + c * c - b * b) / (a * 2 * c);
        // Rounding can push the cosine just above 1, and acos would then return NaN.
        if (temp > 1) {
            temp = 1;
        }
        // 反余弦值
        float rotDiff = (float) (Math.acos(temp) / Math.PI * 180);

        final float pAdx = aX - boundsRect.centerX();
        final float pBdx = bX - boundsRect.centerX();
        final float pAdy = aY - boundsRect.centerY();
        final float pBdy = bY - boundsRect.centerY();

        // The sign of the turn comes from the slopes and signs of the two vectors from the centre.
        // A clockwise result negates rotDiff.
        final int aOrientX = pAdx > 0 ? 1 : (pAdx == 0 ? 0 : -1);

        // 判断旋转方向
        boolean isClockwise;
        if (aOrientX != 0) {
            if (pBdx != 0) {
                if (!((pAdy / pAdx) >= (pBdy / pBdx))) {
                    isClockwise = (pAdx < 0 && aOrientX > 0 && pAdy >= 0 && pBdy >= 0)
                            || (pBdx < 0 && aOrientX > 0 && pAdy < 0 && pBdy < 0);
                } else {
                    isClockwise = (pBdx >= 0 || aOrientX <= 0 || pAdy < 0 || pBdy < 0)
                            && (aOrientX <= 0 || pAdx >= 0 || pAdy >= 0 || pBdy >= 0);
                }
            } else {
                isClockwise = (pAdx < 0 && pAdy >= 0 && pBdy >= 0) || (aOrientX > 0 && pAdy < 0 && pBdy < 0);
            }
        } else {
            isClockwise = (pBdx > 0 && pAdy >= 0 && pBdy >= 0) || (pBdx < 0 && pAdy < 0 && pBdy < 0);
        }

        if (isClockwise) {
            rotDiff = -rotDiff;
        }

        // The new scale is clamped, unlike setScale, which ignores out-of-range values.
        scale *= scaleDiff;
        // The scale is kept within minScale..maxScale.
        if (scale < minScale) {
            scale = minScale;
        } else if (scale >= maxScale) {
            scale = maxScale;
        }
        rotation += rotDiff;
        if (moveListener != null) {
            moveListener.onMove(scale, rotation);
        }
    }

    /**
     * 平移贴纸
     */
    @Override
    public void translate(float deltaX, float deltaY) {
        // The int fields truncate: centerX 100 plus 2.7 gives 102, while the rects move by the
        // exact float delta.
        centerX += deltaX;
        centerY += deltaY;

        // mappedRect and editRect are not shifted here. drawControlHandles recomputes every corner
        // rect on the next draw.
        boundsRect.offset(deltaX, deltaY);
        screenRect.offset(deltaX, deltaY);
        tempRect.offset(deltaX, deltaY);
        rotateRect.offset(deltaX, deltaY);
        deleteRect.offset(deltaX, deltaY);
    }

    public void draw(Canvas canvas) {
        drawInternal(canvas, isSelected());
    }

    /**
     * An unflipped sticker is always drawn. A flipped one is drawn only when preTime lies between
     * getStartTime() and getCurrentTime(), inclusive. Control icons are never drawn here.
     */
    public void drawAtTime(Canvas canvas, long preTime) {
        if (!isFlipped()) {
            drawInternal(canvas, false);
        } else {
            if (preTime < getStartTime() || preTime > getCurrentTime()) {
                return;
            }
            drawInternal(canvas, false);
        }
    }

    /**
     * 绘制文字内容和边框到canvas
     */
    public void drawInternal(Canvas canvas, boolean isPaint) {
        // drawText runs first because it sets the boundsRect that the corner rects are built from.
        if (splitContent()) {
            drawText(canvas);
            drawControlHandles(canvas, isPaint);
        }
    }

    @Override
    public int getType() {
        return 1;
    }

}
