/*
 * Hosts a full-screen popup whose content is inflated from the layout that a subclass supplies. It
 * can optionally dim the host Activity's window while it is shown. The constructor inflates the
 * layout and sets up the window first, then calls the subclass's initViews, so views can be looked
 * up from there. Each show method does nothing once the Activity is finishing. Dimmed shows set
 * the window alpha to 0.5, and dismiss() resets it to 1.0.
 */
package com.selnotec.gifmaker.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selnotec.gifmaker.callback.AnimationEndListener;
import com.selnotec.gifmaker.util.AlphaAnimator;

import java.lang.reflect.Method;

/**
 * 功能：基础窗口类
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Activity activity;
    /**
     * Set while the fade-in from showWithAnimation runs and cleared when it ends, so repeated
     * calls during the fade are ignored.
     */
    private boolean animating = false;
    /**
     * When false, every alpha request is turned into 1.0, so no show method dims the Activity.
     */
    private boolean dimEnabled;

    /**
     * initViews runs inside this super constructor, which is before any subclass field
     * initializers run, so subclass fields assigned there must not also have initializers.
     */
    public BasePopupWindow(Activity ac) {
        this.activity = ac;
        dimEnabled = true;
        initPopup();
        initViews();
    }

    /**
     * Writes the alpha into the Activity window's attributes and keeps FLAG_DIM_BEHIND in step
     * with it: the flag is cleared at exactly 1.0 and added for any other value.
     */
    private void setWindowAlpha(final float alpha) {
        float a = alpha;
        if (!dimEnabled) {
            a = 1.0f;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = a;
        activity.getWindow().setAttributes(params);
        if (a == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns the bottom offset in pixels. It uses the system navigation_bar_height dimension when
     * the framework config says a navigation bar is shown, and otherwise returns the incoming
     * height. The qemu.hw.mainkeys system property, read through reflection, overrides this: "0"
     * forces the bar height and "1" forces 0.
     */
    private int getNavigationBarHeight(final Resources res, int height) {
        // 获取虚拟按键的高度
        int statusBarShowId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing config resource gives id 0, so the caller's value comes back unchanged.
        if (statusBarShowId <= 0) {
            return height;
        }
        int navigationBarId = res
                .getIdentifier("navigation_bar_height", "dimen", "android");
        height = res.getBoolean(statusBarShowId) ? res
                .getDimensionPixelSize(navigationBarId) : height;

            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("android.os.SystemProperties");
                //利用反射方法获取 android.os.SystemProperties类中的get方法
                // 获取navagationbar的显示情况
                Method get = c.getMethod("get", String.class);
                String navBarOverride = (String) get.invoke(c, "qemu.hw.mainkeys");
                if ("0".equals(navBarOverride)) {
                    height = res
                            .getDimensionPixelSize(navigationBarId);
                } else if ("1".equals(navBarOverride)) {
                    height = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return height;
    }


    public void dismissPopup() {
        dismiss();
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        try {
            return (E) contentView.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    @Override
    public void dismiss() {
        if(!getActivity().isFinishing()) {
            super.dismiss();
            setWindowAlpha(1.0f);
        }
    }

    public final <E extends View> E findViewAndSetClick(int id, View.OnClickListener clickListener){
        final E view = findView(id);
        view.setOnClickListener(clickListener);
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public View getRootView() {
        return contentView;
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    public void initPopup() {
        // The layout is inflated with a null parent, so its root layout params are not applied.
        // The popup is forced to MATCH_PARENT in both directions instead.
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // An empty BitmapDrawable gives the window a transparent background. Together with
        // setFocusable(true), this lets the popup take touches and key events.
        BitmapDrawable dw = new BitmapDrawable();
        setBackgroundDrawable(dw);
        setFocusable(true);
        setContentView(contentView);

    }

    public void setDimEnabled(boolean dim) {
        this.dimEnabled = dim;
    }

    /**
     * Shows the popup without dimming, so the Activity alpha is left as it is.
     */
    public void showAtBottom() {
        if (!getActivity().isFinishing()) {
            showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showDimmedAtLocation(int gravity, int x, int y) {
        if(!getActivity().isFinishing()) {
            setWindowAlpha(0.5f);
            showAtLocation(contentView, gravity, x, y);
        }
    }

    public void showViewAtLocation(View parent,int gravity, int x, int y){
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * Starts the popup at the bottom and lifts it by the navigation bar height. For example, a
     * 48px bar places it 48px up from the bottom edge.
     */
    public void showAtBottomDimmed() {
        if(!getActivity().isFinishing()) {
            int height = 0;
            Resources res = activity.getResources();
            height = getNavigationBarHeight(res,height);
            setWindowAlpha(0.5f);
            showAtLocation(contentView, Gravity.BOTTOM, 0, 0 + height);
        }
    }

    /**
     * Shows the popup first and then dims, unlike showDimmedAtLocation, which dims first.
     */
    public void showCentered() {
        if(!getActivity().isFinishing()) {
            showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Fades the content view in from alpha 0 to 1 after an undimmed bottom show. The animating
     * flag blocks re-entry until the end callback fires, whether or not the fade was cancelled.
     */
    public void showWithAnimation() {
        if(!getActivity().isFinishing()&&!animating) {
            showAtBottom();
            animating = true;
            new AlphaAnimator().animate(getRootView(), 0, 1, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(boolean isCancel) {
                    animating = false;
                }
            });
        }
    }

}
