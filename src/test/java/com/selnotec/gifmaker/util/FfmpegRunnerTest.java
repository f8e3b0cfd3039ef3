/*
 * Tests FfmpegRunner.run with an ffmpeg command that renders a lavfi test pattern into a GIF,
 * together with its length in seconds and a listener. Recorder logs each callback name in order
 * and notes any callback that arrived off the main looper. The first test lets a short run end and
 * then calls cancel while idle. The second cancels a long run after its first progress report and
 * checks that it ends with cancel alone.
 */
package com.selnotec.gifmaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selnotec.gifmaker.Wait;
import com.selnotec.gifmaker.listener.ExportListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records each callback, and whether it came on the main thread. */
    static class Recorder implements ExportListener {
        /**
         * Callback names in arrival order, so a test can check which came last.
         */
        final List<String> calls = new ArrayList<>();
        boolean offMain;

        private void call(String name) {
            // The |= keeps the flag set once any single callback came off the main thread.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            calls.add(name);
        }

        public void onStart() { call("start"); }
        public void onPrepare() { call("prepare"); }
        public void onProgress(int progress, int total) { call("progress"); }
        public void onCancel() { call("cancel"); }
        public void onError(String message) { call("error"); }
        public void onFinish() { call("finish"); }
    }

    private static String[] videoToGif(int seconds, File gif) {
        // The command is split on single spaces, so the output path must contain none. For seconds
        // = 3, -t 3 takes 3 s of 25 fps pattern and -r 10 writes it at 10 fps, about 30 frames.
        return ("ffmpeg -y -f lavfi -i testsrc=size=320x240:rate=25 -t " + seconds + " -r 10 " + gif.getPath()).split(" ");
    }

    @Test
    public void aRunReportsProgressThenFinishOnTheMainThread() throws Exception {
        File gif = new File(folder.getRoot(), "out.gif");
        Recorder recorder = new Recorder();
        // The second argument repeats the length given to -t.
        FfmpegRunner.run(videoToGif(3, gif), 3, recorder);
        Wait.until("finish", () -> recorder.calls.contains("finish"));
        assertTrue(recorder.calls.contains("progress"));
        assertEquals("finish", recorder.calls.get(recorder.calls.size() - 1));
        assertFalse(recorder.offMain);
        assertTrue(gif.length() > 0);

        FfmpegRunner.cancel(); // idle: nothing happens
        Wait.until("nothing more", () -> true);
        assertFalse(recorder.calls.contains("cancel"));
    }

    @Test
    public void cancelStopsARunWithOnCancelAndNoFinish() throws Exception {
        Recorder recorder = new Recorder();
        // A 600-second source keeps the run busy long enough for cancel to arrive before it could
        // finish.
        FfmpegRunner.run(videoToGif(600, new File(folder.getRoot(), "long.gif")), 600, recorder);
        Wait.until("progress", () -> recorder.calls.contains("progress"));
        FfmpegRunner.cancel();
        Wait.until("cancel", () -> recorder.calls.contains("cancel"));
        // Gives any late callbacks time to arrive, so a finish or error sent after cancel would
        // still be caught.
        Thread.sleep(500);
        Wait.until("the last callbacks", () -> true);
        assertFalse(recorder.calls.contains("finish") || recorder.calls.contains("error"));
    }
}
