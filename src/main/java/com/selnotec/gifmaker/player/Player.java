/*
 * Defines what the video, GIF and image-list players share: prepare, start, pause, restart and
 * release, a start-to-end playback range, seeking, speed, size and duration queries, and a
 * completion listener.
 */
package com.selnotec.gifmaker.player;

import com.selnotec.gifmaker.bean.Size;

public interface Player {

    void release();

    void syncPosition();

    void prepare();

    void pause();

    Size getSize();

    void start();

    void setSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    String getPath();

    void restart();

    void setRange(long startPosition, long endPosition);

    boolean isPlaying();

    void setCompleteListener(BasePlayer.CompletionListener completeListener);

    void seekToPosition(long position);
}
