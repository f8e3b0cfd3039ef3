/*
 * Collects GIF save settings: output size, flip choices, reverse, and a quality preset. bindIntent
 * must run after bindViews because it reads the source size from the Intent and fills sizeText and
 * the slider. The source is scaled so that its longer side is at most 800, and the slider then
 * sets the output as a percentage of the source size. Confirm passes the current values to
 * SaveParamsListener and closes.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

/**
 * 保存参数窗口
 */
public class SaveParamsDialog extends BaseDialog{
    private Intent intent;

    private TextView horizontalButton, verticalButton, cancelButton, confirmButton;
    private RangeSeekBar sizeSeekBar;
    private TextView sizeText;
    private Switch reverseSwitch;
    private RelativeLayout quality1Layout,quality2Layout,quality3Layout;

    private SaveParamsListener listener;

    /**
     * Defaults used when no quality preset is tapped. A tap replaces both from
     * BitmapUtils.getQualityParams(index), whose element 0 is the quality and element 1 is the
     * colour count.
     */
    private int quality = 7;
    private int colorCount = 256;

    private int rawWidth;
    private int rawHeight;
    private int outputWidth;
    private int outputHeight;
    /**
     * The last accepted slider value. -1 means no drag has been accepted yet, so a rejected first
     * drag is not snapped back.
     */
    private float lastProgress = -1;

    public SaveParamsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gifsave_params;
    }


    @Override
    protected void setupViews() {

    }

    @Override
    protected void bindViews() {
        quality1Layout = findViewById(R.id.btn_quality1);
        // Each of the three preset handlers highlights its own circle, resets the other two, and
        // loads the matching parameters for index 0, 1 or 2.
        findViewById(R.id.btn_quality1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.quality1_text1)).setBackgroundResource(R.drawable.bg_cricle_quality_sel);
                ((TextView)findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView)findViewById(R.id.quality2_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FF606060"));

                ((TextView)findViewById(R.id.quality3_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FF606060"));

                quality = BitmapUtils.getQualityParams(0)[0];
                colorCount = BitmapUtils.getQualityParams(0)[1];

            }
        });
        quality2Layout= findViewById(R.id.btn_quality2);
        findViewById(R.id.btn_quality2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.quality1_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FF606060"));

                ((TextView)findViewById(R.id.quality2_text1)).setBackgroundResource(R.drawable.bg_cricle_quality_sel);
                ((TextView)findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));

                ((TextView)findViewById(R.id.quality3_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FF606060"));
                quality = BitmapUtils.getQualityParams(1)[0];
                colorCount = BitmapUtils.getQualityParams(1)[1];
            }
        });
        quality3Layout= findViewById(R.id.btn_quality3);
        findViewById(R.id.btn_quality3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.quality1_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FF606060"));

                ((TextView)findViewById(R.id.quality2_text1)).setBackgroundResource(R.drawable.bg_cricle_quality);
                ((TextView)findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FF606060"));

                ((TextView)findViewById(R.id.quality3_text1)).setBackgroundResource(R.drawable.bg_cricle_quality_sel);
                ((TextView)findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                quality = BitmapUtils.getQualityParams(2)[0];
                colorCount = BitmapUtils.getQualityParams(2)[1];
            }
        });


        cancelButton = findViewById(R.id.tv_dialog_cancel);
        confirmButton = findViewById(R.id.tv_dialog_confirm);
        horizontalButton = findViewById(R.id.tv_save_params_horizontal);
        verticalButton = findViewById(R.id.tv_save_params_vertical);
        sizeSeekBar = findViewById(R.id.sb_save_params_size);
        sizeText = findViewById(R.id.tv_save_params_size);
        reverseSwitch = findViewById(R.id.switch_save_params_reverse);

        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Horizontal and vertical act as independent toggles whose selected state is sent
                // on confirm.
                horizontalButton.setSelected(!horizontalButton.isSelected());
            }
        });
        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verticalButton.setSelected(!verticalButton.isSelected());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The rate is always 10. The reverse switch's checked state is passed in the
                    // loop parameter.
                    listener.onSaveParams(outputWidth, outputHeight, 10,
                            horizontalButton.isSelected(), verticalButton.isSelected(), reverseSwitch.isChecked(),quality,colorCount);
                }
                dismiss();
            }
        });
    }

    public void setSaveParamsListener(SaveParamsListener l) {
        this.listener = l;
    }

    /**
     * Requires bindViews to have run first, because the size views are used here.
     */
    public void bindIntent(Intent i) {
        this.intent = i;
        applyIntentSize(i);
    }

    private void applyIntentSize(Intent intent) {
        rawWidth = intent.getIntExtra("outputWidth", 0);
        rawHeight = intent.getIntExtra("outputHeight", 0);
        // A missing or zero dimension makes both fall back to 480×480.
        if (rawWidth == 0 || rawHeight == 0) {
            rawWidth = 480;
            rawHeight = 480;
        }
        int max = Math.max(rawWidth, rawHeight);
        // Scales by the longer side so that it becomes exactly 800 and the other side keeps the
        // ratio. For example, 1920×1080 gives a ratio of 2.4 and an output of 800×450.
        if (max > 800) {
            if (rawWidth > rawHeight) {
                float ratio = rawWidth * 1.0f / 800;
                outputWidth = Math.round(rawWidth / ratio);
                outputHeight = Math.round(rawHeight / ratio);
            } else {
                float ratio = rawHeight * 1.0f / 800;
                outputWidth = Math.round(rawWidth / ratio);
                outputHeight = Math.round(rawHeight / ratio);
            }
        } else {
            outputWidth = rawWidth;
            outputHeight = rawHeight;
        }
        // The slider starts at the output width as a percentage of the source width. For 800 of
        // 1920 that is 41.67, which rounds to 42.
        int percent = Math.round((outputWidth * 1.0f / rawWidth) * 100);
        sizeText.setText(outputWidth + "x" + outputHeight);
        sizeSeekBar.setProgress(percent);
        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    // The new size is the source size times the slider value over 100, truncated.
                    // For example, 50 on a 1920×1080 source gives 960×540.
                    int newWidth = (int) (rawWidth * 1.0f / 100 * leftValue);
                    int newHeight = (int) (rawHeight * 1.0f / 100 * leftValue);
                    // A drag that would make either side smaller than 20px is rejected. The slider
                    // snaps back to the last accepted value and the output size stays as it was.
                    if (newWidth < 20 || newHeight < 20) {
                        if (lastProgress != -1) {
                            sizeSeekBar.setProgress(lastProgress);
                        }
                        return;
                    }
                    // The size label uses "*" after a drag, while the initial label uses "x".
                    sizeText.setText(newWidth + "*" + newHeight);
                    outputWidth = newWidth;
                    outputHeight = newHeight;
                    lastProgress = leftValue;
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

    /**
     * horizontal and vertical carry the two toggle states, and loop carries the reverse switch.
     */
    public interface SaveParamsListener {
        void onSaveParams(int width, int height, int rate, boolean horizontal, boolean vertical, boolean loop,int quality,int colorCount);
    }
}
