/*
 * Sticker panel that adds an image to the GIF from one of three sources: a built-in grid of
 * stickers, a picked still image, or a picked GIF. Grid taps and picked still images are delivered
 * as Bitmaps through callback.onBitmapAdded. A picked GIF is delivered by its file path through
 * callback.onStickerAdded. Each of these paths then closes the panel with callback.cancel(). The
 * two pickers are started from onClick with request codes 998 and 999, which onActivityResult uses
 * to tell them apart.
 */
package com.selnotec.gifmaker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.ImageStickerAdapter;
import com.selnotec.gifmaker.editor.GlideImageLoader;
import com.selnotec.gifmaker.util.AppConstants;
import com.selnotec.gifmaker.util.BitmapUtils;
import com.selnotec.gifmaker.util.DensityUtil;
import com.selnotec.gifmaker.widget.GridDecoration;
import com.cjs.easyphotos.EasyPhotos;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class ImageStickerFragment extends BaseGifFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView cancelButton;
    private TextView picButton;
    private TextView gifButton;

    @Override
    public void initData() {
        // Adapter setup is posted to the RecyclerView and runs later on the UI thread, after
        // initViews has bound the view. It builds a grid of 5 columns with a spacing decoration of
        // 2.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ImageStickerAdapter adapter = new ImageStickerAdapter(context);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
                recyclerView.addItemDecoration(new GridDecoration(2, 0));
                recyclerView.setAdapter(adapter);
                adapter.setListener(new ImageStickerAdapter.StickerListener() {
                    @Override
                    public void onStickerSelected(int position, Bitmap bitmap) {
                        callback.onBitmapAdded(bitmap);
                        callback.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void initViews(View view) {
        cancelButton = view.findViewById(R.id.img_fragment_image_sticker_cancel);
        recyclerView = view.findViewById(R.id.recycler_fragment_image_sticker);
        picButton = view.findViewById(R.id.tv_fragment_image_sticker_pic);
        gifButton = view.findViewById(R.id.tv_fragment_image_sticker_gif);
        cancelButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        gifButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A still image pick (998) is decoded scaled against a quarter of the screen in each axis
        // before it is passed on as a Bitmap. On a 1080 x 1920 screen the bounds are 270 x 480.
        if ((Activity.RESULT_OK == resultCode) && (998 == requestCode)) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // A missing list or a null first entry leaves the panel open with nothing added.
            if (resultPhotos == null || resultPhotos.get(0) == null) return;
            Photo uriPath = resultPhotos.get(0);
            Bitmap bitmap = BitmapUtils.decodeScaled(
                    uriPath.path,
                    DensityUtil.getScreenWidth() / 4,
                    DensityUtil.getScreenHeight() / 4
            );
            callback.onBitmapAdded(bitmap);
            callback.cancel();
        }
        // A GIF pick (999) is not decoded here; only its file path is passed on.
        if ((Activity.RESULT_OK == resultCode) && (999 == requestCode)) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos == null || resultPhotos.get(0) == null) return;
            Photo uriPath = resultPhotos.get(0);
            callback.onStickerAdded(uriPath.path);
            callback.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // The pic and gif entries each open a one-item album, filtered to "image" or "gif", and
        // the request code chooses the branch in onActivityResult. Cancel only closes the panel.
        switch (view.getId()) {
            case R.id.img_fragment_image_sticker_cancel:
                if (callback != null) {
                    callback.cancel();
                }
                break;

            case R.id.tv_fragment_image_sticker_pic:
                EasyPhotos.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                        .setCount(1)
                        .w(false)
                        .o(false)
                        .filter("image")
                        .start(998);
                break;

            case R.id.tv_fragment_image_sticker_gif:
                EasyPhotos.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                        .setCount(1)
                        .w(false)
                        .o(false)
                        .filter("gif")
                        .start(999);
                break;
        }
    }

    /**
     * Supplies the layout that the base fragment inflates before initViews binds its views.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_sticker;
    }
}
