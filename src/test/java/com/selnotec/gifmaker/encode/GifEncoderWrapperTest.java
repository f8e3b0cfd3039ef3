/*
 * Checks GifEncoderWrapper end to end: frames are queued with addFrame, finish closes the input,
 * and a listener reports progress and success. The GIF written is read back with Glide's
 * StandardGifDecoder, and its size, frame count, delays, loop count and pixel colours are
 * compared. encode hides the threading behind a latch and returns only whether success() was
 * called, so each test asserts on that boolean before decoding. The options exercised are output
 * size, colour count with dithering off, reverse order, and a save that cannot succeed.
 */
package com.selnotec.gifmaker.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.frame.cache.Frame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Frames go through GifEncoderWrapper (queue, parallel chunks, saver) and are read back by a GIF decoder. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderWrapperTest {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Frame i is given DELAYS[i % 3], and tests use COLORS in the same order, so both can be
     * checked per frame.
     */
    private static final int[] DELAYS = {100, 200, 300};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Encodes the frames; returns whether success() was reported within the wait. */
    public static boolean encode(GifOptions options, String path, Bitmap... frames) throws InterruptedException {
        return encode(options, path, 20, frames);
    }

    /**
     * The latch opens on whichever comes first, progress equal to the frame count or success(); a
     * one-element array lets the anonymous listener set the result. If neither arrives within
     * waitSeconds, await just returns and the result stays false.
     */
    static boolean encode(GifOptions options, String path, int waitSeconds, Bitmap... frames) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] success = {false};
        GifEncoderWrapper wrapper = new GifEncoderWrapper(options, path);
        wrapper.setListener(new GifEncoderWrapper.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (progress == frames.length) {
                    done.countDown();
                }
            }

            @Override
            public void success() {
                success[0] = true;
                done.countDown();
            }
        });
        for (int i = 0; i < frames.length; i++) {
            // The delay passed here is what the decoder later reports for the frame; a fourth
            // frame would get 100 ms again.
            wrapper.addFrame(new Frame.BitmapFrame(frames[i], i * 7, 0, DELAYS[i % DELAYS.length]));
        }
        // finish is called only after every frame was added.
        wrapper.finish();
        done.await(waitSeconds, TimeUnit.SECONDS);
        Thread.sleep(300); // the saver reports the last frame just before finishing
        return success[0];
    }

    public static StandardGifDecoder decode(String path) throws Exception {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter(), new LruArrayPool()));
        // The whole file is parsed at once and must decode with STATUS_OK; the returned decoder
        // sits before its first frame.
        assertEquals(GifDecoder.STATUS_OK, decoder.read(Files.readAllBytes(new File(path).toPath())));
        return decoder;
    }

    private static Bitmap next(StandardGifDecoder decoder) {
        // advance moves to the next frame before it is rendered, so the first call gives frame 0.
        decoder.advance();
        return decoder.getNextFrame();
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by 8 to absorb palette rounding; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void framesComeBackWithTheirSizeDelaysLoopAndColours() throws Exception {
        // 80x60 frames with a 40x30 output size, so every frame is scaled to half; a pixel near
        // the top-left and the last corner (39, 29) are checked.
        String path = new File(folder.getRoot(), "out.gif").getPath();
        GifOptions options = new GifOptions();
        options.size = new Size(40, 30);
        assertTrue(encode(options, path, solid(COLORS[0], 80, 60), solid(COLORS[1], 80, 60), solid(COLORS[2], 80, 60)));

        StandardGifDecoder decoder = decode(path);
        assertEquals(3, decoder.getFrameCount());
        assertEquals(40, decoder.getWidth());
        assertEquals(30, decoder.getHeight());
        assertEquals(0, decoder.getNetscapeLoopCount()); // forever
        for (int i = 0; i < 3; i++) {
            assertEquals(DELAYS[i], decoder.getDelay(i));
            Bitmap frame = next(decoder);
            assertColor(COLORS[i], frame.getPixel(5, 5));
            assertColor(COLORS[i], frame.getPixel(39, 29));
        }
    }

    @Test
    public void aFrameOfTwoUnevenColoursKeepsBoth() throws Exception {
        Bitmap frame = solid(Color.YELLOW, 40, 40);
        // A default Paint fills black, covering the left 10 of 40 columns; one pixel in each part
        // is checked.
        new android.graphics.Canvas(frame).drawRect(0, 0, 10, 40, new android.graphics.Paint()); // a black quarter
        String path = new File(folder.getRoot(), "two.gif").getPath();
        assertTrue(encode(new GifOptions(), path, frame));
        Bitmap decoded = next(decode(path));
        assertColor(Color.BLACK, decoded.getPixel(2, 20));
        assertColor(Color.YELLOW, decoded.getPixel(30, 20));
    }

    @Test
    public void colourCountBoundsThePaletteOfAGradient() throws Exception {
        Bitmap gradient = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Red rises with x and green with y in steps of 4, from 0 to 252, with blue fixed
                // at 128, giving 4096 different colours for an 8-colour palette.
                gradient.setPixel(x, y, Color.rgb(x * 4, y * 4, 128));
            }
        }
        String path = new File(folder.getRoot(), "eight.gif").getPath();
        GifOptions options = new GifOptions();
        options.colorCount = 8;
        options.ditherLevel = 0;
        assertTrue(encode(options, path, gradient));

        Bitmap frame = next(decode(path));
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                colors.add(frame.getPixel(x, y));
            }
        }
        assertTrue(colors.size() > 1 && colors.size() <= 8);
        // without dithering each corner takes the colour of its own part of the gradient
        int low = frame.getPixel(2, 2);
        int high = frame.getPixel(61, 61);
        // Near (2, 2) the source is about rgb(8, 8, 128) and near (61, 61) about rgb(244, 244,
        // 128), so each corner must stay below 96 or above 160 in red and green.
        assertTrue(Color.red(low) < 96 && Color.green(low) < 96);
        assertTrue(Color.red(high) > 160 && Color.green(high) > 160);
    }

    @Test
    public void reverseWritesTheFramesLastFirst() throws Exception {
        String path = new File(folder.getRoot(), "reverse.gif").getPath();
        GifOptions options = new GifOptions();
        options.reverse = true;
        assertTrue(encode(options, path, solid(COLORS[0], 16, 16), solid(COLORS[1], 16, 16), solid(COLORS[2], 16, 16)));

        StandardGifDecoder decoder = decode(path);
        assertEquals(3, decoder.getFrameCount());
        // With reverse set, the decoded order is blue, green, red.
        for (int i = 2; i >= 0; i--) {
            assertColor(COLORS[i], next(decoder).getPixel(8, 8));
        }
    }

    @Test
    public void aFailedSaveIsNotReportedAsSuccess() throws Exception {
        // The parent of the target path is a regular file, so the GIF cannot be written; the 3 s
        // wait only bounds the test, since success must never come.
        String path = new File(folder.newFile("not-a-folder"), "out.gif").getPath();
        assertFalse(encode(new GifOptions(), path, 3, solid(COLORS[0], 16, 16)));
        assertFalse(new File(path).exists());
    }
}
