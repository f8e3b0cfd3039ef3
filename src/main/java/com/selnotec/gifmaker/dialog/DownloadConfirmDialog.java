/*
 * Confirmation dialog that back presses and outside taps cannot close; ok runs the confirm
 * callback and cancel only dismisses.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnotec.gifmaker.R;

public class DownloadConfirmDialog extends BaseDialog {
    private TextView okButton;
    private TextView cancelButton;
    public interface ConfirmCallback {
        void call();
    }

    /**
     * Public and also set by setConfirmCallback; both routes set this same field.
     */
    public ConfirmCallback confirmCallback;

    public DownloadConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        // Together these leave the two buttons as the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void bindViews() {
        okButton = findViewById(R.id.tv_download_confirm_ok);
        cancelButton = findViewById(R.id.tv_download_confirm_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok does not dismiss by itself, so closing after confirm is up to the callback;
                // with no callback, ok does nothing.
                if (confirmCallback != null) {
                    confirmCallback.call();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_confirm;
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        confirmCallback = callback;
    }
}
