/*
 * Renders a text-sticker preview from a TextStickerOptionBean. Each onDraw rebuilds the paint and
 * splits the content into lines on "\n". It then applies the option's color, inverted alpha, bold,
 * strike-through and underline flags, skew, blur and typeface. Each line is drawn centered
 * horizontally, and the block is centered vertically, with an optional white or black outline pass
 * under the fill. setTextStickerOptionBean swaps the option and requests a redraw; with no option
 * the canvas is cleared. The size used for centering comes from onMeasure.
 */
package com.selnotec.gifmaker.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;
import com.selnotec.gifmaker.gif.sticker.TextStyle;
import com.selnotec.gifmaker.util.DensityUtil;
import com.selnotec.gifmaker.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TextPreviewView extends AppCompatTextView {

    private int height;
    private int width;
    private Context context;
    private Paint textPaint;

    public final static String LINE_BREAK = "\n";
    /**
     * Refilled by updateLines on every draw; both measuring methods read it with whatever paint
     * settings are current at that moment.
     */
    private List<String> lines = new ArrayList<>();

    private TextStickerOptionBean option;

    public TextPreviewView(Context context) {
        super(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void initPaint() {

        //初始化TextPaint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(32));
        textPaint.setDither(true);
    }

    /**
     * 获取总计文本的宽度和高度
     */
    private int[] getTotalWidthAndHeight() {
        // result[0] is the widest line's bounds width and result[1] the sum of all line heights;
        // an empty line has empty bounds and adds 0.
        int[] result = new int[2];

        Rect rt = new Rect();
        for (String s : lines) {
            textPaint.getTextBounds(s, 0, s.length(), rt);
            int nWidth = rt.width();
            int nHeight = rt.height();

            result[0] = Math.max(result[0], nWidth);
            result[1] = result[1] + nHeight;
        }

        return result;
    }

    /**
     * 逐行换文本
     */
    protected void updateLines() {
        lines.clear();
        if (!TextUtils.isEmpty(option.getContent())) {
            // String.split drops trailing empty strings, so "a\n\n" gives a single line "a".
            String[] dataArray = option.getContent().split(LINE_BREAK);
            for (String data : dataArray) {
                lines.add(data);
            }
        }
    }

    /**
     * 获取行中最长的宽度和高度
     */
    public int[] getMaxWidthAndHeight() {
        // Unlike the total, both entries are maxima; onDraw uses only the height, as the spacing
        // between baselines.
        Rect rt = new Rect();
        int[] result = new int[2];
        for (String s : lines) {
            textPaint.getTextBounds(s, 0, s.length(), rt);
            int nWidth = rt.width();
            int nHeight = rt.height();

            result[0] = Math.max(result[0], nWidth);
            result[1] = Math.max(result[1], nHeight);
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(option == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return ;
        }

        // A fresh paint each draw, so no stroke width, mask filter or skew left from an earlier
        // option carries over.
        initPaint();

        // Alpha is stored inverted: option alpha 0 draws fully opaque and 255 invisible. It is set
        // after setColor because setColor replaces the alpha. In the flags, each unchosen effect
        // contributes 1 (anti-alias); when bold, strike-through and underline are all chosen the
        // value is 32|16|8 = 56, with no anti-alias bit.
        if (!TextUtils.isEmpty(option.getContent())) {
            //设置要写的文字
            updateLines();

            //字体颜色
            textPaint.setColor(option.getTextColor());

            //透明度
            textPaint.setAlpha((255 - option.getAlpha()));

            //文字效果
            textPaint.setFlags((((option.isBold() ? 32 : 1)) | ((option.isThrough() ? 16 : 1))) | ((option.isUnderline() ? 8 : 1)));

            //斜体
            if (option.isItalic()) {
                // A negative skew slants glyphs to the right, giving a synthetic italic.
                textPaint.setTextSkewX(-0.25f);
            } else {
                textPaint.setTextSkewX(0);
            }

            //阴影半径
            if (option.getShadowRadius() > 0) {
                // A SOLID blur keeps the glyph opaque and adds a soft halo of the given radius
                // outside it.
                textPaint.setMaskFilter(new BlurMaskFilter(option.getShadowRadius(), BlurMaskFilter.Blur.SOLID));
            } else {
                textPaint.setMaskFilter(null);
            }

            //字体类型
            TextStyle textTypeface = option.getTextTypeface();
            if (textTypeface != null) {
                // With no typeface in the option, the paint keeps its default.
                textPaint.setTypeface(textTypeface.typeface);
            }

            //获取各行中最大的高度，作为行高
            int lineHeight = getMaxWidthAndHeight()[1];


            // Measured after the typeface is set, so the bounds match what is drawn; the block's
            // top is the center minus half of this summed height.
            int totalHeight = getTotalWidthAndHeight()[1];

            //居中
            float x = this.width / 2;
            // Both halves use integer division before becoming floats; for example, a width of 301
            // gives x = 150.
            float y = this.height / 2;

            // Despite the name, this is the full font height from top to bottom, since top is
            // negative; half of it places the first baseline.
            int descent = Math.abs(textPaint.getFontMetricsInt().top) + Math.abs(textPaint.getFontMetricsInt().bottom);
            int startY = 0;
            int startX = 0;
            for (int i = 0; i < lines.size(); i++) {
                String text = StringUtils.trimOrEmpty(lines.get(i));
                startY = descent / 2 + i * lineHeight;
                Rect textBounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                int dateTextWidth = textBounds.width();
                // The trimmed line's half width, so x - startX centers each line on its own.
                startX = dateTextWidth / 2;

                //描边效果
                if(option.getStrokeWidth() > 0 && (option.getTextStroke() == 1 || option.getTextStroke() == 2)) {
                    //字体色
                    textPaint.setColor(Color.parseColor(option.getTextStroke() == 1 ? "#FFFFFFFF" : "#FF000000"));
                    //透明度
                    textPaint.setAlpha((255 - option.getAlpha()));
                    //描边宽
                    textPaint.setStrokeWidth(option.getStrokeWidth());
                    // Outline value 1 is white and 2 is black. The wide stroked pass is drawn
                    // first so the normal fill drawn next covers its middle and only the outline
                    // ring shows.
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawText(text, x - startX, y - (totalHeight / 2) + startY, textPaint);
                }

                //字体色
                textPaint.setColor(option.getTextColor());
                //透明度
                textPaint.setAlpha((255 - option.getAlpha()));
                // The stroke is reset to 0 so the fill pass keeps the glyph's true shape instead
                // of the widened outline shape.
                textPaint.setStrokeWidth(0);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawText(text, x - startX, y - (totalHeight / 2) + startY, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so events never reach views underneath.
        return true;
    }

    public void setTextStickerOptionBean(TextStickerOptionBean option) {
        this.option = option;
        invalidate();
    }

    public TextPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public TextPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }
}
