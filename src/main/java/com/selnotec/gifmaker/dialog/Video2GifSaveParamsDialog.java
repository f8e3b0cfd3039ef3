/*
 * Collects the GIF output size and frame rate before a video is converted. initWithIntent derives
 * a starting size from the intent and resets the frame rate; the seek bars then change
 * outputWidth, outputHeight and fps; the confirm button hands those three values to the listener.
 * initWithIntent uses the views found in bindViews, so it only works once they are bound.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class Video2GifSaveParamsDialog extends BaseDialog {
    private RangeSeekBar sizeSeekBar;
    private RangeSeekBar fpsSeekBar;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView sizeText;
    private TextView fpsText;

    private SaveParamsConfirmListener listener;
    private Intent intent;

    /**
     * Source size from the intent, or 480 by 480 when either side is missing or zero. The size
     * bar's percentage is applied to it.
     */
    private int originalWidth;
    private int originalHeight;

    /**
     * What confirm reports: set once in setupSizeFromIntent, then by each accepted size-bar move.
     */
    private int outputWidth;
    private int outputHeight;

    private int fps = 10;

    public Video2GifSaveParamsDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video2gifsave_params;
    }

    @Override
    protected void bindViews() {
        cancelButton = findViewById(R.id.tv_dialog_cancel);
        confirmButton = findViewById(R.id.tv_dialog_confirm);
        sizeSeekBar = findViewById(R.id.sb_save_params_size);
        sizeText = findViewById(R.id.tv_save_params_size);
        fpsSeekBar = findViewById(R.id.sb_save_params_fps);
        fpsText = findViewById(R.id.tv_save_params_fps);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are passed even if the user never moved a bar. With no listener the
                // dialog just closes.
                if (listener != null) listener.onConfirm(outputWidth, outputHeight, fps);
                dismiss();
            }
        });
    }

    public void initWithIntent(Intent intent) {
        this.intent = intent;
        setupSizeFromIntent(intent);
        setupFpsSeekBar();
    }

    public void setListener(SaveParamsConfirmListener listener) {
        this.listener = listener;
    }

    // Sets up the fps seek bar
    private void setupFpsSeekBar() {
        fpsSeekBar.setProgress(10f);
        fps = 10;

        fpsSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The left thumb's value, cut to an integer, is the frame rate.
                fps = (int)leftValue;
                fpsText.setText("" + fps);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * Last size percentage the user set and kept. It stays -1 until then, so a rejected move
     * before any accepted one is not snapped back.
     */
    private float scale = -1f;

    // Sets up the size seek bar along with the related text view.
    // Expects the intent to contain integer extras for the width and height of the gif.
    private void setupSizeFromIntent(Intent intent) {
        originalWidth = intent.getIntExtra("outputWidth", 0);
        originalHeight = intent.getIntExtra("outputHeight", 0);

        if (originalWidth == 0 || originalHeight == 0) {
            originalWidth = 480;
            originalHeight = 480;
        }

        // Caps the longer side at 800 and keeps the ratio; e.g. 1920x1080 gives a ratio of 2.4 and
        // an output of 800x450.
        if (Math.max(originalWidth, originalHeight) > 800) {
            if (originalWidth > originalHeight) {
                float ratio = originalWidth * 1f / 800;
                outputWidth = Math.round(originalWidth / ratio);
                outputHeight = Math.round(originalHeight / ratio);
            } else {
                float ratio = originalHeight * 1f / 800;
                outputWidth = Math.round(originalWidth / ratio);
                outputHeight = Math.round(originalHeight / ratio);
            }
        } else {
            outputWidth = originalWidth;
            outputHeight = originalHeight;
        }

        // Starting position of the size bar, taken from the width only; e.g. 800 of 1920 is 41.67
        // percent, which rounds to 42.
        int currentOutputScalePercentage =
                Math.round(outputWidth * 1f / originalWidth * 100);

        sizeText.setText(outputWidth + "x" + outputHeight);
        sizeSeekBar.setProgress(currentOutputScalePercentage);

        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only moves reported as coming from the user change the size.
                if (isFromUser) {
                    // A percentage of the source size, truncated; e.g. 25 on 1920x1080 gives
                    // 480x270.
                    int newWidth = (int)(originalWidth * 1f / 100 * leftValue);
                    int newHeight = (int)(originalHeight * 1f / 100 * leftValue);

                    // A side under 20 pixels is refused and the bar returns to the last kept
                    // value; e.g. 4 percent of 480 is 19.
                    if (newWidth < 20 || newHeight < 20) {
                        if (scale != -1) sizeSeekBar.setProgress(scale);
                        return;
                    };

                    sizeText.setText(newWidth + "*" + newHeight);
                    outputWidth = newWidth;
                    outputHeight = newHeight;
                    scale = leftValue;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    public interface SaveParamsConfirmListener {
        void onConfirm(int width, int height, int fps);
    }
}
