/*
 * Shows the video whose path arrives as the "video_path" extra, with its location, file size,
 * resolution and duration, and plays it in a VideoView. A play button overlay is hidden while
 * playing and shown when paused or finished. Share, save to album and delete are offered. Saving
 * on Marshmallow and later first needs WRITE_EXTERNAL_STORAGE, requested with code 100 and
 * finished in onRequestPermissionsResult. onCreate runs initViews before initData, because
 * loadVideoInfo writes to the views found there. Back always goes to MainActivity.
 */
package com.selnotec.gifmaker.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.fragment.ConfirmDialog;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.AppUtils;
import com.selnotec.gifmaker.util.FileUtils;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.util.ShareUtils;

import java.io.File;

public class Gif2VideoResultActivity extends BaseAppActivity {
    private TextView durationTextView;
    private TextView locationTextView;
    private TextView resolutionTextView;
    private TextView sizeTextView;
    private String videoPath;
    /**
     * Public and set in initViews. onDestroy checks it for null before releasing playback.
     */
    public VideoView videoView;

    private AlertDialog permissionDialog;
    private ImageButton playButton;
    private ConfirmDialog confirmDialog;

    /**
     * Reads the duration in milliseconds from the file's metadata. It returns 0 if opening the
     * source or parsing the value fails. Throwables from outside the inner try, such as one from
     * release in the finally block, are rethrown unchecked through sneakyThrow.
     */
    private long getVideoDuration() {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            long duration;
            try {
                mediaMetadataRetriever.setDataSource(this, Uri.parse(videoPath));
                // METADATA_KEY_DURATION comes back as a decimal string of milliseconds.
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                mediaMetadataRetriever.release();
            }
            return duration;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns null on any failure. When the rotation value is 90 or 270, width and height
     * are swapped, so the size matches how the video is shown.
     */
    private Size getVideoResolution() {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this, Uri.parse(videoPath));
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing or non-numeric rotation value throws, and the catch turns that into
                // null.
                int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (!(rotation == 90 || rotation == 270)) {
                    return new Size(Integer.parseInt(width), Integer.parseInt(height));
                }
                return new Size(Integer.parseInt(height), Integer.parseInt(width));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void loadVideoInfo() {
        videoPath = getIntent().getStringExtra("video_path");
        // Removes the app's storage root from the shown path, leaving the part below it.
        locationTextView.setText(videoPath.replaceAll(AppStorage.getInstance().getRootPath(), ""));
        sizeTextView.setText(FileUtils.formatFileSize(new File(videoPath).length()));
        Size videoResolution = getVideoResolution();
        // On null the resolution label keeps its layout text.
        if (videoResolution != null) {
            resolutionTextView.setText("" + videoResolution.getWidth() + "x" + videoResolution.getHeight());
        }
        // Milliseconds to seconds with one decimal, e.g. 6900 → 69000 / 1000 = 69.0 → 69 → 6.9 s.
        // A failed read shows 0.0.
        durationTextView.setText(Math.round(((float) (getVideoDuration() * 10)) / 1000.0f) / 10.0f + "秒");
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts as soon as the video is prepared, and the overlay button is
                // hidden to match.
                videoView.start();
                playButton.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end the overlay returns, so the next tap goes through togglePlayback and
                // starts again.
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false leaves the error to VideoView's own handling.
                return false;
            }
        });
        // VideoView.setOnInfoListener exists only from API 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });
        }
    }

    /**
     * Keeps the overlay button's visibility opposite to the playing state. Both play controls call
     * this method.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            return;
        }
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

    private void checkSavePermission() {
        // Runtime permission checks apply only from Marshmallow. Below it, saving goes ahead
        // directly.
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled. Its one button dismisses it and requests the
                // permission with code 100.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("保存到手机相册，需要读写手机存储权限").setCancelable(false).setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ActivityCompat.requestPermissions(Gif2VideoResultActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                }).show();
                // Kept in a field. The next lines style its positive button.
                permissionDialog = dialog;
                // The dialog's buttons exist only after show(), so styling the positive button has
                // to come after it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18.0f);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.dialogSureBg));
                return;
            }
            saveToAlbum();
            return;
        }
        saveToAlbum();
    }

    private void confirmDelete() {
        // On confirmation the file is deleted if it exists, a toast is shown and the screen
        // finishes.
        confirmDialog = ConfirmDialog.newInstance("温馨提示", "确定要删除吗？");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public final void success() {
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(Gif2VideoResultActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // The tag names this dialog in the fragment manager.
        confirmDialog.show(getSupportFragmentManager(), "gif2videoresultconfirm");
    }

    public void initData() {
        loadVideoInfo();
    }

    public void initViews() {
        videoView = findViewById(R.id.mVideoView);


        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        locationTextView = findViewById(R.id.tv_location);
        sizeTextView = findViewById(R.id.tv_size);
        resolutionTextView = findViewById(R.id.tv_px);
        durationTextView = findViewById(R.id.tv_duration);
        findViewById(R.id.img_activity_result_return).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.ll_share).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ShareUtils.shareVideo(Gif2VideoResultActivity.this, videoPath);
            }
        });
        findViewById(R.id.ll_save).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                checkSavePermission();
            }
        });
        findViewById(R.id.btn_play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        findViewById(R.id.img_activity_result_delete).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                confirmDelete();
            }
        });
    }

    public void saveToAlbum() {
        // FileUtils reports success as a boolean, and the toast follows that result.
        if (FileUtils.saveVideoToAlbum(this, videoPath)) {
            Toast.makeText(this, "保存到相册成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces default back navigation: MainActivity is opened and this screen is finished.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif2video_result);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stops playback and releases the player's resources once the screen is gone.
            videoView.stopPlayback();
            videoView.suspend();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100, used by checkSavePermission, is handled.
        if (requestCode == 100) {
            // An empty result array or a result other than granted counts as denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "由于您拒绝开启手机存储权限，无法访问相册。", Toast.LENGTH_LONG).show();
            } else {
                saveToAlbum();
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type lets callers write "throw sneakyThrow(...)" so the
        // compiler sees the method end there.
        throw (T) thrown;
    }
}
