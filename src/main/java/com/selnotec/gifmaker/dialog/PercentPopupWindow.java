/*
 * Shows export progress as a percentage and a bar. Any dismissal of the popup calls
 * FfmpegRunner.cancel(), so closing the popup by any route stops the running job. The cancel
 * control opens a confirmation dialog before stopping.
 */
package com.selnotec.gifmaker.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.util.FfmpegRunner;
import com.selnotec.gifmaker.util.SafeClickListener;

import java.text.DecimalFormat;

/**
 * 功能：展示导出进度页面
 */
public class PercentPopupWindow extends BasePopupWindow {
    private TextView showText, percentText;
    private SeekBar progressBar;
    private TextView sureButton,cancelButton;
    private Window dialogWindow;
    private AlertDialog cancelDialog;

    public PercentPopupWindow(Activity ac) {
        super(ac);
    }

    @Override
    public void initViews() {
        // Routes tv_cancel to this class's onClick, which opens the confirmation.
        findViewAndSetClick(R.id.tv_cancel, this);
        showText = (TextView) findView(R.id.tv_show);
        percentText = (TextView) findView(R.id.tv_percent);
        progressBar = (SeekBar) findView(R.id.sb_percent1);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the confirm path below, which has already
                // called cancel once.
                FfmpegRunner.cancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                // Builds a confirmation dialog whose window content is replaced with the
                // cancel-task layout after it is shown. The "cancle" button keeps the job running,
                // and "sure" cancels it and closes the popup.
                cancelDialog = new AlertDialog.Builder(getActivity()).create();
                cancelDialog.setCancelable(true);
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    cancelDialog.show();
                }

                dialogWindow = cancelDialog.getWindow();
                dialogWindow.setContentView(R.layout.alertdialog_cancletask);
                sureButton=(TextView)dialogWindow.findViewById(R.id.sure);
                cancelButton=(TextView)dialogWindow.findViewById(R.id.cancle);
                cancelButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        cancelDialog.dismiss();
                    }
                });
                sureButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        cancelDialog.dismiss();
                        FfmpegRunner.cancel();
                        dismiss();
                    }
                });

            }
            break;
        }
    }

    /**
     * Clamps progress into 0..max, then formats the percentage with at least two integer digits
     * and exactly two decimals. For example, 3 of 8 shows "37.50%", 1 of 20 shows "05.00%", and 9
     * of 8 is clamped to 8 and shows "100.00%". The bar's max is reset on each call, so max may
     * change between updates.
     */
    public void updateProgress(final int progress, final int max) {
        int p = progress;
        if (p < 0) {
            p = 0;
        }
        if (p > max) {
            p = max;
        }
        float percent = (float) (p * 100) / max;
        String percentString = new DecimalFormat("00.00").format(percent);
        percentText.setText(percentString + "%");
        progressBar.setMax(max);
        progressBar.setProgress(p);
    }


    public void setShowText(String showText) {
        if (showText == null) {
            showText = "";
        }
        this.showText.setText(showText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_window_percent;
    }
}
