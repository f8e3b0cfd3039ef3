/*
 * Shows each frame of a GifDrawable as a selectable thumbnail. One ImageHolder per frame index is
 * created up front, with no bitmap. On first bind, the frame is decoded on an io thread and shrunk
 * so its longer side fits maxSize. It is then cached in its ImageHolder and drawn with Glide on
 * the main thread. Selection is stored twice: a selected flag on each ImageHolder and the
 * selectedFrames list. The click handler, invertSelection and selectAll update both together. The
 * SelectionListener hears count changes from taps and selectAll, as well as scale button taps.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.ImageHolder;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifSeperateAdapter extends RecyclerView.Adapter<GifSeperateAdapter.GifSeperateHolder> {

    /**
     * For entries built by the constructor, list position equals frame index.
     */
    private List<ImageHolder> frames;
    private int frameCount;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Source of every frame bitmap. seekToFrameAndGet is called on it from the io scheduler in
     * onBindViewHolder.
     */
    private GifDrawable gifDrawable;

    /**
     * getSelectedCount is the size of this list, so it must stay in step with each holder's
     * selected flag. Entries are in tap order after clicks, and in frame order after
     * invertSelection or selectAll.
     */
    private List<ImageHolder> selectedFrames;

    /**
     * Longest side, in pixels, that a decoded frame is scaled down to.
     */
    private int maxSize;

    private SelectionListener listener;

    /**
     * Appends at the end and notifies that single insertion. For example, with 10 frames it
     * notifies position 10.
     */
    public void addFrame(ImageHolder frame) {
        frames.add(frame);
        notifyItemInserted(frames.size() - 1);
    }

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
        void onScaleClicked(ImageView view, Bitmap bitmap);
    }

    /**
     * Creates placeholders numbered 0 to frameCount - 1. Their bitmaps are filled in lazily as
     * items are bound.
     */
    public GifSeperateAdapter(Context context, int frameCount, GifDrawable gifDrawable) {
        maxSize = 500;
        selectedFrames = new ArrayList<>();
        this.frames = new ArrayList<>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gifDrawable = gifDrawable;
        for (int i = 0; i < frameCount; i++) {
            frames.add(new ImageHolder(i));
        }
        this.frameCount = frameCount;
    }

    /**
     * Built from the flags rather than selectedFrames, so the result is ascending whatever the tap
     * order. For example, tapping frame 4 and then frame 1 gives [1, 4].
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).selected) {
                selectedPositions.add(i);
            }
        }
        return selectedPositions;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it also change
     * getSelectedCount.
     */
    public List<ImageHolder> getSelectedFrames() {
        return selectedFrames;
    }

    public int getSelectedCount() {
        return selectedFrames.size();
    }

    @Override
    public void onBindViewHolder(final GifSeperateHolder holder, final int position) {
        final int index = position;
        final ImageHolder imageHolder = frames.get(position);
        // A bitmap cached by an earlier bind is reused. Otherwise the frame is decoded now.
        if ((imageHolder).bitmap != null) {
            com.bumptech.glide.Glide.with(context)
                    .load(imageHolder.bitmap)
                    .into(holder.imageView);
        } else {
            // Emits the frame index, decodes and scales that frame on the io scheduler, then
            // stores and shows the result on the main thread.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                    e.onNext(index);

                }
            }).map(new Function<Integer, Bitmap>() {
                @Override
                public Bitmap apply(Integer index) throws Exception {
                    Bitmap bitmap = null;
                    bitmap = gifDrawable.seekToFrameAndGet(index);
                    return bitmap;
                }
            }).map(new Function<Bitmap, Bitmap>() {
                @Override
                public Bitmap apply(Bitmap bitmap) throws Exception {
                    // Shrink the frame so that its longer side is at most maxSize
                    int sourceWidth = bitmap.getWidth();
                    int sourceHeight = bitmap.getHeight();
                    int max = Math.max(sourceWidth, sourceHeight);
                    if (max < maxSize) {
                        return bitmap;
                    }
                    // For example, a 1000x600 frame gives scale 0.5 and becomes 500x300. A 400x300
                    // frame returns unchanged because its longer side is below 500. A side of
                    // exactly 500 still passes through createBitmap, with scale 1.
                    float scale = maxSize * 1.0f / max;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
                    bitmap.recycle();
                    return bmp;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    // The bitmap is cached even if the holder has moved to another frame, so the
                    // next bind of this frame skips decoding.
                    imageHolder.bitmap = bitmap;
                    // A holder rebound to another frame meanwhile keeps that frame's image.
                    if (holder.getLayoutPosition() == index) {
                        com.bumptech.glide.Glide.with(context)
                                .load(imageHolder.bitmap)
                                .into(holder.imageView);
                    }
                }
            });
        }

        // The indicator is set from the flag on every bind, because a recycled view keeps the
        // state of its previous frame.
        if ((imageHolder).selected) {
            holder.chooseView.setSelected(true);
        } else {
            holder.chooseView.setSelected(false);
        }
        // Toggles the indicator and adds or removes this holder in selectedFrames. It then copies
        // the indicator's new state into the flag and reports the new count.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.chooseView.isSelected()) {
                    selectedFrames.remove(imageHolder);
                    holder.chooseView.setSelected(false);
                } else {
                    selectedFrames.add(imageHolder);
                    holder.chooseView.setSelected(true);
                }
                imageHolder.selected = holder.chooseView.isSelected();
                if (listener != null) {
                    listener.onSelectedCountChanged(getSelectedCount());
                }
            }
        });
        holder.scaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap passed is null if this frame has not finished decoding yet.
                if (listener != null) {
                    listener.onScaleClicked(holder.imageView, imageHolder.bitmap);
                }
            }
        });
    }

    @Override
    public GifSeperateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GifSeperateHolder ret = new GifSeperateHolder(inflater.inflate(R.layout.item_gif_seperate, parent, false));
        return ret;
    }

    /**
     * Flips every flag, then rebuilds selectedFrames from the flags in frame order. For example,
     * with 5 frames and frames 1 and 3 selected, the result holds frames 0, 2 and 4.
     */
    public void invertSelection() {
        for (ImageHolder holder : frames) {
            holder.selected = !holder.selected;
        }
        notifyDataSetChanged();
        selectedFrames.clear();
        for (ImageHolder holder : frames) {
            if (holder.selected) {
                selectedFrames.add(holder);
            }
        }
    }

    /**
     * Sets all flags and fills selectedFrames with every frame or none. It reports the count
     * before redrawing, so with 12 frames selectAll(true) reports 12.
     */
    public void selectAll(boolean isAll) {
        if (isAll) {
            for (ImageHolder holder : frames) {
                holder.selected = true;
            }
            selectedFrames.clear();
            selectedFrames.addAll(frames);
        } else {
            for (ImageHolder holder : frames) {
                holder.selected = false;
            }
            selectedFrames.clear();
        }
        if (listener != null) {
            listener.onSelectedCountChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    public class GifSeperateHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView chooseView;
        private ImageView scaleView;

        public GifSeperateHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_gif_seperate);
            chooseView = itemView.findViewById(R.id.img_item_gif_seperate_choose);
            scaleView = itemView.findViewById(R.id.img_item_gif_seperate_scale);
        }
    }

    /**
     * Until a listener is set, taps still change the selection but nothing is reported.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
