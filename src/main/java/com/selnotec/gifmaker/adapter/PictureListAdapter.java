/*
 * Shows a numbered, deletable strip of images. The mode chosen at construction decides the data
 * source: a list of path strings, or a list of FrameEntity objects. getItemCount and
 * onBindViewHolder branch on the same mode test. Each item has a 1-based number, a delete button
 * and a tap that opens CommonPictureActivity with a shared-element transition. Delete refuses to
 * remove the last item; otherwise it removes the item and reports its position to the
 * FrameDeleteListener. In frame mode, a delete also removes that position from paths when paths is
 * set.
 */
package com.selnotec.gifmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.CommonPictureActivity;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.PictureListHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FrameEntity> frames;
    /**
     * In modes 0 and 3 this is the data source. In the other modes it is only handed to the viewer
     * and trimmed alongside frames.
     */
    private ArrayList<String> paths;
    private int mode;

    /**
     * Held by reference, so deletions below remove items from the caller's list. Setting it does
     * not redraw.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    private FrameDeleteListener listener;

    public interface FrameDeleteListener {
        void onFrameDeleted(int index);
    }

    public PictureListAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindPathItem(final PictureListHolder holder, final int position) {
        com.bumptech.glide.Glide.with(activity)
                .load(paths.get(position))
                .apply(new RequestOptions().centerCrop())
                .into(holder.imageView);
        // Numbers are 1-based, so position 0 shows as 1.
        holder.indexView.setText(position + 1 + "");
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining item cannot be deleted; a toast appears instead. The delete
                // button therefore never empties the list.
                if (getItemCount() <= 1) {
                    Toast.makeText(activity, "\u6700\u5c11\u8981\u4fdd\u75591\u5e27\u56fe\u7247", Toast.LENGTH_SHORT).show();
                    return;
                }
                paths.remove(position);
                // A full redraw, rather than notifyItemRemoved, renumbers every visible item,
                // since each label shows its position.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onFrameDeleted(position);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonPictureActivity.class);
                // The viewer gets the tapped position and the whole path list, so it can start at
                // the tapped image.
                intent.putExtra("pos", position);

                intent.putExtra("image_path", paths);
                activity.startActivity(intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.imageView, "shareElement")
                                .toBundle());
            }
        });
    }

    @Override
    public void onBindViewHolder(final PictureListHolder holder, final int position) {
        // Modes 0 and 3 show plain image paths, all other modes show frame entities
        if (mode == 0 || mode == 3) {
            bindPathItem(holder, position);
        } else {
            bindFrameItem(holder, position);
        }
    }

    private void bindFrameItem(final PictureListHolder holder, final int position) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();

        // index is rewritten on every bind, so it follows the entity's current position after
        // earlier deletions.
        final FrameEntity frameEntity = frames.get(position);
        frameEntity.index = position;

        holder.indexView.setText(position + 1 + "");

        // Entries with a null or empty path skip the image load.
        if (!TextUtils.isEmpty(frameEntity.path)) {
            com.bumptech.glide.Glide.with(activity)
                    .load(frames.get(position).path)
                    .apply(requestOptions)
                    .into(holder.imageView);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemCount() <= 1) {
                    Toast.makeText(activity, "\u6700\u5c11\u8981\u4fdd\u75591\u5e27\u56fe\u7247", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both lists are trimmed at the same position, so paths needs to be index-aligned
                // with frames for the viewer to show the matching image.
                if (frames != null) {
                    frames.remove(position);
                }
                if (paths != null) {
                    paths.remove(position);
                }
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onFrameDeleted(position);
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonPictureActivity.class);
                intent.putExtra("pos", position);
                // Even in frame mode the viewer receives paths, not frames, so it shows whatever
                // setPaths supplied.
                intent.putExtra("image_path", paths);
                activity.startActivity(intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.imageView, "shareElement")
                                .toBundle());
            }
        });
    }

    @Override
    public PictureListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PictureListHolder ret = new PictureListHolder(inflater.inflate(R.layout.item_picture_list, parent, false));
        return ret;
    }

    @Override
    public int getItemCount() {
        // Must use the same mode test as onBindViewHolder, or positions would index the wrong
        // list.
        if (mode == 0 || mode == 3) {
            return paths == null ? 0 : paths.size();
        } else {
            return frames == null ? 0 : frames.size();
        }
    }

    /**
     * Held by reference, so deletions in bindFrameItem remove items from the caller's list.
     * Setting it does not redraw.
     */
    public void setFrames(List<FrameEntity> frames) {
        this.frames = frames;
    }

    public class PictureListHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private ImageView deleteView;
        
        private TextView indexView;

        public PictureListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_picture_list);
            deleteView = itemView.findViewById(R.id.img_item_picture_list_delete);
            indexView = itemView.findViewById(R.id.index_num);
        }
    }

    public void setListener(FrameDeleteListener listener) {
        this.listener = listener;
    }
}
