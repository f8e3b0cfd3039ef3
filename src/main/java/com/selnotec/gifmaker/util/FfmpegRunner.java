package com.selnotec.gifmaker.util;

import android.os.Handler;
import android.os.Looper;

import com.selnotec.gifmaker.listener.ExportListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the ffmpeg program with the given arguments, one run at a time. Its output is read on a
 * background thread; each "time=HH:MM:SS.xx" reports progress in seconds against totalSeconds.
 * Exit 0 reports onFinish, anything else onError with the last output line. Every callback comes
 * on the main thread, and the runner is idle again before onFinish or onError runs.
 */
public class FfmpegRunner {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Process process;
    private static ExportListener listener;

    public static synchronized void run(String[] cmd, final int totalSeconds, final ExportListener exportListener) {
        final Process started;
        try {
            started = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            MAIN.post(() -> exportListener.onError(String.valueOf(e.getMessage())));
            return;
        }
        process = started;
        listener = exportListener;
        MAIN.post(exportListener::onStart);
        new Thread(() -> {
            String last = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // ffmpeg ends progress lines with \r; the last of them counts
                    for (String part : line.split("\r")) {
                        if (!part.trim().isEmpty()) {
                            last = part;
                        }
                        Matcher m = TIME.matcher(part);
                        if (m.find()) {
                            final int seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
                            MAIN.post(() -> {
                                if (isCurrent(started)) {
                                    exportListener.onProgress(seconds, totalSeconds);
                                }
                            });
                        }
                    }
                }
            } catch (IOException ignored) {
                // the process was destroyed
            }
            int code;
            try {
                code = started.waitFor();
            } catch (InterruptedException e) {
                code = -1;
            }
            final int exitCode = code;
            final String lastLine = last;
            MAIN.post(() -> {
                if (!finish(started)) {
                    return; // cancelled: onCancel was already reported
                }
                if (exitCode == 0) {
                    exportListener.onFinish();
                } else {
                    exportListener.onError(lastLine);
                }
            });
        }, "ffmpeg").start();
    }

    private static synchronized boolean isCurrent(Process p) {
        return process == p;
    }

    /** Makes the runner idle if p is still its run; false when p was cancelled. */
    private static synchronized boolean finish(Process p) {
        if (process != p) {
            return false;
        }
        process = null;
        listener = null;
        return true;
    }

    /** Stops a running ffmpeg and reports onCancel; does nothing when idle. */
    public static void cancel() {
        final ExportListener cancelled;
        synchronized (FfmpegRunner.class) {
            if (process == null) {
                return;
            }
            process.destroy();
            cancelled = listener;
            process = null;
            listener = null;
        }
        MAIN.post(cancelled::onCancel);
    }
}
