/*
 * Robolectric tests drive the split, frame-detail, compress and result screens against a small GIF
 * of four solid-colour frames, written fresh before each test. The click and laidOut helpers let a
 * test press buttons and get RecyclerView rows bound without a real window, and dcimPngs lists
 * what the saves put in the public DCIM folder. Each test checks the toasts shown, the intents
 * each screen starts, and the decoded output files. The result helper copies the GIF into the
 * app's output folder and points the gif field at that copy, so later calls and assertions in the
 * same test all use one shared file.
 */
package com.selnotec.gifmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.Wait;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.encode.GifEncoderWrapperTest;
import com.selnotec.gifmaker.fragment.ConfirmDialog;
import com.selnotec.gifmaker.util.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Fixing the screen size keeps the layouts and grid sizes the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplitCompressResultTest {
    /**
     * One colour per frame, in order, so index i is also the colour expected in the i-th saved PNG
     * once they are sorted by name.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Absolute path of the GIF under test; result() repoints it at the copy in the output folder.
     */
    private String gif;

    @Before
    public void makeGif() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/four.gif");
        file.getParentFile().mkdirs();
        gif = file.getAbsolutePath();
        Bitmap[] frames = new Bitmap[COLORS.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = GifEncoderWrapperTest.solid(COLORS[i], 60, 40);
        }
        // The encoder reports success as a boolean, so a failed encode stops here instead of
        // surfacing as a confusing failure in a screen.
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), gif, frames));
    }

    /**
     * Idling the main looper after the click runs the posted work (toasts, dialogs, started
     * activities) before the caller asserts on it.
     */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView binds no view holders until it is measured and laid out, so
     * findViewHolderForAdapterPosition would return null without this; it returns the same list so
     * it can be used inline.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * listFiles gives null when the folder is missing, so an empty array is returned and a count
     * assertion reads 0 instead of throwing.
     */
    private static File[] dcimPngs() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void splitSavesTheSelectedFramesAsPngs() {
        SeperateActivity split = Robolectric.buildActivity(SeperateActivity.class,
                new Intent().putExtra("image_path", gif)).setup().get();
        RecyclerView grid = laidOut(split.findViewById(R.id.recycler_activity_seperate));
        // The four-frame GIF yields one grid item per frame.
        assertEquals(4, grid.getAdapter().getItemCount());

        click(split, R.id.tv_activity_seperate_save);
        // Saving with nothing chosen only shows a prompt toast.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_gif_seperate).performClick();
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_gif_seperate_choose).isSelected());
        // Choose all, clear all, then choose all again leaves all four frames chosen and makes the
        // edit button visible.
        click(split, R.id.tv_activity_seperate_chooseall);
        click(split, R.id.tv_activity_seperate_clearall);
        click(split, R.id.tv_activity_seperate_chooseall);
        assertEquals(View.VISIBLE, split.findViewById(R.id.tv_activity_seperate_edit).getVisibility());
        click(split, R.id.tv_activity_seperate_save);
        // The save finishes asynchronously, so the test polls for the success toast.
        Wait.until("the split frames", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        File[] pngs = dcimPngs();
        assertEquals(4, pngs.length); // one file per frame, none overwritten
        // The colour check relies on file names sorting in frame order.
        java.util.Arrays.sort(pngs, (a, b) -> a.getName().compareTo(b.getName()));
        for (int i = 0; i < pngs.length; i++) {
            Bitmap frame = BitmapFactory.decodeFile(pngs[i].getAbsolutePath());
            assertEquals(60, frame.getWidth());
            // (30, 20) is the centre of a 60x40 frame; the tolerance of 8 allows for GIF palette
            // rounding.
            int p = frame.getPixel(30, 20);
            assertEquals(Color.red(COLORS[i]), Color.red(p), 8);
            assertEquals(Color.green(COLORS[i]), Color.green(p), 8);
        }

        // a GIF that can't be read leaves the buttons nothing to act on
        SeperateActivity unreadable = Robolectric.buildActivity(SeperateActivity.class,
                new Intent().putExtra("image_path", gif + ".gone")).setup().get();
        // The test passes here only if these clicks on a screen with no frames do not throw.
        click(unreadable, R.id.tv_activity_seperate_chooseall);
        click(unreadable, R.id.tv_activity_seperate_save);
    }

    @Test
    public void aFrameOpensLargeToBeSavedAndEditSendsTheFramesOn() {
        SeperateActivity split = Robolectric.buildActivity(SeperateActivity.class,
                new Intent().putExtra("image_path", gif)).setup().get();
        RecyclerView grid = laidOut(split.findViewById(R.id.recycler_activity_seperate));
        // Thumbnails decode asynchronously, so each poll lays the grid out again until row 2 is
        // bound and has a drawable.
        Wait.until("the thumbnails", () -> laidOut(grid).findViewHolderForAdapterPosition(2) != null
                && ((android.widget.ImageView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item_gif_seperate)).getDrawable() != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item_gif_seperate_scale).performClick();
        // The detail screen is built from the intent the grid started, because Robolectric records
        // started activities instead of launching them.
        Intent detail = shadowOf(split).getNextStartedActivity();
        SeperateDetailActivity large = Robolectric.buildActivity(SeperateDetailActivity.class, detail).setup().get();
        // A long press opens the confirm dialog, and its OK button saves that single frame.
        large.findViewById(R.id.photo_activity_seperate_detail).performLongClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_download_confirm_ok).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = dcimPngs();
        assertEquals(1, saved.length);
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(5, 5); // the third frame is blue
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);

        click(split, R.id.tv_activity_seperate_chooseall);
        click(split, R.id.tv_activity_seperate_edit);
        Wait.until("the picture list", () -> shadowOf(split).peekNextStartedActivity() != null);
        Intent list = shadowOf(split).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), list.getComponent().getClassName());
        // Edit passes type 3 and the paths of all four chosen frames.
        assertEquals(3, list.getIntExtra("type", 0));
        assertEquals(4, ((java.util.List<?>) list.getSerializableExtra("image_path")).size());
    }

    @Test
    public void compressWritesASmallerGifWithTheChosenSizeAndFrames() throws Exception {
        GifCompressActivity compress = Robolectric.buildActivity(GifCompressActivity.class,
                new Intent().putExtra("image_path", gif)).setup().get();
        TextView detail = compress.findViewById(R.id.tv_detail);
        // Details load in the background; the width text ("宽60") shows they have arrived.
        Wait.until("the GIF's details", () -> detail.getText().toString().contains("宽60"));
        assertTrue(((TextView) compress.findViewById(R.id.frame1_text2)).getText().toString().endsWith("帧/秒"));

        click(compress, R.id.btn_quality3);
        click(compress, R.id.btn_size3);
        click(compress, R.id.btn_frame2);
        click(compress, R.id.btn_compress);
        Wait.until("the compressed GIF", () -> shadowOf(compress).peekNextStartedActivity() != null);
        assertEquals("压缩成功", ShadowToast.getTextOfLatestToast());

        Intent result = shadowOf(compress).getNextStartedActivity();
        assertEquals(GifResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("type", 0));
        // old_size carries the original file length so the result screen can report the saving.
        assertEquals(new File(gif).length(), result.getLongExtra("old_size", 0));
        File out = new File(result.getStringExtra("image_path"));
        assertTrue(out.length() < new File(gif).length());
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(out.getPath());
        assertEquals(18, decoded.getWidth()); // 30 %
        // 40 scaled by 30 % gives 12, just as 60 gives 18.
        assertEquals(12, decoded.getHeight());
        assertTrue(decoded.getFrameCount() < 4);
        // Ties the type 3 passed above to the record kind constant.
        assertEquals(RecordDao.KIND_THREE, 3);
        assertFalse(new RecordDao().getAllRecords().isEmpty());
    }

    @Test
    public void aGifWithoutFrameDelaysStillLoadsAndCompresses() throws Exception {
        // TINY_GIF is a GIF without frame delays, which is the case under test.
        File noDelays = com.selnotec.gifmaker.fragment.HomeFragmentTest.write(
                new File(Environment.getExternalStorageDirectory(), "Pictures/nodelay.gif"), com.selnotec.gifmaker.fragment.HomeFragmentTest.TINY_GIF);
        GifCompressActivity compress = Robolectric.buildActivity(GifCompressActivity.class,
                new Intent().putExtra("image_path", noDelays.getPath())).setup().get();
        TextView fps = compress.findViewById(R.id.frame1_text2);
        // A frame rate is still shown even though the file has no delays to derive it from.
        Wait.until("the frame rate", () -> fps.getText().toString().endsWith("帧/秒"));
        click(compress, R.id.btn_frame3);
        click(compress, R.id.btn_compress);
        Wait.until("the compressed GIF", () -> shadowOf(compress).peekNextStartedActivity() != null);
        // With the btn_frame3 setting the tiny GIF compresses to exactly one frame.
        assertEquals(1, GifEncoderWrapperTest.decode(shadowOf(compress).getNextStartedActivity().getStringExtra("image_path")).getFrameCount());
    }

    /** A result screen on a copy of the GIF among the app's works, where results live. */
    private GifResultActivity result(int type) {
        File work = new File(AppStorage.getInstance().getOutputDir(), "work.gif");
        // The copy is made only once, so repeated calls in one test share the same file and record
        // setup.
        if (!work.exists()) {
            com.selnotec.gifmaker.util.FileUtils.copyFile(gif, work.getPath());
        }
        gif = work.getPath();
        // old_size is twice the real length, so the screen's rate is length / (2 × length) =
        // 50.00%; the record saved with KIND_ONE supplies image_id.
        return Robolectric.buildActivity(GifResultActivity.class, new Intent()
                .putExtra("type", type).putExtra("image_path", gif).putExtra("old_size", 2 * new File(gif).length())
                .putExtra("image_id", new RecordDao().saveRecord(gif, RecordDao.KIND_ONE))).setup().get();
    }

    @Test
    public void theResultScreenShowsTheGifAndItsDeleteRemovesFileAndRecord() {
        GifResultActivity screen = result(3);
        assertEquals("宽60 x 高40px", ((TextView) screen.findViewById(R.id.tv_px)).getText().toString());
        assertEquals("50.00%", ((TextView) screen.findViewById(R.id.tv_compress_rate)).getText().toString());
        // For type 3 the old size is shown; the next test finds it hidden for types 1, 2 and 4.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_size_old).getVisibility());

        Wait.freshFileProvider();
        click(screen, R.id.ll_share);
        // Share starts a chooser, so the real share intent is the one wrapped in EXTRA_INTENT, and
        // its stream must be a content URI.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        click(screen, R.id.img_activity_result_delete);
        // The delete dialog is found by the fragment tag the screen uses.
        ConfirmDialog confirm = (ConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag("gifresultconfirm");
        confirm.getView().findViewById(R.id.tv_confirm_ok).performClick();
        assertFalse(new File(gif).exists());
        assertTrue(new RecordDao().getAllRecords().isEmpty());
        // Deleting removes the file and the record, then closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachResultTypeOffersItsOwnButtons() {
        int[][] visible = {{1, 1, 0, 1}, {2, 0, 0, 1}, {4, 1, 1, 0}}; // type, edit, video, home
        for (int[] row : visible) {
            GifResultActivity screen = result(row[0]);
            assertEquals(row[1] == 1, screen.findViewById(R.id.ll_edit).getVisibility() == View.VISIBLE);
            assertEquals(row[2] == 1, screen.findViewById(R.id.ll_video).getVisibility() == View.VISIBLE);
            assertEquals(row[3] == 1, screen.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.tv_size_old).getVisibility());
        }
        // A fresh screen is built for each button so the next started activity belongs only to
        // that click.
        GifResultActivity works = result(4);
        click(works, R.id.ll_edit);
        Intent edit = shadowOf(works).getNextStartedActivity();
        assertEquals(EditGifImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("type", 0));
        works = result(4);
        click(works, R.id.ll_video);
        assertEquals(Gif2VideoActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
        GifResultActivity made = result(1);
        click(made, R.id.ll_home);
        assertEquals(MainActivity.class.getName(), shadowOf(made).getNextStartedActivity().getComponent().getClassName());

        // saving to the album asks for storage first, then saves
        GifResultActivity save = result(2);
        // With storage denied, save first shows an explanation dialog, and its positive button
        // asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(save, R.id.ll_save);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(save).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result, so the callback is called directly
        // with request code 100 and result 0, which is PERMISSION_GRANTED.
        save.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("保存到相册成功", ShadowToast.getTextOfLatestToast());
    }
}
