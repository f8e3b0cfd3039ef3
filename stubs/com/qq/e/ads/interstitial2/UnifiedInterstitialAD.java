/*
 * Plain stand-in for the GDT ad SDK (com.qq.e), an ad service that is not rebuilt: loadAD and show
 * do nothing. The app never turns ads on.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD {
    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
    }

    public void show() {
    }
}
