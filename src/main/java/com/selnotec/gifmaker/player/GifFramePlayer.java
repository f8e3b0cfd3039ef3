/*
 * Plays a GIF as a sequence of frames. prepare hands the decoded GifDrawable and this player's
 * frames list to a FrameSaveTask, whose callbacks are posted onto a main-looper Handler; they show
 * the source GIF in the ImageView once the first frame is saved and report each saved frame, then
 * the whole set, to the FrameListener. After loading, the handler's tick loop advances a position
 * along the frames' summed stay durations, wraps it and resets it to the start when it leaves the
 * range, and draws the frame at that position into the GPUImageView through Glide. start, pause,
 * seekToPosition and release steer that loop by clearing and posting handler messages.
 */
package com.selnotec.gifmaker.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.d.task.FrameSaveTask;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import pl.droidsonroids.gif.GifDrawable;

public class GifFramePlayer extends BasePlayer {

    /**
     * May be null; showGif and the visibility toggles check for that and then only hide the GPU
     * view.
     */
    private ImageView imageView;
    /**
     * Stays null if the constructor cannot open the path; release checks for that before
     * recycling.
     */
    private GifDrawable gifDrawable;
    /**
     * Place on the frame timeline, which runs from 0 to the sum of every frame's stayDuration;
     * frameIndexAt maps it to a frame.
     */
    private long position=0;
    private long range;
    private List<FrameEntity> frames=new ArrayList<>();


    private Handler handler;
    private FrameListener listener;
    /**
     * Delay between ticks in milliseconds, as passed to sendEmptyMessageDelayed; each tick also
     * adds frameDelay times speed to position, so speed 2 covers 120 of timeline per 60 ms tick.
     */
    private int frameDelay=60;
    private String path;
    private GPUImageView gpuImageView;

    public GifFramePlayer(Context context, String uriString, GPUImageView gpuImageView, ImageView imageView) {
        super(context);

        this.path=uriString;

        try {
            this.gifDrawable=new GifDrawable(uriString);
        } catch (IOException e) {
            e.printStackTrace();
        }


        this.imageView=imageView;
        this.gpuImageView=gpuImageView;
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        // Runs on the main looper, so position updates, Glide requests and view changes happen on
        // the UI thread. Every message other than 998 recomputes position, draws a frame and
        // schedules the next tick, so any such message restarts the loop.
        handler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 998: show the source gif in the ImageView
                if(msg.what==998){
                    showGif();
                    return;
                }
                if(msg.what==ImageListPlayer.MSG_TICK){
                    // The float product is narrowed by the compound assignment: speed 1.5 adds
                    // exactly 90, but speed 0.33 gives 19.8 and adds 19.
                    position+=frameDelay*speed;
                }
                // Wraps past the end of the timeline, e.g. total 300 and position 360 give 60.
                // With no frames the duration is 0, the float remainder is NaN and the cast gives
                // 0.
                position=(long) ((position*1.0f)%getDuration());
                // Anything outside the range jumps back to its start, e.g. range 100 to 200 and
                // position 210 give 100.
                if(position<=startPosition||position>endPosition){
                    position=startPosition;
                }
                // frameIndexAt returns 0 for a position at or past the total, so this lookup needs
                // at least one frame.
                showFrame(frames.get(frameIndexAt(position)));
                handler.sendEmptyMessageDelayed(ImageListPlayer.MSG_TICK, frameDelay);
            }
        };
    }

    private void showGif(){

        gpuImageView.setVisibility(View.GONE);
        if(imageView!=null){
            imageView.setVisibility(View.VISIBLE);
            Glide.with(MainApplication.appContext).asGif().load(path).into(imageView);
        }
    }

    private void showFrame(FrameEntity frame){
        gpuImageView.setVisibility(View.VISIBLE);
        if(imageView!=null){
            imageView.setVisibility(View.GONE);
        }

        // Decodes the frame from its file path through the application context, so the request is
        // not tied to an activity lifecycle; the image appears when the asynchronous load
        // completes.
        Glide.with(MainApplication.appContext).asBitmap().load(frame.path).dontAnimate().into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setImage(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    @Override
    public void release() {
        // Recycles cached frame bitmaps and the drawable, then drops pending messages so no later
        // tick draws from released data.
        for (FrameEntity frame : frames) {
            if(frame.bitmap!=null&&!frame.bitmap.isRecycled()){
                frame.bitmap.recycle();
            }
        }
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void syncPosition() {
        // Keeps the start inclusive and the end inclusive, so a position exactly at either bound
        // is left as it is.
        if (position > endPosition || position < startPosition) {
            position = startPosition;
        }
    }

    @Override
    public void prepare() {
        // The task gets this player's own frames list, and both callbacks below read entries from
        // it by index.
        FrameSaveTask frameSaveTask = new FrameSaveTask(context, frames);
        frameSaveTask.setListener(new FrameSaveTask.SaveListener() {
            @Override
            public void onFinished(boolean success) {
                // Posting keeps the listener calls and view changes on the main looper whatever
                // thread the task calls back from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // On success the range becomes the whole timeline before restart
                            // begins ticking; on failure nothing runs and the player stays idle.
                            startPosition = 0;
                            endPosition = getDuration();
                            position = startPosition;
                            range = endPosition - startPosition;
                            restart();
                            if (completeListener != null) {
                                completeListener.complete();
                            }
                            // The listener must be set before prepare; it is called without a
                            // null check.
                            listener.onAllFramesLoaded(frames);
                        }
                    }
                });

            }

            @Override
            public void onFrameSaved(final int index) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first saved frame posts 998, so the source GIF is shown while the
                        // remaining frames are still being saved.
                        if (index == 0) {
                            handler.sendEmptyMessage(998);
                        }
                        listener.onFrameLoaded(frames.get(index), index);
                    }
                });

            }
        });
        frameSaveTask.execute(gifDrawable);
    }

    @Override
    public void pause() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Size getSize() {
        // Size comes from the first frame's file, so at least one frame must be saved first.
        int[] size = BitmapUtils.getImageSize(frames.get(0).path);
        return new Size(size[0], size[1]);
    }

    @Override
    public void start() {
        gpuImageView.setVisibility(View.VISIBLE);
        if(imageView!=null){
            imageView.setVisibility(View.GONE);
        }
        // Clearing before posting keeps one tick chain; otherwise each extra call would add a
        // chain and playback would advance faster.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(ImageListPlayer.MSG_TICK,frameDelay);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed=speed;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        int duration=0;
        for (FrameEntity frame : frames) {
            duration+=frame.stayDuration;
        }

        return duration;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Unlike start, it leaves messages that are already pending in place.
     */
    @Override
    public void restart() {
        gpuImageView.setVisibility(View.VISIBLE);
        if(imageView!=null){
            imageView.setVisibility(View.GONE);
        }
        handler.sendEmptyMessageDelayed(ImageListPlayer.MSG_TICK,frameDelay);
    }

    @Override
    public void setRange(long start, long end) {
        this.startPosition=start;
        this.endPosition=end;
        range=endPosition-startPosition;
        // Only moves position to the new start; the next handled message applies the range.
        position=startPosition;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekToPosition(long millis) {
        handler.removeCallbacksAndMessages(null);
        // The redraw message also passes through the wrap and range reset, so a seek outside the
        // range lands on the start, and the handler then schedules a tick, so a seek also resumes
        // ticking.
        position=millis;
        // redraw the frame at the new position without advancing
        handler.sendEmptyMessage(10010);
    }

    /**
     * Walks cumulative stay durations to the first frame ending after readTime: durations 100,
     * 100, 100 and readTime 150 give index 1. A readTime at or past the total returns 0.
     */
    public  int frameIndexAt(long readTime){
        int frameIndex=0;
        long elapsed=0;
        for (int i = 0; i < frames.size(); i++) {
            FrameEntity frame = frames.get(i);
            if(elapsed+frame.stayDuration>readTime){
                frameIndex=i;
                break;
            }
            elapsed+=frame.stayDuration;

        }
        return frameIndex;
    }

    public List<FrameEntity> getFrames() {
        return frames;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void rewind(){
        // Extends the end back to the full timeline, keeps the current start and redraws from that
        // start.
        endPosition=getDuration();
        range=endPosition-startPosition;
        seekToPosition(startPosition);
    }

    /**
     * Both callbacks are invoked from the handler posts in prepare, so they run on the main
     * looper.
     */
    public interface FrameListener{
        void onFrameLoaded(FrameEntity frame, int index);

        void onAllFramesLoaded(List<FrameEntity> frames);
    }
}
