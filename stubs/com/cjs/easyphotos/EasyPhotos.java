/*
 * Stand-in for EasyPhotos' picker builder (com.cjs.easyphotos), which no registry serves:
 * createAlbum makes it for a fragment or an activity, the setters and filter set it up, start
 * starts PickerActivity for a result.
 */
package com.cjs.easyphotos;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cjs.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    static ImageEngine engine;
    private final Fragment fragment;
    private final Activity activity;
    private String authority;
    private int max = 1;
    private boolean gifAllowed;
    private String[] kinds = {"image"};

    private EasyPhotos(Fragment fragment, Activity activity, ImageEngine imageEngine) {
        this.fragment = fragment;
        this.activity = activity;
        engine = imageEngine;
    }

    public static EasyPhotos createAlbum(Fragment fragment, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        return new EasyPhotos(fragment, null, imageEngine);
    }

    public static EasyPhotos createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        return new EasyPhotos(null, activity, imageEngine);
    }

    /** The FileProvider authority, kept; this picker has no camera. */
    public EasyPhotos setFileProviderAuthority(String fileProviderAuthority) {
        authority = fileProviderAuthority;
        return this;
    }

    /** The most items that can be ticked. */
    public EasyPhotos setCount(int count) {
        max = count;
        return this;
    }

    /**
     * w and o keep the app's call names: every call passes false, so nothing shows what they
     * switch, and the picker ignores them.
     */
    public EasyPhotos w(boolean enabled) {
        return this;
    }

    public EasyPhotos o(boolean enabled) {
        return this;
    }

    /** Admits GIFs among "image" results. */
    public EasyPhotos setGif(boolean showGif) {
        gifAllowed = showGif;
        return this;
    }

    /** "image", "gif" or "video". */
    public EasyPhotos filter(String... types) {
        kinds = types;
        return this;
    }

    public void start(int requestCode) {
        Activity host = fragment != null ? fragment.requireActivity() : activity;
        Intent intent = new Intent(host, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_KINDS, kinds)
                .putExtra(PickerActivity.EXTRA_MAX, max)
                .putExtra(PickerActivity.EXTRA_GIF, gifAllowed);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
