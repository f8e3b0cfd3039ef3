/*
 * Base for the app's dialogs: the constructor inflates getLayoutId, applies the optional
 * full-width and bottom-gravity layouts, then calls bindViews and setupViews in that order. These
 * hooks run inside the superclass constructor, before subclass field initializers, so a subclass
 * field with an initializer is reset after the hooks return. Touch dispatch also hides the soft
 * keyboard when a press lands outside the focused text field.
 */
package com.selnotec.gifmaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        // Assigned before any hook runs, so bindViews and setupViews can already use it.
        this.context = context;

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Must come before bindViews, since its view lookups only find views in the inflated
        // layout.
        setContentView(getLayoutId());

        if (isFullWidth()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Zeroing the decor padding lets the layout reach both screen edges instead of the
            // window's default inset.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }

        if (isBottomGravity()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
        }

        bindViews();

        setupViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                InputMethodManager imm =
                        (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Non-down events take the default dialog path: the window's views first, then this
        // dialog's onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 判断触摸事件是否在输入框之外
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        // False for null or any focused view that is not a text field, so nothing is hidden then;
        // points on the field's edges count as outside.
        if (view != null && view instanceof EditText) {
            int[] coordinates = new int[]{0, 0};
            view.getLocationInWindow(coordinates);
            int left = coordinates[0];
            int top = coordinates[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return event.getX() <= left
                    || event.getX() >= right
                    || event.getY() <= top
                    || event.getY() >= bottom;
        }
        return false;
    }

    protected abstract void setupViews();

    protected abstract void bindViews();

    protected abstract int getLayoutId();

    protected boolean isBottomGravity() {
        return false;
    }

    protected boolean isFullWidth() {
        return false;
    }
}
