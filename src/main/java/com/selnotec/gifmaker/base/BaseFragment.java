/*
 * Base for fragments that builds the content view once and reuses it, optionally wrapping it under
 * a title bar or a status-bar spacer, and decides when to load data. onCreateView inflates
 * getLayoutId, passes the resulting root to initView and calls loadData at once unless isLazyLoad
 * is true. Lazy fragments load in setUserVisibleHint instead, the first time they become visible
 * after onCreateView has run, and needsLoad keeps the load to a single call. onVisible and
 * onInvisible are hooks for later visibility changes.
 */
package com.selnotec.gifmaker.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.selnotec.gifmaker.R;

/**
 * Fragment页面基类
 *
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    /**
     * fragment所在的activity
     */
    public Activity activity;

    /**
     * 控件渲染对象
     */
    protected LayoutInflater inflater;

    /**
     * 透明状态栏占位
     */
    private View statusBarView;

    /**
     * 顶部标题bar
     */
    private RelativeLayout topBar;
    /**
     * 顶部标题bar左侧返回图标
     */
    protected ImageView returnImage;
    /**
     * 顶部标题bar居中标题
     */
    protected TextView titleText;
    /**
     * 顶部标题bar右侧文字按钮
     */
    protected TextView certainText;
    /**
     * 顶部标题bar右侧图标按钮
     */
    protected ImageView certainImage;

    /**
     * 在viewpage的fragment中标识是否已经加载数据
     */
    protected boolean needsLoad = true;

    /**
     * True once a fresh view has been inflated, reset in onDestroy.
     */
    protected boolean viewCreated;

    /**
     * Set on each onCreateView call; setUserVisibleHint loads lazily only after it is true.
     */
    protected boolean isPrepared = false;

    /**
     * 根布局View
     */
    protected View rootView;

    /**
     * 通过FragmentManager在销毁之后传递过来的数据
     */
    protected Bundle savedState;

    /**
     * 是否需要lazyload
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isLazyLoad() {
        return false;
    }

    /**
     * Zero is a fully transparent ARGB color, so the spacer shows nothing until setStatusBarColor
     * is called.
     */
    private int statusBarColor = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        isPrepared = true;

        // A cached view is detached from its old parent and returned as is, so initView and
        // loadData do not run again for it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        viewCreated = true;
        // With a title bar the wrapper is a vertical LinearLayout holding the title view and then
        // the content.
        if (hasTitleBar()){//有标题
            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            View view = inflater.inflate(R.layout.title_top, linearLayout, false);
            returnImage = view.findViewById(R.id.img_return);
            titleText = view.findViewById(R.id.tv_title);
            certainText = view.findViewById(R.id.tv_certain);
            certainImage = view.findViewById(R.id.img_certain);
            topBar = view.findViewById(R.id.rl_root_top);
            // 标题调整到状态栏下方
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                // Top padding equal to the status bar height keeps the title below the status bar;
                // no padding is added when the system resource is missing.
                topBar.setPadding(0, statusBarHeight, 0, 0);
            }
            View rootView = inflater.inflate(getLayoutId(), linearLayout, false);
            linearLayout.addView(view);
            linearLayout.addView(rootView);
            // initView receives the wrapper, not the inflated content, in both wrapped layouts.
            initView(linearLayout);
            // 如果不是懒加载,就在控件加载后进行数据加载
            if (!isLazyLoad()) {
                needsLoad = false;
                loadData();
            }
            this.rootView = linearLayout;
            return linearLayout;
        }else if(hasStatusBar()){
            // The spacer is created here so it can be added as the first child, above the content.
            createStatusBarView();
            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            linearLayout.addView(statusBarView);
            View rootView = inflater.inflate(getLayoutId(), linearLayout, false);
            linearLayout.addView(rootView);
            initView(linearLayout);
            // 如果不是懒加载,就在控件加载后进行数据加载
            if (!isLazyLoad()) {
                needsLoad = false;
                loadData();
            }
            this.rootView = linearLayout;
            return linearLayout;
        }else {
            View rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            // 如果不是懒加载,就在控件加载后进行数据加载
            if (!isLazyLoad()) {
                needsLoad = false;
                loadData();
            }
            this.rootView = rootView;
            return rootView;
        }
    }

    public boolean hasTitleBar(){
        return false;
    }

    public boolean hasStatusBar(){
        return false;
    }

    private View createStatusBarView(){
        statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarColor);
        return statusBarView;
    }

    public void setStatusBarColor(int color){
        // The spacer exists only after onCreateView took the hasStatusBar branch.
        statusBarView.setBackgroundColor(color);
    }

    /**
     * Reads the platform status_bar_height dimension, returning 0 when it cannot be found.
     */
    protected int getStatusBarHeight(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 获取布局资源的id
     * @return 布局资源id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 控件初始化
     */
    public abstract void initView(View rootView);

    /**
     * 加载数据方法
     */
    public abstract void loadData();


    /**
     * 懒加载机制,fragment是否被显示
     * @param isVisibleToUser true when Fragment is visible, false when invisible
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // needsLoad is cleared after loadData, so the lazy load happens once per fragment
        // instance.
        if (isVisibleToUser && isLazyLoad() && needsLoad && this.isPrepared) {
            loadData();
            needsLoad = false;
        }
        //如果Fragment已经初始化完成
        if (isVisibleToUser && isPrepared && !needsLoad) {
            onVisible();
        }
        // onInvisible fires only once data has been loaded, whether eagerly or lazily.
        if (!isVisibleToUser && !needsLoad) {
            onInvisible();
        }
    }

    public void onVisible() {
        // noop
    }

    public void onInvisible() {
        // noop
    }
}
