package com.selnotec.gifmaker.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that keeps the context it is attached to.
 */
public class AttachDialogFragment extends DialogFragment {
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
