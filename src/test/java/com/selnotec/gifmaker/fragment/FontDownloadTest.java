/*
 * Exercises font download from the text sticker panel of the GIF editor. setUp starts a local HTTP
 * server, sets the JVM's http.proxyHost and http.proxyPort to it so the app's plain-HTTP font
 * requests reach it, and writes a one-frame GIF to open the editor on; tearDown stops the server
 * and clears the properties. Tests tap entries in the typeface list and follow the panel's private
 * list of TextStyle entries through reflection. Its size field reads 1 while a font still needs
 * downloading, 2 while it downloads and 0 once done.
 */
package com.selnotec.gifmaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.Wait;
import com.selnotec.gifmaker.activity.EditGifImageActivity;
import com.selnotec.gifmaker.activity.EditJobsTest;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.encode.GifEncoderWrapperTest;
import com.selnotec.gifmaker.gif.sticker.TextStyle;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import fontserver.FontServer;

/** The text panel's 字体 tab downloads fonts from the font server stand-in through a proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FontDownloadTest {
    private HttpServer server;
    private String gif;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = FontServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        gif = new File(com.selnotec.gifmaker.util.AppStorage.getInstance().getOutputDir(), "font.gif").getPath();
        // A 60x40 single-frame GIF for the editor.
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), gif, GifEncoderWrapperTest.solid(0xFF336699, 60, 40)));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the proxy properties keeps later tests in the same JVM from being sent to a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static TextStickerFragment openFonts(EditGifImageActivity editor) {
        // Position 1 of the function list opens the text panel, then tab 1 of its tab bar; the
        // panel is the fragment in the editor's frame container.
        EditJobsTest.item(editor, R.id.recycler_activity_main_function, 1).itemView.performClick(); // 文字
        EditJobsTest.idle();
        TabLayout tabs = editor.findViewById(R.id.tab_fragment_text_sticker);
        tabs.getTabAt(1).select(); // 字体
        EditJobsTest.idle();
        return (TextStickerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.frame_activity_main);
    }

    private static List<TextStyle> fonts(TextStickerFragment panel) {
        // The field's own list object is returned, so a reference kept by a test sees the panel's
        // later changes.
        return org.robolectric.util.ReflectionHelpers.getField(panel, "typefaces");
    }

    @Test
    public void aTappedFontDownloadsIsAppliedAndStaysDownloaded() {
        EditGifImageActivity editor = EditJobsTest.openEditor(gif);
        TextStickerFragment panel = openFonts(editor);
        List<TextStyle> fonts = fonts(panel);
        assertEquals("font1", fonts.get(0).fontName);
        // The list holds ten fonts, the first being font1.
        assertEquals(10, fonts.size());
        EditJobsTest.item(editor, R.id.recycler_text_sticker_typeface, 1).itemView.findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        assertEquals(2, fonts.get(1).size); // downloading
        Wait.until("the download", () -> fonts.get(1).size == 0);
        // The download is saved under the app's external files folder as fonts/font2.ttf; more
        // than 10,000 bytes means real font data arrived.
        File font = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "fonts/font2.ttf");
        assertTrue(font.length() > 10_000);
        assertNotNull(fonts.get(1).typeface);
        com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean option = org.robolectric.util.ReflectionHelpers.getField(panel, "textOption");
        // The downloaded style is also the one the panel's text option now uses.
        assertEquals(fonts.get(1), option.getTextTypeface());

        // Clearing and leaving the panel, then opening it again, builds the list anew, so entry 1
        // now shows as already on disk.
        panel.getView().findViewById(R.id.img_fragment_text_sticker_clear).performClick();
        editor.onBackPressed();
        EditJobsTest.idle();
        List<TextStyle> again = fonts(openFonts(editor));
        assertEquals("font2", again.get(1).fontName);
        assertEquals(1, again.get(1).color); // listed as downloaded
    }

    @Test
    public void aFailedDownloadToastsAndCanBeTappedAgain() throws Exception {
        // Stopping the server first makes the proxied connection fail.
        server.stop(0);
        EditGifImageActivity editor = EditJobsTest.openEditor(gif);
        List<TextStyle> fonts = fonts(openFonts(editor));
        View item = EditJobsTest.item(editor, R.id.recycler_text_sticker_typeface, 3).itemView.findViewById(R.id.rl_item_text_sticker_typeface);
        item.performClick();
        Wait.until("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fonts.get(3).size); // the download mark again
        // No bytes were kept for the failed font.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "fonts/font4.ttf").length() > 0);

        // a name the server does not know is a 404
        server = FontServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        fonts.get(3).fontUrl = "http://upload.fonts.example/fonts/font99.ttf";
        // The server was restarted on the same port because the proxy properties still point
        // there; resetting the toast lets the wait see only a toast from this second tap.
        ShadowToast.reset();
        EditJobsTest.item(editor, R.id.recycler_text_sticker_typeface, 3).itemView.findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        Wait.until("the 404", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fonts.get(3).size);
    }
}
