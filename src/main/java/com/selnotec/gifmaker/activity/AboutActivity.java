/*
 * Shows the installed version name, read through AppInfo, and a return icon that closes the
 * screen.
 */
package com.selnotec.gifmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.util.AppInfo;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseAppActivity {

    /**
     * Launches the screen from the given activity with no extras, since it needs no input.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class registers the screen with the default EventBus here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + AppInfo.getVersionName(this));
        findViewById(R.id.img_about_return).setOnClickListener(v -> finish());
    }
}
