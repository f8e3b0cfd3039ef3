/*
 * Builds the request URL for the ad switch check by appending the request type and the old version
 * code as query parameters and passing them to AppUtils.buildRequestUrl.
 */
package com.selnotec.gifmaker.util;

import com.selnotec.gifmaker.MainApplication;

public final class AdConfigUtil {
    public static String getAdSwitchUrl(String oldVersionCode) {
        StringBuffer sb = new StringBuffer("");
        sb.append("&type=checkAdSwitchConfig&oldVersionCode=");
        sb.append(oldVersionCode);
        return AppUtils.buildRequestUrl(MainApplication.context, sb.toString());
    }

    private static String trimToEmpty(String str) {
        // Null or whitespace-only input gives "", anything else is returned trimmed.
        return str == null || str.trim().length() == 0 ? "" : str.trim();
    }

    private static boolean isBlank(String str) {
        return trimToEmpty(str).equals("");
    }
}
