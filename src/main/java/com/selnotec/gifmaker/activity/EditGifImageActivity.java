/*
 * Runs the GIF editing screen. It reads the launch intent and builds a frame player over one of
 * two sources: a source whose frames are extracted one by one (type 1), or a list of image paths
 * (type 2). The frames appear in a horizontal strip, and editing panels open from a five-column
 * function grid. Each panel reports back through one callback that updates shared state (crop
 * rectangle, chosen filter, stickers), which the GPU view and sticker view show at once. Saving
 * opens a parameters dialog, then turns that state into a filter chain that a progress dialog
 * uses, with the trim range and speed, to produce the GIF. Opening panels, saving, frame editing
 * and sticker timing are refused with a toast until extractionDone is true.
 */
package com.selnotec.gifmaker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.MainTabAdapter;
import com.selnotec.gifmaker.adapter.PicturePlayerAdapter;
import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.bean.MainTabBean;
import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.dialog.GifProcessDialog;
import com.selnotec.gifmaker.dialog.SaveParamsDialog;
import com.selnotec.gifmaker.dialog.StickerTimeDialog;
import com.selnotec.gifmaker.editor.EditorConfig;
import com.selnotec.gifmaker.editor.FragmentFactory;
import com.selnotec.gifmaker.editor.PlaybackTimer;
import com.selnotec.gifmaker.editor.SizeCalculator;
import com.selnotec.gifmaker.editor.StickerToolsView;
import com.selnotec.gifmaker.d.filter.CropFilter;
import com.selnotec.gifmaker.d.filter.FilterChain;
import com.selnotec.gifmaker.d.filter.FlipFilter;
import com.selnotec.gifmaker.d.filter.LetterboxFilter;
import com.selnotec.gifmaker.d.filter.OverlayFilter;
import com.selnotec.gifmaker.d.filter.StickerFilter;
import com.selnotec.gifmaker.fragment.BaseGifFragment;
import com.selnotec.gifmaker.fragment.ClipFragment;
import com.selnotec.gifmaker.fragment.ConfirmDialog;
import com.selnotec.gifmaker.gif.gpufilter.GpuFilterRenderer;
import com.selnotec.gifmaker.gif.sticker.StickerItem;
import com.selnotec.gifmaker.gif.sticker.StickerView;
import com.selnotec.gifmaker.gif.sticker.TextSticker;
import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.player.BasePlayer;
import com.selnotec.gifmaker.player.GifFramePlayer;
import com.selnotec.gifmaker.player.ImageListPlayer;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.CacheUtil;
import com.selnotec.gifmaker.views.CropMaskView;
import com.selnotec.gifmaker.widget.CommonDecoration;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * EditGifImage Activity
 * note 编辑界面
 */
public class EditGifImageActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Intent "type" value for the frame-extracting source; it also selects the GifFramePlayer
     * casts in this class.
     */
    public final static int TYPE_VIDEO = 1;
    /**
     * Intent "type" value for a list of image paths; it selects the ImageListPlayer casts and the
     * deferred strip setup in onSourceReady.
     */
    public final static int TYPE_IMAGES = 2;

    /**
     * Length in milliseconds of every bottom-panel slide animation.
     */
    private int animDuration = 200;
    private BaseGifFragment currentFragment;
    /**
     * True while no panel is open; onBackPressed uses it to choose between the exit dialog and the
     * panel's own back handling.
     */
    private boolean atMainLevel = true;
    /**
     * Holds the intent type (TYPE_VIDEO or TYPE_IMAGES) and decides which player class gifSource
     * is cast to.
     */
    private int editType = 0;
    private long sourceDuration = 0;
    /**
     * End of the play and export range; it is reset to the full length whenever the frame list
     * changes.
     */
    private long trimEnd = 0;
    /**
     * Start offset handed to the sticker timing dialog; nothing shown here changes it from 0.
     */
    private long trimStart = 0;
    /**
     * Speed factor from the seek bar, shared by the player, the playback timer and the export.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Current total length of the frame list, used as the range for sticker timing.
     */
    private long selectedDuration;
    /**
     * Start of the play range, used for seeking, the timer and the export start time.
     */
    private long playPosition = 0;
    private Handler handler = new Handler();
    private ConfirmDialog confirmDialog;
    /**
     * Gate for most user actions; it becomes true once every frame is available.
     */
    private boolean extractionDone;
    /**
     * Crop chosen in the crop panel; it drives both the CropFilter at export and the output size
     * in the save dialog.
     */
    private RectInfo cropInfo;
    /**
     * Filter chosen in the filter panel; when non-null, export adds an OverlayFilter for it.
     */
    private FilterItem filterItem;
    private ArrayList<String> imagePaths;
    private PicturePlayerAdapter playerAdapter;
    /**
     * The active player; it is created in initEditor and shared with the fragment factory, timer
     * and export.
     */
    private Player gifSource;

    /**
     * Created lazily on the first sticker selection and reused after that.
     */
    private StickerToolsView stickerEditor;

    /**
     * Created on the first preview and reset on later calls rather than rebuilt.
     */
    private PlaybackTimer playbackTimer;

    /**
     * Builds and shows the editing panels; it needs gifSource, so it is created only after the
     * player exists.
     */
    private FragmentFactory fragmentSwitcher;

    /**
     * Each callback turns a panel's result into activity state. Crop and filter are stored for
     * export and shown at once on cropMask and gpuView, stickers go into stickerView, and cancel
     * slides the panel away.
     */
    private void initFragmentSwitcher() {
        fragmentSwitcher = new FragmentFactory(this, new BaseGifFragment.FragmentCallback() {
            @Override
            public void onPreviewClosed() {
                // Turning preview off still seeks to playPosition and resets the timer, so editing
                // resumes from the range start.
                applyPreviewMode(false);
                titleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextOptionChanged(TextStickerOptionBean textOption) {
                stickerView.addTextSticker(textOption);
            }

            @Override
            public void onStickerAdded(String text) {
                stickerView.addGifSticker(text);
            }

            @Override
            public void cancel() {
                hidePanel();
            }

            @Override
            public void onCropChanged(RectInfo rectInfo) {
                // The same RectInfo is later read by startExport and by the save dialog's size
                // calculation.
                cropInfo = rectInfo;
                cropMask.setRect(rectInfo.rect);
            }

            @Override
            public void onFilterSelected(GpuFilterRenderer renderer, FilterItem item) {
                // The filter is applied live for display; the item is kept so the export can
                // reproduce it.
                gpuView.setFilter(renderer.getFilter());
                filterItem = item;
            }

            @Override
            public void onHideTitle(boolean hide) {
                if (hide){
                    titleLayout.setVisibility(View.GONE);
                }else {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBitmapAdded(Bitmap overlay) {
                stickerView.addImageSticker(overlay);
            }

            @Override
            public void update() {
                stickerView.invalidate();
            }
        }, gifSource);
    }

    /**
     * Frames arrive one at a time, so the strip adapter grows with each frame, and extractionDone
     * stays false until the loader reports the full list. The progress text is one-based: index 0
     * shows frame 1.
     */
    private void setupVideoMode(Intent i) {
        extractionDone = false;
        playerAdapter = new PicturePlayerAdapter(this);
        final GifFramePlayer player = new GifFramePlayer(this,
                i.getStringExtra("image_path"),
                gpuView, gifShowView);
        player.setListener(new GifFramePlayer.FrameListener() {
            @Override
            public void onFrameLoaded(FrameEntity currentFrame, int index) {
                playerAdapter.addFrame(currentFrame);
                indexText.setText("提取完成第 "+(index+1)+" 帧图片");
            }

            @Override
            public void onAllFramesLoaded(List<FrameEntity> frames) {
                // Replaces the list built up frame by frame with the loader's complete list.
                playerAdapter.setFrames(frames);
                extractionDone = true;
                indexText.setText("全部提取完成");
            }
        });
        gifSource = player;
        // The strip is laid out here, at once, because the adapter must exist before the first
        // frame callback.
        photoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photoList.addItemDecoration(new CommonDecoration(this, RecyclerView.HORIZONTAL, 5));
        photoList.setAdapter(playerAdapter);
        playerAdapter.setChangeListener(new PicturePlayerAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                // Editing the frame list changes the total length, so the player rewinds and
                // selectedDuration and trimEnd are refreshed.
                player.rewind();
                selectedDuration = player.getDuration();
                trimEnd = selectedDuration;
            }
        });
    }

    /**
     * All images are known up front, so actions are allowed at once; the strip is built later in
     * onSourceReady from the player's frames.
     */
    private void setupImageListMode(Intent i) {
        extractionDone = true;
        imagePaths = i.getStringArrayListExtra("image_path");
        gifSource = new ImageListPlayer(this, imagePaths, gpuView);
    }

    /**
     * Called from the player's completion listener set in initEditor. Posting to gpuView runs the
     * update on the UI thread after pending view work. It resets the play range to the source
     * length starting at playPosition.
     */
    public void onSourceReady() {
        gpuView.post(new Runnable() {
            @Override
            public void run() {
                sourceDuration = gifSource.getDuration();
                // selectedDuration and trimEnd start as the whole source and only change when
                // frames are edited.
                selectedDuration = sourceDuration;
                trimEnd = sourceDuration;
                gifSource.setRange(playPosition, trimEnd);
                // Only the image-list mode builds its strip here; the video mode built it in
                // setupVideoMode.
                if (editType == TYPE_IMAGES) {
                    setupImageListPlayer();
                    gifSource.restart();
                }
            }
        });
    }

    /**
     * Casts gifSource, so it is only valid in TYPE_IMAGES mode, which the caller checks. Like the
     * video mode, any frame edit rewinds the player and resets selectedDuration and trimEnd to the
     * new length.
     */
    private void setupImageListPlayer() {

        final ImageListPlayer player = (ImageListPlayer) gifSource;
        photoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        playerAdapter = new PicturePlayerAdapter(this, player.getFrames());
        photoList.addItemDecoration(new CommonDecoration(this, RecyclerView.HORIZONTAL, 5));
        photoList.setAdapter(playerAdapter);
        playerAdapter.setChangeListener(new PicturePlayerAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                player.rewind();
                selectedDuration = player.getDuration();
                trimEnd = selectedDuration;
            }
        });
    }

    /**
     * On confirm, deleting the temp directory is posted 10 ms later through the main-thread
     * handler. The dialog is then dismissed, the main screen is started and this activity
     * finishes.
     */
    public void showExitConfirm() {
        confirmDialog = ConfirmDialog.newInstance("温馨提示", "您确定要退出GIF编辑吗？");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void success() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtil.deleteRecursive(new File(AppStorage.getInstance().getTempDir()));
                    }
                }, 10);
                confirmDialog.dismiss();
                Intent i = new Intent(EditGifImageActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * One StickerToolsView serves every sticker: each selection rebinds it to the new sticker,
     * replaces its listener and attaches it again, and deletion detaches it.
     */
    private void setupStickerListener() {

        stickerView.setOnItemClick(new StickerView.StickerListener() {
            @Override
            public void onStickerDeleted() {
                if (stickerEditor != null){
                    stickerEditor.detach();
                }
            }

            @Override
            public void onStickerEdit(StickerItem sticker) {
                // Timing needs the full length, so editing is refused until extraction ends; the
                // dialog gets trimStart and selectedDuration as the available range.
                if (!extractionDone) {
                    Toast.makeText(EditGifImageActivity.this, "图片未提取完成，不能操作", Toast.LENGTH_SHORT).show();
                }else {
                    StickerTimeDialog dialog = new StickerTimeDialog(EditGifImageActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show(trimStart, selectedDuration, sticker);
                    dialog.show();
                }

            }

            @Override
            public void onStickerSelected(StickerItem sticker) {
                if (stickerEditor == null) {
                    stickerEditor = new StickerToolsView(EditGifImageActivity.this, rootLayout);
                }
                stickerEditor.bindSticker(sticker);
                stickerEditor.setListener(new StickerToolsView.StickerToolsListener() {
                    @Override
                    public void onConfirm() {
                        stickerView.invalidate();
                    }

                    @Override
                    public void onChanged() {
                        stickerView.invalidate();
                    }

                    @Override
                    public void onEdit(StickerItem sticker) {
                        // Casts to TextSticker, so this path expects only text stickers to raise
                        // onEdit.
                        openTextEditor(((TextSticker) sticker).getOption());
                    }
                });
                // Attaching after binding and setting the listener means the tools act on the new
                // sticker.
                stickerEditor.attach();
            }
        });
    }

    /**
     * One tab per MainTabBean value in a five-column grid. The tapped position goes straight to
     * openFunction, so the order of the values defines the panel indexes used there, such as 4 and
     * 9.
     */
    private void setupFunctionMenu() {
        MainTabAdapter tabAdapter = new MainTabAdapter(this, MainTabBean.values());
        tabAdapter.setListener(new MainTabAdapter.TabListener() {
            @Override
            public void onTabSelected(int position) {
                openFunction(position);
            }
        });
        functionList.setLayoutManager(new GridLayoutManager(this, 5));
        functionList.setAdapter(tabAdapter);
    }

    /**
     * Turns the editing state into an export. Filters are added in this order: stickers (only if
     * the bank has items), the chosen filter, the crop, a letterbox to the requested size and
     * flipping. editType goes into the frame-index slot, and trimEnd goes into the duration slot.
     */
    private void startExport(int width, int height, int quality, boolean flipH, boolean flipV, boolean reverse, int colorCount, int frameDelay) {
        EditorConfig config = new EditorConfig.Builder()
                .setStickerView(stickerView)
                .setFrameIndex(editType)
                .setStartTime(playPosition)
                .setDuration(trimEnd)
                .setFilter(filterItem)
                .setCallback(gifSource)
                .setSpeed(playbackSpeed)
                .setRectInfo(cropInfo)
                .setFrameStrategy(new FilterChain())
                .addActivity(EditGifImageActivity.this)
                .build();
        FilterChain frameStrategy = config.getFrameStrategy();
        if (config.getStickerView() != null) {
            List<StickerItem> bank = config.getStickerView().getBank();
            if (bank != null && bank.size() != 0){
                frameStrategy.addFilter(new StickerFilter(config.getStickerView()));
            }
        }
        if (config.getFilter() != null)
            frameStrategy.addFilter(new OverlayFilter(config.getFilter()));
        if (config.getRectInfo() != null)
            frameStrategy.addFilter(new CropFilter(config.getRectInfo()));
        // The source size comes from the player. For example, with a 480x270 source and 480x270
        // requested, no letterbox is added and targetSize stays the source size; 320x240 adds a
        // LetterboxFilter to 320x240.
        Size originSize = config.getCallback().getSize();
        Size targetSize = originSize;
        if (originSize.getWidth() != width || originSize.getHeight() != height) {
            targetSize = new Size(width, height);
            frameStrategy.addFilter(new LetterboxFilter(targetSize));
        }
        // No FlipFilter is added unless at least one flip is requested.
        if (flipH || flipV) {
            frameStrategy.addFilter(new FlipFilter(flipH, flipV));
        }
        GifProcessDialog processDialog = new GifProcessDialog(EditGifImageActivity.this);
        processDialog.setShowText("正在生成GIF..");
        processDialog.showCentered();
        // The export runs over the player from the start time for the trimEnd duration at the
        // chosen speed, with the dialog's quality, reverse, color count and frame delay.
        processDialog.generateGifFromSource(config.getCallback(), config.getStartTime(), config.getDuration(), config.getSpeed(),
                quality, reverse, colorCount, frameDelay, frameStrategy, config.getFrameIndex(), targetSize);
        // The result is posted to the main thread, so a listener attached here still receives it.
        processDialog.setResultListener(new GifProcessDialog.ResultListener() {
            @Override
            public void onResult(int code, String path) {
                // The result screen gets type 2, the result code as image_id and the output path.
                Intent intent = new Intent(EditGifImageActivity.this, GifResultActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("image_id", code);
                intent.putExtra("image_path", path);
                startActivity(intent);
            }
        });
    }

    /**
     * The intent's "type" extra (0 if absent) picks the mode, and the mode setup assigns gifSource
     * before the listener and prepare calls below use it.
     */
    public void initEditor() {
        Intent i = getIntent();
        int mediaType = i.getIntExtra("type", 0);
        this.editType = mediaType;
        if (mediaType == TYPE_VIDEO) {
            setupVideoMode(i);
        } else if (mediaType == TYPE_IMAGES) {
            setupImageListMode(i);
        }
        gifSource.setCompleteListener(new BasePlayer.CompletionListener() {
            @Override
            public void complete() {
                onSourceReady();
            }
        });
        // The complete listener is set before prepare() so the ready callback can't be missed.
        // initFragmentSwitcher() must run after the mode setup, because the factory receives the
        // gifSource assigned there.
        gifSource.prepare();
        initFragmentSwitcher();
    }

    private FrameLayout rootLayout;
    private RelativeLayout titleLayout;
    private ImageView previewButton;
    private StickerView stickerView;
    private RecyclerView photoList;
    private RecyclerView functionList;
    private FrameLayout bottomPanel;
    private ImageView returnButton;
    private Button saveButton;
    private RelativeLayout functionLayout;
    private CropMaskView cropMask;
    private ImageView gifShowView;
    private GPUImageView gpuView;
    private ImageView modifyButton;
    private RangeSeekBar speedSeekBar;
    private TextView indexText;
    /**
     * Must run before initEditor, because the mode setup uses gpuView, gifShowView and photoList.
     * setProgress runs before the listener is attached, so it does not reach gifSource, which is
     * still null at that point.
     */
    public void bindViews() {
        rootLayout = findViewById(R.id.rl_activity_main_root);
        titleLayout = findViewById(R.id.rl_activity_main_title);
        previewButton = findViewById(R.id.img_btn_preview);
        stickerView = findViewById(R.id.sticker);
        photoList = findViewById(R.id.recycler_activity_main_photo);
        functionList = findViewById(R.id.recycler_activity_main_function);
        bottomPanel = findViewById(R.id.frame_activity_main);
        returnButton = findViewById(R.id.img_activity_main_return);
        saveButton = findViewById(R.id.tv_activity_main_save);
        functionLayout = findViewById(R.id.rl_activity_main_function);
        cropMask = findViewById(R.id.mask_activity_main);
        gifShowView = findViewById(R.id.iv_gif_show);
        gpuView = findViewById(R.id.gpu_activity_main);
        modifyButton = findViewById(R.id.img_activity_main_modify);
        indexText = findViewById(R.id.indexShow);
        speedSeekBar = findViewById(R.id.speedSeekBar);
        speedSeekBar.setProgress(1);
        speedSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Each seek bar change maps the left thumb value to a speed factor, applies it and
                // restarts playback, so the new speed takes effect at once.
                playbackSpeed = BitmapUtils.getScaleFactor((int) leftValue);
                gifSource.setSpeed(playbackSpeed);
                gifSource.start();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // All four buttons share onClick, which dispatches on the view id.
        returnButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        setupStickerListener();
        setupFunctionMenu();
    }

    /**
     * Both entering and leaving preview seek to playPosition and restart the timer over
     * playPosition..trimEnd at the current speed, so preview always plays the selected range from
     * its start.
     */
    public void applyPreviewMode(boolean preview) {
        stickerView.setPreviewMode(preview);
        gifSource.seekToPosition(playPosition);
        updatePlaybackTimer(playPosition, trimEnd, playbackSpeed);
    }

    /**
     * Shows the sticker view and function grid again and marks the main level, so the next back
     * press asks to exit. The panel slides down by its own height.
     */
    public void hidePanel() {
        stickerView.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.VISIBLE);
        atMainLevel = true;
        ObjectAnimator hidePanel = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                0, bottomPanel.getHeight());
        hidePanel.setDuration(animDuration);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(hidePanel);
        finalSet.start();
    }

    /**
     * Refused with a toast until extraction ends. Otherwise the panel slides up from its height to
     * 0, and the function grid is hidden only when that animation ends, so it stays visible during
     * the slide.
     */
    public void openFunction(int position) {
        if (!extractionDone) {
            Toast.makeText(EditGifImageActivity.this, "图片未提取完成，不能操作", Toast.LENGTH_SHORT).show();
        }else {
            atMainLevel = false;
            currentFragment = fragmentSwitcher.showFragment(position);
            // 4 is the crop panel
            if (position == 4) {
                ((ClipFragment) currentFragment).setSize(gifSource.getSize());
            }
            // 9 is the preview panel
            if (position == 9){
                titleLayout.setVisibility(View.INVISIBLE);
                applyPreviewMode(true);
            }
            ObjectAnimator showPanel = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                    bottomPanel.getHeight(), 0);
            showPanel.setDuration(animDuration);

            AnimatorSet finalSet = new AnimatorSet();
            finalSet.playTogether(showPanel);
            finalSet.start();
            finalSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    functionLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }

    }

    /**
     * Opens the text sticker panel for an existing sticker. Unlike openFunction it has no
     * extraction check and uses createFragment. The options are given to the factory before the
     * fragment is created. The sticker view is hidden until hidePanel shows it again.
     */
    public void openTextEditor(TextStickerOptionBean option) {
        stickerView.setVisibility(View.GONE);
        atMainLevel = false;
        fragmentSwitcher.setTextStickerOptions(option);
        // 8 is the text sticker panel
        currentFragment = fragmentSwitcher.createFragment(8);
        ObjectAnimator showPanel = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                bottomPanel.getHeight(), 0);
        showPanel.setDuration(animDuration);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(showPanel);
        finalSet.start();
        finalSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                functionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * The timer is created once with its tick listener; later calls only reset its range and
     * speed.
     */
    public void updatePlaybackTimer(long start, long end, float scale) {
        if (playbackTimer == null) {
            playbackTimer = new PlaybackTimer(start, end, scale);
            playbackTimer.setListener(new PlaybackTimer.TickListener() {
                @Override
                public void onTick(long frameTime) {
                    // On each tick the player syncs, and its position is pushed to the sticker
                    // view so stickers follow the playback time.
                    gifSource.syncPosition();
                    long totalTime = gifSource.getCurrentPosition();
                    stickerView.setCurrentPosition(totalTime);
                }
            });
        } else {
            playbackTimer.reset(start, end, scale);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10010 matches the startActivityForResult request below. After the frame list is edited,
        // the player rewinds and selectedDuration and trimEnd are recomputed from the new frames.
        if (requestCode == 10010 && resultCode == RESULT_OK) {
            if (editType == TYPE_IMAGES) {
                ((ImageListPlayer) gifSource).rewind();
                selectedDuration = ((ImageListPlayer) gifSource).getDuration();
            } else {
                ((GifFramePlayer) gifSource).rewind();
                selectedDuration = ((GifFramePlayer) gifSource).getDuration();
            }
            // The play range and the export end follow the new length.
            trimEnd = selectedDuration;
            photoList.getAdapter().notifyDataSetChanged();
        }
    }
    /**
     * Outside the main level, back goes to the open panel, which handles its own closing, for
     * example through the cancel callback.
     */
    @Override
    public void onBackPressed() {
        if (atMainLevel) {
            showExitConfirm();
        } else {
            currentFragment.onBack();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_main_return:
                // The return button goes through onBackPressed, so it behaves exactly like the
                // system back key.
                onBackPressed();
                break;
            case R.id.img_btn_preview:
                openFunction(9);
                break;
            case R.id.tv_activity_main_save:
                if (!extractionDone) {
                    Toast.makeText(EditGifImageActivity.this, "图片未提取完成，不能操作", Toast.LENGTH_SHORT).show();
                }else {
                    // The intent only carries values to the dialog: the source size, plus the
                    // output size computed from the source size and cropInfo.
                    Intent i = new Intent();
                    Size dims = gifSource.getSize();
                    Size cropSize = new SizeCalculator(dims.getWidth(), dims.getHeight()).calculate(cropInfo);
                    i.putExtra("width", dims.getWidth());
                    i.putExtra("height", dims.getHeight());
                    i.putExtra("outputWidth", cropSize.getWidth());
                    i.putExtra("outputHeight", cropSize.getHeight());
                    SaveParamsDialog dialog = new SaveParamsDialog(this);
                    dialog.setCancelable(false);
                    dialog.bindIntent(i);
                    // The dialog's chosen width, height, quality, flips, reverse, color count and
                    // frame delay go unchanged to startExport.
                    dialog.setSaveParamsListener(new SaveParamsDialog.SaveParamsListener() {
                        @Override
                        public void onSaveParams(int width, int height, int quality, boolean flipH,
                                                 boolean flipV, boolean reverse, int colorCount, int frameDelay) {
                            startExport(width, height, quality, flipH, flipV, reverse, colorCount, frameDelay);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.img_activity_main_modify:
                if (!extractionDone) {
                    Toast.makeText(EditGifImageActivity.this, "图片未提取完成，不能操作", Toast.LENGTH_SHORT).show();
                }else {
                    // Frames are shared through MainApplication under "frames" instead of the
                    // intent; onDestroy clears that entry, and the result returns to
                    // onActivityResult with request code 10010.
                    Intent modifyIntent = new Intent(EditGifImageActivity.this, PictureListActivity.class);
                    if (editType == TYPE_VIDEO) {
                        modifyIntent.putExtra("type", 1);
                        MainApplication.putData("frames", ((GifFramePlayer) gifSource).getFrames());
                    } else {
                        modifyIntent.putExtra("type", 2);
                        MainApplication.putData("frames", ((ImageListPlayer) gifSource).getFrames());
                    }
                    startActivityForResult(modifyIntent, 10010);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must come before initEditor, because the editor setup uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gif);
        bindViews();
        initEditor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, deletes the GPU view's image and clears the shared frame list set
        // for the frame editor.
        gifSource.release();
        gpuView.getGPUImage().deleteImage();
        MainApplication.putData("frames", null);
    }
    /**
     * Set only by onPause, so onResume restarts playback only after a real pause and not on the
     * first resume after onCreate.
     */
    private boolean wasPaused;
    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        // Playback stops while the screen is in the background; onResume starts it again.
        gifSource.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            gifSource.start();
            wasPaused = false;
        }
    }
}
