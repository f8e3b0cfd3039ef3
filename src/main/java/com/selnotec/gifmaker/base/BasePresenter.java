/*
 * Holds a view that supplies a Context; attachView and detachView set and clear it, and getContext
 * needs an attached view.
 */
package com.selnotec.gifmaker.base;

import android.content.Context;

public class BasePresenter<T extends ContextProvider> {
    protected T view;

    public void attachView(T view) {
        this.view = view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void detachView() {
        view = null;
    }

    public Context getContext() {
        return view.getContext();
    }
}
