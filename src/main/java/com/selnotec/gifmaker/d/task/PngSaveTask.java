/*
 * Applies a FilterItem's filter to a copy of a bitmap and writes the result as a PNG file on the
 * AsyncTask background thread. doInBackground returns the given outPath on success or null on any
 * exception. onPostExecute passes that value to the callback if one is set.
 */
package com.selnotec.gifmaker.d.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class PngSaveTask extends AsyncTask<Bitmap,Void, String> {
    private String path;
    private File outFile;
    private SaveCallback callback;
    private FilterItem photo;
    public PngSaveTask(FilterItem photo,String outPath, File outFile){
        this.photo = photo;
        this.path = outPath;
        this.outFile = outFile;
    }

    @Override
    public String doInBackground(Bitmap... bitmaps) {
        // Locking on String.class means only one PngSaveTask in the process can filter and write
        // at a time.
        synchronized (String.class){
            if (!outFile.getParentFile().exists()){
                outFile.getParentFile().mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                // Filtering works on a mutable ARGB_8888 copy, so the caller's bitmap is left
                // untouched.
                Bitmap toFilter = bitmaps[0].copy(Bitmap.Config.ARGB_8888,true);
                Bitmap filtered = photo.applyFilter(Bitmap.createBitmap(toFilter));
                filtered.compress(Bitmap.CompressFormat.PNG,100,out);
                AppUtils.closeQuietly(out);
                // The callback gets outPath exactly as it was passed in; it is not derived from
                // outFile.
                return path;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }finally {
                if (out != null) {
                    AppUtils.closeQuietly(out);
                }
            }
        }
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callback != null) {
            callback.onSaved(s);
        }
    }

    public interface SaveCallback{
        void onSaved(String path);
    }
}
