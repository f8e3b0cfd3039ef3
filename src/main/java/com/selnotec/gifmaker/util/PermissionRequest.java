/*
 * Collects a host fragment and two callbacks, then request acts in one of two ways. If
 * hasPermissions reports the permissions held, it calls onGranted at once. Otherwise it passes the
 * permissions, names, rationales, callbacks and the host's child fragment manager to a new
 * PermissionRequestFragment, added under the tag "permission". Call with and setOnGrantedListener
 * before request, since request uses both without a null check.
 */
package com.selnotec.gifmaker.util;

import androidx.fragment.app.Fragment;

import com.selnotec.gifmaker.fragment.PermissionRequestFragment;

import java.util.List;

/**
 * Asks for runtime permissions through a PermissionRequestFragment added to the caller's child
 * fragment manager. Already-held permissions report onGranted at once.
 */
public class PermissionRequest {
    private Fragment fragment;
    private OnPermissionGrantedListener grantedListener;
    private OnPermissionDeniedListener deniedListener;

    public interface OnPermissionGrantedListener {
        void onGranted();
    }

    public interface OnPermissionDeniedListener {
        void onDenied(List<String> deniedPermissions);
    }

    public PermissionRequest with(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public PermissionRequest setOnGrantedListener(OnPermissionGrantedListener listener) {
        grantedListener = listener;
        return this;
    }

    public PermissionRequest setOnDeniedListener(OnPermissionDeniedListener listener) {
        deniedListener = listener;
        return this;
    }

    public void request(String[] permissions, String[] names, String[] rationales) {
        PermissionRequestFragment requestFragment = new PermissionRequestFragment();
        requestFragment.setPermissions(permissions, names, rationales);
        if (requestFragment.hasPermissions(fragment.requireContext())) {
            grantedListener.onGranted();
            return;
        }
        requestFragment.fragmentManager = fragment.getChildFragmentManager();
        requestFragment.grantedCallback = grantedListener;
        requestFragment.deniedCallback = deniedListener;
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // where a plain commit would throw.
        requestFragment.fragmentManager.beginTransaction().add(requestFragment, "permission").commitAllowingStateLoss();
    }
}
