/*
 * Shows the bitmap that SeperateActivity stored under "seperate" in a zoomable PhotoView. A tap
 * closes the screen, and a long press asks for confirmation before saving the bitmap as a PNG in
 * the public DCIM folder.
 */
package com.selnotec.gifmaker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.dialog.DownloadConfirmDialog;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class SeperateDetailActivity extends BaseAppActivity {
    private PhotoView photoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seperate_detail);
        bindPhotoView();
        loadPhoto();
    }

    public void loadPhoto(){
        // Read from the static map at creation. If no bitmap is stored, the view stays empty, but
        // the long-press handler is still set.
        Bitmap bitmap = SeperateActivity.sharedBitmaps.get("seperate");
        if (bitmap != null){
            Glide.with(this).load(bitmap).into(photoView);
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DownloadConfirmDialog dialog = new DownloadConfirmDialog(SeperateDetailActivity.this);
                dialog.setConfirmCallback(new DownloadConfirmDialog.ConfirmCallback() {
                    @Override
                    public void call() {
                        // The file name is the current time in milliseconds. The save runs on the
                        // UI thread before the toast is shown.
                        BitmapUtils.saveBitmap(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +File.separator+System.currentTimeMillis()+".png",bitmap, Bitmap.CompressFormat.PNG, 100, false, true);
                        Toast.makeText(SeperateDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so it does not also fire the click that
                // closes the screen.
                return true;
            }
        });
    }

    public void bindPhotoView(){
        photoView = findViewById(R.id.photo_activity_seperate_detail);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
