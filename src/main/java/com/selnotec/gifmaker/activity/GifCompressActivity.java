/*
 * Lets the user shrink an existing GIF by choosing one of three quality presets, three output
 * sizes (full, 70% and 30%) and three frame-rate reductions, then hands those choices to
 * GifProcessDialog to encode. On create, the views and their click handlers are wired first; then
 * the GIF path is read from the intent and a worker thread decodes the GIF's size, duration and
 * per-frame delays. That thread builds a frame timeline and the three frame index lists. The
 * option buttons only set fields, and the compress button reads them all at once. When encoding
 * reports a result, the new file is opened in GifResultActivity.
 */
package com.selnotec.gifmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.dialog.GifProcessDialog;
import com.selnotec.gifmaker.dialog.OperateProgressDialog;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.FileUtils;
import com.selnotec.gifmaker.util.SafeClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifCompressActivity extends BaseAppActivity {
    private ImageView previewImage;
    private TextView detailText, size1Text, size2Text, size3Text, frame1Text, frame2Text, frame3Text;
    private RelativeLayout qualityBtn1, qualityBtn2, qualityBtn3, sizeBtn1, sizeBtn2, sizeBtn3, frameBtn1, frameBtn2, frameBtn3;
    private String imagePath;
    private OperateProgressDialog loadingDialog;
    /**
     * Quality and palette size start at 7 and 256 and change only when a quality button is tapped,
     * which replaces both with the pair from BitmapUtils.getQualityParams. The target size stays 0
     * until the loading thread copies the original size into it.
     */
    private int compressQuality = 7, colorCount = 256, originalWidth, originalHeight, targetWidth, targetHeight;
    /**
     * frameMode chooses which index list startCompress sends: 0 for allFrameIndexes, 1 for
     * halfFrameIndexes, 2 for thirdFrameIndexes. frameCount and durationMs come from the decoded
     * GIF and drive buildFrameIndexes.
     */
    private int frameCount, durationMs, frameMode = 0;
    /**
     * Passed unchanged to generateGifFromFrames; each frame button sets it together with
     * frameMode, as 1, 2 or 3.
     */
    private float frameRatio = 1.0f;
    /**
     * One entry per source frame, holding only that frame's delay with a null bitmap; frameIndexAt
     * walks it as a timeline.
     */
    private List<FrameEntity> frames = new ArrayList<>();
    /**
     * The three index lists are filled on the loading thread. allFrameIndexes stays empty until
     * loading succeeds, and startCompress does nothing while it is empty.
     */
    private List<Integer> allFrameIndexes = new ArrayList<>();
    private List<Integer> halfFrameIndexes = new ArrayList<>();
    private List<Integer> thirdFrameIndexes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_gif_compress);
        initViews();
        // Runs after initViews because loadGifInfo shows loadingDialog and draws into
        // previewImage, both created there.
        readImagePath();
    }

    public void readImagePath() {
        // This one path feeds the preview, the decoder, the source-size figure sent to the result
        // screen and the compression input.
        imagePath = getIntent().getStringExtra("image_path");
        loadGifInfo();
    }

    public void initViews() {
        // Created here but shown by loadGifInfo and dismissed by its worker thread once decoding
        // ends.
        loadingDialog = new OperateProgressDialog(this, "正在解析图片..");
        previewImage = findViewById(R.id.img_activity_gif);
        detailText = findViewById(R.id.tv_detail);
        size1Text = findViewById(R.id.size1_text2);
        size2Text = findViewById(R.id.size2_text2);
        size3Text = findViewById(R.id.size3_text2);
        frame1Text = findViewById(R.id.frame1_text2);
        frame2Text = findViewById(R.id.frame2_text2);
        frame3Text = findViewById(R.id.frame3_text2);
        qualityBtn1 = findViewById(R.id.btn_quality1);
        // Each quality handler gives its own button the selected background and white text, greys
        // the other two, then copies its preset. It refers to qualityBtn2 and qualityBtn3, which
        // are assigned further down; this works because no click can arrive before initViews
        // returns.
        qualityBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityBtn1.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.quality1_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                qualityBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality2_text2)).setTextColor(Color.parseColor("#FF606060"));

                qualityBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality3_text2)).setTextColor(Color.parseColor("#FF606060"));
                // Preset index 0: element 0 of the returned pair is the quality value and element
                // 1 is the color count.
                compressQuality = BitmapUtils.getQualityParams(0)[0];
                colorCount = BitmapUtils.getQualityParams(0)[1];
            }
        });
        qualityBtn2 = findViewById(R.id.btn_quality2);
        qualityBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality1_text2)).setTextColor(Color.parseColor("#FF606060"));
                qualityBtn2.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.quality2_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                qualityBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality3_text2)).setTextColor(Color.parseColor("#FF606060"));
                compressQuality = BitmapUtils.getQualityParams(1)[0];
                colorCount = BitmapUtils.getQualityParams(1)[1];
            }
        });
        qualityBtn3 = findViewById(R.id.btn_quality3);
        qualityBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality1_text2)).setTextColor(Color.parseColor("#FF606060"));
                qualityBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.quality2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.quality2_text2)).setTextColor(Color.parseColor("#FF606060"));

                qualityBtn3.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.quality3_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.quality3_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                compressQuality = BitmapUtils.getQualityParams(2)[0];
                colorCount = BitmapUtils.getQualityParams(2)[1];
            }
        });
        sizeBtn1 = findViewById(R.id.btn_size1);
        // The size handlers follow the same highlight pattern and derive the target from the
        // original size, which the loading thread fills in.
        sizeBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeBtn1.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.size1_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.size1_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                sizeBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size2_text2)).setTextColor(Color.parseColor("#FF606060"));
                sizeBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size3_text2)).setTextColor(Color.parseColor("#FF606060"));
                // Full size, the same target the loading thread sets by default.
                targetWidth = originalWidth;
                targetHeight = originalHeight;
            }
        });
        sizeBtn2 = findViewById(R.id.btn_size2);
        sizeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size1_text2)).setTextColor(Color.parseColor("#FF606060"));
                sizeBtn2.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.size2_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.size2_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                sizeBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size3_text2)).setTextColor(Color.parseColor("#FF606060"));
                // Scaled to 70% and rounded: for example, 500 x 300 becomes 350 x 210, and a width
                // of 333 becomes 233 (233.1 rounded).
                targetWidth = (int) Math.round(originalWidth * 0.7);
                targetHeight = (int) Math.round(originalHeight * 0.7);
            }
        });
        sizeBtn3 = findViewById(R.id.btn_size3);
        sizeBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size1_text2)).setTextColor(Color.parseColor("#FF606060"));
                sizeBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.size2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.size2_text2)).setTextColor(Color.parseColor("#FF606060"));
                sizeBtn3.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.size3_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.size3_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                // Scaled to 30% and rounded: 500 x 300 becomes 150 x 90.
                targetWidth = (int) Math.round(originalWidth * 0.3);
                targetHeight = (int) Math.round(originalHeight * 0.3);
            }
        });
        frameBtn1 = findViewById(R.id.btn_frame1);
        frameBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameBtn1.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.frame1_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.frame1_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                frameBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame2_text2)).setTextColor(Color.parseColor("#FF606060"));
                frameBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame3_text2)).setTextColor(Color.parseColor("#FF606060"));
                // Mode 0 sends every frame, with ratio 1.
                frameMode = 0;
                frameRatio = 1.0f;
            }
        });
        frameBtn2 = findViewById(R.id.btn_frame2);
        frameBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame1_text2)).setTextColor(Color.parseColor("#FF606060"));
                frameBtn2.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.frame2_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.frame2_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                frameBtn3.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame3_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame3_text2)).setTextColor(Color.parseColor("#FF606060"));
                // Mode 1 sends halfFrameIndexes, sampled every two average frame times, with ratio
                // 2.
                frameMode = 1;
                frameRatio = 2.0f;
            }
        });
        frameBtn3 = findViewById(R.id.btn_frame3);
        frameBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameBtn1.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame1_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame1_text2)).setTextColor(Color.parseColor("#FF606060"));
                frameBtn2.setBackgroundResource(R.drawable.bg_btn_size);
                ((TextView) findViewById(R.id.frame2_text1)).setTextColor(Color.parseColor("#FF606060"));
                ((TextView) findViewById(R.id.frame2_text2)).setTextColor(Color.parseColor("#FF606060"));
                frameBtn3.setBackgroundResource(R.drawable.bg_btn_size_sel);
                ((TextView) findViewById(R.id.frame3_text1)).setTextColor(Color.parseColor("#FFFFFFFF"));
                ((TextView) findViewById(R.id.frame3_text2)).setTextColor(Color.parseColor("#FFFFFFFF"));
                // Mode 2 sends thirdFrameIndexes, sampled every three average frame times, with
                // ratio 3.
                frameMode = 2;
                frameRatio = 3.0f;
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_compress).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startCompress();
            }
        });
    }

    private void startCompress() {
        // An empty list means loading has not finished, decoding failed or the GIF has no frames,
        // so there is nothing to encode.
        if (allFrameIndexes.size() == 0) {
            return;
        }
        GifProcessDialog dialog = new GifProcessDialog(this);
        dialog.setShowText("正在压缩GIF..");
        dialog.showCentered();
        // The nested choice maps frameMode 0, 1 and 2 to its list. Size, quality and ratio are
        // read at this moment, so taps made after this call do not affect the running job.
        dialog.generateGifFromFrames(imagePath, targetWidth, targetHeight, frameMode == 0 ? allFrameIndexes : (frameMode == 1 ? halfFrameIndexes : thirdFrameIndexes), compressQuality,
                colorCount, frameRatio);
        // On success, the result screen receives the new file's id and path together with the
        // source file's size in bytes, so it can compare the two.
        dialog.setResultListener(new GifProcessDialog.ResultListener() {
            @Override
            public void onResult(int id, String targetPath) {
                Toast.makeText(GifCompressActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(GifCompressActivity.this, GifResultActivity.class);
                // Type 3 is the value this screen passes to GifResultActivity.
                intent.putExtra("type", 3);
                intent.putExtra("image_id", id);
                intent.putExtra("old_size", new File(imagePath).length());
                intent.putExtra("image_path", targetPath);
                startActivity(intent);
            }
        });
    }

    private void loadGifInfo() {
        // Glide animates the preview on its own while the worker thread below decodes the same
        // file for its metadata.
        Glide.with(this).asGif().load(imagePath).into(previewImage);
        loadingDialog.show();
        // Decoding runs off the UI thread. The fields written here are later read by the UI-thread
        // handlers and startCompress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GifDrawable gifDrawable = new GifDrawable(imagePath);
                    originalWidth = gifDrawable.getIntrinsicWidth();
                    originalHeight = gifDrawable.getIntrinsicHeight();
                    // Starts the output at full size, matching the first size option.
                    targetWidth = originalWidth;
                    targetHeight = originalHeight;
                    // The detail text holds the formatted file size, the duration in seconds to
                    // one decimal place and the dimensions. For example, 2345 ms gives 23.45,
                    // which rounds to 23 and then divides to 2.3.
                    StringBuilder detailBuilder = new StringBuilder(FileUtils.formatFileSize(new File(imagePath).length()))
                            .append(" ")
                            .append(Math.round(gifDrawable.getDuration() * 10f / 1000) / 10f + "秒")
                            .append(" 宽")
                            .append(originalWidth)
                            .append(" x ")
                            .append(" 高")
                            .append(originalHeight);
                    frameCount = gifDrawable.getNumberOfFrames();
                    durationMs = gifDrawable.getDuration();
                    // The frame rate comes from the average frame time, with integer division at
                    // each step. For example, 2000 ms over 20 frames is 100 ms per frame, so 10
                    // fps. The average is at least 1 ms, for GIFs whose delays are all 0.
                    final int fps = 1000 / Math.max(1, durationMs / frameCount);
                    // Built into a final local so the UI-thread runnable can read it.
                    final String detail = detailBuilder.toString();
                    // Views are only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailText.setText(detail);
                            // The size labels use the same 100%, 70% and 30% rounding as the size
                            // handlers, so each label matches the target that its button sets.
                            size1Text.setText("宽" + originalWidth + " x 高" + originalHeight + "px");
                            size2Text.setText("宽" + Math.round(originalWidth * 0.7) + " x 高" + Math.round(originalHeight * 0.7) + "px");
                            size3Text.setText("宽" + Math.round(originalWidth * 0.3) + " x 高" + Math.round(originalHeight * 0.3) + "px");
                            frame1Text.setText(fps + "帧/秒");
                            // fps * 1 / 2 is integer division done before Math.round, so 15 fps
                            // shows 7 here and 5 for the third option, and 10 fps shows 5 and 3.
                            frame2Text.setText(Math.round(fps * 1 / 2) + "帧/秒");
                            frame3Text.setText(Math.round(fps * 1 / 3) + "帧/秒");
                        }
                    });

                    for (int i = 0; i < frameCount; i++) {
                        // The bitmap is null because only the frame's delay is needed to map times
                        // to frames.
                        FrameEntity frame = new FrameEntity(1, i, gifDrawable.getFrameDuration(i), (Bitmap) null);
                        frames.add(frame);
                    }
                    // These run only after frames is complete, because modes 1 and 2 look up each
                    // sample time through frameIndexAt over that list.
                    buildFrameIndexes(0);
                    buildFrameIndexes(1);
                    buildFrameIndexes(2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after success or a caught IOException, so the loading dialog is
                // dismissed in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    // Fills the frame index list for mode 0 (all frames), 1 (every second step) or 2 (every third step)
    private void buildFrameIndexes(int ratio) {
        // This is the average frame duration, truncated, and at least 1. For example, 2000 ms over
        // 20 frames gives 100.
        int singleDuration = Math.max(1, durationMs / frameCount);
        // Mode 0 is the identity list 0 to frameCount - 1.
        if (ratio == 0) {
            allFrameIndexes.clear();
            for (int i = 0; i < frameCount; i++) {
                allFrameIndexes.add(i);
            }
        }
        if (ratio == 1) {
            halfFrameIndexes.clear();
            // Samples the timeline every two average frame times. With 2000 ms over 20 frames of
            // 100 ms, the step is 200. Times 0, 200 and so on up to 1800 give frames 0, 2 and so
            // on up to 18. Time 2000 is also sampled because the bound is inclusive, and
            // frameIndexAt returns 0 for it.
            int addDurationHalf = singleDuration * 2;
            for (int j = 0; j <= durationMs; j += addDurationHalf) {
                // Sampling goes by time, not index, so with uneven delays a long frame can be
                // picked at several sample times and short frames can be skipped; the list may
                // hold duplicates.
                halfFrameIndexes.add(frameIndexAt(j));
            }
        }
        if (ratio == 2) {
            thirdFrameIndexes.clear();
            int addDurationThird = singleDuration * 3;
            // Same time sampling with a step of three average frame times. For 2000 ms over 20
            // frames, the step is 300 and times 0 to 1800 give frames 0, 3 and so on up to 18.
            for (int j = 0; j <= durationMs; j += addDurationThird) {
                thirdFrameIndexes.add(frameIndexAt(j));
            }
        }
    }

    // Returns the index of the frame shown at the given time, or 0 if the time is past the end
    private int frameIndexAt(long timeMs) {
        // label is the start time of frame i, the sum of all earlier delays.
        long label = 0L;
        for (int i = 0; i < frames.size(); ++i) {
            int tempInt = frames.get(i).stayDuration;
            // Frame i covers label up to, but not including, label plus its delay. With delays
            // 100, 300 and 100, time 250 falls in frame 1, and time 100 also gives frame 1 because
            // the comparison is strict.
            if (tempInt + label > timeMs) {
                return i;
            }
            label += (long) tempInt;
        }
        // Also returned when frames is empty, so every caller gets a valid-looking index.
        return 0;
    }
}
