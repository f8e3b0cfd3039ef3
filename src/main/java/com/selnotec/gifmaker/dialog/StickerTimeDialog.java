/*
 * Lets the user pick the time window in which a sticker is shown, using a two-thumb seek bar, and
 * writes the window back to the sticker only on confirm. show() labels the bar's ends and fills
 * the summary text, stores the sticker, then posts the range and thumb setup to the seek bar. It
 * depends on the views found in bindViews. While the user drags, onRangeChanged rewrites the
 * indicator and the summary text. Confirm copies both thumbs into the sticker, marks it flipped,
 * notifies the optional listener and dismisses the dialog.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.gif.sticker.StickerItem;
import com.selnotec.gifmaker.util.DensityUtil;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;

public class StickerTimeDialog extends BaseDialog {
    private TextView showTimeText;
    private RangeSeekBar rangeSeekBar;
    private TextView cancelButton;
    private TextView confirmButton;

    private TimeConfirmListener listener;
    /**
     * Allowed bounds in milliseconds, copied from show() inside the posted runnable and used to
     * clamp a range the sticker already has.
     */
    private long startTime;
    private long endTime;
    /**
     * Set by show(), so show() must run before the confirm button can be pressed.
     */
    private StickerItem sticker;

    public StickerTimeDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sticker_time;
    }

    @Override
    protected void bindViews() {
        showTimeText = findViewById(R.id.sticker_showtime_between);
        rangeSeekBar = findViewById(R.id.seek_dialog_sticker_time);
        cancelButton = findViewById(R.id.bt_dialog_sticker_time_cancel);
        confirmButton = findViewById(R.id.bt_dialog_sticker_time_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker takes the range only on confirm, so cancel leaves it as it was.
                sticker.setStartTime(rangeSeekBar.getProgressLeft());
                // The right thumb is stored as the sticker's current time, which show() reads back
                // as the end of the saved range.
                sticker.setCurrentTime(rangeSeekBar.getProgressRight());
                // Flipped means the sticker has a chosen range, so the next show() restores it
                // instead of selecting the whole span.
                sticker.setFlipped(true);
                if (listener != null) listener.onConfirm(rangeSeekBar.getProgressLeft(), rangeSeekBar.getProgressRight());
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            // Which thumb the user last grabbed, set in onStartTrackingTouch; it picks whether the
            // indicator shows the left or the right value.
            private boolean isLeft = false;
            private DecimalFormat format = new DecimalFormat("0.0");

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Progress values are milliseconds shown as seconds with one decimal, e.g. 1500
                // becomes "1.5".
                String left = format.format(leftValue * 1f / 1000);
                String right = format.format(rightValue * 1f / 1000);

                if (isLeft) {
                    rangeSeekBar.setIndicatorText(left + "秒");
                } else {
                    rangeSeekBar.setIndicatorText(right + "秒");
                }

                // The summary always shows both ends, e.g. left 1500 and right 4000 give (第1.5秒 至
                // 4.0秒).
                StringBuffer tips = new StringBuffer().append("(第")
                        .append(left).append("秒").append(" 至 ").append(right).append("秒").append(")");
                showTimeText.setText(tips.toString());
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                this.isLeft = isLeft;
            }
        });
    }

    public void setListener(TimeConfirmListener listener) {
        this.listener = listener;
    }

    public void show(final long startTime, final long endTime, final StickerItem sticker) {
        DecimalFormat format = new DecimalFormat("0.0");
        // The two tick labels mark the passed start and end in seconds with an "s" suffix.
        rangeSeekBar.setTickMarkTextArray(new String[]{format.format(startTime * 1f / 1000) + "s", format.format(endTime * 1f / 1000) + "s"});
        rangeSeekBar.setTickMarkLayoutGravity(1);
        rangeSeekBar.setTickMarkMode(1);
        rangeSeekBar.setTickMarkTextMargin(DensityUtil.dp2px(10));
        // Initial summary built from the passed bounds, shown before the thumbs are placed.
        StringBuffer tips = new StringBuffer().append("(从")
                .append(format.format(startTime * 1f / 1000))
                .append("秒 至 ")
                .append(format.format(endTime * 1f / 1000))
                .append("秒").append(")");
        showTimeText.setText(tips.toString());

        this.sticker = sticker;

        // Queued on the seek bar so the range and progress are applied after the current layout
        // work.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                StickerTimeDialog.this.startTime = startTime;
                StickerTimeDialog.this.endTime = endTime;

                // The range always starts at 0, so startTime only acts as a lower clamp for a
                // saved start.
                rangeSeekBar.setRange(0, StickerTimeDialog.this.endTime);

                if (StickerTimeDialog.this.sticker.isFlipped()) {
                    long start = StickerTimeDialog.this.sticker.getStartTime();
                    long end = StickerTimeDialog.this.sticker.getCurrentTime();

                    // Clamp the saved range into the bounds, e.g. bounds 0..3000 and saved
                    // 500..5000 give thumbs 500..3000.
                    if (start < StickerTimeDialog.this.startTime) start = StickerTimeDialog.this.startTime;
                    if (end > StickerTimeDialog.this.endTime) end = StickerTimeDialog.this.endTime;

                    rangeSeekBar.setProgress(start, end);
                } else {
                    // A sticker with no chosen range gets the whole span selected.
                    rangeSeekBar.setProgress(0, StickerTimeDialog.this.endTime);
                }
            }
        });

    }

    /**
     * Receives the left and right thumb positions, in milliseconds, at the moment of confirm.
     */
    public interface TimeConfirmListener {
        void onConfirm(int left, int right);
    }

}
