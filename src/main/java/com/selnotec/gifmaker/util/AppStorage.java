package com.selnotec.gifmaker.util;

import com.selnotec.gifmaker.MainApplication;

import java.io.File;

/**
 * The app's folders under its external files directory (no permission needed): works in output/,
 * gif/ and video/, scratch under temp/. Each getter creates its folder and returns it without a
 * trailing separator.
 */
public class AppStorage {
    private static final AppStorage INSTANCE = new AppStorage();

    public static AppStorage getInstance() {
        return INSTANCE;
    }

    private static String dir(String relative) {
        File dir = new File(MainApplication.context.getExternalFilesDir(null), relative);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getRootPath() {
        return dir("");
    }

    public String getOutputDir() {
        return dir("output");
    }

    public String getGifDir() {
        return dir("gif");
    }

    public String getVideoDir() {
        return dir("video");
    }

    public String getTempDir() {
        return dir("temp");
    }

    /** Extracted frames, and merge_cache/ below them. */
    public String getDirectory() {
        return dir("temp/frames");
    }

    /** Frames written for encoding. */
    public String getFramePath() {
        return dir("temp/encode");
    }

    /** Split frames. */
    public String getSavePath() {
        return dir("temp/split");
    }
}
