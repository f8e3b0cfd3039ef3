/*
 * A two-button confirmation dialog whose title and message travel in the fragment's arguments.
 * Cancel dismisses it, while OK only calls the listener and leaves dismissal to the caller.
 */
package com.selnotec.gifmaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnotec.gifmaker.R;

/**
 * A title, a message, 取消 (dismisses) and 确定 (calls the listener; the caller dismisses or
 * finishes).
 */
public class ConfirmDialog extends AttachDialogFragment {
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void success();
    }

    /**
     * The fragment manager keeps the arguments when the dialog is recreated. The listener is a
     * plain field, which a recreated instance does not have.
     */
    public static ConfirmDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout dialog_confirm must hold the four ids looked up below.
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.tv_confirm_title)).setText(requireArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tv_confirm_message)).setText(requireArguments().getString("message"));
        view.findViewById(R.id.tv_confirm_cancel).setOnClickListener(v -> dismiss());
        // With no listener set, OK does nothing and the dialog stays open.
        view.findViewById(R.id.tv_confirm_ok).setOnClickListener(v -> {
            if (listener != null) {
                listener.success();
            }
        });
        return view;
    }
}
