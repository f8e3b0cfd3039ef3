/*
 * Samples thumbnails from a video with MediaMetadataRetriever, opened on the constructor's path.
 * extractFrames picks evenly spaced times, grabs each frame on an io thread and delivers
 * FrameEntity objects on the main thread, reusing the previous bitmap when a grab fails.
 * Completion releases the retriever, so getFrameCount must be called before that.
 */
package com.selnotec.gifmaker.gif.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class VideoFrameSource extends AbstractFrameSource {


    /**
     * Last non-null frame, used in place of failed grabs; null until one succeeds.
     */
    private Bitmap lastFrame;
    int frameIndex = 0;
    private MediaMetadataRetriever retriever;
    private Context context;
    private String videoPath;

    public VideoFrameSource(String videoPath, Context context) {
        this.videoPath = videoPath;
        this.context = context;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.parse(videoPath));
    }


    @Override
    public void extractFrames(final FrameListener listener) {
        //时长(ms)
        final long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        final int totalFrames;

        // Up to 30 s gives 10 frames, and longer videos get one per 3 s rounded up, so 31000 ms
        // gives 11.
        if (duration > 30000L) {
            //大于30s
            totalFrames = (int) Math.ceil(duration * 1.0f / 3000.0f);
        } else {
            totalFrames = 10;
        }

        // Dividing by the frame count minus one puts the last sample at the end: 10000 ms over 10
        // frames gives 1111 ms.
        final long interval = duration / (totalFrames - 1);


        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int i = 0; i < totalFrames; i++) {
                    emitter.onNext(i);
                }
                emitter.onComplete();
            }
        }).map(new Function<Integer, FrameEntity>() {
            @Override
            public FrameEntity apply(Integer integer) throws Exception {
                Bitmap bitmap;
                // The final sample uses the exact duration, so the last thumbnail sits at 10000 ms
                // rather than at 9 × 1111 = 9999 ms.
                if (integer == totalFrames - 1) {
                    // getFrameAtTime takes microseconds, hence the multiplication by 1000.
                    bitmap = retriever.getFrameAtTime(duration * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } else {
                    bitmap = retriever.getFrameAtTime(interval * integer * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }

                // If the very first grab fails, lastFrame is still null and that frame carries no
                // bitmap.
                if (bitmap == null) {
                    bitmap = lastFrame;
                } else {
                    lastFrame = bitmap;
                }

                return new FrameEntity(0, bitmap, integer);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<FrameEntity>() {
            @Override
            public void accept(FrameEntity frameEntity) throws Exception {
                listener.onFrame(frameEntity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Runs only after every frame has been delivered; the retriever cannot be used
                // afterwards.
                retriever.release();
            }
        });



    }

    /**
     * Same count rule as extractFrames, and the two must stay in step.
     */
    @Override
    public int getFrameCount() {
        //时长(ms)
        final long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        final int totalFrames;

        if (duration > 30000L) {
            //大于30s
            totalFrames = (int) Math.ceil(duration * 1.0f / 3000.0f);
        } else {
            totalFrames = 10;
        }
        return totalFrames;
    }
}
