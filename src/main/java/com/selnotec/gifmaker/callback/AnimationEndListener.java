package com.selnotec.gifmaker.callback;

/**
 * Told when an animation ends, and whether it was cancelled.
 */
public interface AnimationEndListener {
    void onAnimationEnd(boolean isCancel);
}
