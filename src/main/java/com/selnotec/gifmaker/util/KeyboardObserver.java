/*
 * Watches a view's global layouts to detect the soft keyboard. It compares the root view's height
 * with the visible window frame. When the gap crosses 200dp, it flips keyboardVisible and notifies
 * every registered listener. The flag ensures listeners hear only changes, not every layout pass;
 * setKeyboardVisible can override it when the caller knows the real state.
 */
package com.selnotec.gifmaker.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 键盘出现隐藏监听接口
     */
    public interface KeyboardListener {
        /**
         * 键盘显示
         *
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardShown(int keyboardHeight);

        /**
         * 键盘隐藏
         */
        void onKeyboardHidden();
    }

    private final View view;
    /**
     * Null entries are tolerated, because the notify loops skip them.
     */
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private boolean keyboardVisible;
    /**
     * Last height reported as shown; it is not cleared when the keyboard hides.
     */
    private int keyboardHeight;

    public KeyboardObserver(View view) {
        this(view, false);
    }

    public KeyboardObserver(View view, boolean initialVisibility) {
        this.view = view;
        this.keyboardVisible = initialVisibility;
        // Registering in the constructor means detection starts as soon as the observer is
        // created.
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The hidden part of the screen, e.g. a 2000px root with a 1200px visible frame gives 800.
        int diffHeight = view.getRootView().getHeight() - (rect.bottom - rect.top);
        // At 3x density 200dp is 600px, so 800 reports shown; a gap of exactly 200dp changes
        // nothing in either direction.
        if (!keyboardVisible && diffHeight > DensityUtil.dp2px(200)) {  //分割尺寸 200
            // 键盘显示
            keyboardVisible = true;
            notifyKeyboardShown(diffHeight);
        } else if (keyboardVisible && diffHeight < DensityUtil.dp2px(200)) {
            // 键盘隐藏
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    private void notifyKeyboardHidden() {
        for (final KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyKeyboardShown(final int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (final KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    public void addListener(final KeyboardListener listener) {
        listeners.add(listener);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void removeListener(final KeyboardListener listener) {
        listeners.remove(listener);
    }

    public void setKeyboardVisible(final boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }
}
