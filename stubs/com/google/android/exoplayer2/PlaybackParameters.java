/*
 * Stand-in for ExoPlayer's PlaybackParameters (com.google.android.exoplayer2), which no registry
 * here serves: the playback speed.
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
