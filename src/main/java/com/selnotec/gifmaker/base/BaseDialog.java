/*
 * Base for the app's dialogs: the constructor gives the window a transparent background, inflates
 * the subclass layout, applies optional full-width and bottom placement, then calls initView
 * followed by initData. Touch handling hides the soft keyboard when a press lands outside the
 * focused EditText.
 */
package com.selnotec.gifmaker.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected boolean isWidthMatchParent() {
        return false;
    }

    protected boolean isFullscreen() {
        return false;
    }

    protected boolean isBottomGravity() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    /**
     * All hooks run from this constructor, before any subclass constructor body or field
     * initializer, so overrides must not depend on subclass fields.
     */
    public BaseDialog(Context context) {
        super(context);
        this.context = context;

        Window window = getWindow();
        //设置背景为透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The layout is set before initView so views can be found there.
        setContentView(getLayoutId());
        //宽度是否填充父布局
        if (isWidthMatchParent()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The decor view padding is cleared so the match-parent width reaches the screen
            // edges.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }
        //是否底部显示
        if (isBottomGravity()) {
            WindowManager.LayoutParams lp;
            //设置dialog显示的位置
            lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
        }
        initView();
        initData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press start is checked for a tap outside the focused EditText; it then goes
        // through normal dialog dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events go to the window first and fall back to the dialog's onTouchEvent when no
        // view consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Uses strict bounds on the view's window position: for left 10 and width 100, right is 110
     * and x 110 counts as outside. Returns false for null or any view that is not an EditText.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }
}
