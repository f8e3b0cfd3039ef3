/*
 * Turns Android bitmaps into GIF frame data on a caller's stream. The caller first calls start
 * with a stream, sets size, delay, repeat, dither level and colour count, then calls addFrame once
 * per frame and finish at the end. For each frame, readPixels fills pixels; quantise turns them
 * into colorTable, tableBits and indexedPixels; the write methods then emit the blocks, with
 * writeLzw passing its packed codes through BlockWriter. All this per-frame state is held in
 * fields and replaced by each addFrame call.
 */
package com.selnotec.gifmaker.editor.export;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GIF89a frame encoder. Each frame is scaled to the set size, quantised to the colour count by
 * median cut with error-diffusion dithering, and written as a Graphic Control Extension (the
 * delay), an Image Descriptor with a local colour table, and LZW data. The Logical Screen
 * Descriptor and the NETSCAPE2.0 loop extension come before the frame only when writeHeader is
 * set; start() writes the "GIF89a" signature in that case.
 */
public class GifEncoderBase {
    /**
     * GIF limits LZW codes to 12 bits, so the code table holds at most 4096 entries.
     */
    private static final int MAX_CODE_SIZE = 12;

    protected boolean writeHeader = true;
    /**
     * Set only by a successful start and cleared by finish; addFrame and finish check it.
     */
    protected boolean started;
    /**
     * finish closes the stream only when this is set; otherwise the caller keeps ownership of it.
     */
    protected boolean closeStream;
    /**
     * If this is still false at the first addFrame, that frame's size becomes the size for all
     * later frames.
     */
    protected boolean sizeSet;
    protected OutputStream out;
    /**
     * Written into each Graphic Control Extension, but its flag bit is never set, so decoders do
     * not use it.
     */
    protected int transparentIndex;
    protected int width;
    protected int height;
    protected Bitmap image;
    protected byte[] pixels;
    protected byte[] indexedPixels;
    protected byte[] colorTable;

    private int delay; // 1/100 s
    private int repeat = -1; // -1: no loop extension
    private int ditherLevel;
    private int colorCount = 256;
    private int tableBits; // the table holds 2^(tableBits+1) colours

    /**
     * Returns false and leaves the encoder stopped for a null stream or a failed signature write.
     * The screen descriptor is written later, by addFrame.
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        try {
            if (writeHeader) {
                writeString("GIF89a");
            }
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    /**
     * started is cleared before the I/O, so the encoder stops even when the flush or close throws
     * and false is returned.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.flush();
            if (closeStream) {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        sizeSet = true;
    }

    /**
     * Converts to hundredths of a second; e.g. 15 fps gives round(6.67) = 7, that is 70 ms. Zero
     * or negative rates are ignored.
     */
    public void setFrameRate(int fps) {
        if (fps > 0) {
            delay = Math.round(100f / fps);
        }
    }

    /** The frame's display time in ms. */
    public void setDelay(int ms) {
        // E.g. 125 ms rounds up to 13 hundredths, and anything under 5 ms gives 0.
        delay = Math.round(ms / 10f);
    }

    /** How often the animation plays again; 0 is forever. */
    public void setRepeat(int count) {
        // A negative count is raised to 0, which means looping forever. Once set, the loop
        // extension cannot be switched off again through this method.
        repeat = Math.max(0, count);
    }

    /** Error-diffusion strength on 0 (none) .. 7 (full). */
    public void setDitherLevel(int level) {
        // Out-of-range values are clamped; e.g. 9 becomes 7.
        ditherLevel = Math.max(0, Math.min(7, level));
    }

    /** The palette size, 2 .. 256. */
    public void setColorCount(int count) {
        // E.g. 1 becomes 2 and 300 becomes 256.
        colorCount = Math.max(2, Math.min(256, count));
    }

    public boolean addFrame(Bitmap bitmap) {
        if (bitmap == null || !started) {
            return false;
        }
        try {
            if (!sizeSet) {
                // With no setSize call, the first frame fixes the size for the whole animation.
                setSize(bitmap.getWidth(), bitmap.getHeight());
            }
            // A frame of another size is scaled to width by height with filtering. The scaled copy
            // is recycled after writing; the caller's bitmap never is.
            image = bitmap.getWidth() == width && bitmap.getHeight() == height
                    ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
            readPixels();
            quantise();
            if (writeHeader) {
                writeScreenDescriptor();
                if (repeat >= 0) {
                    writeLoopExtension();
                }
            }
            writeGraphicControl();
            writeImageDescriptor();
            out.write(colorTable);
            // Index bits are tableBits+1, but GIF needs a minimum code size of at least 2, so a
            // two-colour table still uses 2; 256 colours give 8.
            writeLzw(indexedPixels, Math.max(2, tableBits + 1));
            if (image != bitmap) {
                image.recycle();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** RGB triples of the image. */
    private void readPixels() {
        // getPixels reads ARGB ints row by row with a stride of width. Alpha is dropped, and each
        // shift with a byte cast keeps one 8-bit channel.
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        pixels = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            pixels[i * 3] = (byte) (argb[i] >> 16);
            pixels[i * 3 + 1] = (byte) (argb[i] >> 8);
            pixels[i * 3 + 2] = (byte) argb[i];
        }
    }

    /** Builds colorTable by median cut, then maps every pixel to it, diffusing the error. */
    private void quantise() {
        int[][] palette = medianCut();
        tableBits = 0;
        // Picks the smallest table of 2^(tableBits+1) entries that holds colorCount; e.g. 200
        // colours give tableBits 7 and 256 entries. Entries beyond the palette stay zero.
        while ((2 << tableBits) < colorCount) {
            tableBits++;
        }
        colorTable = new byte[3 * (2 << tableBits)];
        for (int i = 0; i < palette.length; i++) {
            colorTable[i * 3] = (byte) palette[i][0];
            colorTable[i * 3 + 1] = (byte) palette[i][1];
            colorTable[i * 3 + 2] = (byte) palette[i][2];
        }
        // Caches palette indices by colour reduced to 6 bits per channel. Colours that differ only
        // in their low 2 bits therefore get the index found for the first of them.
        Map<Integer, Integer> nearest = new HashMap<>();
        // Level 7 applies the full diffusion weights and 0 turns diffusion off; e.g. level 3
        // scales the weights by 3/7.
        float strength = ditherLevel / 7f;
        // Each row has width+2 cells of three channels. The extra cell at each end lets the x-1
        // and x+1 neighbours be written at the edges without bounds checks.
        float[] error = new float[(width + 2) * 2 * 3]; // this row's and the next row's error
        indexedPixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            // At each new row the pending next-row error becomes the current row, and the next row
            // is zeroed.
            float[] row = Arrays.copyOfRange(error, (width + 2) * 3, error.length);
            Arrays.fill(error, (width + 2) * 3, error.length, 0);
            System.arraycopy(row, 0, error, 0, row.length);
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 3;
                // Pixel x's cell sits one cell to the right because of the left pad.
                int e = (x + 1) * 3;
                int[] c = new int[3];
                for (int k = 0; k < 3; k++) {
                    // The diffused error is added before the lookup, and the result is clamped to
                    // 0..255.
                    c[k] = Math.max(0, Math.min(255, Math.round((pixels[p + k] & 0xff) + error[e + k])));
                }
                int key = (c[0] >> 2) << 12 | (c[1] >> 2) << 6 | (c[2] >> 2);
                Integer index = nearest.get(key);
                if (index == null) {
                    index = closest(palette, c);
                    nearest.put(key, index);
                }
                // Indices up to 255 fit in a byte; writeLzw reads them back with & 0xff.
                indexedPixels[y * width + x] = (byte) (int) index;
                if (strength > 0) {
                    int below = (width + 2) * 3 + e;
                    for (int k = 0; k < 3; k++) {
                        float err = (c[k] - palette[index][k]) * strength;
                        // Floyd-Steinberg weights: 7/16 to the right, 3/16 below left, 5/16 below
                        // and 1/16 below right. E.g. a channel of 130 mapped to 120 at full
                        // strength pushes 4.375, 1.875, 3.125 and 0.625.
                        error[e + 3 + k] += err * 7 / 16;
                        error[below - 3 + k] += err * 3 / 16;
                        error[below + k] += err * 5 / 16;
                        error[below + 3 + k] += err / 16;
                    }
                }
            }
        }
    }

    /**
     * Uses squared RGB distance; on ties the lower index wins.
     */
    private static int closest(int[][] palette, int[] c) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = palette[i][0] - c[0];
            int dg = palette[i][1] - c[1];
            int db = palette[i][2] - c[2];
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** Up to colorCount colours: the boxes of colour space are split at their widest channel's median. */
    private int[][] medianCut() {
        int count = pixels.length / 3;
        // Samples every step-th pixel to keep the sample count near 65536; e.g. 480x480 = 230400
        // pixels gives step 3 and 76800 samples.
        int step = Math.max(1, count / 65536); // a sample is enough for the palette
        List<int[]> samples = new ArrayList<>();
        for (int i = 0; i < count; i += step) {
            samples.add(new int[]{pixels[i * 3] & 0xff, pixels[i * 3 + 1] & 0xff, pixels[i * 3 + 2] & 0xff});
        }
        List<List<int[]>> boxes = new ArrayList<>();
        List<int[]> spans = new ArrayList<>(); // each box's widest channel and its range
        boxes.add(samples);
        spans.add(widestChannel(samples));
        // Each pass splits the box with the widest channel range among all boxes, ties going to
        // the earlier box. It stops once colorCount boxes exist or every box holds one colour.
        while (boxes.size() < colorCount) {
            int widest = 0;
            for (int b = 1; b < boxes.size(); b++) {
                if (spans.get(b)[1] > spans.get(widest)[1]) {
                    widest = b;
                }
            }
            if (spans.get(widest)[1] == 0) {
                break; // every box holds one colour
            }
            // Removing from spans and boxes at the same index keeps the two lists aligned, and the
            // halves are appended to both.
            final int k = spans.remove(widest)[0];
            List<int[]> box = boxes.remove(widest);
            box.sort((a, c) -> a[k] - c[k]);
            // split at the change of value nearest the median, so equal values stay on one side
            int mid = box.size() / 2;
            int down = mid;
            int up = mid;
            // down walks back to the start of the run of equal values that holds mid; up walks
            // forward to the end of the run that holds mid-1.
            while (down > 0 && box.get(down)[k] == box.get(down - 1)[k]) {
                down--;
            }
            while (up < box.size() && box.get(up)[k] == box.get(up - 1)[k]) {
                up++;
            }
            // The nearer boundary wins, with down taken on ties; e.g. values 1,2,2,2,3 with mid 2
            // give down 1 and up 4, so the split is 1 against 2,2,2,3. Because the box's range is
            // not zero, the split never falls at either end, and both halves are non-empty.
            mid = down == 0 || (up < box.size() && up - mid < mid - down) ? up : down;
            for (List<int[]> half : Arrays.asList(box.subList(0, mid), box.subList(mid, box.size()))) {
                // Copies each sublist view into a list of its own, detached from box.
                boxes.add(new ArrayList<>(half));
                spans.add(widestChannel(half));
            }
        }
        int[][] palette = new int[boxes.size()][3];
        for (int b = 0; b < boxes.size(); b++) {
            long[] sum = new long[3];
            for (int[] s : boxes.get(b)) {
                for (int k = 0; k < 3; k++) {
                    sum[k] += s[k];
                }
            }
            for (int k = 0; k < 3; k++) {
                // Each palette colour is the box's truncated mean. Boxes are never empty, so the
                // division is always defined.
                palette[b][k] = (int) (sum[k] / boxes.get(b).size());
            }
        }
        return palette;
    }

    /**
     * Returns {channel, range} for the channel with the largest max minus min. Ties keep the lower
     * channel, and {0, 0} means the box holds one colour.
     */
    private static int[] widestChannel(List<int[]> box) {
        int[] widest = {0, 0};
        for (int k = 0; k < 3; k++) {
            int lo = 255;
            int hi = 0;
            for (int[] s : box) {
                lo = Math.min(lo, s[k]);
                hi = Math.max(hi, s[k]);
            }
            if (hi - lo > widest[1]) {
                widest[0] = k;
                widest[1] = hi - lo;
            }
        }
        return widest;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0x70); // no global colour table, 8-bit colour resolution
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeLoopExtension() throws IOException {
        // Application Extension: introducer 0x21, label 0xFF and an 11-byte identifier, then a
        // 3-byte sub-block of 1 followed by the little-endian repeat count, ended by a 0 block.
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        // Extension label 0xF9 with a 4-byte block holding packed flags, the delay in hundredths
        // and the transparent index, then the 0 terminator.
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(1 << 2); // disposal: leave in place; no transparency
        writeShort(delay);
        out.write(transparentIndex);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        // Image separator 0x2C; the frame starts at 0,0 and covers the whole width and height.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | tableBits); // local colour table of 2^(tableBits+1) entries
    }

    /** LZW with variable code sizes, clear and end codes, in data sub-blocks. */
    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        BlockWriter blocks = new BlockWriter();
        // Clear and end follow the literal codes; e.g. a minimum size of 8 gives clear 256, end
        // 257, a first free code of 258 and 9-bit codes to start.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        // Keys pack the current string's code and the next index; a code below 4096 shifted by 8
        // fits easily in an int.
        Map<Integer, Integer> table = new HashMap<>();
        // Starts with a clear code so the decoder's table begins empty.
        codeSize = blocks.code(clear, codeSize, next);
        // indices must hold at least one pixel.
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            // If prefix followed by k is already known, the string grows and nothing is written
            // yet.
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            codeSize = blocks.code(prefix, codeSize, next);
            // New strings get codes until 4096 are used. After that a clear code is sent at the
            // current size, and the table and code size restart.
            if (next < (1 << MAX_CODE_SIZE)) {
                table.put(prefix << 8 | k, next++);
            } else {
                blocks.code(clear, codeSize, next);
                table.clear();
                codeSize = minCodeSize + 1;
                next = clear + 2;
            }
            // The unmatched index starts the next string.
            prefix = k;
        }
        // The last pending string is written before the end code.
        codeSize = blocks.code(prefix, codeSize, next);
        blocks.code(end, codeSize, next);
        blocks.flush();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    /** Packs codes least significant bit first into sub-blocks of at most 255 bytes. */
    private class BlockWriter {
        private final byte[] block = new byte[255];
        private int used;
        private int bits;
        private int bitCount;

        /** Writes a code, then returns the code size for the next one. */
        int code(int code, int codeSize, int next) throws IOException {
            // Packs least significant bit first: the code goes above the bits still pending, and
            // whole bytes leave from the bottom.
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                put(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
            // Grows by one bit once next no longer fits in codeSize bits, up to 12; e.g. codeSize
            // 9 with next 512 exceeds 511 and returns 10.
            return next > (1 << codeSize) - 1 && codeSize < MAX_CODE_SIZE ? codeSize + 1 : codeSize;
        }

        private void put(int b) throws IOException {
            // A full 255-byte block is written at once, behind its length byte.
            block[used++] = (byte) b;
            if (used == block.length) {
                out.write(used);
                out.write(block, 0, used);
                used = 0;
            }
        }

        void flush() throws IOException {
            // A partial last byte is padded with zero high bits.
            if (bitCount > 0) {
                put(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            if (used > 0) {
                out.write(used);
                out.write(block, 0, used);
                used = 0;
            }
        }
    }

    private void writeShort(int value) throws IOException {
        // Little-endian 16-bit, as GIF stores all its sizes and counts.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    protected void writeString(String s) throws IOException {
        // Each char is written as its low 8 bits, so only ASCII text keeps its meaning.
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
