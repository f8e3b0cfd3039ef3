/*
 * A frame in the editing and encoding pipeline: a bitmap plus its index, start time and delay.
 * BitmapFrame holds the bitmap itself, while FileFrame holds a file path and decodes it when
 * asked. release frees the bitmap in both.
 */
package com.selnotec.gifmaker.frame.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface Frame {

    Bitmap getBitmap();

    Long getTime();

    int getIndex();

    void release();

    void setDelay(int delay);

    int getDelay();

    abstract class BaseFrame<T> implements Frame {
        int index;
        long time;
        protected T data;
        /**
         * Stays 0 unless setDelay or a four-argument constructor sets it.
         */
        private int delay;

        public BaseFrame(T data, int index, long time) {
            this.data = data;
            this.index = index;
            this.time = time;
        }

        @Override
        public int getDelay() {
            return delay;
        }

        @Override
        public int getIndex() {
            return index;
        }

        /**
         * The stored long is boxed to a Long on each call.
         */
        @Override
        public Long getTime() {
            return time;
        }

        @Override
        public void setDelay(int delay) {
            this.delay = delay;
        }
    }


    class BitmapFrame extends BaseFrame<Bitmap> {

        public BitmapFrame(Bitmap data, int index, long time) {
            super(data, index, time);
        }


        @Override
        public Bitmap getBitmap() {
            return data;
        }

        /**
         * Recycles and then drops the bitmap, so getBitmap returns null afterwards and a second
         * release does nothing.
         */
        @Override
        public void release() {
            if (data != null && !data.isRecycled()) {
                data.recycle();
                data = null;
            }
        }

        public BitmapFrame(Bitmap data, int index, long time, int delay) {
            super(data, index, time);
            setDelay(delay);
        }
    }


    class FileFrame extends BaseFrame<String> {
        /**
         * Holds the decoded file; it is null before the first use and after release.
         */
        private Bitmap bitmap;

        public FileFrame(String data, int index, long time) {
            super(data, index, time);
        }

        /**
         * The bitmap is decoded once and cached. BitmapFactory.decodeFile returns null when the
         * file can't be read or decoded, and then the next call tries again.
         */
        @Override
        public Bitmap getBitmap() {
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void release() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // A later getBitmap decodes the file again.
            bitmap = null;
        }

        public FileFrame(String data, int index, long time, int delay) {
            super(data, index, time);
            setDelay(delay);
        }
    }
}
