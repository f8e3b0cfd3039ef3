/*
 * Runs a one-shot runtime permission request from inside a fragment and reports the outcome to
 * listener callbacks. Before the fragment resumes, the caller sets the permissions, optional names
 * and rationales, fragmentManager and both callbacks. onCreate registers the launcher, and
 * onResume launches the request once; when names exist, it first lays a rationale panel over the
 * top of the window. The result handler removes that panel, calls either the granted or the denied
 * callback, and then removes this fragment through fragmentManager.
 */
package com.selnotec.gifmaker.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.util.PermissionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限请求fragment
 */
public class PermissionRequestFragment extends Fragment {

    private ActivityResultLauncher<String[]> permissionLauncher;
    private String[] permissionNames;
    private String[] permissionRationales;
    private View rationaleView;
    private WindowManager windowManager;
    private String[] permissions = null;
    /**
     * Guards onResume so the request starts only once. setPermissions clears it so that a new
     * permission set can be requested.
     */
    private boolean requested = false;
    /**
     * onPermissionResult uses this field and both callbacks directly, so all three must be
     * assigned before the request finishes.
     */
    public FragmentManager fragmentManager;
    public PermissionRequest.OnPermissionGrantedListener grantedCallback;
    public PermissionRequest.OnPermissionDeniedListener deniedCallback;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The launcher is registered in onCreate because activity result launchers must be
        // registered before the fragment is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    }

    /**
     * 请求权限回调处理
     * @param results  申请结果
     */
    private void onPermissionResult(Map<String, Boolean> results) {
        removeRationaleView();
        Set<String> names = results.keySet();
        // Only entries whose value is FALSE are collected. For example, camera granted and storage
        // refused gives a one-item denied list.
        List<String> deniedList = new ArrayList<>(names.size());
        for (String name: names) {
            if(Boolean.FALSE.equals(results.get(name))) {
                deniedList.add(name);
            }
        }
        // A cancelled request brings no results, and grants nothing.
        if (deniedList.isEmpty() && !results.isEmpty()) {
            this.grantedCallback.onGranted();
        } else {
            this.deniedCallback.onDenied(deniedList);
        }
        // The fragment removes itself after reporting. commitAllowingStateLoss lets the removal go
        // through even after the host has saved its state.
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.remove(this).commitAllowingStateLoss();
    }

    /**
     * 检查权限是否已经允许
     * @param context 上下文环境
     * @return  是否已经开启权限
     */
    public boolean hasPermissions(Context context) {
        // Reads the array set by setPermissions, so that method must be called first. An empty
        // array counts as all granted.
        for (String permission: this.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again when the system permission dialog closes, and this flag stops a
        // second launch.
        if (!this.requested) {
            this.requested = true;
            this.rationaleView = this.hasRationale() ? this.createRationaleView() : null;
            if (this.rationaleView != null) {
                this.windowManager = getActivity().getWindowManager();
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The panel is the screen width less 32 dp; for example, 1080 px at density 3
                // gives 1080 - 96 = 984 px.
                lp.width = metrics.widthPixels - (int)(metrics.density * 32);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.TOP;
                this.windowManager.addView(this.rationaleView, lp);
            }
            permissionLauncher.launch(permissions);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Going away before the answer still takes the overlay off the window.
        removeRationaleView();
    }

    private void removeRationaleView() {
        // Clearing the field makes later calls no-ops, so the result handler and onDestroy can
        // both call this.
        if (rationaleView != null) {
            if (windowManager != null) {
                windowManager.removeView(rationaleView);
            }
            this.rationaleView = null;
        }
    }

    protected View createRationaleView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because it is added straight to the WindowManager, not to a
        // view hierarchy.
        View view = inflater.inflate(R.layout.request_permission_rationale, null, false);
        ViewGroup root = view.findViewById(R.id.rational_root);
        // Children from the layout file are dropped so that exactly one row per permission name
        // appears.
        root.removeAllViews();
        int count = (this.permissionNames != null && this.permissionNames.length >= 1) ? this.permissionNames.length : 0;
        for (int i = 0; i < count; i++) {
            View item = inflater.inflate(R.layout.request_permission_rationale_item, root, false);
            TextView permissionName = item.findViewById(R.id.permission_name);
            TextView permissionRationale = item.findViewById(R.id.permission_rational);
            permissionName.setText(this.permissionNames[i]);
            // Indexing the rationales by i stays in range because setPermissions accepts names
            // only with rationales of equal length.
            permissionRationale.setText(this.permissionRationales[i]);
            root.addView(item);
        }
        return view;
    }

    boolean hasRationale() {
        return this.permissionNames != null && permissionNames.length >= 1;
    }

    /**
     * 设置需要请求的权限
     * @param permissions   权限列表
     * @param permissionNames   权限名称
     * @param permissionRationales  权限下面描述
     */
    public void setPermissions(@NonNull String[] permissions, @Nullable String[] permissionNames, @Nullable String[] permissionRationales) {
        // The two arrays must be null together, or both non-empty with equal length. Two nulls
        // request without a panel. Two empty arrays throw, as does one null with one non-empty, or
        // lengths of 2 and 3.
        if (permissionNames == null || permissionRationales == null || permissionNames.length <= 0 || permissionRationales.length <= 0) {
            if (permissionNames != null || permissionRationales != null) {
                throw new IllegalArgumentException("permissionsName and permissionsRational must have same length");
            }
            this.permissions = permissions;
            this.permissionNames = null;
            this.permissionRationales = null;
            this.requested = false;
        } else {
            if (permissionNames.length != permissionRationales.length) {
                throw new IllegalArgumentException("permissionsName and permissionsRational must have same length");
            } else {
                this.permissions = permissions;
                this.permissionNames = permissionNames;
                this.permissionRationales = permissionRationales;
                this.requested = false;
            }
        }
    }

}
