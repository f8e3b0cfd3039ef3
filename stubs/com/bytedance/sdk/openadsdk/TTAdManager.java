/*
 * Plain stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: loading an ad never succeeds and showing does nothing. The app never turns ads on.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
