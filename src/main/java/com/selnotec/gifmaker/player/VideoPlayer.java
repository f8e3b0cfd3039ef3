/*
 * Plays a video file through a SimpleExoPlayer shown in an EPlayerView, muted and looping the
 * whole file. prepare creates the ExoPlayer, so it must run before any other method that uses
 * exoPlayer. setRange only stores the start and end; playback is kept inside them by callers
 * polling syncPosition, which seeks back to the start once playback leaves the range. Size and
 * duration are read afresh from the file's metadata with a MediaMetadataRetriever on each call.
 */
package com.selnotec.gifmaker.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.epf.EPlayerView;
import com.selnotec.gifmaker.epf.PlayerScaleType;
import com.selnotec.gifmaker.util.AppConfig;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public class VideoPlayer extends BasePlayer {


    private SimpleExoPlayer exoPlayer;
    private String uriString;
    private EPlayerView playerView;

    public VideoPlayer(Context context, String uriString, EPlayerView playerView) {
        super(context);
        this.uriString = uriString;
        this.playerView = playerView;
        this.context=context;

    }

    /**
     * The position read by the latest syncPosition call.
     */
    private long lastPosition;

    @Override
    public void release() {
        exoPlayer.release();
    }

    @Override
    public void syncPosition() {
        // The start is inclusive and the end exclusive: with range 0 to 5000, a position of 5000
        // seeks back to 0.
        lastPosition=exoPlayer.getCurrentPosition();
        if(lastPosition>=endPosition||lastPosition<startPosition){
            seekToPosition(startPosition);
        }


    }

    @Override
    public void prepare() {
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        // Builds the source that reads the URI; Util.getUserAgent derives the user agent string
        // from the context and the given name.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "gifmaker"));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).
                createMediaSource(Uri.parse(uriString));

        exoPlayer.prepare(mediaSource);
        // Loops the whole file; confining playback to the range relies on syncPosition.
        exoPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
        playerView.setSimpleExoPlayer(exoPlayer);

        // Landscape or portrait is judged on the rotation-corrected size from getSize.
        Size size = getSize();

        // Landscape videos fit width; portrait and square videos, and those of unknown size, fit
        // height.
        if (size != null && size.getWidth() > size.getHeight()) {
            playerView.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_WIDTH);
        } else {
            playerView.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT);
        }
        // Volume 0 mutes playback.
        exoPlayer.setVolume(0.f);
        exoPlayer.setPlayWhenReady(true);
        // The end is the video length capped by AppConfig.getMinuteMillis(); an unreadable
        // duration makes getDuration return 0, which gives a range of 0 to 0.
        setRange(0, Math.min(getDuration(), AppConfig.getMinuteMillis()));
        // A completion listener must be set before prepare; it is called without a null check.
        completeListener.complete();

    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public Size getSize() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(MainApplication.appContext, Uri.parse(uriString));
            String w = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Swaps the dimensions for rotated video: 1920 by 1080 stored with rotation 90 gives
            // 1080 wide by 1920 high.
            int angle = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if(angle==90||angle==270){
                return new Size(Integer.parseInt(h), Integer.parseInt(w));
            }

            return new Size(Integer.parseInt(w), Integer.parseInt(h));

        } catch (Exception e) {
            // Any failure, including a missing metadata value that makes parseInt throw, ends with
            // a null result.
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setSpeed(float speed) {
        // Scales playback speed: 2 plays twice as fast, 0.5 half as fast.
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.parse(uriString));
            // The metadata duration is in milliseconds; any failure leaves 0.
            duration = Long.parseLong(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    @Override
    public String getPath() {
        return uriString;
    }

    @Override
    public void restart() {
        // Resumes from the current position without seeking to the start.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setRange(long startPosition, long endPosition) {
        // Only stored; nothing here seeks, and the range takes effect at the next syncPosition
        // call.
        this.startPosition=startPosition;
        this.endPosition=endPosition;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    @Override
    public void seekToPosition(long position){
        exoPlayer.seekTo(position);
    }
}
