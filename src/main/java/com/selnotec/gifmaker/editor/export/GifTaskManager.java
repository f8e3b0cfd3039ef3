/*
 * Lazily creates one shared three-thread pool and, for each export, builds a GifQueue on it and
 * starts the queue with the target path and listener. release shuts the pool down and clears the
 * shared instance, so the next create builds a fresh pool.
 */
package com.selnotec.gifmaker.editor.export;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifTaskManager {

    public interface ErrorCallback {
        void onError( String msg );
    }

    static GifTaskManager instance;

    private ExecutorService executor;
    private ErrorCallback callback;

    private GifTaskManager() {
        this.executor   = Executors.newScheduledThreadPool( 3 );
    }

    public static GifQueue create( String path, GifOptions options, EncodeListener listener ) {
        synchronized ( GifTaskManager.class ) {
            synchronized ( GifTaskManager.class ) {
                if ( instance == null ) {
                    instance = new GifTaskManager();
                }
            }
            // The queue is built and started under the class lock, so a release cannot clear the
            // instance halfway through.
            GifQueue queue = new GifQueue( instance.executor, options );
            queue.start( path, listener );
            return queue;
        }
    }

    public void release() {
        instance.executor.shutdown();
        instance = null;
    }

    public GifTaskManager setCallback( ErrorCallback callback ) {
        this.callback = callback;
        return this;
    }

}
