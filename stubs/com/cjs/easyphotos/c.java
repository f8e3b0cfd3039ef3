/*
 * Stand-in for EasyPhotos' picker builder (com.cjs.easyphotos), which no registry serves. The call
 * names are the ones the app writes: g/h create it for a fragment or an activity, q/p/w/o/r/k set
 * it up, G starts PickerActivity for a result.
 */
package com.cjs.easyphotos;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cjs.easyphotos.engine.ImageEngine;

public class c {
    static ImageEngine engine;
    private final Fragment fragment;
    private final Activity activity;
    private String authority;
    private int max = 1;
    private boolean gifAllowed;
    private boolean puzzle;
    private boolean camera;
    private String[] kinds = {"image"};

    private c(Fragment fragment, Activity activity, ImageEngine imageEngine) {
        this.fragment = fragment;
        this.activity = activity;
        engine = imageEngine;
    }

    public static c g(Fragment fragment, boolean showCamera, boolean isVideo, ImageEngine imageEngine) {
        return new c(fragment, null, imageEngine);
    }

    public static c h(Activity activity, boolean showCamera, boolean isVideo, ImageEngine imageEngine) {
        return new c(null, activity, imageEngine);
    }

    /** The FileProvider authority, kept; this picker has no camera. */
    public c q(String fileProviderAuthority) {
        authority = fileProviderAuthority;
        return this;
    }

    /** The most items that can be ticked. */
    public c p(int count) {
        max = count;
        return this;
    }

    public c w(boolean enabled) {
        puzzle = enabled;
        return this;
    }

    public c o(boolean enabled) {
        camera = enabled;
        return this;
    }

    /** Admits GIFs among "image" results. */
    public c r(boolean showGif) {
        gifAllowed = showGif;
        return this;
    }

    /** "image", "gif" or "video". */
    public c k(String... types) {
        kinds = types;
        return this;
    }

    public void G(int requestCode) {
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
