/*
 * Turns the gif named by the "image_path" intent extra into an MP4 with ffmpeg, optionally played
 * several times in a row. onCreate runs initViews before initData, because loadGifInfo writes to
 * durationTextView. The seek bar sets repeatCount and the shown length. Submitting calls
 * convertToVideo, which renames the gif to a timestamp name, encodes it once to a temporary part,
 * and then either copies that part to the output or builds a concat list and hands it to
 * concatVideos. Each ending callback restores the gif's name through sourcePath and gifPath, and
 * each success opens Gif2VideoResultActivity with "video_path".
 */
package com.selnotec.gifmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.dialog.PercentPopupWindow;
import com.selnotec.gifmaker.listener.ExportListener;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.FfmpegRunner;
import com.selnotec.gifmaker.util.FileUtils;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import pl.droidsonroids.gif.GifDrawable;

public class Gif2VideoActivity extends BaseAppActivity {
    private ImageView imageView;
    private String gifPath;
    /**
     * The path first received from the intent. It never changes, so restoreGifName knows which
     * name to put back.
     */
    private String sourcePath;
    /**
     * Total gif duration in milliseconds from GifDrawable. It stays 0 if loading fails, which
     * makes the encode's progress total fall back to 1.
     */
    private int durationMillis;
    /**
     * Shown length in seconds: gifDurationSeconds times repeatCount, rounded to one decimal. It is
     * only displayed.
     */
    private float videoDuration;
    private float gifDurationSeconds;
    private PercentPopupWindow progressDialog;
    /**
     * deleteParts reads this too, removing numbered copies 1 through repeatCount - 1.
     */
    private int repeatCount = 1;      //动图播放次数
    private TextView timesTextView;
    private TextView durationTextView;
    private RangeSeekBar timesSeekBar;

    /**
     * Builds an ffmpeg concat job from the list file listPath and writes the result to outputPath.
     * "-safe 0" lets the list hold absolute paths, and "-c copy" joins the parts without
     * re-encoding, since every part is the same clip. renamedGifPath is the renamed gif to restore
     * afterwards, and partPath the encoded part whose copies the list names; the list and the parts
     * are deleted at the end.
     */
    private void concatVideos(final String listPath, final String outputPath, final String renamedGifPath, final String partPath) {
        String[] args = {"ffmpeg", "-f", "concat", "-safe", "0", "-i", listPath, "-c", "copy", outputPath};
        // The total passed is 1 and onProgress does nothing, so the dialog keeps the figure the
        // encode step left.
        FfmpegRunner.run(args, 1, new ExportListener() {
            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPrepare() {

            }

            @Override
            public void onCancel() {
                // Every ending callback restores the gif's name and removes the list and part
                // files. The output file is separate, so it survives.
                restoreGifName(renamedGifPath);
                deleteParts(listPath, partPath);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(Gif2VideoActivity.this, Gif2VideoActivity.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                restoreGifName(renamedGifPath);
                deleteParts(listPath, partPath);
            }

            @Override
            public void onFinish() {
                // The result screen gets outputPath before cleanup; cleanup only touches the list
                // and the parts.
                progressDialog.dismiss();
                Intent intent = new Intent(Gif2VideoActivity.this, Gif2VideoResultActivity.class);
                intent.putExtra("video_path", outputPath);
                startActivity(intent);
                restoreGifName(renamedGifPath);
                deleteParts(listPath, partPath);
            }
        });
    }

    /**
     * Puts the gif back under its original name, but only if nothing has taken that path in the
     * meantime.
     */
    private void restoreGifName(String renamedPath) {
        if (FileUtils.restoreName(sourcePath, renamedPath)) {
            // gifPath changes only when the rename back succeeds, so a later conversion starts
            // from whatever name the file actually has.
            gifPath = sourcePath;
        }
    }

    /**
     * Deletes the concat list, the encoded part and its numbered copies.
     */
    private void deleteParts(String listPath, String partPath) {
        new File(listPath).delete();
        new File(partPath).delete();
        // The part itself is copy 0 and is deleted above, so numbering starts at 1.
        for (int i = 1; i < repeatCount; i++) {
            new File(partCopy(partPath, i)).delete();
        }
    }

    private static String partCopy(String partPath, int i) {
        // Drops the last four characters (".mp4") and appends the index, e.g. "/v/abc.mp4" with i
        // = 2 gives "/v/abc2.mp4". partPath is always built ending in ".mp4".
        return partPath.substring(0, partPath.length() - 4) + i + ".mp4";
    }

    private void loadGifInfo() {
        // Both fields start from the same extra. Only gifPath follows later renames.
        gifPath = getIntent().getStringExtra("image_path");
        sourcePath = getIntent().getStringExtra("image_path");
        Glide.with(this).asGif().load(gifPath).into(imageView);

        try {
            GifDrawable drawable = new GifDrawable(gifPath);
            durationMillis = drawable.getDuration();

            // Rounds to one decimal, e.g. 2345 ms → 2.345 → 23.45 → 23 → 2.3 s.
            gifDurationSeconds = Math.round(durationMillis / 1000F * 10) / 10F;
            // repeatCount starts at 1, so the first shown length equals one play of the gif.
            videoDuration = gifDurationSeconds * 1F;
            durationTextView.setText("视频长度：" + videoDuration + " 秒");

        } catch (IOException e) {
            // On failure both durations stay 0 and the length label is never set.
            e.printStackTrace();
        }
    }

    private void convertToVideo() {
        progressDialog.setShowText(getString(R.string.video_createing));
        // The dialog is shown before any file work, so it is already on screen while the rename
        // and encode run.
        progressDialog.showCentered();
        final File videoDir = new File(AppStorage.getInstance().getVideoDir());
        if (!videoDir.exists()) {
            // mkdir creates only the last directory level.
            videoDir.mkdir();
        }

        //ffmpeg转视频输出地址
        StringBuilder mp4Path = new StringBuilder();
        mp4Path.append(AppStorage.getInstance().getVideoDir());
        mp4Path.append(File.separator);
        mp4Path.append(System.currentTimeMillis() + ".mp4");

        //影像的临时文件地址
        StringBuilder partPath = new StringBuilder();
        partPath.append(AppStorage.getInstance().getVideoDir());
        partPath.append(File.separator);
        // A random name keeps the temporary part apart from the timestamp-named output.
        partPath.append(UUID.randomUUID().toString());
        partPath.append(".mp4");

        //将 gif 文件，重命名
        File fileGif = new File(gifPath);
        String newName = System.currentTimeMillis() + ".gif";
        String newGifPath = fileGif.getParentFile().getAbsolutePath() + File.separator + newName;
        File fileNewGif = new File(newGifPath);
        // The rename is skipped if the timestamp name is taken or renameTo fails. ffmpeg then
        // reads the original file, and gifPath keeps its old value.
        if (!fileNewGif.exists()) {
            if (fileGif.renameTo(fileNewGif)) {
                gifPath = newGifPath;
                // Registers the renamed file with the media scanner.
                BitmapUtils.scanMediaFile(newGifPath);
                fileGif = fileNewGif;
            }
        }


        // Arguments are passed one by one so that paths containing spaces stay intact
        String[] args = {"ffmpeg", "-i", fileGif.getAbsolutePath(),
                "-movflags", "faststart", "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                partPath.toString()};
        // Whole seconds of the gif, at least 1, handed to FfmpegRunner with the arguments, e.g.
        // 2345 ms → 2 and 800 ms → 0 → 1.
        int times = durationMillis / 1000;
        if (times <= 0)
            times = 1;
        FfmpegRunner.run(args, times, new ExportListener() {
            @Override
            public void onProgress(int progress, int total) {
                progressDialog.updateProgress(progress, total);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPrepare() {

            }

            @Override
            public void onCancel() {
                restoreGifName(newGifPath);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(Gif2VideoActivity.this, Gif2VideoActivity.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                restoreGifName(newGifPath);
            }

            @Override
            public void onFinish() {
                if (repeatCount > 1) {          //需要重复播放
                    try {
                        //循环逻辑
                        String listPath = AppStorage.getInstance().getVideoDir() + File.separator + System.currentTimeMillis() + ".txt";
                        File file = new File(listPath);
                        // "rwd" mode writes content synchronously. Seeking to the file length
                        // before each write appends to the list.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
                        randomAccessFile.seek(file.length());
                        // The first entry is the encoded part itself.
                        randomAccessFile.write(("file '" + partPath.toString() + "'\n").getBytes());
                        // For repeatCount = 3 the list reads "file 'P'\n", "file 'P1'\n", "file
                        // 'P2'". Each copy is made before its line is written, and the last line
                        // has no trailing newline.
                        for (int i = 1; i < repeatCount; i++) {
                            FileUtils.copyFile(partPath.toString(), partCopy(partPath.toString(), i));
                            randomAccessFile.seek(file.length());
                            String text = "file '" + partCopy(partPath.toString(), i) + "'";
                            if (i < repeatCount - 1)
                                text += "\n";
                            randomAccessFile.write(text.getBytes());
                        }
                        randomAccessFile.close();
                        concatVideos(listPath, mp4Path.toString(), newGifPath, partPath.toString());
                    } catch (Exception e) {
                        // Any failure while copying or writing goes through this listener's
                        // onError, which shows the error, dismisses the dialog and restores the
                        // gif name.
                        onError(e.getMessage());
                    }
                } else {
                    // With one play there is nothing to join, so the part is copied to the output
                    // name and then deleted.
                    FileUtils.copyFile(partPath.toString(), mp4Path.toString());
                    new File(partPath.toString()).delete();
                    progressDialog.dismiss();
                    Intent intent = new Intent(Gif2VideoActivity.this, Gif2VideoResultActivity.class);
                    intent.putExtra("video_path", mp4Path.toString());
                    startActivity(intent);
                    restoreGifName(newGifPath);
                }
            }
        });
    }

    public void initData() {
        loadGifInfo();
    }

    public void initViews() {
        progressDialog = new PercentPopupWindow(this);
        // Resets the dialog to 0 of 100 before any conversion reports progress.
        progressDialog.updateProgress(0, 100);
        imageView = findViewById(R.id.img_activity_gif_video);

        timesTextView = findViewById(R.id.tv_times);
        timesTextView.setText("重复：" + repeatCount + " 次");

        timesSeekBar = findViewById(R.id.sb_times);
        // Starts at 1 to match the initial repeatCount.
        timesSeekBar.setProgress(1);
        timesSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the left thumb is used, truncated to an int, e.g. 2.7 → 2.
                repeatCount = (int) min;
                String text = "重复：" + repeatCount + " 次";
                timesTextView.setText("" + text);

                // Rounds to one decimal to absorb float error, e.g. 2.3 × 3 = 6.8999996 → 69 →
                // 6.9.
                videoDuration = Math.round(gifDurationSeconds * repeatCount * 10) / 10F;
                String durText = "视频长度：" + videoDuration + " 秒";
                durationTextView.setText("" + durText);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        durationTextView = findViewById(R.id.tv_video_duration);

        findViewById(R.id.img_activity_gif_video_return).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                convertToVideo();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif2video);
        initViews();
        initData();
    }
}
