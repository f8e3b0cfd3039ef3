package com.selnotec.gifmaker.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.gif.gpufilter.GpuFilterRenderer;
import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;

/**
 * Base of the editor's panels. The view is inflated from getLayoutId(), then initViews, initData
 * and prepareContent run in that order. Each panel reports to its host through the callback that
 * FragmentFactory sets.
 */
public abstract class BaseGifFragment extends AttachFragment {
    protected FragmentCallback callback;

    /** What a panel reports to the editor screen; a host overrides what it handles. */
    public interface FragmentCallback {
        default void onPreviewClosed() {
        }

        default void onTextOptionChanged(TextStickerOptionBean option) {
        }

        default void onStickerAdded(String path) {
        }

        default void cancel() {
        }

        default void onCropChanged(RectInfo rectInfo) {
        }

        default void onFilterSelected(GpuFilterRenderer renderer, FilterItem item) {
        }

        default void onHideTitle(boolean hide) {
        }

        default void onBitmapAdded(Bitmap bitmap) {
        }

        default void update() {
        }

        default void onBitmapCropped(Bitmap cropped) {
        }

        default void onApply() {
        }

        default void onTextSticker(TextStickerOptionBean option) {
        }

        default void onFilterChanged(GpuFilterRenderer renderer, FilterItem item) {
        }

        default void onPlayStateChanged(boolean resume) {
        }

        default void onTextChanged(String text) {
        }
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public abstract int getLayoutId();

    public abstract void initViews(View rootView);

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        initData();
        prepareContent();
        return view;
    }

    /** Back closes the panel as its cancel does. */
    public void onBack() {
        release();
        callback.cancel();
    }

    public void release() {
    }

    public void resetFilter() {
    }

    public void resetState() {
    }

    public void prepareContent() {
    }
}
