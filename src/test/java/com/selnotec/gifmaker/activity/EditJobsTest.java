/*
 * End-to-end Robolectric tests of the GIF editor and the picture list. Each test starts a screen
 * from an Intent and drives it with clicks, synthetic touch gestures and private fields read by
 * reflection. It then saves and decodes the saved GIF with Glide's StandardGifDecoder to check
 * frame count, size, order and pixel colours. makeGif gives every test a fresh three-frame source.
 * openEditor, pick, item and save are the shared steps, and idle and Wait.until let posted and
 * background work finish between steps.
 */
package com.selnotec.gifmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.Wait;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.encode.GifEncoderWrapperTest;
import com.selnotec.gifmaker.util.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** GIF edit and pictures → GIF, from each screen's start, on files the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditJobsTest {
    /**
     * Colours of the source GIF's frames in order; later assertions index into this array.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private String gif;

    @Before
    public void makeGif() throws Exception {
        // Each test gets its own source.gif in the output folder, made of three 120 by 90 frames
        // of solid red, green and blue.
        gif = new File(AppStorage.getInstance().getOutputDir(), "source.gif").getPath();
        Bitmap[] frames = new Bitmap[COLORS.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = GifEncoderWrapperTest.solid(COLORS[i], 120, 90);
        }
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), gif, frames));
    }

    /** Runs what is posted, and a few frames' layout and drawing. */
    public static void idle() {
        // Moves the main looper's clock forward by 100 ms and runs tasks posted or delayed up to
        // then; background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    public static RecyclerView.ViewHolder item(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // A row may be bound only after a later layout pass or after background loading, so this
        // waits up to 20 s for the holder instead of reading it once.
        Wait.until("row " + position, () -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position);
    }

    /** Opens a function's panel and taps an entry of its list. */
    private static void pick(Activity editor, int function, int list, int position) {
        // function is a row of the editor's function list; list and position name the opened
        // panel's own list and its entry. Each tap is followed by idle so the panel is shown
        // before the next tap.
        item(editor, R.id.recycler_activity_main_function, function).itemView.performClick();
        idle();
        item(editor, list, position).itemView.performClick();
        idle();
    }

    public static EditGifImageActivity openEditor(String gif) {
        // type 1 with a GIF path opens the editor on that GIF. visible() attaches the window so
        // views get real sizes for the gesture helpers.
        EditGifImageActivity editor = Robolectric.buildActivity(EditGifImageActivity.class,
                new Intent().putExtra("type", 1).putExtra("image_path", gif)).setup().visible().get();
        TextView index = editor.findViewById(R.id.indexShow);
        // The index label shows this text once every frame has been extracted, so later steps act
        // on a fully loaded GIF.
        Wait.until("frame extraction", () -> "全部提取完成".equals(index.getText().toString()));
        return editor;
    }

    /** 保存 with the dialog's defaults; returns the GIF the result screen opens on. */
    static String save(Activity editor) {
        return save(editor, params -> { });
    }

    /** 保存 with the options set on the save dialog first. */
    static String save(Activity editor, java.util.function.Consumer<Dialog> options) {
        // The latest dialog after tapping save is taken as the save dialog; options may change it
        // before confirm is tapped.
        editor.findViewById(R.id.tv_activity_main_save).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        options.accept(params);
        params.findViewById(R.id.tv_dialog_confirm).performClick();
        // Saving finishes off the main thread, so the end is detected by the result screen
        // starting; type 2 and image_path carry the new file.
        Wait.until("the saved GIF", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(GifResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", 0));
        return result.getStringExtra("image_path");
    }

    @Test
    public void anEditedGifKeepsItsFramesAndCarriesTheSticker() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        pick(editor, 0, R.id.recycler_fragment_image_sticker, 0); // 贴图: the first emoji
        String saved = save(editor);

        // getDelay is in milliseconds, so frame 0 kept its 100 ms delay.
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(saved);
        assertEquals(3, decoded.getFrameCount());
        assertEquals(120, decoded.getWidth());
        assertEquals(90, decoded.getHeight());
        assertEquals(100, decoded.getDelay(0));
        for (int i = 0; i < COLORS.length; i++) {
            // The decoder starts before frame 0, so each advance moves to frame i before
            // getNextFrame renders it.
            decoded.advance();
            Bitmap frame = decoded.getNextFrame();
            // (2, 2) is a corner the centred sticker does not reach, so it shows the frame's own
            // colour; (60, 45) is the centre of the 120 by 90 frame.
            assertEquals(COLORS[i], frame.getPixel(2, 2)); // the frame itself
            assertEquals(0xFFFFD54F, frame.getPixel(60, 45)); // the emoji sticker in the middle
        }
    }

    static String picture(String name, int color) throws Exception {
        // Written as a lossless PNG under external storage's Pictures folder, so the colour comes
        // back exact.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            GifEncoderWrapperTest.solid(color, 120, 90).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int rows(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler_activity_picture_list)).getAdapter().getItemCount();
    }

    @Test
    public void picturesAndAGifBecomeOneListThatTheEditorSavesAsAGif() throws Exception {
        java.util.ArrayList<com.cjs.easyphotos.models.album.entity.Photo> photos = new java.util.ArrayList<>();
        photos.add(new com.cjs.easyphotos.models.album.entity.Photo(picture("a.png", Color.YELLOW), "image/png"));
        photos.add(new com.cjs.easyphotos.models.album.entity.Photo(gif, "image/gif"));
        photos.add(new com.cjs.easyphotos.models.album.entity.Photo(picture("b.png", Color.MAGENTA), "image/png"));
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class,
                new Intent().putExtra("type", 0).putExtra("image_path", photos)).setup().get();
        // Two pictures plus a GIF of three frames make five rows once the GIF has been split.
        Wait.until("the merge", () -> rows(list) == 5); // the GIF is split into its 3 frames

        // Deleting row 0 removes the yellow picture. Tapping row 1 then previews it with pos 1,
        // and the pager must open on that page.
        item(list, R.id.recycler_activity_picture_list, 0).itemView.findViewById(R.id.img_item_picture_list_delete).performClick();
        idle();
        assertEquals(4, rows(list));
        item(list, R.id.recycler_activity_picture_list, 1).itemView.findViewById(R.id.img_item_picture_list).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("pos", -1));
        org.robolectric.android.controller.ActivityController<CommonPictureActivity> pager =
                Robolectric.buildActivity(CommonPictureActivity.class, preview).setup();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pager.get().findViewById(R.id.vp_common_picture)).getCurrentItem());
        // The preview is torn down before the test goes back to the list.
        pager.pause().stop().destroy();
        // Reset brings back the original five rows, yellow included.
        list.findViewById(R.id.tv_resetframes).performClick();
        idle();
        assertEquals(5, rows(list));

        // 添加 picks one more picture through the picker
        list.findViewById(R.id.tv_add).performClick();
        // The picker is started for a result, and the same start is also taken off the plain
        // started list so later reads do not see it.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        java.util.ArrayList<com.cjs.easyphotos.models.album.entity.Photo> more = new java.util.ArrayList<>();
        more.add(new com.cjs.easyphotos.models.album.entity.Photo(picture("c.png", Color.CYAN), "image/png"));
        // The picker's answer comes back as Photo entries under keyOfEasyPhotosResult, which adds
        // a sixth row.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", more));
        Wait.until("the added picture", () -> rows(list) == 6);

        list.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Confirming hands the list to the editor as type 2.
        assertEquals(2, edit.getIntExtra("type", 0));
        EditGifImageActivity editor = Robolectric.buildActivity(EditGifImageActivity.class, edit).setup().visible().get();
        idle();
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(save(editor));
        assertEquals(6, decoded.getFrameCount());
        // Expected centre colours: the restored yellow, the three GIF frames, magenta, then the
        // added cyan.
        int[] expected = {Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN};
        for (int color : expected) {
            decoded.advance();
            assertEquals(color, decoded.getNextFrame().getPixel(60, 45));
        }
    }

    @Test
    public void theLastPictureCannotBeDeleted() throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        // type 3 takes plain path strings instead of Photo entries.
        paths.add(picture("only.png", Color.CYAN));
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class,
                new Intent().putExtra("type", 3).putExtra("image_path", paths)).setup().get();
        item(list, R.id.recycler_activity_picture_list, 0).itemView.findViewById(R.id.img_item_picture_list_delete).performClick();
        // Deleting the only row shows a toast and keeps the row.
        assertEquals("最少要保留1帧图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list));
    }

    @Test
    public void editingTheFramesInPlaceReordersKeepsARangeAndRewindsTheEditor() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        editor.findViewById(R.id.img_activity_main_modify).performClick();
        // The modify button opens the list for a result with type 1.
        android.content.Intent modify = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).getNextStartedActivity(); // the same start
        assertEquals(1, modify.getIntExtra("type", 0));
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, modify).setup().get();
        assertEquals(3, rows(list));

        // a drag moves frame 0 behind frame 1; a tap then opens the picture now shown there
        RecyclerView grid = list.findViewById(R.id.recycler_activity_picture_list);
        // The drag goes straight through the activity's ItemTouchHelper callback: onMove moves row
        // 0 behind row 1, and clearView ends the drag as lifting a finger would.
        androidx.recyclerview.widget.ItemTouchHelper.Callback drag = org.robolectric.util.ReflectionHelpers.getField(list, "touchHelper");
        drag.onMove(grid, item(list, R.id.recycler_activity_picture_list, 0), item(list, R.id.recycler_activity_picture_list, 1));
        drag.clearView(grid, item(list, R.id.recycler_activity_picture_list, 1));
        idle();
        item(list, R.id.recycler_activity_picture_list, 0).itemView.findViewById(R.id.img_item_picture_list).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        java.util.List<String> shown = (java.util.List<String>) preview.getSerializableExtra("image_path");
        java.util.List<com.selnotec.gifmaker.gif.thumbnail.FrameEntity> frames = org.robolectric.util.ReflectionHelpers.getField(list, "originalFrames");
        // The preview's first path equals originalFrames[0], so the reorder also reached the
        // stored frame list; that file is green, the former frame 1.
        assertEquals(frames.get(0).path, shown.get(0));
        assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeFile(shown.get(0)).getPixel(5, 5));

        // 范围 keeps frames 2..3 of the three
        list.findViewById(R.id.tv_range).performClick();
        idle();
        com.selnotec.gifmaker.fragment.RangeFragment range = (com.selnotec.gifmaker.fragment.RangeFragment)
                list.getSupportFragmentManager().findFragmentByTag("rangeFragment");
        ((com.jaygoo.widget.RangeSeekBar) range.getView().findViewById(R.id.rangeSeekBar)).setProgress(2, 3);
        // setProgress(2, 3) keeps the second and third of the three frames, and confirming leaves
        // two rows.
        range.getView().findViewById(R.id.img_fragment_confirm).performClick();
        idle();
        assertEquals(2, rows(list));

        list.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        // The list's RESULT_OK is passed on to the editor, and saving there then gives two frames.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(editor).receiveResult(modify, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, GifEncoderWrapperTest.decode(save(editor)).getFrameCount());
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Sends DOWN at the start, four MOVEs 20 ms apart at even quarters of the way, and UP at
        // the end 100 ms after DOWN. From x 0 to 100, the MOVEs land at 25, 50, 75 and 100. The
        // events are dispatched directly, then idle runs the posted work.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * Counts pixels exactly equal to color, alpha included.
     */
    private static int count(Bitmap frame, int color) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                n += frame.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void aPaintedStrokeAndATextStickerAreInTheSavedFrames() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        View canvas = paintCanvas(editor);
        // Draws a horizontal stroke across the middle, from 20 % to 80 % of the canvas width.
        drag(canvas, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.5f, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.5f);
        com.selnotec.gifmaker.AppStart.screenshot(editor, "paint.png"); // the screen draws the stroke
        editor.findViewById(R.id.img_fragment_paint_sticker_confirm).performClick();
        idle();
        item(editor, R.id.recycler_activity_main_function, 1).itemView.performClick(); // 文字
        idle();
        ((TextView) editor.findViewById(R.id.edt_fragment_text_sticker)).setText("GIF");
        editor.findViewById(R.id.img_fragment_text_sticker_save).performClick();
        idle();

        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(save(editor));
        // Three advances land on frame 2, the blue one.
        for (int i = 0; i < 3; i++) {
            decoded.advance();
        }
        Bitmap blue = decoded.getNextFrame();
        int pen = 0;
        for (int x = 0; x < blue.getWidth(); x++) {
            for (int y = 0; y < blue.getHeight(); y++) {
                // On the blue frame, a pixel with green above 100 and blue below 128 belongs to
                // the stroke, not to the frame.
                pen += Color.green(blue.getPixel(x, y)) > 100 && Color.blue(blue.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("paint", pen > 20); // the green pen's stroke on the blue frame
        assertTrue("text", count(blue, Color.WHITE) > 5); // the white text
    }

    /** Opens 手绘 and returns its canvas. */
    private static View paintCanvas(Activity editor) {
        item(editor, R.id.recycler_activity_main_function, 3).itemView.performClick(); // 手绘
        idle();
        return editor.findViewById(R.id.hp_fragment_paint_sticker);
    }

    private static void tap(View view, float x, float y) {
        // A tap is a drag whose ends match: DOWN, four MOVEs and UP at one point.
        drag(view, x, y, x, y);
    }

    @Test
    public void anArrowTapAloneAddsNothing() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        View canvas = paintCanvas(editor);
        ((com.google.android.material.tabs.TabLayout) editor.findViewById(R.id.tab_fragment_paint_sticker)).getTabAt(1).select(); // 箭头
        tap(canvas, 50, 50);
        // The canvas is drawn once into a spare bitmap before confirming, as a visible screen
        // would draw it.
        canvas.draw(new android.graphics.Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888))); // as the screen does
        editor.findViewById(R.id.img_fragment_paint_sticker_confirm).performClick();
        idle();
        // The sticker view's private stickers list must stay empty after a lone tap with the arrow
        // tool.
        assertEquals(0, ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(editor.findViewById(R.id.sticker), "stickers")).size());
    }

    @Test
    public void aStickerTurnsByTheGestureATapBesideItOpensNoToolsAndCancelKeepsItsTimes() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        pick(editor, 0, R.id.recycler_fragment_image_sticker, 0); // 贴图: the first emoji
        View stickers = editor.findViewById(R.id.sticker);
        java.util.List<com.selnotec.gifmaker.gif.sticker.StickerItem> items = org.robolectric.util.ReflectionHelpers.getField(stickers, "stickers");
        com.selnotec.gifmaker.gif.sticker.StickerItem sticker = items.get(0);
        // lastBounds gives the sticker's centre, and (dx, dy) is the turn handle's offset from
        // that centre.
        android.graphics.RectF bounds = org.robolectric.util.ReflectionHelpers.getField(sticker, "lastBounds");
        float cx = bounds.centerX(), cy = bounds.centerY();
        float dx = sticker.getRotateRect().centerX() - cx, dy = sticker.getRotateRect().centerY() - cy;
        // Moving the handle from centre + (dx, dy) to centre + (−dy, dx) turns its offset by 90°:
        // an offset of (40, 10) ends at (−10, 40). Only the size of the rotation is checked,
        // within 3°.
        drag(stickers, cx + dx, cy + dy, cx - dy, cy + dx); // the turn handle a quarter round the centre
        assertEquals(90, Math.abs(sticker.getRotation()), 3);

        // The second tap lands on the already selected sticker and opens its tools; confirm then
        // closes them.
        tap(stickers, cx, cy);
        tap(stickers, cx, cy); // a tap on the selected sticker
        editor.findViewById(R.id.img_fragment_sticker_tools_confirm).performClick(); // tools closed, sticker let go
        // A tap at (5, 5), away from the sticker, must leave the tools closed.
        tap(stickers, 5, 5);
        assertEquals(null, editor.findViewById(R.id.rl_fragment_sticker_tools));

        // Each pass opens the time dialog from the sticker's edit corner and drags the range's
        // right end to the middle. After cancel, isFlipped() must be false; after confirm, true.
        for (int button : new int[]{R.id.bt_dialog_sticker_time_cancel, R.id.bt_dialog_sticker_time_confirm}) {
            tap(stickers, sticker.getEditRect().centerX(), sticker.getEditRect().centerY()); // its time
            Dialog times = ShadowDialog.getLatestDialog();
            idle();
            View range = times.findViewById(R.id.seek_dialog_sticker_time);
            drag(range, range.getWidth() - 1, range.getHeight() / 2f, range.getWidth() / 2f, range.getHeight() / 2f);
            times.findViewById(button).performClick();
            assertEquals(button == R.id.bt_dialog_sticker_time_confirm, sticker.isFlipped());
        }
    }

    @Test
    public void cancellingAFramesDurationOrAnExportKeepsThingsAsTheyWere() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        // Tapping the first frame row opens its duration dialog. The seek bar is dragged across
        // its width and then cancelled, so the frame's stayDuration must still be 100.
        item(editor, R.id.recycler_activity_main_photo, 0).itemView.performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        idle();
        View seconds = duration.findViewById(R.id.seek_dialog_picture_player);
        drag(seconds, 1, seconds.getHeight() / 2f, seconds.getWidth() - 1, seconds.getHeight() / 2f);
        duration.findViewById(R.id.tv_dialog_picture_player_cancel).performClick();
        com.selnotec.gifmaker.player.GifFramePlayer player = org.robolectric.util.ReflectionHelpers.getField(editor, "gifSource");
        assertEquals(100, player.getFrames().get(0).stayDuration);

        editor.findViewById(R.id.tv_activity_main_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The export's progress popup is the latest PopupWindow. Its cancel asks for confirmation,
        // and sure confirms.
        android.widget.PopupWindow progress = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        progress.getContentView().findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // The wait ends once the popup's success flag is set and either a record exists or its
        // output file is gone, so the asserts that follow see the finished state.
        Wait.until("the encoder's end", () -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(progress, "success")
                && (!new com.selnotec.gifmaker.dao.RecordDao().getAllRecords().isEmpty()
                || !new File(org.robolectric.util.ReflectionHelpers.<String>getField(progress, "outputPath")).exists()));
        // A cancelled export stores no record and leaves only source.gif in the output folder.
        assertTrue(new com.selnotec.gifmaker.dao.RecordDao().getAllRecords().isEmpty());
        assertEquals(1, new File(AppStorage.getInstance().getOutputDir()).list().length); // the source alone
    }

    @Test
    public void aGifThatCannotBeReadLeavesNoProgressShowingAndCloses() {
        // Appending ".gone" names a file that does not exist, so loading fails.
        org.robolectric.android.controller.ActivityController<EditGifImageActivity> broken = Robolectric.buildActivity(EditGifImageActivity.class,
                new Intent().putExtra("type", 1).putExtra("image_path", gif + ".gone")).setup();
        // The test passes once the load dialog has closed; the activity is then torn down.
        Wait.until("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        broken.pause().stop().destroy();
    }

    @Test
    public void theChosenFilterStrengthReachesTheExport() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        pick(editor, 2, R.id.recycler_fragment_filter_list, 1); // 滤镜: 对比度
        View bar = editor.findViewById(R.id.sb_fragment_filter);
        // Dragging from a quarter to half of the bar's width sets the strength, which must read 50
        // afterwards.
        drag(bar, bar.getWidth() / 4f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        editor.findViewById(R.id.img_fragment_filter_confirm).performClick();
        idle();
        assertEquals(3, GifEncoderWrapperTest.decode(save(editor)).getFrameCount());
        // filterItem, intensity, gpuImage, filter and contrast are private fields. A strength of
        // 50 must give the export filter a contrast of 2.6, within 0.01.
        Object item = org.robolectric.util.ReflectionHelpers.getField(editor, "filterItem");
        assertEquals(50, (int) org.robolectric.util.ReflectionHelpers.getField(item, "intensity"));
        Object export = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(item, "gpuImage"), "filter");
        assertEquals(2.6f, (float) org.robolectric.util.ReflectionHelpers.getField(export, "contrast"), 0.01f);
    }

    @Test
    public void aSquareCropMakesASquareGif() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        // Function 4 opens the crop panel, and its entry 1 is the 1:1 ratio; width and height may
        // differ by up to 2 px.
        item(editor, R.id.recycler_activity_main_function, 4).itemView.performClick(); // 裁剪
        idle();
        item(editor, R.id.recycler_fragment_clip, 1).itemView.performClick(); // 1:1
        editor.findViewById(R.id.img_fragment_clip_confirm).performClick();
        idle();
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(save(editor));
        assertEquals(decoded.getWidth(), decoded.getHeight(), 2);
    }

    @Test
    public void flipAndReverseTurnTheFramesAndTheirOrder() throws Exception {
        // Frame 1 is red on the left half and green on the right; frame 2 is solid blue.
        Bitmap halves = GifEncoderWrapperTest.solid(Color.RED, 120, 90);
        new android.graphics.Canvas(halves).drawRect(60, 0, 120, 90, paint(Color.GREEN));
        String twoFrames = new File(AppStorage.getInstance().getOutputDir(), "halves.gif").getPath();
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), twoFrames, halves, GifEncoderWrapperTest.solid(Color.BLUE, 120, 90)));
        EditGifImageActivity editor = openEditor(twoFrames);
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(save(editor, params -> {
            // Horizontal flip and reverse are set on the save dialog before confirming.
            params.findViewById(R.id.tv_save_params_horizontal).performClick();
            ((android.widget.Switch) params.findViewById(R.id.switch_save_params_reverse)).setChecked(true);
        }));
        decoded.advance();
        // Reversed, the blue frame comes first. Flipped, the halves swap, so green is on the left
        // and red on the right.
        assertEquals(Color.BLUE, decoded.getNextFrame().getPixel(60, 45)); // last frame first
        decoded.advance();
        Bitmap flipped = decoded.getNextFrame();
        assertEquals(Color.GREEN, flipped.getPixel(10, 45));
        assertEquals(Color.RED, flipped.getPixel(110, 45));
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void leavingTheEditorAsksThenGoesHomeAndClearsTheTempFolder() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        File temp = new File(AppStorage.getInstance().getTempDir());
        // Extraction has left frames in the temp folder, which leaving the editor must delete.
        assertTrue(temp.list().length > 0); // the extracted frames
        editor.onBackPressed();
        idle();
        com.selnotec.gifmaker.fragment.ConfirmDialog ask = (com.selnotec.gifmaker.fragment.ConfirmDialog)
                editor.getSupportFragmentManager().findFragmentByTag("confirm");
        ask.getView().findViewById(R.id.tv_confirm_ok).performClick();
        // 50 ms of looper time lets the close and the start of the home screen run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(!temp.exists());
    }
}
