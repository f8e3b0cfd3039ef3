/*
 * Supplies a fixed retry count, a timeout and minute and second millisecond values through static
 * getters, plus one process-wide sample mode.
 */
package com.selnotec.gifmaker.util;

public final class AppConfig {
    private static final boolean DEBUG = false;

    private static final int RETRY_COUNT = 10;

    private static final int TIMEOUT_MS = 6000;

    private static final long MINUTE_MILLIS = 60000;

    private static final long SECOND_MILLIS = 1000;
    /**
     * Mutable and static but not persisted: it starts at 1 in every new process, and setSampleMode
     * stores any int without checks.
     */
    private static int sampleMode = 1;

    public static final int getSampleMode() {
        return sampleMode;
    }

    public static final void setSampleMode(int mode) {
        sampleMode = mode;
    }

    public static final int getRetryCount() {
        return RETRY_COUNT;
    }

    public static final int getTimeoutMs() {
        return TIMEOUT_MS;
    }

    public static final long getMinuteMillis() {
        return MINUTE_MILLIS;
    }

    public static final long getSecondMillis() {
        return SECOND_MILLIS;
    }

    public static final boolean isDebug() {
        return DEBUG;
    }
}
