package com.selnotec.gifmaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * prefs is static but assigned only in the private constructor, so getInstance must run before the
 * static privacy accessors are used.
 */
public class ConfigStore {
    private static ConfigStore instance;
    private static SharedPreferences prefs;

    private ConfigStore(Context context){
        prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, 0);
    }

    public static ConfigStore getInstance(Context context){
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isPrivacyAccepted() {
        // Defaults to false until the user has answered.
        return prefs.getBoolean("yinsi", false);
    }

    public static void setPrivacyAccepted(boolean z) {
        Editor edit = prefs.edit();
        edit.putBoolean("yinsi", z);
        edit.apply();
    }

    public String getAdOpenConfig() {
        return prefs.getString("adOpenConfig", "");
    }

    public String getDownApkUrl() {
        return prefs.getString("downApkUrl", "");
    }

    /**
     * Plain substring match against the raw config string.
     */
    public boolean isAdConfigContains(String str) {
        String adOpenConfig = getAdOpenConfig();
        return adOpenConfig.contains(str);
    }

    public boolean adConfigContains(String str) {
        String adOpenConfig = getAdOpenConfig();
        return adOpenConfig.contains(str);
    }

    public boolean isShowAd() {
        return prefs.getBoolean("isShowAd", false);
    }


    /**
     * Writes go through apply, which commits asynchronously. downApkUrl is re-derived on every
     * write.
     */
    public void setAdOpenConfig(String str) {
        Editor edit = prefs.edit();
        edit.putString("adOpenConfig", str);
        edit.apply();
        parseDownloadUrl(str);
    }

    // Takes the value of the first "appDownUrl=" entry of the ';'-separated config
    private void parseDownloadUrl(String str) {
        String substring = "";
        for (String str2 : str.split(";")) {
            String trim = AppUtils.trimOrEmpty(str2);
            if (trim.startsWith("appDownUrl=")) {
                // Split at the first '=' only, so "appDownUrl=a?b=c" keeps "a?b=c".
                String[] split = str2.split("=", 2);
                if (split.length == 2) {
                    substring = split[1];
                }
                break;
            }
        }
        // With no matching entry, the stored URL is reset to "".
        setDownApkUrl(substring);
    }

    public void setDownApkUrl(String str) {
        Editor edit = prefs.edit();
        edit.putString("downApkUrl", str);
        edit.apply();
    }

    public void setShowAd(boolean z) {
        Editor edit = prefs.edit();
        edit.putBoolean("isShowAd", z);
        edit.apply();
    }

}
