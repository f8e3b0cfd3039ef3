/*
 * Shows GIF frames as a numbered RecyclerView list and keeps each frame's start time in step with
 * the durations of the frames before it. Each bind recomputes appearTime from the running sum of
 * stayDuration, loads the frame image with Glide and wires a click that opens PicturePlayerDialog
 * for that frame. When the dialog confirms, the whole list rebinds so every visible start time is
 * recomputed, and the optional ChangeListener is told.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.dialog.PicturePlayerDialog;

import java.util.ArrayList;
import java.util.List;

public class PicturePlayerAdapter extends RecyclerView.Adapter<PicturePlayerAdapter.PicturePlayerHolder> {
    private List<FrameEntity> frames;
    private Context context;
    private LayoutInflater inflater;
    private ChangeListener listener;


    public PicturePlayerAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frames = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so addFrame appends to that same list.
     */
    public PicturePlayerAdapter(Context context, List<FrameEntity> frames) {
        this.context = context;
        this.frames = frames;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addFrame(FrameEntity frame){
        frames.add(frame);
        // Appending at the end leaves the offsets of earlier frames unchanged, so only the new row
        // needs notifying.
        notifyItemInserted(frames.size() - 1);
    }

    /**
     * Sums stayDuration of every frame before tIndex; for durations 100, 200, 300 and tIndex 2 it
     * returns 300. An index at or past the end, or a negative one, never matches and yields the
     * total of all durations.
     */
    private int getFrameOffset(int tIndex){
        int offset = 0;
        for (int index = 0; index < frames.size(); ++index){
            FrameEntity frame = frames.get(index);
            if (index == tIndex){
                return offset;
            }
            offset += frame.stayDuration;
        }
        return offset;
    }

    @Override
    public PicturePlayerAdapter.PicturePlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicturePlayerHolder(inflater.inflate(R.layout.item_picture_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(final PicturePlayerHolder holder, final int position) {
        final FrameEntity frame = this.frames.get(position);
        frame.appearTime = getFrameOffset(position);
        // Row numbers shown to the user start at 1, while positions start at 0.
        holder.indexText.setText("" + (position + 1));
        if(!TextUtils.isEmpty(frame.path)) {
            Glide.with(context).
                    load(frame.path).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               PicturePlayerDialog picturePlayerDialog = new PicturePlayerDialog(context);
               picturePlayerDialog.setFrame(frame);
               picturePlayerDialog.setCallback(new PicturePlayerDialog.ConfirmListener() {
                   @Override
                   public void onConfirm() {
                       // A full refresh is used because a change to one frame's stayDuration
                       // shifts the appearTime of every later frame, and each row only recomputes
                       // it when bound.
                       notifyDataSetChanged();
                       if (listener != null){
                           listener.onChanged();
                       }
                   }
               });
                picturePlayerDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void setFrames(List<FrameEntity> frames) {
        this.frames = frames;
        notifyDataSetChanged();
    }


    public class PicturePlayerHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView indexText;

        public PicturePlayerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_picture_edit);
            indexText = itemView.findViewById(R.id.sn_pic);
        }
    }

    public interface ChangeListener{
        void onChanged();
    }
}
