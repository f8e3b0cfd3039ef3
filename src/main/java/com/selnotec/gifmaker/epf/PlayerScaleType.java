package com.selnotec.gifmaker.epf;

/**
 * How EPlayerView fits the video: to its width (landscape videos) or its height (portrait).
 */
public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT
}
