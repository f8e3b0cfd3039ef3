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
}
