/*
 * Advances a looping playback position on the main thread's Handler, one tick per tickInterval
 * milliseconds. Each tick message adds tickInterval * speed to position, wraps it back into the
 * range from startTime up to endTime, reports it to the listener and posts the next tick, so one
 * posted message keeps a chain going. start, setListener, reset and scheduleNext each post a tick.
 * stop and pause remove pending ticks, which ends the chain.
 */
package com.selnotec.gifmaker.gif.sticker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnotec.gifmaker.editor.PlaybackTimer;

public class PlaybackTicker {

  private long startTime;
  private long endTime;
  private long position;
  private long duration;
  private float speed;
  private int tickInterval = 20;
  private TickListener listener;
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Zero duration would make the long modulo below throw ArithmeticException. Returning
      // without reposting ends the tick chain.
      if (duration == 0) {
        return;
      }
      // The compound assignment casts back to long, so the fractional part is dropped:
      // tickInterval 20 at speed 0.5 adds 10.
      position += tickInterval * speed;
      // This wraps the position into the loop. With start 1000, end 3000 and position 2990, the
      // tick gives 3010, which becomes 1000 + 2010 % 2000 = 1010.
      position = startTime + (position - startTime) % duration;

      if (listener != null) {
        listener.onTick(position);
      }
      handler.sendEmptyMessageDelayed(PlaybackTimer.MSG_TICK, tickInterval);
    }
  };

  public PlaybackTicker(long startTime, long endTime, float speed) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.speed = speed;

    this.position = startTime;
    this.duration = endTime - startTime;
  }

  public void stop() {
    handler.removeMessages(PlaybackTimer.MSG_TICK);
  }

  public void pause() {
    stop();
  }

  public void start() {
    handler.sendEmptyMessageDelayed(PlaybackTimer.MSG_TICK, tickInterval);
  }

  public void setListener(TickListener listener) {
    this.listener = listener;
    scheduleNext();
  }

  public void reset(long startTime, long endTime, float speed) {
    stop();
    this.startTime = startTime;
    this.endTime = endTime;
    this.speed = speed;

    this.position = startTime;
    this.duration = endTime - startTime;
    scheduleNext();
  }

  public void scheduleNext() {
    handler.sendEmptyMessageDelayed(PlaybackTimer.MSG_TICK, tickInterval);
  }

  public interface TickListener {

    void onTick(long position);
  }
}
