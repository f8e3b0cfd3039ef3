/*
 * Shows a bottom dialog where the user picks a first and last frame from a frame sequence and
 * previews only that span. newInstance packs the frame entries and image paths into arguments.
 * onCreateView reads them and builds an ImageListPlayer over them; once the preview view has been
 * laid out, it plays the full length and sets up the seek bar. Seek bar values are 1-based,
 * inclusive frame numbers. They become a millisecond span for the player by summing frame stay
 * times, and on confirm they become list slices handed to the listener.
 */
package com.selnotec.gifmaker.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.player.ImageListPlayer;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 范围裁剪fragment
 */
public class RangeFragment extends AttachDialogFragment {

    private GPUImageView gpuImageView;              //gif动图播放放面板
    private RangeSeekBar rangeSeekBar;              //拖动范围滑动条
    private TextView startNumText;                  //开始标签
    private TextView cutNumText;                    //裁剪比例
    private TextView endNumText;                    //结束标签
    private List<FrameEntity> frameEntities;        //图片帧的信息
    private ArrayList<String> resultPhotos;         //最终生成图片

    private Player gifPlayer;                       //播放器
    /**
     * startIndex and endIndex are 1-based and inclusive, as shown in the labels. They stay 0 until
     * initRangeSeekBar runs.
     */
    private int startIndex;                         //开始的下标
    private int endIndex;                           //结束的下标
    private long durationMs;                         //动图画面播放时长

    /**
     * startMs and endMs bound the span given to the player; endMs marks where the last chosen
     * frame stops.
     */
    private long startMs = 0;                       //开始播放的时间
    private long endMs;                             //结束播放的时间

    private OnRangeConfirmListener confirmListener;  //范围确认回调

    public static RangeFragment newInstance(List<FrameEntity> frameEntities, ArrayList<String> resultPhotos) {
        RangeFragment rangeFragment = new RangeFragment();
        Bundle bundle = new Bundle();
        // The cast requires a List that is also Serializable, such as ArrayList; any other list
        // type throws ClassCastException here.
        bundle.putSerializable("mFrameEntities", (Serializable) frameEntities);
        bundle.putSerializable("mResultPhotos", resultPhotos);
        rangeFragment.setArguments(bundle);
        return rangeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is set up without a title, with a transparent background and anchored to the
        // bottom centre, before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(attributes);
        View rootView = inflater.inflate(R.layout.fragment_range, container);
        gpuImageView = rootView.findViewById(R.id.gpu_activity_main);
        rangeSeekBar = rootView.findViewById(R.id.rangeSeekBar);
        startNumText = rootView.findViewById(R.id.tvStartNum);
        cutNumText = rootView.findViewById(R.id.tvCutNum);
        endNumText = rootView.findViewById(R.id.tvEndNum);

        if (getArguments() != null) {
            frameEntities = (List<FrameEntity>) getArguments().getSerializable("mFrameEntities");
            resultPhotos = (ArrayList<String>) getArguments().getSerializable("mResultPhotos");
        }

        // resultPhotos and frameEntities stay null if no arguments were given, so this fragment
        // must be created through newInstance.
        gifPlayer = new ImageListPlayer(context, resultPhotos, gpuImageView);
        ((ImageListPlayer)gifPlayer).setFrames(frameEntities);
        //监听播放器渲染之后
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                // The initial range is 0 to the full duration, so the whole sequence plays before
                // the user moves either thumb.
                durationMs = gifPlayer.getDuration();
                endMs = durationMs;
                gifPlayer.setRange(startMs, endMs);
                gifPlayer.restart();
                initRangeSeekBar();
            }
        });
        rootView.findViewById(R.id.img_fragment_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.img_fragment_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Converts the 1-based inclusive range to subList bounds; frames 3 to 7 of 10 give
                // subList(2, 7), five items. The frame list is a view backed by the argument list,
                // while the paths are copied into a new ArrayList.
                List<FrameEntity> frameEntities = RangeFragment.this.frameEntities.subList(startIndex - 1, endIndex);
                ArrayList<String> resultPhotos = new ArrayList<>(RangeFragment.this.resultPhotos.subList(startIndex - 1, endIndex));
                if (confirmListener != null) {
                    confirmListener.onConfirm(frameEntities, resultPhotos);
                }
            }
        });
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The width is set here, once the dialog window exists, so the panel spans the full screen
        // width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog stops the preview.
        gifPlayer.pause();
    }

    /**
     * 初始化范围拖动条
     */
    private void initRangeSeekBar() {
        startIndex = 1;
        // The range starts as every frame, so the label first reads 100.00% of the original count.
        endIndex = resultPhotos.size();
        String text = "第" + startIndex + "帧";
        startNumText.setText(text);
        int current = endIndex - startIndex + 1;
        int all = resultPhotos.size();
        DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
        // Float division keeps the fraction; 5 of 8 frames gives 62.50.
        String percentValue = df.format((float) current * 100 / all);
        cutNumText.setText(percentValue + "%" + " (帧数：余" + (endIndex - startIndex + 1) + "帧" + "/原" + resultPhotos.size() + "帧" + ")");
        text = "第" + endIndex + "帧";
        endNumText.setText(text);
        // The third argument, the minimum gap between the thumbs, is 1 only when there are more
        // than two frames, and 0 otherwise.
        rangeSeekBar.setRange(1f, endIndex, endIndex > 2 ? 1f : 0);
        rangeSeekBar.setProgress(1, endIndex);
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float min, float max, boolean isFromUser) {
                // The thumb values are truncated to whole frame numbers.
                startIndex = (int) min;
                endIndex = (int) max;
                updateLabels();
                startMs = timeAtFrame(startIndex);
                // The range ends where the end frame stops, so that frame is played too.
                endMs = timeAtFrame(endIndex + 1);
                gifPlayer.seekToPosition(startMs);
                gifPlayer.setRange(startMs, endMs);
                gifPlayer.start();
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
     * 根据帧下标计算时间
     */
    private long timeAtFrame(int frameIndex) {
        // Adds up the stayDuration of every frame before frameIndex. With stays of 100, 200 and
        // 300 ms, frame 1 gives 0, frame 3 gives 300 and frame 4 gives the full 600. Any index
        // past the list also returns the full total.
        int index = 1;
        long timeMs = 0;
        for (FrameEntity image : ((ImageListPlayer)gifPlayer).getFrames()) {
            if (index >= frameIndex) {
                break;
            }
            timeMs += image.stayDuration;
            index++;
        }
        return timeMs;
    }

    /**
     * 更新拖动条上的每一帧对应的标签信息
     */
    private void updateLabels() {
        String text = "第" + this.startIndex + "帧";
        this.startNumText.setText(text);
        // Builds the same label text as initRangeSeekBar, now for the current thumbs; frames 2 to
        // 5 of 10 reads 4 frames, 40.00%.
        int current = this.endIndex - this.startIndex + 1;
        int all = resultPhotos.size();
        DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
        String percentValue = df.format((float) current * 100 / all);
        this.cutNumText.setText(percentValue + "%" + " (帧数：余" + (this.endIndex - this.startIndex + 1) + "帧" + "/原" + resultPhotos.size() + "帧" + ")");
        text = "第" + this.endIndex + "帧";
        this.endNumText.setText(text);
    }

    /**
     * 设置范围裁剪确认回调
     */
    public void setOnConfirmListener(OnRangeConfirmListener confirmListener) {
        // Without a listener set, the confirm button does nothing.
        this.confirmListener = confirmListener;
    }

    /**
     * 范围裁剪确认回调
     */
    public interface OnRangeConfirmListener {
        /**
         * frameEntities is a subList view of the fragment's frame list, while resultFile is a
         * fresh copy of the chosen paths.
         */
        void onConfirm(List<FrameEntity> frameEntities, ArrayList<String> resultFile);
    }
}
