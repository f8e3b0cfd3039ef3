/*
 * Plain stand-in for the GDT ad SDK (com.qq.e), an ad service that is not rebuilt: loadAD and show
 * do nothing. The app never turns ads on.
 */
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
