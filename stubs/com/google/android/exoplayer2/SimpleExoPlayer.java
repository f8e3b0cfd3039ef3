/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2), which no registry here
 * serves: the members the app's VideoPlayer and EPlayerView use, handed on to
 * android.media.MediaPlayer. It prepares asynchronously; until then the position reads 0 and
 * seeks, speed and play-when-ready are kept for later.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.IOException;

public class SimpleExoPlayer {
    public static final int REPEAT_MODE_OFF = 0;
    public static final int REPEAT_MODE_ALL = 2;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingSeek = -1;
    private float speed = 1f;
    private Runnable videoSizeListener;

    private SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (speed != 1f) {
                applySpeed();
            }
            if (pendingSeek >= 0) {
                seekTo(pendingSeek);
                pendingSeek = -1;
            }
            setPlayWhenReady(playWhenReady);
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoSizeListener != null) {
                videoSizeListener.run();
            }
        });
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void prepare(ProgressiveMediaSource source) {
        try {
            // Only a local file can play here: a Uri with a scheme is cut down to its path, so
            // content or network Uris, which ExoPlayer opens through its data source, fail in this
            // stub.
            String path = source.uri.getScheme() == null ? source.uri.toString() : source.uri.getPath();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // A failure is only printed here; ExoPlayer reports playback errors to its listeners'
            // onPlayerError instead.
            e.printStackTrace();
        }
    }

    public void setRepeatMode(int repeatMode) {
        mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (!prepared) {
            return;
        }
        if (play && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!play && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            pendingSeek = positionMs;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        speed = parameters.speed;
        if (prepared) {
            applySpeed();
        }
    }

    private void applySpeed() {
        boolean playing = mediaPlayer.isPlaying();
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!playing && mediaPlayer.isPlaying()) {
            mediaPlayer.pause(); // setting a speed starts playback; keep the paused state
        }
    }

    public void setVideoSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /** Runs when the video size becomes known or changes. */
    public void setVideoSizeListener(Runnable listener) {
        videoSizeListener = listener;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
