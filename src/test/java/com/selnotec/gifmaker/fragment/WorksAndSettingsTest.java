/*
 * Tests of the works and settings tabs that go through the app as AppStart.launch starts it.
 * savedWork puts GIF files and their RecordDao rows in place before launch, so the first load
 * already sees them. The grid helper waits for the adapter count, then lays the list out so its
 * rows exist. Each click idles the main looper and waits out the buttons' double-tap guard. Each
 * test then checks the adapter, the database, files on disk, started intents, toasts or the
 * clipboard.
 */
package com.selnotec.gifmaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.AppStart;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.AboutActivity;
import com.selnotec.gifmaker.activity.GifResultActivity;
import com.selnotec.gifmaker.activity.YinsiActivity;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.event.EventPoster;
import com.selnotec.gifmaker.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The 作品 and 设置 tabs, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WorksAndSettingsTest {

    /**
     * Writes the tiny GIF into the app's output directory and records it as KIND_ONE. The file is
     * returned so a test can check later whether deleting the record removed it.
     */
    private static File savedWork(String name) throws Exception {
        File file = HomeFragmentTest.write(new File(AppStorage.getInstance().getOutputDir(), name), HomeFragmentTest.TINY_GIF);
        new RecordDao().saveRecord(file.getAbsolutePath(), RecordDao.KIND_ONE);
        Thread.sleep(5); // records are ordered by their save time
        return file;
    }

    /** Lets the io-thread query and its main-thread delivery run until the grid shows count rows. */
    private static RecyclerView grid(Activity home, int count) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        com.selnotec.gifmaker.Wait.until(count + " works", () -> grid.getAdapter().getItemCount() == count);
        // Checks the count again after the wait, so a mismatch reports both the expected and the
        // actual number.
        assertEquals(count, grid.getAdapter().getItemCount());
        // A fixed 1080×1920 pass makes RecyclerView create and bind holders.
        // findViewHolderForAdapterPosition gives null for rows that have not been laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** The empty view is laid over the grid, as a second child of the works root. */
    private static boolean emptyViewShown(Activity home) {
        // This holds only while ll_root has the grid as its single child when rows exist. Adding
        // another view to that layout would make the check wrong.
        return ((android.view.ViewGroup) home.findViewById(R.id.ll_root)).getChildCount() == 2;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the posted main-thread work, such as fragment changes and listener deliveries,
        // before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(600); // the buttons ignore a second tap within half a second
    }

    @Test
    public void worksListsNewestFirstAndATapOpensTheResult() throws Exception {
        // old.gif is saved before new.gif, so newest-first order puts new.gif at adapter position
        // 0.
        savedWork("old.gif");
        File newest = savedWork("new.gif");
        Activity home = AppStart.launch();
        click(home, R.id.tab_works);
        grid(home, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(GifResultActivity.class.getName(), result.getComponent().getClassName());
        // getIntExtra falls back to 0, so a result intent without a type extra fails here instead
        // of passing.
        assertEquals(4, result.getIntExtra("type", 0));
        assertEquals(newest.getAbsolutePath(), result.getStringExtra("image_path"));
    }

    @Test
    public void manageSelectAllAndDeleteRemoveRowsAndFiles() throws Exception {
        File a = savedWork("a.gif");
        File b = savedWork("b.gif");
        Activity home = AppStart.launch();
        RecyclerView grid = grid(home, 2);
        click(home, R.id.btn_manage);
        assertEquals(View.VISIBLE, home.findViewById(R.id.edit_bottom_bar).getVisibility());
        // Lays the grid out again so the holders are rebound after manage mode changed them,
        // before the check box is read.
        grid(home, 2);
        CheckBox box = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_select);
        assertEquals(View.VISIBLE, box.getVisibility());

        click(home, R.id.tv_delete); // nothing selected yet
        assertEquals("请先选择要删除的记录", ShadowToast.getTextOfLatestToast());

        click(home, R.id.tv_select_all);
        click(home, R.id.tv_delete);
        // The confirm dialog is looked up by its fragment tag. Its OK button is pressed directly,
        // because the dialog's view is not part of the activity's window.
        ConfirmDialog confirm = (ConfirmDialog) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("worksconfirm");
        confirm.getView().findViewById(R.id.tv_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deletion is checked in four places: the adapter rows, the stored records, the GIF files
        // and the empty view.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(new RecordDao().getAllRecords().isEmpty());
        assertFalse(a.exists() || b.exists());
        assertTrue(emptyViewShown(home));
    }

    @Test
    public void anEmptyListShowsTheEmptyViewAndASaveElsewhereReloadsIt() throws Exception {
        Activity home = AppStart.launch();
        // Waits for the first load to deliver zero rows before checking for the empty view.
        grid(home, 0);
        assertTrue(emptyViewShown(home));
        click(home, R.id.tab_works);
        // The header is taken as the parent of the manage button, so its window position can be
        // compared with the empty view's.
        View header = (View) home.findViewById(R.id.btn_manage).getParent();
        int[] headerAt = new int[2];
        int[] emptyAt = new int[2];
        header.getLocationInWindow(headerAt);
        ((android.view.ViewGroup) home.findViewById(R.id.ll_root)).getChildAt(1).getLocationInWindow(emptyAt);
        assertTrue(header.isShown() && emptyAt[1] >= headerAt[1] + header.getHeight()); // "我的作品" stays above "还没有作品"
        // This record is saved after launch, so only the event posted next can make the list pick
        // it up.
        savedWork("later.gif");
        // Posting REQUEST_CODE with a null payload must make the works list query again. The wait
        // for one row proves that it does.
        EventPoster.post(EventPoster.REQUEST_CODE, null);
        grid(home, 1);
        assertFalse(emptyViewShown(home));
    }

    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        // 300,000 bytes divided by 1024×1024 is about 0.286, shown as 0.29MB. A decimal megabyte
        // would show 0.30MB. The 10-byte temp file does not change the figure.
        File cached = HomeFragmentTest.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin"), new byte[300_000]);
        File temp = HomeFragmentTest.write(new File(AppStorage.getInstance().getTempDir(), "t.bin"), new byte[10]);
        // The saved work lives in the output directory and must survive the cache clean, unlike
        // the cache and temp files.
        File work = savedWork("kept.gif");
        Activity home = AppStart.launch();
        click(home, R.id.tab_setting);
        assertEquals("0.29MB", ((TextView) home.findViewById(R.id.cache)).getText().toString());
        click(home, R.id.lly_cleancache);
        assertFalse(cached.exists() || temp.exists());
        assertTrue(work.exists());
        assertEquals("0.00MB", ((TextView) home.findViewById(R.id.cache)).getText().toString());

        click(home, R.id.lly_share);
        // The share row starts a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("推荐一款好用的GIF制作工具", share.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.lly_yhxy);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(YinsiActivity.class.getName(), page.getComponent().getClassName());
        // Both agreement rows open the same YinsiActivity; only the started class is checked.
        click(home, R.id.lly_yszc);
        assertEquals(YinsiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.lly_power);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // The customer-service row copies the number to the clipboard and confirms it with a
        // toast.
        click(home, R.id.kefu_layout);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ号已复制", ShadowToast.getTextOfLatestToast());

        click(home, R.id.lly_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.lly_version);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
