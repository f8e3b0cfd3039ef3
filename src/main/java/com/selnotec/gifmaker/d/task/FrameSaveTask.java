/*
 * Splits a GIF into per-frame PNG files on the AsyncTask background thread and appends a
 * FrameEntity for each frame to the caller's list. The constructor shows a progress dialog, so it
 * belongs on the UI thread. execute takes the GifDrawable as its only argument. onFrameSaved is
 * called from the background thread after each frame is written. onPostExecute dismisses the
 * dialog if it is still showing, recycles the drawable and reports overall success.
 */
package com.selnotec.gifmaker.d.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selnotec.gifmaker.dialog.OperateProgressDialog;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class FrameSaveTask extends AsyncTask<GifDrawable, Integer, Boolean> {
    /**
     * The caller's list, filled in place and in frame order from the background thread.
     */
    private List<FrameEntity> frames;
    private GifDrawable gifDrawable;
    private Context context;
    private SaveListener listener;
    private OperateProgressDialog progressDialog;

    public FrameSaveTask(Context context, List<FrameEntity> frames) {
        this.frames = frames;
        this.context = context;
        this.progressDialog = new OperateProgressDialog(context);
        this.progressDialog.show();
    }


    private long totalFrameBytes() {
        int count = gifDrawable.getNumberOfFrames();
        int totalBytes = 0;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
            FrameEntity enity = new FrameEntity(1, i, gifDrawable.getFrameDuration(i), bitmap);
            totalBytes += enity.stayDuration;
        }
        return totalBytes;
    }


    @Override
    protected Boolean doInBackground(GifDrawable... gifDrawables) {
        // Only the first argument is used, so execute must be given at least one drawable.
        this.gifDrawable = gifDrawables[0];
        try {

            int frameCount = gifDrawable.getNumberOfFrames();
            // mkdir creates only the last folder level; frames are written directly into this
            // directory, not into a subfolder.
            File dir =new File(AppStorage.getInstance().getDirectory());
            if (!dir.exists()){
                dir.mkdir();
            }
            for (int i = 0; i < frameCount; i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                FrameEntity enity = new FrameEntity(1, i, gifDrawable.getFrameDuration(i), bitmap);
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(AppStorage.getInstance().getDirectory());
                pathBuilder.append(File.separator);
                // Each name joins the current milliseconds with the frame index, so frames written
                // in the same millisecond still get different names.
                pathBuilder.append(System.currentTimeMillis());
                pathBuilder.append("_").append(i);
                pathBuilder.append(".png");
                BitmapUtils.saveBitmapSilently(pathBuilder.toString(), enity.bitmap);
                enity.path = pathBuilder.toString();
                bitmap.recycle();
                frames.add(enity);

                if (listener != null) {
                    listener.onFrameSaved(i);
                    // The dialog is dismissed after the first frame; onPostExecute dismisses it
                    // otherwise.
                    if (i == 0 && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
        if (listener != null) {
            listener.onFinished(aBoolean);
        }
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface SaveListener {
        void onFrameSaved(int index);

        void onFinished(boolean result);
    }
}
