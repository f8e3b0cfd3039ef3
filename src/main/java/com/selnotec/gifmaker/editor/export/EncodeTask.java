/*
 * Encodes one frame into a standalone in-memory GIF fragment and returns it tagged with its index,
 * so pieces encoded in parallel can be written in order. The task first asks the queue whether
 * this index still needs encoding. If it doesn't, the task returns a result with no data, which
 * GifResult.writeTo treats as nothing to write. Otherwise it configures a fresh GifEncoder from
 * the options, encodes a copy of the frame, recycles the copy's bitmap and releases the original
 * frame.
 */
package com.selnotec.gifmaker.editor.export;

import android.graphics.Bitmap;

import com.selnotec.gifmaker.frame.cache.Frame;
import com.selnotec.gifmaker.frame.cache.FrameCopier;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public class EncodeTask implements Callable<GifResult> {

    int index;
    Frame frame;
    GifQueue queue;
    // the shared copier is always used; the loader argument is ignored
    FrameCopier bitmapLoader = FrameCopier.instance;
    GifOptions options;

    public EncodeTask( FrameCopier loader, Frame frame, int index, GifOptions options, GifQueue queue ) {
        this.queue = queue;
        this.frame = frame;
        this.index = index;
        this.options = options == null ? GifOptions.DEFAULT : options;
    }

    @Override
    public GifResult call() {
        try {
            if ( !queue.shouldEncode( index) ) {
                return new GifResult( null, index );
            }
            GifEncoder encoder = new GifEncoder();
            encoder.setFrameRate( options.frameRate );
            encoder.setDelay( frame.getDelay() == 0 ? options.quality : frame.getDelay());
            encoder.setRepeat( options.loopCount );
            encoder.setDitherLevel( options.ditherLevel );
            encoder.setColorCount( options.colorCount );
            // Only index 0 gets the GIF89a header, so fragments concatenated in index order form
            // one file, and GifSaver appends the trailer.
            encoder.setWriteHeader( index == 0 /* first frame */ );
            if ( options.size != null ) {
                encoder.setSize(options.size.getWidth(), options.size.getHeight());
            }

            // Encoding reads a copy, whose bitmap is recycled once encoding is done.
            Frame copiedFrame = bitmapLoader.copy( frame );
            Bitmap bitmap = copiedFrame.getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            encoder.start( outputStream );
            encoder.addFrame( bitmap );
            encoder.finish();

            BitmapUtils.recycleBitmaps( bitmap );

            frame.release();
            return new GifResult( outputStream, index );
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
