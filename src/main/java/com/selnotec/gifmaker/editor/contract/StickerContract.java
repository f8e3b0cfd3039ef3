package com.selnotec.gifmaker.editor.contract;

import android.content.Context;

import com.selnotec.gifmaker.base.ContextProvider;
import com.selnotec.gifmaker.gif.sticker.TextStyle;

import java.util.List;

/**
 * Groups the sticker loader, observer and presenter roles; the presenter adds getViewContext,
 * the observer no methods of its own.
 */
public interface StickerContract {
    interface StickerLoader {
        List<TextStyle> loadStickers(Context context);
    }

    interface StickerObserver {

    }

    interface StickerPresenter extends ContextProvider {
        Context getViewContext();
    }
}
