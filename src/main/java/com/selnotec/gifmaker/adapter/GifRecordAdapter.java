/*
 * Shows saved GIF records as thumbnails in a RecyclerView and switches between a browse mode and a
 * select mode. In browse mode, tapping an item opens GifResultActivity for that record, but only
 * if its file still exists. In select mode, taps toggle a selected flag kept on each
 * GifRecordBean. getSelectedCount and deleteSelected read those flags. Each bulk change ends with
 * notifyDataSetChanged, so the checkboxes on screen match the flags.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.GifResultActivity;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.bean.GifRecordBean;
import com.selnotec.gifmaker.util.RoundedCornersTransform;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class GifRecordAdapter extends RecyclerView.Adapter<GifRecordAdapter.GifRecordHolder> {

    private Context context;

    /**
     * Held by reference from the constructor. deleteSelected removes entries from this same list,
     * so the caller's list shrinks too.
     */
    private List<GifRecordBean> records;

    private LayoutInflater inflater;

    /**
     * When true, bound items show a checkbox and taps toggle selection instead of opening the
     * record.
     */
    private boolean selectMode;

    public GifRecordAdapter(Context context, List<GifRecordBean> records) {
        this.context = context;
        this.records = records;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaving select mode clears every record's flag, so the next select session starts empty.
     * Entering it leaves any existing flags as they are.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            for (GifRecordBean record : records) {
                record.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For each selected record, deletes its database row by id. When isDeleteFile is true and a
     * file exists at the record's path, deletes that file too. Then removes the record from the
     * list.
     */
    public void deleteSelected(boolean isDeleteFile) {
        RecordDao recordDao = new RecordDao();
        // An explicit Iterator is used so entries can be removed while walking the list. Calling
        // records.remove inside a for-each loop would throw ConcurrentModificationException.
        Iterator<GifRecordBean> iterator = records.iterator();
        while (iterator.hasNext()) {
            GifRecordBean record = iterator.next();
            if (record.getIsSelected()) {
                recordDao.deleteRecord(record.getId());
                if (isDeleteFile) {
                    File file = new File(record.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list each call. For example, 3 flagged records out of 10 returns 3.
     */
    public int getSelectedCount() {
        int count = 0;
        for (GifRecordBean record : records) {
            if (record.getIsSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final GifRecordHolder holder, int position) {
        final GifRecordBean record = records.get(position);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCornersTransform(context, 5));

        com.bumptech.glide.Glide.with(context)
                .load(record.getPath())
                .apply(requestOptions)
                .into(holder.imageView);

        // Both branches set their listeners on every bind because holders are recycled. Each bind
        // replaces the listeners left by the record the holder showed before.
        if (selectMode) {
            holder.checkBox.setChecked(record.getIsSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox toggles itself when clicked. This listener only copies its new checked
            // state onto the record.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        record.setIsSelected(true);
                    } else {
                        record.setIsSelected(false);
                    }
                }
            });
            // A tap anywhere on the row flips the checkbox and the record flag together, so they
            // stay in step.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        record.setIsSelected(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        record.setIsSelected(true);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the file is gone from disk, a short toast is shown and nothing opens.
                    File file = new File(record.getPath());
                    if (!file.exists()) {
                        Toast.makeText(context, "\u6587\u4ef6\u5df2\u635f\u574f", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, GifResultActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("image_id", record.getId());
                    intent.putExtra("image_path", record.getPath());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public GifRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GifRecordHolder ret = new GifRecordHolder(inflater.inflate(R.layout.item_gif_record, parent, false));
        return ret;
    }

    /**
     * Sets every record's flag to isAll and redraws. For example, selectAll(false) over 5 flagged
     * records makes getSelectedCount return 0.
     */
    public void selectAll(boolean isAll) {
        if (isAll) {
            for (GifRecordBean record : records) {
                record.setIsSelected(true);
            }
        } else {
            for (GifRecordBean record : records) {
                record.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return records == null ? 0 : records.size();
    }

    public class GifRecordHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private CheckBox checkBox;

        public GifRecordHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_gif_record);
            checkBox = itemView.findViewById(R.id.cb_select);
        }
    }
}
