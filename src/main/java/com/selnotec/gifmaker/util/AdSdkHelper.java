/*
 * Initializes the TTAdSdk ad SDK once per process and hands out its ad manager. init builds a
 * config from the csj_appid resource and AdCustomController, then calls TTAdSdk.init followed by
 * TTAdSdk.start. getAdManager forwards to the SDK and does not initialize it.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.selnotec.gifmaker.R;

public class AdSdkHelper {
    private static boolean initialized = false;

    private static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder().
                appId(context.getResources().getString(R.string.csj_appid)).
                allowShowNotify(true).
                directDownloadNetworkType(4,3,5,6).
                supportMultiProcess(false).customController(new AdCustomController()).
                build();
    }

    private static void initAdSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {

                }

                @Override
                public void fail(int code, String msg) {

                }
            });
            // The flag is set as soon as start is requested, whatever the empty callbacks would
            // report, so a failed start is not retried in this process.
            initialized = true;
        }
    }


    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }


    public static void init(Context context) {
        initAdSdk(context);
    }
}
