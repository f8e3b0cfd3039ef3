/*
 * Supplies a Context, which BasePresenter reads through its attached view.
 */
package com.selnotec.gifmaker.base;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
