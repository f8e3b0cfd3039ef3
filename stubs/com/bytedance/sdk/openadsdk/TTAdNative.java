/*
 * Plain stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: loading an ad never succeeds and showing does nothing. The app never turns ads on.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    /** Never calls back: no ad is ever loaded. */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
    }
}
