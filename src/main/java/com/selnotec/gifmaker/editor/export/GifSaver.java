/*
 * Assembles the exported file on a background thread. It opens the target path, creating missing
 * parent folders, and drains encoded fragments from the GifQueue in the order the queue hands them
 * out. It then appends the trailer byte, asks the media scanner to index the file and reports
 * success to the queue. A failure at any step, whether opening the file or writing a fragment or
 * the trailer, is reported as finish(false), and the stream is closed in every case.
 */
package com.selnotec.gifmaker.editor.export;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifSaver implements Runnable{

    GifQueue queue;
    private String path;

    public GifSaver( GifQueue queue, String path ) {
        this.queue = queue;
        this.path = path;
    }

    private OutputStream openOutput() {
        File file = new File(path);
        if ( !file.getParentFile().exists() ) {
            file.getParentFile().mkdirs();
        }
        try {
            return new FileOutputStream(file);
        } catch ( FileNotFoundException e ) {
            // Rethrowing as unchecked lets run's catch report the failure to the queue.
            throw new RuntimeException( e );
        }
    }

    private static void insertIntoGallery( String path ) {
        File file = new File( path );
        try {
            MediaStore.Images.Media.insertImage( MainApplication.context.getContentResolver(), file.getAbsolutePath(), file.getName(), null );
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }

    private static void scanFile( String path ) {
        File file = new File( path );
        Intent intent = new Intent();
        intent.setAction( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
        Uri uri = Uri.fromFile( file );
        intent.setData( uri );
        MainApplication.context.sendBroadcast( intent );
    }

    private void writeFrames( OutputStream outputStream ) {
        // Polls that return null are skipped, and the loop continues until the queue reports no
        // more results.
        while ( queue.hasMore() ) {
            GifResult result = queue.poll();
            if ( result != null ) {
                if ( !result.writeTo( outputStream ) ) {
                    throw new IllegalStateException( "frame write failed" );
                }
                // Each written result is handed back to the queue once its bytes are in the file.
                queue.onFrameWritten( result );
            }
        }
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            outputStream = openOutput();
            writeFrames( outputStream );
            if ( !GifEncoder.writeTrailer( outputStream ) ) {
                throw new IOException( "trailer write failed" );
            }
            // notify android media system
            scanFile( path );
            queue.finish( true );
        } catch ( Exception e ) {
            e.printStackTrace();
            queue.finish( false );
        } finally {
            // Runs on success and failure alike, and also when the stream never opened.
            AppUtils.closeQuietly( outputStream );
        }
    }
}
