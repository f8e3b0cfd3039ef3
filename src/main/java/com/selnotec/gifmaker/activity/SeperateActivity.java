/*
 * Opens the GIF whose path arrives in the "image_path" extra and shows its frames in a grid where
 * the user selects them. The selected frames are exported as PNG files: saving writes them into
 * the public DCIM folder, while editing writes them into the app save path and opens
 * PictureListActivity with type 3 and the new paths. Tapping a frame's zoom control passes its
 * bitmap to SeperateDetailActivity through the static sharedBitmaps map under "seperate". The
 * GifDrawable stays in a field because ExportTask seeks frames from it in the background.
 */
package com.selnotec.gifmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.GifSeperateAdapter;
import com.selnotec.gifmaker.bean.ImageHolder;
import com.selnotec.gifmaker.dialog.OperateProgressDialog;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.widget.GridDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class SeperateActivity extends BaseAppActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView editButton;
    private TextView saveButton;
    private TextView chooseAllButton;
    private TextView clearAllButton;
    private GifSeperateAdapter adapter;
    /**
     * Static, so SeperateDetailActivity can read it. Only the key "seperate" is used, and each
     * zoom tap overwrites it.
     */
    public static Map<String, Bitmap> sharedBitmaps = new HashMap<>();
    private String gifPath;
    private GifDrawable gifDrawable;

    @Override
    public void onClick(View v) {
        // A GIF that could not be opened leaves no frames to choose or save.
        if (adapter == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_activity_seperate_chooseall:
                adapter.selectAll(true);
                break;
            case R.id.tv_activity_seperate_clearall:
                adapter.selectAll(false);
                break;
            case R.id.tv_activity_seperate_save:
                // Export runs only when at least one frame is selected; mode 0 saves to the
                // gallery and mode 1 goes on to editing.
                if (adapter.getSelectedFrames() != null && adapter.getSelectedFrames().size() != 0){
                    new ExportTask(0).execute(adapter.getSelectedFrames());
                }else {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_activity_seperate_edit:
                if (adapter.getSelectedFrames() != null && adapter.getSelectedFrames().size() != 0){
                    new ExportTask(1).execute(adapter.getSelectedFrames());
                }else {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seperate_gif);
        bindViews();
        loadGifFrames();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bitmap bitmap = sharedBitmaps.get("seperate");
        // Frees the pixels of the last zoomed frame; the check skips a bitmap that is missing or
        // already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void loadGifFrames(){
        // If the GIF cannot be opened, the exception is only printed and adapter stays null, so
        // the buttons do nothing.
        gifPath = getIntent().getStringExtra("image_path");
        try {
            gifDrawable = new GifDrawable(gifPath);
            adapter = new GifSeperateAdapter(this, gifDrawable.getNumberOfFrames(), gifDrawable);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GridDecoration(10,10));
            adapter.setListener(new GifSeperateAdapter.SelectionListener() {
                @Override
                public void onSelectedCountChanged(int count) {
                    // The edit button needs two or more selected frames; with one frame selected
                    // it can still be saved but not edited.
                    if (count>=2) {
                        editButton.setVisibility(View.VISIBLE);
                    }else {
                        editButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScaleClicked(ImageView imageView, Bitmap bitmap) {
                    // The bitmap travels through the static map rather than the intent, and the
                    // tapped view becomes the shared element "shareElement" for the transition.
                    sharedBitmaps.put("seperate", bitmap);
                    Intent intent = new Intent(SeperateActivity.this, SeperateDetailActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SeperateActivity.this, imageView, "shareElement");
                    startActivity(intent, options.toBundle());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void bindViews(){
        recyclerView = findViewById(R.id.recycler_activity_seperate);
        editButton = findViewById(R.id.tv_activity_seperate_edit);
        saveButton = findViewById(R.id.tv_activity_seperate_save);
        chooseAllButton = findViewById(R.id.tv_activity_seperate_chooseall);
        clearAllButton = findViewById(R.id.tv_activity_seperate_clearall);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        chooseAllButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        findViewById(R.id.img_activity_seperate_return).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Built on the UI thread, it shows the progress dialog at once. doInBackground writes each
     * selected frame as a PNG, and onPostExecute dismisses the dialog and then reports success or
     * moves on. savedPaths exists only in mode 1.
     */
    public class ExportTask extends AsyncTask<List<ImageHolder>, Void, Boolean> {
        private final OperateProgressDialog progressDialog;
        public int mode = 0;//保存分离的图片在手机相册 0, 去编辑 1
        private ArrayList<String> savedPaths;
        public ExportTask(int mode) {
            this.mode = mode;
            if (mode == 1){
                savedPaths = new ArrayList<>();//需要进行编辑的话就需要记录路径
            }
            progressDialog = new OperateProgressDialog(SeperateActivity.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(List<ImageHolder>... lists) {
            List<ImageHolder> frames = lists[0];
            for (int i = 0; i<frames.size(); i++){
                // Each ImageHolder's resId is used as the frame index to seek in the shared
                // GifDrawable.
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(frames.get(i).resId);
                if (mode == 0){//保存为手机相册的图片
                    // Each name is the current millis plus the loop index, so frame 2 becomes
                    // "<millis>_2.png". Files from one run therefore differ even within the same
                    // millisecond.
                    BitmapUtils.saveBitmap(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +File.separator+System.currentTimeMillis()+"_"+i+".png",bitmap, Bitmap.CompressFormat.PNG, 100, false, true);
                } else {//去进行合成的图片
                    // mkdir creates only the last folder; the later mkdirs on the parent also
                    // creates any missing ancestors.
                    File file = new File(AppStorage.getInstance().getSavePath());
                    if (!file.exists()){
                        file.mkdir();
                    }
                    String path = AppStorage.getInstance().getSavePath()+File.separator+System.currentTimeMillis()+"_"+i+".png";
                    File pngFile = new File(path);
                    if (!pngFile.getParentFile().exists()){
                        pngFile.getParentFile().mkdirs();
                    }
                    BitmapUtils.saveBitmap(path,bitmap, Bitmap.CompressFormat.PNG, 100, false, false);
                    savedPaths.add(path);
                }
            }
            // Always returns true, and onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (mode == 0){
                Toast.makeText(SeperateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }else {
                // Type 3 makes PictureListActivity load these paths directly from the intent; this
                // screen then finishes.
                Intent intent = new Intent(SeperateActivity.this, PictureListActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("image_path", savedPaths);
                startActivity(intent);
                SeperateActivity.this.finish();
            }
        }
    }
}
