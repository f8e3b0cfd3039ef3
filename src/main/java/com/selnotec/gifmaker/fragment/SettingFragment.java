/*
 * Builds the settings screen: each row of the inflated layout gets a click handler that shares
 * text, opens the agreement or privacy page, opens this app's system settings, clears the cache,
 * copies a number, opens the about page, or starts the update flow. The update flow runs through a
 * custom dialog whose views are kept in fields. Its confirm button checks the network and then the
 * install permission before binding DownloadService, whose progress listener updates the dialog
 * and sets serviceBound and downloadComplete. Once downloadComplete is set, the same button
 * validates and installs the downloaded package. showUpdateDialog must run before startDownload or
 * installApk, since both use the dialog's views.
 */
package com.selnotec.gifmaker.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.AboutActivity;
import com.selnotec.gifmaker.activity.YinsiActivity;
import com.selnotec.gifmaker.util.AppConstants;
import com.selnotec.gifmaker.util.AppUtils;
import com.selnotec.gifmaker.util.CacheUtil;
import com.selnotec.gifmaker.util.ConfigStore;
import com.selnotec.gifmaker.util.DownloadService;
import com.selnotec.gifmaker.util.NetworkUtil;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.util.ShareUtils;
import com.selnotec.gifmaker.widget.MyNumberProgressBar;

import java.io.File;
import java.util.Objects;

public class SettingFragment extends AttachFragment {

    private LinearLayout userAgreementLayout;
    private LinearLayout privacyLayout;
    private LinearLayout shareLayout;
    private LinearLayout aboutLayout;
    private LinearLayout powerLayout;
    private LinearLayout cleanCacheLayout;
    private LinearLayout versionLayout;

    private LinearLayout customerServiceLayout;

    private TextView cacheText;
    private TextView versionText;

    /**
     * Set in initViews only when the stored ad config contains the update flag; while false, the
     * confirm path is never reached and the version row shows a toast instead of the dialog.
     */
    private boolean canUpdate = false;
    private AlertDialog updateDialog;
    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView websiteText;
    private MyNumberProgressBar progressBar;
    /**
     * True while this fragment holds a binding to DownloadService; the completion branch and
     * onDestroy check it before unbinding, and it is cleared right after each unbind.
     */
    private boolean serviceBound;
    /**
     * Set when the listener reports completion, which switches the confirm button from downloading
     * to installing; installApk clears it when the package fails validation.
     */
    private boolean downloadComplete = false;

    /**
     * Used by bindDownloadService; on connection it registers a progress listener on the service,
     * and that listener drives the dialog views assigned in showUpdateDialog.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setProgressListener(new DownloadService.ProgressListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgress(int progress) {
                    progressBar.setProgress(progress);

                    // A value of -1 means the download failed: both buttons are re-enabled and the
                    // service is unbound, so the next confirm click binds afresh.
                    if (progress == -1) {
                        contentText.setText("下载出现问题，请重试.");
                        cancelButton.setEnabled(true);
                        confirmButton.setEnabled(true);
                        confirmButton.setText("立即升级");
                        getActivity().unbindService(downloadConnection);
                        serviceBound = false;
                    }

                    if (progress >= 100) {
                        // The serviceBound check lets completion be handled once even if 100 or
                        // more is reported again, because the flag is cleared right after the
                        // unbind.
                        if (serviceBound) {
                            contentText.setText("新版本的安装包下载完成！");
                            getActivity().unbindService(downloadConnection);
                            serviceBound = false;
                            cancelButton.setEnabled(true);
                            downloadComplete = true;
                            confirmButton.setEnabled(true);
                            confirmButton.setText("点击安装");
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void bindDownloadService(String url) {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("url", url);
        // bindService reports whether the bind was accepted, and that result becomes serviceBound,
        // so a refused bind is never unbound later.
        serviceBound = getActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    @TargetApi(23)
    private void checkInstallPermission() {
        // Only Android 8.0 and later have a per-app unknown-sources grant, so earlier versions go
        // straight to the download; a refusal is handled in onRequestPermissionsResult under
        // request code 1023.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getActivity().getPackageManager().canRequestPackageInstalls();
            if (!b) {
                // 没有安装权限，申请权限
                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1023);
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Returns false at the first denied entry; an empty array yields true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void initViews(View view) {

        cacheText = view.findViewById(R.id.cache);
        // The size is measured once when the view is built; the clean row later overwrites it with
        // a fixed zero text instead of measuring again.
        cacheText.setText(CacheUtil.getCacheSize(Objects.requireNonNull(getContext())));

        versionText = view.findViewById(R.id.version);
        if (ConfigStore.getInstance(getActivity()).isAdConfigContains("canUpdate=Y")) {
            canUpdate = true;
            versionText.setText("有新版本，点击升级");
        }

        shareLayout = view.findViewById(R.id.lly_share);
        shareLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ShareUtils.shareText(getActivity(), getString(R.string.toast_158));
            }
        });
        userAgreementLayout = view.findViewById(R.id.lly_yhxy);
        userAgreementLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                YinsiActivity.start(getActivity(),getString(R.string.toast_036), AppUtils.getUserAgreementUrl(getActivity()));
            }
        });
        privacyLayout = view.findViewById(R.id.lly_yszc);
        privacyLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                YinsiActivity.start(getActivity(),getString(R.string.toast_039), AppUtils.getPrivacyUrl(getActivity()));
            }
        });
        powerLayout = view.findViewById(R.id.lly_power);
        powerLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openAppSettings(getActivity());
            }
        });
        cleanCacheLayout = view.findViewById(R.id.lly_cleancache);
        cleanCacheLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CacheUtil.clearCache(getActivity());
                cacheText.setText("0.00MB");
                Toast.makeText(getActivity(), getString(R.string.toast_046), Toast.LENGTH_SHORT).show();
            }
        });
        versionLayout = view.findViewById(R.id.lly_version);
        versionLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without a network the dialog is not opened at all, and only a toast is shown.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    showUpdateDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_048), Toast.LENGTH_SHORT).show();
                }
            }
        });

        customerServiceLayout =  view.findViewById(R.id.kefu_layout);
        customerServiceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Puts a fixed number on the clipboard as plain text with no label.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, "12345678"));
                Toast.makeText(context, "QQ号已复制", Toast.LENGTH_SHORT).show();
            }
        });

        aboutLayout = view.findViewById(R.id.lly_about);
        aboutLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AboutActivity.start(getActivity());
            }
        });
    }

    private void installApk() {
        // The path is built by plain concatenation, so downloadDir has to end with a separator for
        // the file to be found.
        File file = new File(DownloadService.downloadDir + DownloadService.fileName);
        if (!file.exists()) return;
        PackageInfo archiveInfo = getActivity().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        // The archive must parse and carry this app's own package name; otherwise downloadComplete
        // is reset so that the next confirm click downloads again instead of reusing this file.
        if (archiveInfo == null || !getActivity().getPackageName().equals(archiveInfo.packageName)) {
            downloadComplete = false;
            confirmButton.setText("立即升级");
            Toast.makeText(getActivity(), "安装包无效，请重新下载.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //aandroid7.0以上版本适配
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), AppConstants.FILE_PROVIDER_AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        getActivity().startActivity(intent);
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    private void startDownload() {
        // The URL comes from ConfigStore and is passed as the "url" extra; BIND_AUTO_CREATE
        // creates the service if needed, and both buttons stay disabled until the listener reports
        // failure or completion.
        bindDownloadService(ConfigStore.getInstance(getActivity()).getDownApkUrl());
        cancelButton.setEnabled(false);
        confirmButton.setEnabled(false);
        confirmButton.setText("下载中...");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still bound when the screen goes is let go with it.
        if (serviceBound) {
            getActivity().unbindService(downloadConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are not checked, so returning from the unknown-sources
        // settings page opened with 1100 starts the download.
        startDownload();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from the container are applied to the
        // root.
        View view = View.inflate(getActivity(), R.layout.fragment_setting, null);
        initViews(view);
        initData();
        return view;
    }

    private void initData() {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1023) {
            if (allGranted(grantResults)) {
                startDownload();
            } else {
                // On denial, the user is offered the system unknown-sources page for this package;
                // coming back from it lands in onActivityResult.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("权限申请")
                        .setMessage("需要开启【未知来源-允许安装来自未知来源的应用】权限，程序才能完成升级.")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.go2open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 1100);
                            }
                        }).setNegativeButton(getActivity().getString(R.string.next_time_notify), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // getButton returns the buttons only after show(), so the styling has to follow
                // it.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void showUpdateDialog() {
        if (canUpdate) {
            updateDialog = new AlertDialog.Builder(getActivity()).create();
            updateDialog.setCancelable(false);
            if (getActivity() != null && !getActivity().isFinishing()){
                updateDialog.show();
            }
            // The custom layout is set on the window after show(), because AlertDialog installs
            // its own layout when first shown and would otherwise replace it.
            Window window = updateDialog.getWindow();
            window.setContentView(R.layout.alertdialog_update_app);
            // These views are kept in fields because the download listener, startDownload and
            // installApk update them after this method returns.
            progressBar = window.findViewById(R.id.number_bar);
            progressBar.setVisibility(View.INVISIBLE);
            contentText = window.findViewById(R.id.tv_content);
            contentText.setText("发现新版本，请升级到最新版。");
            confirmButton = window.findViewById(R.id.tv_sure);
            cancelButton = window.findViewById(R.id.tv_cancle);
            cancelButton.setText("下次再说");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    updateDialog.cancel();
                }
            });
            websiteText = window.findViewById(R.id.tv_guanwang);
            websiteText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Uri uri = Uri.parse("http://www.gifapp.example/showApp_gm.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            confirmButton.setText("立即升级");
            confirmButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(getActivity())){
                        // One button serves both phases: after a finished download it installs;
                        // before that it checks the install permission on Android 6.0 and later,
                        // or downloads directly on older versions.
                        if (downloadComplete) {
                            installApk();
                        } else {
                            if (AppUtils.isAtLeastMarshmallow()){
                                checkInstallPermission();
                            } else {
                                startDownload();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_048), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.toast_052), Toast.LENGTH_SHORT).show();
        }
    }

}
