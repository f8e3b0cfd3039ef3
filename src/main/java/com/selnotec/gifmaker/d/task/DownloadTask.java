/*
 * Downloads one URL into a local file with HttpURLConnection on the AsyncTask background thread
 * and reports the outcome on the main thread. The constructor creates the target's parent folders.
 * doInBackground streams the response body into the file. onPostExecute shows a toast on failure
 * and passes the result and path to the listener, which must be set before execute.
 */
package com.selnotec.gifmaker.d.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selnotec.gifmaker.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void,Void,Boolean> {
    private Context context;
    private String url;
    private String path;
    private DownloadListener listener;
    public DownloadTask(String url, String path, Context context){
        this.url = url;
        this.path = path;
        this.context = context;
        File file = new File(path);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
    }
    @Override
    public Boolean doInBackground(Void... voids) {
            Log.d("ServerDownloadTask",url);
            InputStream in = null;
            FileOutputStream output = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL downloadURL = new  URL(url);
                 httpURLConnection = (HttpURLConnection)downloadURL.openConnection();
                // Connecting and reading each time out after 15000 ms; a timeout throws and is
                // reported as false.
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(15000);
                in = httpURLConnection.getInputStream();
                 output = new FileOutputStream(new File(path));
                byte[] buffer = new byte[1024 * 10];
                int bytesRead = 0;
                while ((bytesRead = in.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                // The finally block still runs after this return, disconnecting and closing both
                // streams.
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (output!=null) {
                    AppUtils.closeQuietly(output);
                }
                if (in!=null) {
                    AppUtils.closeQuietly(in);
                }
            }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean){
            // In both branches the listener's url parameter receives an empty string, not the
            // downloaded URL.
            listener.onResult(true,path,"");
        }else {
            Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
            listener.onResult(false,path,"");
        }
    }

    @Override
    protected void onPreExecute() {

    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener {
        void onResult(Boolean result, String path, String url);
    }
}
