/*
 * copy wraps the same Bitmap in a new frame without its delay, so releasing either frame recycles
 * it for both.
 */
package com.selnotec.gifmaker.frame.cache;

public interface FrameCopier {
    Frame copy(Frame frame);

    FrameCopier instance = new FrameCopierImpl();

    class FrameCopierImpl implements FrameCopier {
        @Override
        public Frame copy(Frame frame) {
            return new Frame.BitmapFrame(frame.getBitmap(), frame.getIndex(), frame.getTime());
        }
    }
}
