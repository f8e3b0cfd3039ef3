/*
 * Carries one encoded GIF fragment and its frame index; writeTo appends the fragment's bytes to
 * the output file stream.
 */
package com.selnotec.gifmaker.editor.export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifResult{

    ByteArrayOutputStream data = null;

    int index;

    public GifResult( ByteArrayOutputStream result, int index ) {
        this.data = result;
        this.index = index;
    }

    public boolean writeTo(OutputStream outputStream ) {
        // A result with no data, which comes from a frame that needed no encoding, counts as
        // written so the saver keeps going.
        if ( data == null ) {
            return true;
        }

        try {
            outputStream.write(data.toByteArray());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getIndex() {
        return index;
    }
}
