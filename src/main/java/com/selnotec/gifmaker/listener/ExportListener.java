package com.selnotec.gifmaker.listener;

/**
 * Reports an export's progress and end, on the main thread.
 */
public interface ExportListener {
    void onStart();

    void onPrepare();

    void onProgress(int progress, int total);

    void onCancel();

    void onError(String message);

    void onFinish();
}
