/*
 * Tests the home screen's tool buttons together with the photo picker library and the runtime
 * storage permission. setUp writes a GIF, a file named like a PNG and one named like an MP4 into
 * external storage, then launches the app. pick builds PickerActivity from the intent the home
 * screen started, ticks files by name, confirms, and passes the picker's result back to the home
 * activity, whose response is then read from the started-activity queue. answer delivers a
 * permission result through Activity's own dispatch method, so the permission fragment receives it
 * as it would from the system.
 */
package com.selnotec.gifmaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import com.cjs.easyphotos.PickerActivity;
import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.gifmaker.AppStart;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.EditGifImageActivity;
import com.selnotec.gifmaker.activity.Gif2VideoActivity;
import com.selnotec.gifmaker.activity.GifCompressActivity;
import com.selnotec.gifmaker.activity.PictureListActivity;
import com.selnotec.gifmaker.activity.SeperateActivity;
import com.selnotec.gifmaker.activity.VideoTrim2GifActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeFragmentTest {
    /**
     * The activity AppStart.launch returns; the files below are created fresh in setUp for each
     * test.
     */
    private Activity home;
    private File gif;
    private File png;
    private File video;

    /**
     * Creates missing parent folders and replaces any earlier content, returning the same File so
     * calls can be assigned directly.
     */
    public static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The smallest GIF: one 1×1 frame. */
    public static final byte[] TINY_GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    @Before
    public void setUp() throws Exception {
        // Only the GIF holds GIF bytes; the PNG and MP4 files carry plain text.
        File storage = Environment.getExternalStorageDirectory();
        gif = write(new File(storage, "Pictures/anim.gif"), TINY_GIF);
        png = write(new File(storage, "Pictures/still.png"), "not really a png".getBytes());
        video = write(new File(storage, "Movies/clip.mp4"), "video bytes".getBytes());
        home = AppStart.launch();
    }

    private void grantStorage(boolean granted) {
        // Grants or denies WRITE_EXTERNAL_STORAGE on the shadow application, which is what the
        // app's permission checks then see.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Runs the picker the home screen started, ticks the files named, confirms, and hands the result back. */
    private Intent pick(ShadowActivity.IntentForResult request, String... names) {
        // The request must target the library's PickerActivity; building it from the same intent
        // applies that request's filters.
        assertEquals(PickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, request.intent).setup();
        PickerActivity picker = controller.get();
        ListView list = findList(picker.getWindow().getDecorView());
        // Every entry whose path ends with a given name is clicked, so one name can tick several
        // files.
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (((Photo) list.getItemAtPosition(i)).path.endsWith(name)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        ShadowActivity shadowPicker = shadowOf(picker);
        ((android.view.ViewGroup) list.getParent()).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        Intent result = shadowPicker.getResultIntent();
        // The picker's result is delivered to the home activity's onActivityResult, then the
        // looper runs so home can react, e.g. start the tool's screen or show a toast.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return result;
    }

    private static ListView findList(android.view.View view) {
        // Depth-first search of the view tree, returning the first ListView met, or null when
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ShadowActivity.IntentForResult tap(int button) {
        home.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric records a startActivityForResult call in both the started queue and the
        // for-result queue; popping it here leaves the next getNextStartedActivity for the screen
        // opened after picking.
        shadowOf(home).getNextStartedActivity(); // the picker, also kept for its result below
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void eachToolPicksItsOwnKindAndOpensItsScreen() {
        grantStorage(true);
        // Each row: button id, the file to pick, the screen that must open, and the extra that
        // must carry the picked path.
        Object[][] tools = {
                {R.id.btn_video_gif, "clip.mp4", VideoTrim2GifActivity.class, "video_path"},
                {R.id.btn_gif_video, "anim.gif", Gif2VideoActivity.class, "image_path"},
                {R.id.btn_gif_edit, "anim.gif", EditGifImageActivity.class, "image_path"},
                {R.id.btn_gif_seperate, "anim.gif", SeperateActivity.class, "image_path"},
                {R.id.btn_gif_compress, "anim.gif", GifCompressActivity.class, "image_path"},
        };
        for (Object[] tool : tools) {
            pick(tap((Integer) tool[0]), (String) tool[1]);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tool[2]).getName(), started.getComponent().getClassName());
            assertTrue(started.getStringExtra((String) tool[3]).endsWith((String) tool[1]));
        }

        // pictures → GIF: several pictures, a GIF among them, all handed on as Photos with type 0
        pick(tap(R.id.btn_pic_gif), "still.png", "anim.gif");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), started.getComponent().getClassName());
        // The pictures tool passes type 0 and a serialized list of Photo objects under
        // "image_path", one per ticked file.
        assertEquals(0, started.getIntExtra("type", -1));
        @SuppressWarnings("unchecked")
        List<Photo> photos = (List<Photo>) started.getSerializableExtra("image_path");
        assertEquals(2, photos.size());
        List<String> types = new ArrayList<>();
        for (Photo p : photos) {
            types.add(p.type);
        }
        // Both picked files arrive, with their MIME types as the picker recorded them.
        assertTrue(types.contains("image/gif") && types.contains("image/png"));
    }

    @Test
    public void theGifPickerListsGifsOnlyAndTheVideoPickerVideosOnly() {
        grantStorage(true);
        ShadowActivity.IntentForResult request = tap(R.id.btn_gif_edit);
        // The picker is only built, not confirmed; with anim.gif, still.png and clip.mp4 on
        // storage, the GIF tool lists just the GIF.
        ListView list = findList(Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get().getWindow().getDecorView());
        assertEquals(1, list.getCount());
        assertEquals(gif.getAbsolutePath(), ((Photo) list.getItemAtPosition(0)).path);
        // The video tool's picker likewise lists only clip.mp4.
        request = tap(R.id.btn_video_gif);
        list = findList(Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get().getWindow().getDecorView());
        assertEquals(1, list.getCount());
        assertEquals(video.getAbsolutePath(), ((Photo) list.getItemAtPosition(0)).path);
    }

    @Test
    public void aStillPictureForAGifToolAndAVideoWithPercentAreRefused() throws Exception {
        grantStorage(true);
        // A file named .gif whose bytes are not a GIF is refused after picking, with a toast and
        // no screen.
        write(new File(png.getParentFile(), "fake.gif"), "PNG-ish bytes, not a GIF".getBytes());
        pick(tap(R.id.btn_gif_compress), "fake.gif");
        assertEquals("所选的图片不是GIF格式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A "%" in the video's file name is refused the same way.
        write(new File(video.getParentFile(), "100%.mp4"), "video".getBytes());
        pick(tap(R.id.btn_video_gif), "100%.mp4");
        assertEquals("视频文件名含特殊字符%", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Answers the system permission dialog the way the system does. */
    private void answer(ShadowActivity.PermissionsRequest request, int... results) {
        // The names and results arrays line up by index; with no results the names array is empty
        // too, which is how a cancelled request is delivered.
        Intent data = new Intent() // no results: the request was cancelled
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public on Activity, so it is called through
        // reflection with the request's code and this data.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutStorageTheRequestExplainsAGrantOpensThatToolsPickerAndADenialOpensSettings() {
        grantStorage(false);
        // Without the permission, a tool button asks for storage instead of opening its picker.
        home.findViewById(R.id.btn_gif_seperate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
                assertNotNull(request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The request is run by a child fragment tagged "permission" under the fragment tagged
        // "home"; its rationaleView field holds the view checked here, whose texts are gathered
        // into shown.
        androidx.fragment.app.Fragment asking = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("home").getChildFragmentManager().findFragmentByTag("permission");
        android.view.View rationale = ReflectionHelpers.getField(asking, "rationaleView");
        List<String> shown = new ArrayList<>();
        AppStart.texts(rationale, shown);
        assertTrue(rationale.isAttachedToWindow() && shown.contains("需要以下权限") && shown.contains("手机存储权限授权申请"));
        assertEquals(255, ((android.graphics.drawable.ColorDrawable) rationale.getBackground()).getAlpha()); // nothing shows through
        grantStorage(true);
        // Granting continues to the picker of the tool that asked, here the split tool, whose
        // "kinds" extra starts with "gif".
        answer(request, PackageManager.PERMISSION_GRANTED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals("gif", picker.getStringArrayExtra("kinds")[0]); // the split tool's own picker

        // Clearing the queue makes the next started activity the one caused by the denial.
        shadowOf(home).clearNextStartedActivities();
        grantStorage(false);
        home.findViewById(R.id.btn_video_gif).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        request = shadowOf(home).getLastRequestedPermission();
        // A denial opens this app's details page in system settings.
        answer(request, PackageManager.PERMISSION_DENIED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // a cancelled request grants nothing
        home.findViewById(R.id.btn_gif_compress).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Answered with no results, the request counts as refused and also opens settings.
        answer(shadowOf(home).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // the request going away before the answer takes the explanation with it
        home.findViewById(R.id.btn_gif_edit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.FragmentManager children = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("home").getChildFragmentManager();
        // The rationale view is kept before the fragment is removed, so its detachment can be
        // checked afterwards.
        android.view.View left = ReflectionHelpers.getField(children.findFragmentByTag("permission"), "rationaleView");
        // commitNow removes the fragment at once, before any answer arrives.
        children.beginTransaction().remove(children.findFragmentByTag("permission")).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!left.isAttachedToWindow());
    }
}
