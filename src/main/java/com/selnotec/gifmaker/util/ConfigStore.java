/*
 * Wraps the app's private preferences file in a lazily created singleton that holds privacy
 * consent, ad settings and a download URL. The SharedPreferences handle is a static field filled
 * by the constructor, so getInstance must run before the static privacy methods, or they fail on a
 * null field. setAdOpenConfig stores the raw config and derives downApkUrl from it.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ConfigStore {
    private static ConfigStore instance;
    private static SharedPreferences prefs;

    private ConfigStore(Context context){
        prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context){
        if (instance == null) {
            // Holds the application context, so passing an Activity does not keep that Activity
            // alive.
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isPrivacyAccepted() {
        // Defaults to false until the user has answered.
        return prefs.getBoolean("yinsi", false);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        Editor edit = prefs.edit();
        edit.putBoolean("yinsi", accepted);
        edit.apply();
    }

    public String getAdOpenConfig() {
        return prefs.getString("adOpenConfig", "");
    }

    public String getDownApkUrl() {
        return prefs.getString("downApkUrl", "");
    }

    /**
     * This is a plain substring test on the stored config, so an empty part, or a part found
     * inside a longer entry, returns true.
     */
    public boolean isAdConfigContains(String part) {
        String adOpenConfig = getAdOpenConfig();
        return adOpenConfig.contains(part);
    }

    public boolean adConfigContains(String part) {
        String adOpenConfig = getAdOpenConfig();
        return adOpenConfig.contains(part);
    }

    public boolean isShowAd() {
        return prefs.getBoolean("isShowAd", false);
    }


    public void setAdOpenConfig(String config) {
        Editor edit = prefs.edit();
        edit.putString("adOpenConfig", config);
        edit.apply();
        parseDownloadUrl(config);
    }

    // Takes the value of the first "appDownUrl=" entry of the ';'-separated config
    private void parseDownloadUrl(String config) {
        String url = "";
        // For example, "show=1; appDownUrl=u;x=2" gives "u". The test uses the trimmed entry while
        // the split uses the raw one. A null config throws.
        for (String entry : config.split(";")) {
            String trimmed = AppUtils.trimOrEmpty(entry);
            if (trimmed.startsWith("appDownUrl=")) {
                // Split at the first '=' only, so "appDownUrl=a?b=c" keeps "a?b=c".
                String[] keyAndValue = entry.split("=", 2);
                if (keyAndValue.length == 2) {
                    url = keyAndValue[1];
                }
                break;
            }
        }
        // Always written, so a config without the entry resets the stored URL to "".
        setDownApkUrl(url);
    }

    public void setDownApkUrl(String url) {
        Editor edit = prefs.edit();
        edit.putString("downApkUrl", url);
        edit.apply();
    }

    public void setShowAd(boolean showAd) {
        Editor edit = prefs.edit();
        edit.putBoolean("isShowAd", showAd);
        edit.apply();
    }

}
