/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): the real one decodes in
 * a native library that can't load on the JVM host. This one decodes the whole file with Glide's
 * pure-Java StandardGifDecoder, so frames, delays and sizes are the file's own, and keeps the real
 * API names the app calls. Frames handed out are copies the caller may recycle.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private final int width;
    private final int height;
    private int duration;
    private int current;
    private float speed = 1f;

    public GifDrawable(String filePath) throws IOException {
        byte[] data = Files.readAllBytes(new File(filePath).toPath());
        StandardGifDecoder decoder = new StandardGifDecoder(
                new GifBitmapProvider(new BitmapPoolAdapter(), new LruArrayPool()));
        if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a readable GIF: " + filePath);
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                throw new IOException("broken frame " + i + " in " + filePath);
            }
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
            duration += decoder.getDelay(i);
        }
        width = decoder.getWidth();
        height = decoder.getHeight();
        decoder.clear();
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    /** The length of one loop in ms. */
    public int getDuration() {
        return duration;
    }

    public int getFrameDuration(int index) {
        return delays.get(index);
    }

    public Bitmap seekToFrameAndGet(int index) {
        current = index;
        return getCurrentFrame();
    }

    /** The frame shown at this time (ms) of a loop. */
    public Bitmap seekToPositionAndGet(int position) {
        int elapsed = 0;
        current = frames.size() - 1;
        for (int i = 0; i < delays.size(); i++) {
            elapsed += delays.get(i);
            if (position < elapsed) {
                current = i;
                break;
            }
        }
        return getCurrentFrame();
    }

    public Bitmap getCurrentFrame() {
        return frames.get(current).copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setSpeed(float factor) {
        speed = factor;
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    public void recycle() {
        for (Bitmap frame : frames) {
            frame.recycle();
        }
    }
}
