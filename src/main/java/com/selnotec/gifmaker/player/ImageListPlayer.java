/*
 * Builds frames either from the image paths, in prepare, or from a supplied list, in setFrames,
 * then plays them: each handler tick adds frameDelay times tickSpeed to position, wraps it by the
 * summed frame durations, resets it to the start when it leaves the range, and loads the matching
 * frame file into the GPUImageView with Glide. The playing flag decides whether each handled
 * message schedules another tick, and start, pause, setRange and seekToPosition steer the loop by
 * clearing and posting messages.
 */
package com.selnotec.gifmaker.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Plays a list of image files as frames in a GPUImageView. It is driven by a main-looper tick like
 * GifFramePlayer, but it advances by its own tickSpeed.
 */
public class ImageListPlayer extends BasePlayer {

    /**
     * GifFramePlayer posts this same value for its ticks; in this handler only this value advances
     * position, and any other message only redraws.
     */
    public static final int MSG_TICK=10086;

    private List<FrameEntity> frames=new ArrayList<>();

    private List<String> paths;
    private GPUImageView imageView;


    /**
     * Set by start and restart, cleared by pause; the handler schedules the next tick only while
     * it is true.
     */
    private boolean playing;

    /**
     * Place on the timeline of summed stay durations; restart sets it to 0 rather than to the
     * start.
     */
    private long position;

    /**
     * setSpeed stores its value here rather than in the inherited speed; it scales the per-tick
     * advance.
     */
    private float tickSpeed=1.0f;

    /**
     * Milliseconds between ticks, and also the base amount position advances per tick.
     */
    private int frameDelay=60;

    public ImageListPlayer(Context context, List<String> paths, GPUImageView imageView) {
        super(context);

        this.paths=paths;
        this.imageView=imageView;
        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

    }

    /**
     * Frames are loaded only while the view is attached to a window. The tick keeps running either
     * way, while playing.
     */
    private boolean attached;

    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_TICK){
                // The float product is narrowed on assignment: tickSpeed 1.5 adds 90, tickSpeed
                // 0.5 adds 30.
                position+=frameDelay*tickSpeed;
            }
            // Wraps past the end, e.g. 5 frames of 200 give a total of 1000, so 1030 becomes 30.
            // With no frames the float remainder is NaN and the cast gives 0.
            position=(long) ((position*1.0f)%getDuration());
            if(position<=startPosition||position>endPosition){
                position=startPosition;
            }
            // While detached, position still moves but no frame is loaded.
            if(attached){
                // frameIndexAt returns 0 when no frame matches, so this lookup needs at least one
                // frame.
                Glide.with(MainApplication.appContext).asBitmap().load(frames.get(frameIndexAt(position)).path).dontAnimate().into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                        imageView.setImage(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            // A paused player only redraws; the next tick waits for start.
            if(playing){
                handler.sendEmptyMessageDelayed(MSG_TICK, frameDelay);
            }
        }
    };


    @Override
    public void release() {
        for (FrameEntity frame : frames) {
            if(frame.bitmap!=null&&!frame.bitmap.isRecycled()){
                frame.bitmap.recycle();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void syncPosition() {

    }

    @Override
    public void prepare() {
        // Each path gets 200 of timeline, so 5 paths end at 1000.
        endPosition=paths.size()*200;
        startPosition=0;
        frames.clear();
        for (int i = 0; i < paths.size(); i++) {
            frames.add(new FrameEntity(2, i, 200, paths.get(i)));
        }
        // Reads the current state once; the listener below keeps the flag current afterwards.
        attached=imageView.isAttachedToWindow();
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached=true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached=false;
            }
        });
        // Notifies synchronously; prepare posts no tick, so playback waits for start or restart.
        if(completeListener!=null){
            completeListener.complete();
        }
    }

    @Override
    public void pause() {
        playing=false;
        // Removes only ticks, so a pending seek redraw still runs; it then schedules nothing
        // because playing is false.
        handler.removeMessages(MSG_TICK);
    }

    @Override
    public Size getSize() {
        // Size comes from the first path, so the list must not be empty.
        int[] size=BitmapUtils.getImageSize(paths.get(0));
        return new Size(size[0], size[1]);
    }

    @Override
    public void start() {
        playing=true;
        // Clearing before posting keeps a single tick chain running.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_TICK,frameDelay);
    }

    @Override
    public void setSpeed(float speed) {
        this.tickSpeed=speed;
        // Calling start means a speed change also resumes playback.
        start();
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        long duration=0;
        for (FrameEntity frame : frames) {
            duration+=frame.stayDuration;
        }

        return duration;
    }

    @Override
    public String getPath() {
        // Frames come from many files, so there is no single source path to return.
        return null;
    }

    @Override
    public void restart() {
        // Null or empty paths leave the player untouched. From position 0 the first tick reaches
        // 60; with a start of 400 the range check then moves it to 400.
        if(paths!=null&&paths.size()!=0){
            playing=true;
            position=0;
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_TICK, frameDelay);
        }
    }

    @Override
    public void setRange(long start, long end) {
        this.startPosition=start;
        this.endPosition=end;
        // Position is not reset here; start posts a tick, and that tick moves position to the
        // start if it falls outside the new range.
        start();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekToPosition(long position) {
        // Drops any pending tick; the redraw message then schedules the next tick only if the
        // player is playing.
        handler.removeCallbacksAndMessages(null);
        this.position=position;
        // redraw the frame at the new position without advancing
        handler.sendEmptyMessage(10010);
    }

    /**
     * Finds the first frame ending after readTime: with 200 per frame, readTime 450 gives index 2.
     * A readTime at or past the total returns 0.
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

    public void setFrames(List<FrameEntity> frames) {
        this.frames.clear();
        // Copies the elements into this player's own list, so later additions or removals on the
        // caller's list do not change playback.
        this.frames.addAll(frames);
        // The range becomes the whole timeline of the supplied frames.
        endPosition=getDuration();
        startPosition=0;
        attached=imageView.isAttachedToWindow();
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached=true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached=false;
            }
        });
        if(completeListener!=null){
            completeListener.complete();
        }
    }

    public void rewind(){
        // Extends the end to the full timeline, keeps the start and seeks there, which redraws
        // without advancing.
        endPosition=getDuration();
        seekToPosition(startPosition);
    }

}
