package com.selnotec.gifmaker.data;

import android.content.Context;

import com.selnotec.gifmaker.bean.FontBean;
import com.selnotec.gifmaker.gif.sticker.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts at hand: the built-in default first, then each font already downloaded to
 * fonts/<name>.ttf under the app's external files directory. The presenter appends the rest as
 * download items.
 */
public class FontDataSource {

    public List<TextStyle> getTextStyles(Context context) {
        List<TextStyle> styles = new ArrayList<>();
        TextStyle builtIn = new TextStyle();
        builtIn.fontName = FontBean.FONT1.fileName;
        builtIn.fileName = "fonts/" + FontBean.FONT1.fileName + ".png";
        styles.add(builtIn);
        File fonts = new File(context.getExternalFilesDir(""), "fonts");
        for (FontBean bean : FontBean.values()) {
            File font = new File(fonts, bean.fileName + ".ttf");
            if (bean != FontBean.FONT1 && font.isFile()) {
                TextStyle style = new TextStyle();
                style.fontName = bean.fileName;
                style.fileName = "fonts/" + bean.fileName + ".png";
                style.fontPath = font.getAbsolutePath();
                style.color = 1;
                styles.add(style);
            }
        }
        return styles;
    }
}
