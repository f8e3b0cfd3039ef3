/*
 * Runs a GIF export inside a progress popup and reports the saved file to a listener. Each
 * generate method builds a GifConfig and GifOptions, creates an encoder and calls init() on it,
 * and then wires the encoder's sink to a GifEncoderWrapper that writes to a timestamped .gif in
 * the app output directory. The wrapper's progress and success callbacks post to the main-looper
 * handler, which moves the bar, saves a record, posts an event and then calls the ResultListener.
 * Confirming cancel sets a flag, clears pending posts, drops the listener and deletes any finished
 * output, so a cancelled export yields no record and no callback.
 */
package com.selnotec.gifmaker.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.editor.GifConfig;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.encode.BaseEncoder;
import com.selnotec.gifmaker.encode.BitmapFrameEncoder;
import com.selnotec.gifmaker.encode.Encoder;
import com.selnotec.gifmaker.encode.FrameListEncoder;
import com.selnotec.gifmaker.encode.GifEncoderWrapper;
import com.selnotec.gifmaker.encode.GifFileEncoder;
import com.selnotec.gifmaker.d.filter.AutoSizeFilter;
import com.selnotec.gifmaker.d.filter.FilterChain;
import com.selnotec.gifmaker.event.EventPoster;
import com.selnotec.gifmaker.player.GifFramePlayer;
import com.selnotec.gifmaker.player.ImageListPlayer;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.SafeClickListener;

import java.io.File;
import java.util.List;

public class GifProcessDialog extends BasePopupWindow {
    private TextView showText, percentText,sureButton,cancelButton;
    private SeekBar progressBar;
    private Window dialogWindow;
    private AlertDialog alertDialog;

    /**
     * Set on the callback's calling thread before the success runnable is posted, so the cancel
     * handler can see that a file already exists.
     */
    private boolean success;
    /**
     * Read by a success runnable that is already running or was posted later, so that a finished
     * file is deleted rather than recorded.
     */
    private boolean cancelled;
    private String outputPath;
    private int outputType;
    /**
     * Bound to the main looper, so every UI update from encoder callbacks runs on the UI thread,
     * and removeCallbacksAndMessages(null) can drop all of them at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ResultListener listener;

    public interface ResultListener {
        void onResult(int id, String path);
    }

    public GifProcessDialog(Activity ac) {
        super(ac);
    }

    private void showCancelDialog() {
        // Builds a confirmation dialog whose content is swapped for the cancel-task layout after
        // it is shown. The "cancle" button closes only the confirmation, while "sure" aborts the
        // export.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(true);
        if(getActivity()!=null&&!getActivity().isFinishing()){
            alertDialog.show();
        }

        dialogWindow = alertDialog.getWindow();
        dialogWindow.setContentView(R.layout.alertdialog_cancletask);
        sureButton=(TextView)dialogWindow.findViewById(R.id.sure);
        cancelButton=(TextView)dialogWindow.findViewById(R.id.cancle);
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                alertDialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                alertDialog.dismiss();
                // Drops queued progress and success runnables and detaches the listener, so the
                // caller gets no result after the user confirms cancel. The file of a success
                // already reported, or reported later, is deleted.
                cancelled = true;
                handler.removeCallbacksAndMessages(null);
                if (success) {
                    new File(outputPath).delete();
                }
                listener = null;
                dismiss();
            }
        });

    }

    /**
     * The type (1, 2 or 3) and the path are captured here and stored on success, and saveRecord
     * uses them as the record's type and file path.
     */
    private GifEncoderWrapper.ProgressListener createProgressCallback(int type, String path, final Encoder encoder) {
        return new GifEncoderWrapper.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The frame count is read on each update because the encoder supplies it.
                        // A count of 0 skips the update rather than dividing by zero.
                        int max = encoder.getFrameCount();
                        if (max == 0) {
                            return;
                        }
                        // Scales frames done to a whole percent, truncating. For example, 15 of 40
                        // frames gives 0.375 × 100, which is 37. Values above the count are capped
                        // at 100.
                        int p = (int) (progress * 1.0f / max * 100);
                        if (p > 100) {
                            p = 100;
                        }
                        percentText.setText(p + "%");
                        progressBar.setProgress(p);
                    }
                });
            }

            @Override
            public void success() {
                success = true;
                outputType = type;
                outputPath = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(100);
                        // A cancel confirmed after success was posted but before this ran still
                        // wins, and the file is deleted instead of recorded.
                        if (cancelled) {
                            new File(outputPath).delete();
                            return;
                        }
                        if (success) {
                            RecordDao recordDao = new RecordDao();
                            int id = recordDao.saveRecord(outputPath, outputType);
                            // Saves the record and broadcasts the change before the popup closes
                            // and the listener gets the new record id and path.
                            EventPoster.post(EventPoster.REQUEST_CODE, null);
                            dismiss();
                            if (listener != null) {
                                listener.onResult(id, outputPath);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * The quality argument is stored as the palette colour count in GifOptions.
     */
    private GifOptions buildGifParams(boolean reverse, Size size, int ditherLevel, int quality){
        GifOptions options = new GifOptions();
        options.reverse = reverse;
        options.size = size;
        options.ditherLevel = ditherLevel;
        options.colorCount = quality;
        return options;
    }

    /**
     * 将图片序列保存为GIF
     */
    public void generateGifFromFrames(final String folderPath, final int width, final int height, final List<Integer> positions,
                                      int level, int quality, float speed) {
        // The output name is the current millisecond timestamp, so two exports started in the same
        // millisecond would share a path.
        String dstPath = AppStorage.getInstance().getOutputDir()+ File.separator + System.currentTimeMillis() + ".gif";
        GifOptions options = buildGifParams(false,new Size(width, height),level,quality);
        GifConfig config = new GifConfig();
        config.size = new Size(width, height);
        config.speed = speed;

        GifFileEncoder encoder = new GifFileEncoder(config, folderPath, positions);
        encoder.init();
        // Type 3 marks output built from numbered frames in a folder.
        GifEncoderWrapper.ProgressListener listener = createProgressCallback(3, dstPath, encoder);
        // The encoder's complete callback is treated as a failure here: it shows an error toast
        // and closes the popup, and the success path comes only through the wrapper's listener.
        encoder.setCompleteListener(new BaseEncoder.CompleteListener() {
            @Override
            public void onComplete() {
                Toast.makeText(getActivity(),"执行出错",Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        // The encoder pushes frames into the wrapper, which encodes them to dstPath and drives the
        // progress listener. start() comes last, so all listeners are attached before any frame is
        // produced.
        GifEncoderWrapper wrapper = new GifEncoderWrapper(options, dstPath);
        wrapper.setListener(listener);
        encoder.setSink(wrapper);
        encoder.start();
    }

    /**
     * 图片序列或位图序列保存为GIF
     */
    public void generateGifFromSource(final Player edSession, long start, long duration, final float speed, final int rate,
                                      final boolean reverse, int level, int quality, FilterChain mode,
                                      final int mediaType, final Size size) {
        String path = AppStorage.getInstance().getOutputDir() + File.separator + System.currentTimeMillis() + ".gif";
        File dstFile = new File(path);
        // Parent directories are created up front so the wrapper can open the output file.
        if (dstFile.getParentFile() != null) {
            if (!dstFile.getParentFile().exists()) {
                dstFile.getParentFile().mkdirs();
            }
        }

        GifConfig config = new GifConfig();
        config.reverse = reverse;
        config.frameRate = rate;
        config.path = path;
        config.speed = speed;
        // The caller's FilterChain is stored by reference, so the AutoSizeFilter added below also
        // changes the caller's chain.
        config.mode = mode;
        config.startTime = start;
        config.totalDuration = duration;
        //编码参数
        GifOptions options = buildGifParams(reverse,size,level,quality);
        Encoder encoder = null;
        GifEncoderWrapper.ProgressListener listener = null;
        // mediaType 1 takes frames from a GifFramePlayer and reports type 1. mediaType 2 takes
        // frames from an ImageListPlayer and reports type 2. Only these two values create an
        // encoder, and edSession must be the matching player type or the cast throws.
        if (mediaType == 1) {
            config.mode.addFilter(new AutoSizeFilter());
            encoder = new BitmapFrameEncoder(config, ((GifFramePlayer) edSession).getFrames());
            encoder.init();
            listener = createProgressCallback(1, path, encoder);
        } else if (mediaType == 2) {
            config.mode.addFilter(new AutoSizeFilter());
            encoder = new FrameListEncoder(config, ((ImageListPlayer) edSession).getFrames());
            encoder.init();
            listener = createProgressCallback(2, path, encoder);
        }
        encoder.setCompleteListener(new BaseEncoder.CompleteListener() {
            @Override
            public void onComplete() {
                Toast.makeText(getActivity(),"执行出错",Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        GifEncoderWrapper wrapper = new GifEncoderWrapper(options, path);
        wrapper.setListener(listener);
        encoder.setSink(wrapper);
        encoder.start();
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setShowText(String showText) {
        // Null is shown as empty text.
        if (showText == null) {
            showText = "";
        }
        this.showText.setText(showText);
    }

    @Override
    public void initViews() {

        showText = (TextView) findView(R.id.tv_show);
        percentText = (TextView) findView(R.id.tv_percent);
        progressBar = (SeekBar) findView(R.id.sb_percent1);
        View button = findView(R.id.tv_cancel);
        // The cancel control gets its own listener here, so a tap opens the confirmation directly.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the same confirmation dialog when a tv_cancel click arrives through this
            // popup's own listener.
            case R.id.tv_cancel: {
                showCancelDialog();
            }
            break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gif_process;
    }
}
