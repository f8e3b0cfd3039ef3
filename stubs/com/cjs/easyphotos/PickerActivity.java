/*
 * Stand-in for EasyPhotos' album screen (com.cjs.easyphotos), which no registry serves. It lists
 * the media files of the asked kind found under the device's shared storage, lets the user tick
 * up to the set count and confirm, and returns them as "keyOfEasyPhotosResult", an
 * ArrayList<Photo>. Its views are built in code.
 */
package com.cjs.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjs.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PickerActivity extends Activity {
    public static final String RESULT = "keyOfEasyPhotosResult";
    static final String EXTRA_KINDS = "kinds";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_GIF = "gif";
    private static final List<String> STILL = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov");

    private final List<Photo> items = new ArrayList<>();
    private final List<Photo> ticked = new ArrayList<>();
    private int max;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        List<String> kinds = Arrays.asList(getIntent().getStringArrayExtra(EXTRA_KINDS));
        boolean gif = getIntent().getBooleanExtra(EXTRA_GIF, false);
        // This stub walks the files under external storage and matches them by file extension. The
        // EasyPhotos library instead builds its albums from a MediaStore query.
        collect(Environment.getExternalStorageDirectory(), kinds, gif);
        Collections.sort(items, (a, b) -> a.path.compareTo(b.path));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirm = new Button(this);
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT, new ArrayList<>(ticked)));
            finish();
        });
        ListView list = new ListView(this);
        list.setAdapter(new Adapter());
        list.setOnItemClickListener((parent, view, position, id) -> {
            Photo photo = items.get(position);
            if (ticked.contains(photo)) {
                ticked.remove(photo);
            } else if (ticked.size() < max) {
                ticked.add(photo);
            }
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            updateConfirm();
        });
        root.addView(confirm);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("确定 (" + ticked.size() + "/" + max + ")");
        confirm.setEnabled(!ticked.isEmpty());
    }

    private void collect(File dir, List<String> kinds, boolean gif) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, kinds, gif);
                continue;
            }
            String name = file.getName().toLowerCase();
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String type = null;
            if (kinds.contains("video") && VIDEO.contains(ext)) {
                type = "video/" + (ext.equals("3gp") ? "3gpp" : ext.equals("mov") ? "quicktime" : ext.equals("mkv") ? "x-matroska" : ext);
            } else if (ext.equals("gif") && (kinds.contains("gif") || (kinds.contains("image") && gif))) {
                type = "image/gif";
            } else if (kinds.contains("image") && STILL.contains(ext)) {
                type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
            }
            if (type != null) {
                items.add(new Photo(file.getAbsolutePath(), type));
            }
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(PickerActivity.this);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            ImageView thumb = new ImageView(PickerActivity.this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView name = new TextView(PickerActivity.this);
            name.setTextColor(Color.BLACK);
            Photo photo = items.get(position);
            name.setText(new File(photo.path).getName());
            row.setBackgroundColor(ticked.contains(photo) ? 0xFF90CAF9 : Color.WHITE);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            row.addView(name);
            if (EasyPhotos.engine != null) {
                EasyPhotos.engine.loadThumbnail(PickerActivity.this, Uri.fromFile(new File(photo.path)), thumb);
            }
            return row;
        }
    }
}
