/*
 * Runs the app under Robolectric on a 360 by 640 dp screen. launch resolves the launcher activity
 * through the package manager and builds it through the full setup. texts collects the visible
 * labels of the view tree, and screenshot renders the window into a PNG. The start test chains the
 * three, prints the labels and the file path, then checks the Application class, the activity
 * class and nine expected labels. The editor tests also call screenshot.
 */
package com.selnotec.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the Application from the manifest, then the activity that
 * answers the launcher intent. Prints what the home screen shows and saves a screenshot to
 * target/home.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the match to this app's own manifest entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Setting the resolved class name makes the intent explicit, like the one Android delivers
        // to the launcher activity.
        launcher.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // views are measured and laid out.
        return Robolectric.buildActivity(activityClass, launcher).setup().get();
    }

    public static void texts(View view, List<String> out) {
        // A view that isn't visible skips its whole subtree, and empty texts are left out; labels
        // are collected depth first in view order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // because FileOutputStream does not create it.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity home = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        List<String> shown = new ArrayList<>();
        texts(home.getWindow().getDecorView(), shown);
        File png = screenshot(home, "home.png");
        System.out.println("Home screen of " + home.getClass().getSimpleName() + ": " + shown);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(shown.containsAll(java.util.Arrays.asList("首页", "作品", "设置",
                "视频转GIF", "图片转GIF", "GIF编辑", "GIF分解", "GIF压缩", "GIF转视频")));
        assertEquals("MainActivity", home.getClass().getSimpleName());
    }
}
