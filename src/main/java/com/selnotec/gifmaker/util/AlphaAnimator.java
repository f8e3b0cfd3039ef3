/*
 * Runs a 250 ms alpha animation on a view, then tells the listener whether the animation was
 * cancelled.
 */
package com.selnotec.gifmaker.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.selnotec.gifmaker.callback.AnimationEndListener;

/**
 * Fades a view's alpha, then tells the listener.
 */
public class AlphaAnimator {
    private static final long DURATION_MS = 250;

    public void animate(View view, float from, float to, final AnimationEndListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too. This flag, new for each
            // animate call, tells the listener which kind of end it was.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(cancelled);
            }
        });
        animator.start();
    }
}
