/*
 * Loads text styles for the sticker editor and makes sure every built-in font in FontBean has one.
 * The styles come from FontDataSource using the attached view's context. Any FontBean whose
 * fileName matches no style's fontName gets a new default style appended to the same list, which
 * is then returned.
 */
package com.selnotec.gifmaker.font;

import com.selnotec.gifmaker.base.BasePresenter;
import com.selnotec.gifmaker.bean.FontBean;
import com.selnotec.gifmaker.data.FontDataSource;
import com.selnotec.gifmaker.editor.contract.StickerContract;
import com.selnotec.gifmaker.gif.sticker.TextStyle;

import java.util.List;

public class FontStickerPresenter
        extends BasePresenter<StickerContract.StickerPresenter>
        implements StickerContract.StickerObserver {

    private final FontDataSource dataSource;

    public FontStickerPresenter() {
        dataSource = new FontDataSource();
    }

    /**
     * view must be attached before this is called, because its context is read.
     */
    public List<TextStyle> loadFonts() {
        List<TextStyle> textStyles = dataSource.getTextStyles(view.getContext());
        // Add default fonts if missing
        return addMissingFonts(textStyles);
    }

    private List<TextStyle> addMissingFonts(List<TextStyle> textStyles) {
        for (FontBean fontBean : FontBean.values()) {
            boolean found = false;
            // A match on any one style is enough: with styles for A only and FontBean entries A
            // and B, just B is appended.
            for (TextStyle style : textStyles) {
                if (style.fontName.equals(fontBean.fileName)) {
                    found = true;
                }
            }
            if (!found) {
                TextStyle newStyle = new TextStyle();
                newStyle.fontName = fontBean.fileName;
                newStyle.fontUrl = fontBean.downPath;
                newStyle.color = 2;
                newStyle.fileName = "fonts/" + fontBean.fileName + ".png";
                newStyle.size = 1;
                textStyles.add(newStyle);
            }
        }
        return textStyles;
    }

    public interface FontsLoadedListener {
        void onFontsLoaded(List<TextStyle> textStyles);
    }
}
