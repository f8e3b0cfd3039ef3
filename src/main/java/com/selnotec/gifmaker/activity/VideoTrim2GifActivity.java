/*
 * Lets the user trim a video on a thumbnail timeline, optionally mark a crop region, and export
 * the chosen range as a GIF through ffmpeg. When the player signals that preparation is done,
 * onPlayerReady sets the default range, loads thumbnails and wires the ClipContainer callbacks.
 * onSeek and onClipChanged then keep the player, the play button and the PlaybackTimer in step.
 * The crop panel reports its RectInfo through the fragment callback, and computeCropRect maps it
 * into video pixels at export time. Export runs from the save dialog into exportGif, which
 * temporarily renames the source, runs ffmpeg, saves a record, opens the result screen, and
 * restores the name on finish, cancel or error.
 */
package com.selnotec.gifmaker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.event.EventPoster;
import com.selnotec.gifmaker.d.filter.FilterChain;
import com.selnotec.gifmaker.listener.ExportListener;
import com.selnotec.gifmaker.editor.EditorConfig;
import com.selnotec.gifmaker.editor.FragmentFactory;
import com.selnotec.gifmaker.editor.PlaybackTimer;
import com.selnotec.gifmaker.editor.SizeCalculator;
import com.selnotec.gifmaker.epf.EPlayerView;
import com.selnotec.gifmaker.fragment.BaseGifFragment;
import com.selnotec.gifmaker.fragment.ClipFragment;
import com.selnotec.gifmaker.player.BasePlayer;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.player.VideoPlayer;
import com.selnotec.gifmaker.gif.gpufilter.GpuFilterRenderer;
import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.gif.thumbnail.FrameListener;
import com.selnotec.gifmaker.gif.thumbnail.VideoFrameSource;
import com.selnotec.gifmaker.dialog.PercentPopupWindow;
import com.selnotec.gifmaker.dialog.Video2GifSaveParamsDialog;
import com.selnotec.gifmaker.util.AppConfig;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.FfmpegRunner;
import com.selnotec.gifmaker.util.FileUtils;
import com.selnotec.gifmaker.util.StringUtils;
import com.selnotec.gifmaker.views.ClipContainer;
import com.selnotec.gifmaker.views.CropMaskView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoTrim2GifActivity extends BaseAppActivity implements ClipContainer.ClipListener {

    private EPlayerView playerView;
    private ClipContainer clipContainer;
    private CropMaskView cropMask;
    private ImageButton playButton;
    private TextView clipTimeText;
    private FrameLayout panelLayout;
    private FragmentFactory panelController;
    private BaseGifFragment clipFragment;
    private Player player;
    private Size videoSize;
    /**
     * Null until the crop panel reports a change; while null, exportGif adds no crop filter and
     * showExportDialog passes null to SizeCalculator.
     */
    private RectInfo cropInfo;
    /**
     * Crop region in video pixels, rebuilt by computeCropRect on each export together with the
     * scale and offset fields below it.
     */
    private RectF cropRect;
    private float cropW;
    private float cropH;
    private float scaleFactor;
    private float offsetY;
    private float offsetX;
    /**
     * False while the clip panel is shown, so back presses go to the fragment and the cancel
     * button hides the panel instead of leaving.
     */
    private boolean canGoBack = true;
    /**
     * Current clip bounds in milliseconds, written by onPlayerReady and onClipChanged and read by
     * exportGif.
     */
    private long startMs;
    private long endMs;
    /**
     * Video length capped by AppConfig.getMinuteMillis(); it becomes the initial end of the clip.
     */
    private long maxDurationMs;
    private long durationMs;
    /**
     * Playback speed handed to EditorConfig and PlaybackTimer; the local frameRate inside
     * exportGif is a separate value taken from the dialog.
     */
    public float frameRate = 1.0f;
    private PlaybackTimer progressTimer;
    /**
     * Tracks the file's current name, which changes while ffmpeg runs; originalPath keeps the path
     * from the intent so the name can be put back.
     */
    private String videoPath;
    private String originalPath;
    /**
     * Set by onPause and cleared only when onResume actually restarts playback.
     */
    private boolean paused;
    private PercentPopupWindow progressDialog;

    /**
     * Slides the clip panel up from one panel height below to 0 over 200 ms; the cast assumes
     * fragment index 4 is a ClipFragment.
     */
    private void showClipPanel() {
        canGoBack = false;
        clipFragment = panelController.showFragment(4);
        ((ClipFragment) clipFragment).setSize(videoSize);
        ObjectAnimator anim = ObjectAnimator.ofFloat(panelLayout, "translationY", panelLayout.getHeight(), 0f);
        anim.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator arg0) {
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
            }

            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * The config's duration field is given endMs, so countTime below is end minus start: with
     * start 2000 and end 7500 ffmpeg gets -ss for 2 s and -t for 5.5 s. Progress is shown in a
     * popup, and the listener restores the source name and, on success, opens GifResultActivity.
     */
    private void exportGif(int outW, int outH, int fps) {

        int w = outW;
        int h = outH;
        int frameRate = fps;
        EditorConfig config = new EditorConfig.Builder()
                .setStickerView(null)
                .setRectInfo(cropInfo)
                .setFrameIndex(0)
                .setStartTime(startMs)
                .setDuration(endMs)
                .setCallback(player)
                .setSpeed(this.frameRate)
                .setFrameStrategy(new FilterChain())
                .addActivity(this)
                .build();

        long start = config.getStartTime();
        long countTime = config.getDuration() - start;

        String sizeArgument = w + "x" + h;
        File videoFile = new File(videoPath);
        // The temporary name is the current time in milliseconds plus the source's extension, in
        // the same directory as the source.
        String newVideoPath = System.currentTimeMillis() + "." + FileUtils.getExtension(videoPath);
        newVideoPath = videoFile.getParentFile().getAbsolutePath() + File.separator + newVideoPath;
        File newFile = new File(newVideoPath);

        // Give the source a temporary unique name while ffmpeg reads it
        if (!newFile.exists()) {
            // If the rename fails, videoPath keeps its old value and ffmpeg reads the file under
            // its original name.
            if (videoFile.renameTo(newFile)) {
                videoPath = newVideoPath;
                BitmapUtils.scanMediaFile(newVideoPath);
                videoFile = newFile;
            }
        }

        // Each export gets a new time-stamped file in the app's GIF directory, so earlier GIFs are
        // not overwritten.
        String gifPath = AppStorage.getInstance().getGifDir() + File.separator + (System.currentTimeMillis() + ".gif");

        // One argument per entry, so that paths containing spaces stay intact
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        Collections.addAll(cmd, "-ss", StringUtils.formatDuration(start));
        Collections.addAll(cmd, "-t", StringUtils.formatDuration(countTime));
        Collections.addAll(cmd, "-y", "-i", videoFile.getAbsolutePath());
        // Output frame rate as chosen in the save dialog.
        Collections.addAll(cmd, "-r", String.valueOf(frameRate));

        if (cropInfo != null) {
            // The crop is mapped against the full video size, so the crop filter's width, height,
            // x and y are in source pixels.
            computeCropRect(videoSize.getWidth(), videoSize.getHeight());
            float width = cropRect.width();
            float height = cropRect.height();
            float x = cropRect.left;
            float y = cropRect.top;
            Collections.addAll(cmd, "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y);
        }
        // The chosen output size applies to the cropped picture too
        Collections.addAll(cmd, "-s", sizeArgument);

        cmd.add(gifPath);

        progressDialog.setShowText(getString(R.string.gif_createing));
        progressDialog.showCentered();
        String[] command = cmd.toArray(new String[0]);
        // Whole seconds of the clip, at least 1, passed to FfmpegRunner with the command; an 800
        // ms clip gives 0 and is raised to 1.
        int seconds = (int) (countTime <= 0 ? 1 : countTime / 1000);
        seconds = (seconds < 1 ? 1 : seconds);

        // Effectively final copy of the temporary path for the listener to restore.
        String mNewVideoPath = newVideoPath;
        FfmpegRunner.run(command, seconds, new ExportListener() {
            @Override
            public void onFinish() {
                // Saves the GIF as a record, posts an update event, then opens the result screen
                // with type 1, the record id and the path before restoring the source name.
                progressDialog.dismiss();
                RecordDao dao = new RecordDao();
                int imageId = dao.saveRecord(gifPath, 0);

                EventPoster.post(EventPoster.REQUEST_CODE, null);

                Intent intent = new Intent(VideoTrim2GifActivity.this, GifResultActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("image_id", imageId);
                intent.putExtra("image_path", gifPath);
                startActivity(intent);

                restoreVideoName(mNewVideoPath);

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                restoreVideoName(mNewVideoPath);
            }

            @Override
            public void onProgress(int progress, int total) {
                progressDialog.updateProgress(progress, total);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(VideoTrim2GifActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                restoreVideoName(mNewVideoPath);
            }

            @Override
            public void onPrepare() {
            }
        });

    }

    /**
     * Only onCropChanged and cancel act; the other callbacks are empty. The player must already
     * exist, because it is handed to the FragmentFactory.
     */
    private void initController() {
        panelController = new FragmentFactory(this, new BaseGifFragment.FragmentCallback() {
            @Override
            public void onCropChanged(RectInfo data) {
                cropInfo = data;
                // The mask shows the new region at once, while cropInfo keeps it for the export.
                cropMask.setRect(data.rect);
            }

            @Override
            public void onBitmapCropped(Bitmap cropped) {

            }

            @Override
            public void onApply() {

            }

            @Override
            public void onTextSticker(TextStickerOptionBean bean) {

            }

            @Override
            public void onFilterChanged(GpuFilterRenderer render, FilterItem item){

            }

            @Override
            public void onPlayStateChanged(boolean resume){

            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void update() {

            }

            @Override
            public void cancel() {
                hideClipPanel();
            }
        }, player);
    }

    /**
     * The frame count is set before extraction so the container has a slot for each index that
     * onFrame fills.
     */
    private void loadThumbnails() {
        VideoFrameSource source = new VideoFrameSource(player.getPath(), this);
        clipContainer.setFrameCount(source.getFrameCount());
        source.extractFrames(new FrameListener() {
            @Override
            public void onFrame(FrameEntity frame) {
                clipContainer.setFrame(frame.index, frame.bitmap);
            }
        });
    }

    /**
     * The overlay play button is visible only while playback is paused.
     */
    private void togglePlayback() {
        if (player.isPlaying()) {
            player.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            player.start();
        }
    }

    /**
     * Shows start, end and length in seconds to one decimal: start 1500 and end 4000 show 1.5, 4.0
     * and 2.5.
     */
    private void updateClipTimeText(long start, long end) {
        DecimalFormat df = new DecimalFormat("0.0");
        float startSec = (float) start * 1.0f / 1000;
        float endSec = end * 1.0f / 1000;

        String startStr = df.format(startSec);
        String endStr = df.format(endSec);
        String durationStr = df.format((float) (end - start) * 1.0f / 1000);

        clipTimeText.setText("已裁剪：" + startStr + "秒~" + endStr + "秒  共 " + durationStr + "秒");
    }

    public void onPlayerReady() {
        // Posted to the player view so the setup runs on the UI thread after the completion
        // callback returns.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                durationMs = player.getDuration();
                // If getMinuteMillis returns 60000, a 90 s video starts with the range 0 to 60000,
                // while a 40 s video uses its full length.
                maxDurationMs = Math.min(durationMs, AppConfig.getMinuteMillis());
                endMs = maxDurationMs;

                // The range is set before restart so playback begins inside the clip; thumbnails
                // and listeners are set up afterwards.
                player.setRange(startMs, endMs);
                player.restart();

                updateClipTimeText(startMs, endMs);
                loadThumbnails();
                setupClipListeners();
            }
        });
    }

    /**
     * Reverses the slide of showClipPanel and allows leaving the screen again.
     */
    public void hideClipPanel() {
        canGoBack = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(panelLayout, "translationY", 0f, panelLayout.getHeight());
        anim.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        set.start();
    }

    /**
     * The crop was drawn in a view of cropInfo.viewWidth by viewHeight with the video fitted
     * inside at its aspect ratio. With a 1000x1000 view and a 1920x1080 video: displayHeight =
     * 1000/1.778 = 562.5, scale = 1920/1000 = 1.92, offsetY = 218.75, offsetX = 0. The rect is
     * shifted by the letterbox offsets, then scaled, then clamped to the video bounds. The caller
     * must ensure cropInfo is non-null.
     */
    public void computeCropRect(int viewWidth, int viewHeight) {

        cropW = cropInfo.viewWidth;
        cropH = cropInfo.viewHeight;

        float originRatio = cropW * 1.0f / cropH;
        float previewRatio = viewWidth * 1.0f / viewHeight;

        float displayWidth = cropW;
        float displayHeight = cropH;

        if (previewRatio > originRatio) {
            displayHeight = cropW / previewRatio;
        } else if (previewRatio < originRatio) {
            displayWidth = cropH * previewRatio;
        }

        scaleFactor = viewWidth / displayWidth;
        offsetX = (cropW - displayWidth) / 2;
        offsetY = (cropH - displayHeight) / 2;

        cropRect = new RectF(cropInfo.rect);

        Matrix matrix = new Matrix();
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.mapRect(cropRect);

        if (cropRect.left < 0) {
            cropRect.left = 0;
        }
        if (cropRect.top < 0) {
            cropRect.top = 0;
        }
        if (cropRect.right > viewWidth) {
            cropRect.right = viewWidth;
        }
        if (cropRect.bottom > viewHeight) {
            cropRect.bottom = viewHeight;
        }
    }

    public void setupClipListeners() {
        // Runs once, after the container has been measured, to lay out the timeline for the frame
        // count; it then unregisters itself so later layouts do not reset the timeline.
        clipContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                clipContainer.setupTimeline(durationMs, clipContainer.getList().size());
                player.syncPosition();
                clipContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        clipContainer.setCallback(this);
        // The timer is created or reset after the callback is set, so ticks drive the progress
        // bar.
        startProgressTimer(startMs, endMs, frameRate);
    }

    /**
     * Only one PlaybackTimer is created; later calls reset it to the new range and speed. Each
     * tick resyncs the player and pushes its current position to the timeline.
     */
    public void startProgressTimer(long start, long end, float rate) {
        if (progressTimer == null) {
            progressTimer = new PlaybackTimer(start, end, rate);
            progressTimer.setListener(new PlaybackTimer.TickListener() {
                @Override
                public void onTick(long tick) {
                    player.syncPosition();
                    long currentPos = player.getCurrentPosition();
                    clipContainer.updatePlayProgress(currentPos, System.currentTimeMillis());
                }
            });
        } else {
            progressTimer.reset(start, end, rate);
        }
    }

    @Override
    public void onSeek(long endTime, boolean isAction) {
        if (!isAction) {
            playButton.setVisibility(View.VISIBLE);
            progressTimer.stop();
            player.pause();
        }
        player.seekToPosition(endTime);
        if (isAction) {
            playButton.setVisibility(View.GONE);
            player.start();
            progressTimer.scheduleTick();
        }
    }

    @Override
    public void onClipChanged(int index, long newStart, long newEnd, boolean isAction) {
        startMs = newStart;
        endMs = newEnd;
        updateClipTimeText(startMs, endMs);

        if (!isAction) {
            playButton.setVisibility(View.VISIBLE);
            progressTimer.stop();
            player.pause();
        }

        player.seekToPosition(newStart);

        if (isAction) {
            playButton.setVisibility(View.GONE);
            player.setRange(newStart, newEnd);
            player.start();
            progressTimer.scheduleTick();
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack) {
            super.onBackPressed();
        } else {
            clipFragment.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim2gif);

        progressDialog = new PercentPopupWindow(this);
        progressDialog.updateProgress(0,100);

        playerView = findViewById(R.id.video_activity_main);
        clipContainer = findViewById(R.id.clipContainer);
        clipTimeText = findViewById(R.id.tv_activity_main_cliptime);
        panelLayout = findViewById(R.id.frame_activity_main);
        cropMask = findViewById(R.id.mask_activity_main);
        playButton = findViewById(R.id.btn_play);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // A second view toggles playback the same way as the play button.
        findViewById(R.id.btn_play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button leaves the screen only when no panel is open; otherwise it
                // just hides the clip panel.
                if (canGoBack) {
                    onBackPressed();
                } else {
                    hideClipPanel();
                }
            }
        });

        findViewById(R.id.finishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

        findViewById(R.id.ll_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClipPanel();
            }
        });

        videoPath = getIntent().getStringExtra("video_path");
        // Both fields start from the same extra; originalPath is never reassigned, so it can
        // restore the file name.
        originalPath = getIntent().getStringExtra("video_path");

        player = new VideoPlayer(this, videoPath, playerView);
        player.setCompleteListener(new BasePlayer.CompletionListener() {
            @Override
            public void complete() {
                onPlayerReady();
            }
        });
        player.prepare();
        videoSize = player.getSize();
        initController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
        // The timer exists only after onPlayerReady has run, hence the null check.
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (progressTimer != null) {
            progressTimer.stop();
        }
        // Playback always pauses; onResume restarts it only if it was playing.
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            // A hidden play button means playback was running when the activity paused, so only
            // that state is resumed.
            if (playButton.getVisibility() == View.GONE) {
                if (progressTimer != null) {
                    progressTimer.scheduleTick();
                    player.start();
                    paused = false;
                }
            }
        }
    }

    /** Restore the source video's original name, which it gave up while ffmpeg read it. */
    private void restoreVideoName(String renamedPath) {
        if (FileUtils.restoreName(originalPath, renamedPath)) {
            videoPath = originalPath;
        }
    }

    /**
     * The dialog gets the source size and a suggested output size from SizeCalculator; it cannot
     * be dismissed by tapping outside or by back, and confirming starts exportGif with the chosen
     * size and frame rate.
     */
    private void showExportDialog() {
        Intent intent = new Intent();
        SizeCalculator calc = new SizeCalculator(videoSize.getWidth(), videoSize.getHeight());
        Size outSize = calc.calculate(cropInfo);
        intent.putExtra("width", videoSize.getWidth());
        intent.putExtra("height", videoSize.getHeight());
        intent.putExtra("outputWidth", outSize.getWidth());
        intent.putExtra("outputHeight", outSize.getHeight());

        Video2GifSaveParamsDialog dialog = new Video2GifSaveParamsDialog(this);
        dialog.setCancelable(false);
        dialog.initWithIntent(intent);
        dialog.setListener(new Video2GifSaveParamsDialog.SaveParamsConfirmListener() {
            @Override
            public void onConfirm(int width, int height, int frameRate) {
                exportGif(width, height, frameRate);
            }
        });
        dialog.show();
    }
}
