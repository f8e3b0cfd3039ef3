package com.selnotec.gifmaker.editor.export;

import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.frame.cache.FrameCopier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Encodes frames in parallel and hands their chunks to GifSaver in order. Each frame gets its own
 * index 0, 1, 2… in arrival order (only index 0 writes the header). With options.reverse the
 * frames are kept until finish() and then submitted last first. Thread-safe: the encoder thread
 * adds frames while the saver thread polls.
 */
public class GifQueue {
    private static final long POLL_WAIT_MS = 50;

    private final ExecutorService executor;
    private final GifOptions options;
    private final Map<Integer, Future<GifResult>> futures = new HashMap<>();
    private final List<Frame> kept = new ArrayList<>();
    private EncodeListener listener;
    private int added;
    private int polled;
    private int written;
    private boolean finished;

    public GifQueue(ExecutorService executor, GifOptions options) {
        this.executor = executor;
        this.options = options == null ? GifOptions.DEFAULT : options;
    }

    public void start(String path, EncodeListener listener) {
        this.listener = listener;
        executor.submit(new GifSaver(this, path));
    }

    public synchronized void addFrame(Frame frame) {
        if (options.reverse) {
            kept.add(frame);
        } else {
            submit(frame);
        }
    }

    private void submit(Frame frame) {
        int index = added++;
        futures.put(index, executor.submit(new EncodeTask(FrameCopier.instance, frame, index, options, this)));
        notifyAll();
    }

    /** No more frames. */
    public synchronized void finish() {
        for (int i = kept.size() - 1; i >= 0; i--) {
            submit(kept.get(i));
        }
        kept.clear();
        finished = true;
        notifyAll();
    }

    public boolean shouldEncode(int index) {
        return true;
    }

    public synchronized boolean hasMore() {
        return !finished || polled < added;
    }

    /** The next chunk in order once it is encoded, else null after a short wait. */
    public GifResult poll() {
        Future<GifResult> future;
        int index;
        synchronized (this) {
            index = polled;
            future = futures.get(index);
            if (future == null) {
                try {
                    wait(POLL_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }
        GifResult result;
        try {
            result = future.get(POLL_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return null;
        } catch (InterruptedException | ExecutionException e) {
            result = null;
        }
        synchronized (this) {
            futures.remove(index);
            polled++;
        }
        return result == null ? new GifResult(null, index) : result;
    }

    public void onFrameWritten(GifResult result) {
        int now;
        int total;
        synchronized (this) {
            now = ++written;
            total = finished ? added : Math.max(added, written);
        }
        listener.onProgress(now, total);
    }

    public void finish(boolean success) {
        listener.onFinish(success);
    }
}
