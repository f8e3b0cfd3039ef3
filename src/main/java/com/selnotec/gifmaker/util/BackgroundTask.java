/*
 * Runs doInBackground on a private HandlerThread and delivers progress and the result to the main
 * looper. execute calls onPreExecute on the caller's thread and posts an execute message to the
 * worker. The worker posts the result back, and the main thread then calls onPostExecute and quits
 * the worker. Each instance owns the one thread started in its constructor, so it runs one job.
 */
package com.selnotec.gifmaker.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final int MSG_EXECUTE = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_PROGRESS = 2;
    private Params[] params;
    private HandlerThread workerThread;
    private TaskHandler workerHandler;
    private TaskHandler mainHandler;

    protected abstract Result doInBackground(Params... paramArr);

    protected void onCancelled() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... progressArr) {
    }

    public BackgroundTask() {
        // The thread starts at construction, so a task that is never executed or cancelled keeps
        // an idle thread alive.
        this.workerThread = new HandlerThread("ThreadTask", 10);
        this.workerThread.start();
        this.workerHandler = new TaskHandler(this.workerThread.getLooper());
        this.mainHandler = new TaskHandler(Looper.getMainLooper());
    }

    /**
     * Quits the worker looper and sets its interrupt flag, which isCancelled reads. A
     * doInBackground that is already running is not stopped, so it has to poll isCancelled.
     * onCancelled runs on the calling thread.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
            if (!workerThread.isInterrupted()) {
                try {
                    workerThread.quit();
                    workerThread.interrupt();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        onCancelled();
    }

    public void execute(Params... paramsArr) {
        this.params = paramsArr;
        onPreExecute();
        this.workerHandler.sendEmptyMessage(0);
    }

    public final boolean isCancelled() {
        return this.workerThread.isInterrupted();
    }

    protected final void publishProgress(Progress... progressArr) {
        this.mainHandler.obtainMessage(MSG_PROGRESS, progressArr).sendToTarget();
    }

    /**
     * The same class serves both loopers. Execute messages reach only the worker handler, and
     * finish and progress messages reach only the main one, so onPostExecute and onProgressUpdate
     * run on the main thread.
     */
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == MSG_EXECUTE) {
                BackgroundTask handler = BackgroundTask.this;
                handler.mainHandler.obtainMessage(MSG_FINISH, handler.doInBackground(handler.params)).sendToTarget();
            } else if (i == MSG_FINISH) {
                BackgroundTask.this.onPostExecute((Result) msg.obj);
                BackgroundTask.this.workerThread.quit();
            } else if (i == MSG_PROGRESS) {
                BackgroundTask.this.onProgressUpdate((Progress[]) msg.obj);
            }
        }
    }
}
