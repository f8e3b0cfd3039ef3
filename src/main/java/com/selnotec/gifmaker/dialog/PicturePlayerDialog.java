/*
 * Edits how long one frame stays on screen using two seek bars, one for whole seconds and one for
 * hundred-millisecond steps. setFrame must be called after construction; it remembers the frame's
 * current duration, and every user move writes the new value straight into the FrameEntity and
 * refreshes the text. Cancel restores the remembered value, while confirm keeps the edit and
 * notifies the ConfirmListener before dismissing.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class PicturePlayerDialog extends BaseDialog {

    private TextView cancelButton;
    private TextView confirmButton;
    private RangeSeekBar pictureSeekBar;
    private TextView durationTitle;
    private TextView durationTime;
    private RangeSeekBar frameDurationSeekBar;
    /**
     * The caller's own object, so edits made here are visible to it at once.
     */
    private FrameEntity frameEntity;
    /** The frame's stay duration when the dialog opened; cancel puts it back. */
    private int openedDuration;

    public PicturePlayerDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        pictureSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only user drags change the frame.
                if (!isFromUser) {
                    return;
                }
                // Moving the seconds bar clears the fine bar first, so the duration snaps to whole
                // seconds: moving it to 3 gives 3000 ms.
                frameDurationSeekBar.setProgress(0);
                // Seconds times 1000 plus fine steps times 100, so 2 and 3 give 2300 ms.
                int duration = (int) ((int) pictureSeekBar.getRangeSeekBarState()[0].value * 1000 + frameDurationSeekBar.getRangeSeekBarState()[0].value * 100.0f);
                // The frame is edited in place; cancel puts the opening duration back.
                frameEntity.stayDuration = duration;

                // Milliseconds to seconds rounded to two decimals, so 1234 ms shows as 1.23.
                float appearTime = (Math.round(frameEntity.appearTime / 1000.0f * 100.0f)) / 100.0f;
                float stayDuration = (Math.round((frameEntity.stayDuration / 1000.0f) * 100.0f)) / 100.0f;

                durationTime.setText("出现于第" + appearTime + "秒" + "       " + "停留" + stayDuration + "秒后消失");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isFromUser) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isFromUser) {

            }
        });

        frameDurationSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (!isFromUser) {
                    return;
                }
                // Same formula without the reset, so fine moves add to the current whole seconds.
                int duration = (int) ((int) pictureSeekBar.getRangeSeekBarState()[0].value * 1000 + frameDurationSeekBar.getRangeSeekBarState()[0].value * 100.0f);
                frameEntity.stayDuration = duration;
                float appearTime = (Math.round(frameEntity.appearTime / 1000.0f * 100.0f)) / 100.0f;
                float stayDuration = (Math.round((frameEntity.stayDuration / 1000.0f) * 100.0f)) / 100.0f;
                durationTime.setText("出现于第" + appearTime + "秒" + "       " + "停留" + stayDuration + "秒后消失");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isFromUser) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isFromUser) {

            }
        });
    }



    @Override
    protected void bindViews() {
        cancelButton = findViewById(R.id.tv_dialog_picture_player_cancel);

        confirmButton = findViewById(R.id.tv_dialog_picture_player_confirm);
        pictureSeekBar = findViewById(R.id.seek_dialog_picture_player);

        durationTitle = findViewById(R.id.tv_frame_duration_title);

        durationTime = findViewById(R.id.tv_frame_duration_time);
        frameDurationSeekBar = findViewById(R.id.seek_dialog_frame_duration_adjust);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes any in-place edit made while the dialog was open.
                frameEntity.stayDuration = openedDuration;
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written here, since the frame already holds the edited duration.
                if(callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_picture_player;
    }

    /**
     * Needs the views bound by the constructor, and must run before the user touches a bar, since
     * the listeners write to frameEntity.
     */
    public void setFrame(FrameEntity frame) {
        this.frameEntity = frame;
        this.openedDuration = frame.stayDuration;
        // Shows the zero-based index as a one-based frame number.
        this.durationTitle.setText("第 " + (frameEntity.index + 1) + " 帧图片停留的时长");
        // Deferred with post, so progress is set on a later UI pass rather than during this call.
        pictureSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Splits the duration across the bars: 2350 ms gives 2 on the seconds bar and 3.5
                // on the fine bar.
                int mSecond = (frameEntity.stayDuration) / 1000;
                float sSecond = Math.round(((frameEntity.stayDuration) % 1000.0f) / 100.0f * 100.0f) / 100.0f;
                float appearTime = (Math.round(frameEntity.appearTime / 1000.0f * 100.0f)) / 100.0f;
                float stayDuration = (Math.round((frameEntity.stayDuration / 1000.0f) * 100.0f)) / 100.0f;
                pictureSeekBar.setProgress(mSecond);
                frameDurationSeekBar.setProgress(sSecond);
                durationTime.setText("出现于第" + appearTime + "秒" + "       " + "停留" + stayDuration + "秒后消失");
            }
        });
    }

    /**
     * Optional; confirm still dismisses when none is set.
     */
    private ConfirmListener callback;

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
