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
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private String gif;

    @Before
    public void makeGif() throws Exception {
        gif = new File(AppStorage.getInstance().getOutputDir(), "source.gif").getPath();
        Bitmap[] frames = new Bitmap[COLORS.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = GifEncoderWrapperTest.solid(COLORS[i], 120, 90);
        }
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), gif, frames));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView.ViewHolder item(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        Wait.until("row " + position, () -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position);
    }

    static EditGifImageActivity openEditor(String gif) {
        EditGifImageActivity editor = Robolectric.buildActivity(EditGifImageActivity.class,
                new Intent().putExtra("type", 1).putExtra("image_path", gif)).setup().visible().get();
        TextView index = editor.findViewById(R.id.indexShow);
        Wait.until("frame extraction", () -> "全部提取完成".equals(index.getText().toString()));
        return editor;
    }

    /** 保存 with the dialog's defaults; returns the GIF the result screen opens on. */
    static String save(Activity editor) {
        editor.findViewById(R.id.tv_activity_main_save).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        params.findViewById(R.id.tv_dialog_confirm).performClick();
        Wait.until("the saved GIF", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(GifResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", 0));
        return result.getStringExtra("image_path");
    }

    @Test
    public void anEditedGifKeepsItsFramesAndCarriesTheSticker() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        item(editor, R.id.recycler_activity_main_function, 0).itemView.performClick(); // 贴图
        idle();
        item(editor, R.id.recycler_fragment_image_sticker, 0).itemView.performClick(); // the first emoji
        idle();
        String saved = save(editor);

        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(saved);
        assertEquals(3, decoded.getFrameCount());
        assertEquals(120, decoded.getWidth());
        assertEquals(90, decoded.getHeight());
        assertEquals(100, decoded.getDelay(0));
        for (int i = 0; i < COLORS.length; i++) {
            decoded.advance();
            Bitmap frame = decoded.getNextFrame();
            assertEquals(COLORS[i], frame.getPixel(2, 2)); // the frame itself
            assertEquals(0xFFFFD54F, frame.getPixel(60, 45)); // the emoji sticker in the middle
        }
    }

    static String picture(String name, int color) throws Exception {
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
        Wait.until("the merge", () -> rows(list) == 5); // the GIF is split into its 3 frames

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
        pager.pause().stop().destroy();
        list.findViewById(R.id.tv_resetframes).performClick();
        idle();
        assertEquals(5, rows(list));

        list.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("type", 0));
        EditGifImageActivity editor = Robolectric.buildActivity(EditGifImageActivity.class, edit).setup().visible().get();
        idle();
        StandardGifDecoder decoded = GifEncoderWrapperTest.decode(save(editor));
        assertEquals(5, decoded.getFrameCount());
        int[] expected = {Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA};
        for (int color : expected) {
            decoded.advance();
            assertEquals(color, decoded.getNextFrame().getPixel(60, 45));
        }
    }

    @Test
    public void theLastPictureCannotBeDeleted() throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(picture("only.png", Color.CYAN));
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class,
                new Intent().putExtra("type", 3).putExtra("image_path", paths)).setup().get();
        item(list, R.id.recycler_activity_picture_list, 0).itemView.findViewById(R.id.img_item_picture_list_delete).performClick();
        assertEquals("最少要保留1帧图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list));
    }

    @Test
    public void editingTheFramesInPlaceReordersKeepsARangeAndRewindsTheEditor() throws Exception {
        EditGifImageActivity editor = openEditor(gif);
        editor.findViewById(R.id.img_activity_main_modify).performClick();
        android.content.Intent modify = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).getNextStartedActivity(); // the same start
        assertEquals(1, modify.getIntExtra("type", 0));
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, modify).setup().get();
        assertEquals(3, rows(list));

        // a drag moves frame 0 behind frame 1; a tap then opens the picture now shown there
        RecyclerView grid = list.findViewById(R.id.recycler_activity_picture_list);
        androidx.recyclerview.widget.ItemTouchHelper.Callback drag = org.robolectric.util.ReflectionHelpers.getField(list, "touchHelper");
        drag.onMove(grid, item(list, R.id.recycler_activity_picture_list, 0), item(list, R.id.recycler_activity_picture_list, 1));
        drag.clearView(grid, item(list, R.id.recycler_activity_picture_list, 1));
        idle();
        item(list, R.id.recycler_activity_picture_list, 0).itemView.findViewById(R.id.img_item_picture_list).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        java.util.List<String> shown = (java.util.List<String>) preview.getSerializableExtra("image_path");
        java.util.List<com.selnotec.gifmaker.gif.thumbnail.FrameEntity> frames = org.robolectric.util.ReflectionHelpers.getField(list, "originalFrames");
        assertEquals(frames.get(0).path, shown.get(0));
        assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeFile(shown.get(0)).getPixel(5, 5));

        // 范围 keeps frames 2..3 of the three
        list.findViewById(R.id.tv_range).performClick();
        idle();
        com.selnotec.gifmaker.fragment.RangeFragment range = (com.selnotec.gifmaker.fragment.RangeFragment)
                list.getSupportFragmentManager().findFragmentByTag("rangeFragment");
        ((com.jaygoo.widget.RangeSeekBar) range.getView().findViewById(R.id.rangeSeekBar)).s(2, 3);
        range.getView().findViewById(R.id.img_fragment_confirm).performClick();
        idle();
        assertEquals(2, rows(list));

        list.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(editor).receiveResult(modify, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, GifEncoderWrapperTest.decode(save(editor)).getFrameCount());
    }
}
