/*
 * Drives the video-to-GIF trim screen and the GIF-to-video screens under Robolectric on real
 * media, made and measured with the ffmpeg and ffprobe command-line tools. makeVideo renders a
 * test-pattern clip, and describe registers its size, duration and a frame with Robolectric's
 * media shadows, so these registrations must be in place before the activity that reads them is
 * built. openTrim, drag and exportWithDialog then work the trim screen through real clicks and
 * synthetic touches. exportWithDialog waits until either a next screen has been started or a toast
 * has appeared. Outputs are checked by decoding the GIF, probing the video's length and listing
 * the app's folders; the error tests feed files ffmpeg cannot read and expect an error toast with
 * the input left in place.
 */
package com.selnotec.gifmaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.Wait;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.editor.export.GifOptions;
import com.selnotec.gifmaker.encode.GifEncoderWrapperTest;
import com.selnotec.gifmaker.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

/** Video → GIF and GIF → video with the real ffmpeg program on files the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoJobsTest {

    /**
     * Runs a command to completion and returns its trimmed output; stderr is merged into stdout so
     * a failing tool's messages land in the same text, and the output is read to its end before
     * waitFor so the process cannot stall on a full pipe.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        // A nonzero exit code fails the test, with the collected output as the assertion message.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    static double seconds(String media) throws Exception {
        // With csv=p=0, ffprobe prints only the container duration, e.g. "4.000000" for a 4 s
        // clip, which parses to 4.0.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media));
    }

    /** What a device's media framework would report for this file. */
    static void describe(String path, int width, int height, long durationMs) {
        // Each shadow entry is keyed by its DataSource, so the same values go under both the Uri
        // form and the plain path form; a lookup by one form finds nothing registered under the
        // other.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), DataSource.toDataSource(path)}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            // Duration for the media player shadow in milliseconds, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        }
        // One dark-grey frame of the video's size, registered at time 0 and only under the Uri
        // form of the path.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), 0, frame);
    }

    static String makeVideo(String name, int seconds) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/my clips/" + name); // a space in the path
        video.getParentFile().mkdirs();
        // The lavfi testsrc source draws a 160x120 pattern at 10 fps, so a 4 s clip holds 40
        // frames; the same 160, 120 and duration in milliseconds are then given to describe.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", String.valueOf(seconds),
                "-pix_fmt", "yuv420p", video.getAbsolutePath());
        describe(video.getAbsolutePath(), 160, 120, seconds * 1000L);
        return video.getAbsolutePath();
    }

    /**
     * Sends down, one move at the midpoint and up, 50 ms apart, along the view's vertical middle,
     * then runs the main looper so work the touch posted has happened before the caller asserts.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VideoTrim2GifActivity openTrim(String video) {
        // The path goes in the "video_path" extra; visible() attaches the window so views are laid
        // out and have the widths drag relies on.
        VideoTrim2GifActivity trim = Robolectric.buildActivity(VideoTrim2GifActivity.class,
                new Intent().putExtra("video_path", video)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trim;
    }

    private static String exportWithDialog(VideoTrim2GifActivity trim) {
        return exportWithDialog(trim, params -> { });
    }

    private static String exportWithDialog(VideoTrim2GifActivity trim, java.util.function.Consumer<Dialog> options) {
        // After confirming, the method polls until either a screen was started, whose "image_path"
        // extra is returned, or a toast was shown, in which case it returns null.
        trim.findViewById(R.id.finishBtn).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        // The dialog's frame-rate field starts at 10, the same rate makeVideo encodes at.
        assertEquals("10", ((TextView) params.findViewById(R.id.tv_save_params_fps)).getText().toString());
        // Lets a test change the dialog's settings before it is confirmed.
        options.accept(params);
        params.findViewById(R.id.tv_dialog_confirm).performClick();
        Wait.until("ffmpeg", () -> shadowOf(trim).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Takes the started intent off the queue; it is null when only a toast came.
        Intent result = shadowOf(trim).getNextStartedActivity();
        return result == null ? null : result.getStringExtra("image_path");
    }

    @Test
    public void aTrimmedVideoBecomesAGifOfThatRangeAndRate() throws Exception {
        // A 4 s clip, so the clip label starts at the whole range, 0.0 to 4.0 s.
        String video = makeVideo("clip.mp4", 4);
        VideoTrim2GifActivity trim = openTrim(video);
        TextView clipTime = trim.findViewById(R.id.tv_activity_main_cliptime);
        assertEquals("已裁剪：0.0秒~4.0秒  共 4.0秒", clipTime.getText().toString());

        View strip = trim.findViewById(R.id.clipContainer);
        // The strip has a 12 dp handle at each end; converted to pixels so the drag starts at the
        // centre of the left handle.
        float handle = 12 * trim.getResources().getDisplayMetrics().density;
        // The target is one quarter along the track between the handles, h + (W − 2h) / 4 for
        // strip width W and handle width h, which maps to 1.0 s of the 4 s clip.
        drag(strip, handle / 2, handle + (strip.getWidth() - 2 * handle) / 4f); // start handle to 1 s
        assertTrue(clipTime.getText().toString(), clipTime.getText().toString().startsWith("已裁剪：1.0秒~4.0秒"));

        String gif = exportWithDialog(trim);
        assertTrue(gif.startsWith(AppStorage.getInstance().getGifDir()));
        int frames = GifEncoderWrapperTest.decode(gif).getFrameCount();
        // One frame either way is allowed around the expected 30.
        assertTrue("frames " + frames, frames >= 29 && frames <= 31); // 3 s at 10 fps
        // No crop was chosen, so the GIF keeps the source's 160 px width.
        assertEquals(160, GifEncoderWrapperTest.decode(gif).getWidth());
        // A successful export leaves exactly one saved record.
        assertEquals(1, new RecordDao().getAllRecords().size());
        assertTrue(new File(video).exists()); // the source has its own name back
    }

    @Test
    public void theCropPanelsRatioShowsOnTheMaskAndCropsTheGif() throws Exception {
        VideoTrim2GifActivity trim = openTrim(makeVideo("crop.mp4", 2));
        // ll_cut opens the crop panel; the ratio list may not have bound its items yet, so the
        // test waits until position 1 has a view holder before tapping it.
        trim.findViewById(R.id.ll_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView ratios = trim.findViewById(R.id.recycler_fragment_clip);
        Wait.until("the ratio list", () -> ratios.findViewHolderForAdapterPosition(1) != null);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick(); // 1:1
        trim.findViewById(R.id.img_fragment_clip_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mask view's private rect is read by reflection; after 1:1 its width and height must
        // agree within 2 px.
        android.graphics.RectF mask = org.robolectric.util.ReflectionHelpers.getField(trim.findViewById(R.id.mask_activity_main), "rect");
        assertEquals(mask.width(), mask.height(), 2);

        String[] chosen = new String[1];
        // Inside the dialog the size bar is dragged from its right end to its middle, and the size
        // label it updates is kept to compare with the output.
        String gif = exportWithDialog(trim, params -> {
            shadowOf(Looper.getMainLooper()).idle(); // the dialog laid out
            View size = params.findViewById(R.id.sb_save_params_size);
            drag(size, size.getWidth() - 1, size.getWidth() / 2f); // about half the size
            chosen[0] = ((TextView) params.findViewById(R.id.tv_save_params_size)).getText().toString();
        });
        // The GIF is decoded to check its frame is square and that its "w*h" matches the label the
        // dialog showed.
        StandardGifDecoderCheck.square(gif);
        com.bumptech.glide.gifdecoder.StandardGifDecoder decoded = GifEncoderWrapperTest.decode(gif);
        assertEquals(chosen[0], decoded.getWidth() + "*" + decoded.getHeight()); // the chosen size, not the raw crop
    }

    @Test
    public void aVideoWhoseSizeCannotBeReadStillOpensForTrimmingAndAsAResult() throws Exception {
        // makeVideo registered a width; setting it to null under both path forms leaves only
        // height and duration readable.
        String video = makeVideo("plain.mp4", 2);
        for (DataSource source : new DataSource[]{DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)), DataSource.toDataSource(video)}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, null);
        }
        VideoTrim2GifActivity trim = openTrim(video);
        // Both the trim label and the result screen's duration still come from the 2 s duration.
        assertEquals("已裁剪：0.0秒~2.0秒  共 2.0秒", ((TextView) trim.findViewById(R.id.tv_activity_main_cliptime)).getText().toString());
        Gif2VideoResultActivity result = Robolectric.buildActivity(Gif2VideoResultActivity.class,
                new Intent().putExtra("video_path", video)).setup().get();
        assertEquals("2.0秒", ((TextView) result.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void anFfmpegErrorToastsAndTheVideoKeepsItsName() throws Exception {
        // A text file named like a video, registered as a 3 s 160x120 clip so the trim screen
        // opens; ffmpeg then fails on its contents.
        File broken = new File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not a video".getBytes());
        describe(broken.getPath(), 160, 120, 3000);
        VideoTrim2GifActivity trim = openTrim(broken.getPath());
        // A null path means no next screen was started.
        assertEquals(null, exportWithDialog(trim));
        assertEquals(trim.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.exists());
    }

    @Test
    public void trimTimesKeepTheirMilliseconds() {
        // formatDuration writes hours, minutes, seconds and three-digit milliseconds; 3723450 ms
        // is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 450 ms.
        assertEquals("00:00:01.050", com.selnotec.gifmaker.util.StringUtils.formatDuration(1050));
        assertEquals("01:02:03.450", com.selnotec.gifmaker.util.StringUtils.formatDuration(3723450));
    }

    private static Gif2VideoActivity openGif2Video(String gif) {
        return Robolectric.buildActivity(Gif2VideoActivity.class, new Intent().putExtra("image_path", gif)).setup().get();
    }

    @Test
    public void aGifRepeatedThreeTimesBecomesAVideoThreeTimesAsLong() throws Exception {
        // Three 64x48 solid frames, which encode gives delays of 100, 200 and 300 ms, so one loop
        // lasts 600 ms.
        String gif = new File(AppStorage.getInstance().getOutputDir(), "loop.gif").getPath();
        Bitmap[] frames = {GifEncoderWrapperTest.solid(Color.RED, 64, 48), GifEncoderWrapperTest.solid(Color.GREEN, 64, 48), GifEncoderWrapperTest.solid(Color.BLUE, 64, 48)};
        assertTrue(GifEncoderWrapperTest.encode(new GifOptions(), gif, frames)); // 100 + 200 + 300 ms
        Gif2VideoActivity toVideo = openGif2Video(gif);
        ((RangeSeekBar) toVideo.findViewById(R.id.sb_times)).setProgress(3);
        // Three repeats of the 600 ms loop give the 1.8 s label.
        assertEquals("视频长度：1.8 秒", ((TextView) toVideo.findViewById(R.id.tv_video_duration)).getText().toString());
        toVideo.findViewById(R.id.tv_submit).performClick();
        // The result screen's intent carries the finished MP4 in its "video_path" extra.
        Wait.until("the video", () -> shadowOf(toVideo).peekNextStartedActivity() != null);
        String mp4 = shadowOf(toVideo).getNextStartedActivity().getStringExtra("video_path");
        File once = new File(AppStorage.getInstance().getOutputDir(), "once.mp4");
        // A reference conversion of a single loop; the scale filter rounds width and height down
        // to even numbers, as yuv420p needs, which leaves 64x48 unchanged.
        run("ffmpeg", "-v", "error", "-i", gif, "-movflags", "faststart", "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", once.getPath());
        // The repeated video must last three single loops, within 0.1 s.
        assertEquals(3 * seconds(once.getPath()), seconds(mp4), 0.1);
        assertTrue(new File(gif).exists());
        assertArrayEquals(new String[]{new File(mp4).getName()}, new File(AppStorage.getInstance().getVideoDir()).list()); // no parts or list left

        // The produced file is registered with the shadows so the result screen can read its size
        // and duration, e.g. 1.8 s becomes 1800 ms.
        describe(mp4, 64, 48, Math.round(seconds(mp4) * 1000));
        Gif2VideoResultActivity result = Robolectric.buildActivity(Gif2VideoResultActivity.class,
                new Intent().putExtra("video_path", mp4)).setup().get();
        assertEquals("64x48", ((TextView) result.findViewById(R.id.tv_px)).getText().toString());
        // The label rounds the probed length to one decimal, e.g. 1.83 s gives "1.8秒".
        assertEquals(Math.round(seconds(mp4) * 10) / 10f + "秒", ((TextView) result.findViewById(R.id.tv_duration)).getText().toString());
        Wait.freshFileProvider();
        result.findViewById(R.id.ll_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual send intent, and the stream
        // in it must be a content Uri rather than a file path.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Delete shows a ConfirmDialog as the screen's first fragment; pressing its OK removes the
        // MP4.
        result.findViewById(R.id.img_activity_result_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.selnotec.gifmaker.fragment.ConfirmDialog) result.getSupportFragmentManager().getFragments().get(0))
                .getView().findViewById(R.id.tv_confirm_ok).performClick();
        assertTrue(!new File(mp4).exists());
    }

    @Test
    public void aGifThatFfmpegCannotReadToastsAndKeepsItsName() throws Exception {
        // The GIF signature followed by text, which ffmpeg cannot decode.
        File fake = new File(AppStorage.getInstance().getOutputDir(), "fake.gif");
        java.nio.file.Files.write(fake.toPath(), "GIF89a but then nothing".getBytes());
        Gif2VideoActivity toVideo = openGif2Video(fake.getPath());
        toVideo.findViewById(R.id.tv_submit).performClick();
        Wait.until("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toVideo.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(fake.exists());
    }

    /** A GIF's frame is square. */
    static class StandardGifDecoderCheck {
        /**
         * A tolerance of 2 px absorbs rounding in the crop size.
         */
        static void square(String gif) throws Exception {
            com.bumptech.glide.gifdecoder.StandardGifDecoder decoded = GifEncoderWrapperTest.decode(gif);
            assertEquals(decoded.getWidth(), decoded.getHeight(), 2);
        }
    }
}
