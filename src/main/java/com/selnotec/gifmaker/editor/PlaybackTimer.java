/*
 * Drives a looping playback clock on the main thread. Each message handled by the main-looper
 * Handler advances the current timestamp by interval times speed, wraps it back into the start–end
 * range, reports it to the listener and posts the next message after interval milliseconds. play,
 * scheduleTick, setListener and reset each start this chain, and stop and pause cancel it. reset
 * also replaces the range and speed and rewinds to start.
 */
package com.selnotec.gifmaker.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlaybackTimer {

    public interface TickListener {
        void onTick( long timestamp );
    }

    public static final int MSG_TICK = 10086;
    private long start, end;              // start, end timestamp
    private long duration;              // end - start
    private long current;               // current timestamp
    private float speed;                    // 播放速度
    // 默认20毫秒一帧, 50hz
    private int interval = 20;

    private TickListener listener;
    private Handler handler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            // A zero-length range would make the modulo below throw, so the tick returns without
            // posting another message, which ends the chain.
            if ( duration == 0 ) {
                return;
            }
            // The float step is truncated to long by the compound assignment. Wrap example: start
            // 0, end 1000, speed 1.5, current 990 gives 1020, then offset 20, then current 20.
            current += (interval * speed);
            long offset = current - start;
            offset %= duration;
            current = start + offset;

            if ( listener != null ) {
                listener.onTick( current );
            }
            handler.sendEmptyMessageDelayed( MSG_TICK, interval );
        }
    };

    public PlaybackTimer( long start, long end, float speed ) {
        this.start  = start;
        this.end    = end;
        this.speed  = speed;
        this.current = start;
        this.duration = end - start;
    }

    public void stop() {
        handler.removeMessages( MSG_TICK );
    }

    public void pause() {
        stop();
    }

    public void play() {
        // A tick already pending is replaced, so one chain runs.
        handler.removeMessages( MSG_TICK );
        handler.sendEmptyMessageDelayed( MSG_TICK, interval );
    }

    /**
     * Registering a listener also starts ticking.
     */
    public void setListener( TickListener listener ) {
        this.listener = listener;
        scheduleTick();
    }

    public void reset( long start, long end, float speed ) {
        stop();

        this.start  = start;
        this.end    = end;
        this.speed  = speed;
        this.current = start;
        this.duration = end - start;

        scheduleTick();
    }

    public void scheduleTick() {
        // A tick already pending is replaced, so one chain runs.
        handler.removeMessages( MSG_TICK );
        handler.sendEmptyMessageDelayed( MSG_TICK, interval );
    }
}
