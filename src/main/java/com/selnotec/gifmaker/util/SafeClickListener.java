package com.selnotec.gifmaker.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks within half a second of the last one it accepted.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClick = -MIN_INTERVAL_MS;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= MIN_INTERVAL_MS) {
            lastClick = now;
            onSafeClick(v);
        }
    }
}
