/*
 * Adapts the base encoder to produce fragments that are concatenated later. The header is written
 * only when requested, finish flushes without writing a trailer and leaves the caller's stream
 * open, and writeTrailer writes the closing byte separately, once per file.
 */
package com.selnotec.gifmaker.editor.export;

import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder extends GifEncoderBase  {
    public GifEncoder( ) {
        // No header by default; EncodeTask turns it on for index 0 only.
        writeHeader = false;
    }

    // writes trailer to given output stream
    // should be called to close the GIF file
    public static boolean writeTrailer( OutputStream outputStream ) {
        try {
            outputStream.write(0x3b); // gif trailer
            outputStream.flush();
            return true;
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean finish() {

        boolean success = true;

        // Calling finish before a successful start returns false.
        if (!started)
            return false;

        started = false;
        try {
            out.flush();
            if (closeStream)
                out.close();
        } catch (IOException e) {
            success = false;
        }

        // The encoder state is cleared, including writeHeader, so a reused encoder writes no
        // header unless setWriteHeader is called again.
        transparentIndex = 0;
        out = null;
        image = null;
        pixels = null;
        indexedPixels = null;
        colorTable = null;
        closeStream = false;
        writeHeader = false;

        return success;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // A size below 1 falls back to 200, so setSize(0, 480) yields 200×480.
        if (this.width < 1)
            this.width = 200;
        if (this.height < 1)
            this.height = 200;
        sizeSet = true;
    }

    @Override
    public boolean start( OutputStream os ) {
        if ( os == null ) return false;
        // With closeStream false, finish only flushes, and EncodeTask can still read the
        // ByteArrayOutputStream afterwards.
        closeStream = false;
        out = os;
        if ( writeHeader ) {
            try {
                // A failed header write is only printed; start still reports success.
                writeString( "GIF89a" );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        started = true;
        return true;
    }

    public void setWriteHeader( boolean writeHeader ) {
        this.writeHeader = writeHeader;
    }

}
