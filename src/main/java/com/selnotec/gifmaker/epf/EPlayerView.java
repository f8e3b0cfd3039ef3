/*
 * Shows an ExoPlayer's video through a TextureView centred in this FrameLayout and sizes that view
 * to the video's aspect. The player and the texture's Surface can arrive in either order, and
 * whichever comes second attaches the Surface to the player. fitVideo runs when the player reports
 * a video size, when the scale type changes and after this view's size changes. It does nothing
 * until both the video and this view have a size.
 */
package com.selnotec.gifmaker.epf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video centred in this view, keeping the video's aspect: fitted to the width
 * (RESIZE_FIT_WIDTH) or to the height (RESIZE_FIT_HEIGHT).
 */
public class EPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private SimpleExoPlayer player;
    private Surface surface;
    private PlayerScaleType scaleType = PlayerScaleType.RESIZE_FIT_WIDTH;

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.setVideoSizeListener(this::fitVideo);
        if (surface != null) {
            player.setVideoSurface(surface);
        }
    }

    public void setPlayerScaleType(PlayerScaleType scaleType) {
        this.scaleType = scaleType;
        fitVideo();
    }

    /**
     * For a 1920x1080 video in a view 1080 wide, RESIZE_FIT_WIDTH gives an aspect of 1.78 and a
     * height of round(1080 / 1.78) = 608. RESIZE_FIT_HEIGHT in a view 1920 high gives a width of
     * 3413, wider than the view, and the texture is laid out centred.
     */
    private void fitVideo() {
        if (player == null || player.getVideoWidth() <= 0 || player.getVideoHeight() <= 0 || getWidth() == 0) {
            return;
        }
        float aspect = player.getVideoWidth() * 1f / player.getVideoHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (scaleType == PlayerScaleType.RESIZE_FIT_WIDTH) {
            lp.width = getWidth();
            lp.height = Math.round(getWidth() / aspect);
        } else {
            lp.height = getHeight();
            lp.width = Math.round(getHeight() * aspect);
        }
        textureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout params are set after the current layout pass instead of inside
        // onSizeChanged itself.
        post(this::fitVideo);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
