/*
 * Bound service that downloads an APK from the "url" extra into an external cache folder and then
 * opens the system installer. onCreate sets the downloading flag and a timestamped file name.
 * onBind starts a worker thread that removes other APKs, streams the file and reports through a
 * main-looper Handler, which forwards progress to the ProgressListener and installs on success.
 * The service stops itself once the download ends, whether it succeeds or fails. downloading and
 * fileName are public static, so callers can read them.
 */
package com.selnotec.gifmaker.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.selnotec.gifmaker.MainApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadService extends Service {

    /**
     * Resolved once at class load from the application context; it ends with a separator so file
     * names are appended directly.
     */
    public final static String downloadDir = String.valueOf(MainApplication.context.getExternalCacheDir() + File.separator + "my_app_store_path" + File.separator);

    /**
     * The four S letters zero-pad the milliseconds to four digits in the file name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

    /**
     * Set in onCreate and read by startDownload and installApk, so each service instance downloads
     * to a new name.
     */
    public static String fileName;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * True from onCreate until the download completes or the service is destroyed.
     */
    public static boolean downloading = false;

    private DownloadService.DownloadBinder binder;

    private ProgressListener progressListener;

    /**
     * Closes each non-null argument and logs a failure, so one failing close does not skip the
     * rest.
     */
    private void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) {
            return;
        }

        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    private void startDownload(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Delete previous versions that may have been downloaded.
                    File saveDir = new File(downloadDir);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    } else {
                        // Keeps the file named for this run and deletes every other .apk file in
                        // the folder.
                        for (File file : saveDir.listFiles()) {
                            if (file.getName().equals(fileName)) {
                                continue;
                            }
                            if (file.getName().endsWith(".apk")) {
                                file.delete();
                            }
                        }
                    }

                    File file = new File(downloadDir + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadFile(url, file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Code -1 tells the listener that the download failed.
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Runs on the main looper, so listener calls and the install happen on the UI thread. Codes
     * are -1 for failure, 0 for done, which reports 100 and then installs, and 1 for progress
     * carried in arg1.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (progressListener != null) progressListener.onProgress(-1);
                    break;
                case 0:
                    if (progressListener != null) progressListener.onProgress(100);
                    installApk();
                    break;
                case 1:
                    if (progressListener != null) progressListener.onProgress(msg.arg1);
                    break;
            }
        }
    };

    private long downloadFile(String url, File file) throws Exception {
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            long totalLength = 0;
            int contentLength = connection.getContentLength();
            int responseCode = connection.getResponseCode();
            // Only 404 is checked here; other error codes surface as an exception from
            // getInputStream.
            if (responseCode == 404) {
                throw new Exception("fail!");
            }
            is = connection.getInputStream();
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[2048];
            int length;
            int progress = 0;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
                totalLength += length;
                // Progress advances in steps of 4 and is posted only when the real percent minus 4
                // passes the last report. For example, with 100000 bytes and 8 reported, 12000
                // bytes gives 12-4=8 and is skipped, while 13000 gives 9 and posts 12.
                if (progress != 0 && (int) (totalLength * 100 / contentLength) - 4 <= progress) {
                    continue;
                }
                progress += 4;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
            handler.sendEmptyMessage(0);
            downloading = false;
            return totalLength;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            closeQuietly(is, fos);
            // In finally, so the service stops after both a success and a failure.
            stopSelf();
        }
    }

    private void installApk() {
        File apkFile = new File(downloadDir + fileName);
        if(!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this.getApplicationContext(), AppConstants.FILE_PROVIDER_AUTHORITY, apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a new download of the given url.
        String url = intent.getStringExtra("url");
        startDownload(url);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloading = true;

        fileName = "ilike" + "gifmaker" + "_" + dateFormat.format(new Date()) + ".apk";
        binder = new DownloadService.DownloadBinder();
    }

    @Override
    public void onDestroy() {
        downloading = false;
        super.onDestroy();
    }
}
