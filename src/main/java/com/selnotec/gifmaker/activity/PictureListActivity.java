/*
 * Shows an ordered grid of images that the user can reorder by dragging, delete, extend from the
 * photo picker, trim to a range, or restore, and then passes the result on. The int extra "type"
 * chooses how the list is filled. Type 0 merges picked Photo objects asynchronously, type 3 takes
 * a ready path list from the intent, and types 1 and 2 edit FrameEntity objects taken from
 * MainApplication under "frames". For the frame types, originalFrames and imagePaths are kept in
 * the same order, so index i means the same frame in both. workingFrames and rangePaths are copies
 * for RangeFragment and are refreshed before each use.
 */
package com.selnotec.gifmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.MainApplication;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.PictureListAdapter;
import com.selnotec.gifmaker.dialog.OperateProgressDialog;
import com.selnotec.gifmaker.editor.GlideImageLoader;
import com.selnotec.gifmaker.d.merge.DefaultMerger;
import com.selnotec.gifmaker.d.merge.Merger;
import com.selnotec.gifmaker.fragment.RangeFragment;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;
import com.selnotec.gifmaker.util.AppConstants;
import com.selnotec.gifmaker.util.NewItemTouchHelper;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.widget.GridDecoration;
import com.cjs.easyphotos.EasyPhotos;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseAppActivity {
    /**
     * Values of the "type" extra. Any other value falls to the frame-editor branch in initData.
     */
    public static final int TYPE_PICK_IMAGES = 0;
    public static final int TYPE_GIF_FRAMES_ONE = 1;
    public static final int TYPE_GIF_FRAMES_TWO = 2;
    public static final int TYPE_IMAGE_PATHS = 3;
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private TextView addButton;
    private TextView rangeButton;
    private TextView resetButton;
    private RelativeLayout backButton;
    private PictureListAdapter adapter;
    private ArrayList<String> imagePaths;//当前 UI 展示用（可变）
    private NewItemTouchHelper touchHelper;
    /**
     * Read from the "type" extra in initData; it defaults to TYPE_PICK_IMAGES when the extra is
     * absent.
     */
    public int type;

    // === 用于 type==1/2（GifFrame）场景的“原始帧来源”与区间编辑中间数据 ===
    private List<FrameEntity> originalFrames;   // 原始帧（第一次从 MainApplication 取，后续每次 onConfirm 更新）
    private List<FrameEntity> workingFrames;    // RangeFragment 进入时使用的“工作帧列表”（从 originalFrames 复制）
    private ArrayList<String>  rangePaths;      // RangeFragment 用的 path 列表（从 imagePaths 复制）
    private List<FrameEntity> frameBackup;      // 编辑前的备份，用于重置
    private ArrayList<String> imagePathsBackup; // 编辑前的备份，用于重置

    /**
     * Must run after bindViews, because each branch wires recyclerView and updateRangeButton reads
     * rangeButton. For type 0 the list is filled later in the merge callback, so the final
     * updateRangeButton only hides the button.
     */
    public void initData() {
        // 获取跳转来的 intent 参数：上一页传过来的图片路径
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);

        // 初始化 adapter，并设置删除后的回调
        adapter = new PictureListAdapter(this, type);
        // The adapter reports the removed position, and workingFrames and rangePaths drop the same
        // index so they stay aligned with the grid. A negative index only refreshes the button.
        adapter.setListener(new PictureListAdapter.FrameDeleteListener() {
            @Override
            public void onFrameDeleted(int index) {
                // 无论哪个类型，都要根据当前图片数量更新 rangeButton 的显示状态
                updateRangeButton();
                if (index>=0){
                    if(workingFrames != null){
                        workingFrames.remove(index);
                    }
                    if (rangePaths != null) {
                        rangePaths.remove(index);
                    }
                }
            }
        });
        if (type == TYPE_PICK_IMAGES) {
            //添加照片进来
            loadPickedImages(intent);
        } else if (type == TYPE_IMAGE_PATHS){
            //type == 3
            //GIF动图提取帧，进行合成
            loadImagePathsFromIntent();
        } else{
            //type == 1或者 2，从 MainApplication 取帧进行编辑
            setupFrameEditor();
        }
        /**
         * 根据 type 和当前图片数量，决定是否显示 rangeButton
         * 仅 type 1 / 2 且图片数 >= 2 时显示
         */
        updateRangeButton();
    }

    // 打开图片选择器，结果回调到 onActivityResult
    private void openPhotoPicker() {
        // The request code 100 given to start must match the check in onActivityResult, which
        // routes the result to handlePickedPhotos.
        EasyPhotos.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(20)
                .w(false)
                .o(false)
                .setGif(true)
                .filter("image")
                .start(100);
    }

    // 处理添加图片
    private void handlePickedPhotos(Intent data) {
        ArrayList photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        // If the picker result extra is missing, nothing happens and no dialog is shown.
        if (photos != null) {
            //要等所有图片全部处理完毕操作才能做下一步，使用一个进度条
            OperateProgressDialog progressDialog = new OperateProgressDialog(this);
            progressDialog.show();
            DefaultMerger merger = new DefaultMerger(photos, this);
            merger.setListener(new Merger.MergeListener() {
                @Override
                public void onMerged(List<String> paths) {
                    progressDialog.dismiss();
                    // New items are appended after the current ones, so the FrameEntity index
                    // continues from the old size. For example, with 5 images shown and 2 picked,
                    // the new frames get indexes 5 and 6 and notifyItemRangeInserted(5, 2) is
                    // called.
                    int startSize = imagePaths.size();
                    int currentIndex = startSize;
                    // 把图片的数据和描述创建出来
                    for (String path : paths) {
                        if (type == TYPE_GIF_FRAMES_TWO){
                            // Two separate FrameEntity objects with equal values go to
                            // originalFrames and workingFrames, and the type decides the first
                            // argument.
                            originalFrames.add(new FrameEntity(2,currentIndex, 200,path));
                            workingFrames.add(new FrameEntity(2,currentIndex, 200,path));
                        } else if (type == TYPE_GIF_FRAMES_ONE){
                            originalFrames.add(new FrameEntity(1,currentIndex, 200,path));
                            workingFrames.add(new FrameEntity(1,currentIndex, 200,path));
                        }
                        currentIndex++;
                    }
                    // imagePaths and rangePaths grow by the same paths, so positions stay aligned
                    // with the frames added above.
                    imagePaths.addAll(paths);
                    rangePaths.addAll(paths);
                    adapter.notifyItemRangeInserted(startSize, paths.size());
                    // 图片数量变化后，更新 rangeButton 的显示状态
                    updateRangeButton();
                }
            });
            merger.start();
        }
    }

    // 处理原始帧
    private void setupFrameEditor() {
        // 从 MainApplication 拿到 frames 作为“原始数据”
        originalFrames = (List<FrameEntity>) MainApplication.getData("frames");

        // workingFrames and frameBackup are shallow copies: they hold the same FrameEntity objects
        // in their own lists, so reordering originalFrames leaves the backup order as loaded.
        workingFrames = new ArrayList<>();
        workingFrames.addAll(originalFrames);

        frameBackup = new ArrayList<>();
        frameBackup.addAll(originalFrames);

        adapter.setFrames(originalFrames);//传递原始帧列表过去

        // 构建与 originalFrames 顺序一致的路径列表
        imagePaths = new ArrayList<>();
        rangePaths = new ArrayList<>();
        imagePathsBackup = new ArrayList<>();
        // Three path lists with equal content but separate objects; imagePathsBackup is what
        // resetFrames restores from.
        for (FrameEntity frame : originalFrames) {
            imagePaths.add(frame.path);
            rangePaths.add(frame.path);
            imagePathsBackup.add(frame.path);
        }
        adapter.setPaths(imagePaths);

        // 初始化拖拽（通过引用 originalFrames，顺序变化时也能同步更新到 originalFrames）
        touchHelper = new NewItemTouchHelper(adapter, originalFrames);
        touchHelper.setOnClearListener(new NewItemTouchHelper.OnClearListener() {
            @Override
            public void call() {
                // A drag reorders originalFrames; the paths follow, so taps and deletes match the
                // frames. Then the whole list is redrawn.
                imagePaths.clear();
                for (FrameEntity frame : originalFrames) {
                    imagePaths.add(frame.path);
                }
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridDecoration(10, 10));

        // For frame types the drag helper reorders originalFrames, and the clear listener above
        // rebuilds imagePaths from it afterwards.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    // 处理从相册跳转过来的图片
    private void loadPickedImages(Intent data) {
        //要等所有图片全部处理完毕操作才能做下一步，使用一个进度条
        OperateProgressDialog progressDialog = new OperateProgressDialog(this);
        // The Photo list arrives as a Serializable extra under "image_path". The grid, drag helper
        // and all three path lists are created only inside onMerged, so nothing is shown until
        // merging finishes.
        progressDialog.show();
        // 使用 Merger 处理图片
        DefaultMerger merger = new DefaultMerger((ArrayList<Photo>) (data.getSerializableExtra("image_path")), this);
        merger.setListener(new Merger.MergeListener() {
            @Override
            public void onMerged(List<String> paths) {
                progressDialog.dismiss();
                imagePaths = new ArrayList<>();
                imagePaths.addAll(paths);
                //复制路径，用于区间编辑和重置
                rangePaths = new ArrayList<>();
                rangePaths.addAll(paths);
                imagePathsBackup = new ArrayList<>();
                imagePathsBackup.addAll(paths);
                adapter.setPaths(imagePaths);
                // Here the drag helper reorders imagePaths itself, so the clear listener only has
                // to redraw.
                touchHelper = new NewItemTouchHelper(adapter, imagePaths);
                touchHelper.setOnClearListener(new NewItemTouchHelper.OnClearListener() {
                    @Override
                    public void call() {
                        adapter.notifyDataSetChanged();
                    }
                });
                recyclerView.setLayoutManager(new GridLayoutManager(PictureListActivity.this, 3));
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new GridDecoration(10, 10));
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        });
        merger.start();
    }
    private void loadImagePathsFromIntent() {
        // These paths are ready-made files, such as those SeperateActivity exports in mode 1. If
        // the extra is absent, rangePaths and the backup stay null.
        imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("image_path");
        // 同一个 Intent 取出的是同一个列表对象，需单独复制
        rangePaths = imagePaths != null ? new ArrayList<>(imagePaths) : null;
        imagePathsBackup = imagePaths != null ? new ArrayList<>(imagePaths) : null;
        adapter.setPaths(imagePaths);
        touchHelper = new NewItemTouchHelper(adapter, imagePaths);
        touchHelper.setOnClearListener(new NewItemTouchHelper.OnClearListener() {
            @Override
            public void call() {
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(PictureListActivity.this, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridDecoration(10, 10));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Restores the lists to their state at load time: originalFrames from frameBackup and
     * imagePaths from imagePathsBackup, then rebuilds the working copies from them. Lists are
     * refilled in place, not replaced. Picker additions never touch the backups, so adding 2
     * images to 5 and then resetting returns to the first 5. For non-frame types originalFrames is
     * null, and only the paths are restored.
     */
    private void resetFrames() {
        if (originalFrames != null){
            originalFrames.clear();
        }
        if (originalFrames != null) {
            originalFrames.addAll(frameBackup);
        }
        if (originalFrames != null) {
            if (workingFrames != null) {
                workingFrames.clear();
                workingFrames.addAll(originalFrames);
            }
            adapter.setFrames(originalFrames);
        }
        if (imagePaths != null){
            imagePaths.clear();
        }
        if (imagePaths != null) {
            imagePaths.addAll(imagePathsBackup);
        }
        if (imagePaths != null) {
            if (rangePaths != null) {
                rangePaths.clear();
                rangePaths.addAll(imagePaths);
            }
            adapter.setPaths(imagePaths);
        }
        adapter.notifyDataSetChanged();
        updateRangeButton();
    }

    // 更新 rangeButton 的显示状态
    private void updateRangeButton() {
        // 仅当类型为 TYPE_GIF_FRAMES_ONE 或 TYPE_GIF_FRAMES_TWO 且图片数量大于 1 时显示
        if (type == TYPE_GIF_FRAMES_ONE || type == TYPE_GIF_FRAMES_TWO) {
            // Range editing needs at least two items; for example, one frame left after deletes
            // hides the button.
            if (imagePaths.size() >= 2) {
                rangeButton.setVisibility(View.VISIBLE);
            } else {
                rangeButton.setVisibility(View.GONE);
            }
        } else {
            rangeButton.setVisibility(View.GONE);
        }
    }

    // ====================
    // UI 初始化
    // ====================

    public void bindViews() {
        // 返回按钮
        backButton = findViewById(R.id.rl_back);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        rangeButton = findViewById(R.id.tv_range);
        // The working copies are refreshed from the current originalFrames and imagePaths, so a
        // range chosen after drags or deletes uses the present order. The button is only visible
        // for frame types, where these lists exist.
        rangeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 准备“工作帧列表（RangeFragment 用）”
                workingFrames.clear();
                workingFrames.addAll(originalFrames);
                // 确保 rangePaths 与 workingFrames 对应
                rangePaths.clear();
                rangePaths.addAll(imagePaths);
                RangeFragment rangeFragment = RangeFragment.newInstance(workingFrames,rangePaths);
                rangeFragment.setOnConfirmListener(new RangeFragment.OnRangeConfirmListener() {
                    @Override
                    public void onConfirm(List<FrameEntity> selectedObjects, ArrayList<String> selectPaths) {
                        // The confirmed selection replaces the contents of originalFrames and
                        // imagePaths in place. frameBackup is untouched, so reset can still bring
                        // back the frames that were cut.
                        originalFrames.clear();
                        originalFrames.addAll(selectedObjects);
                        // 同步更新 UI 用 imagePaths（保持与 originalFrames 顺序一致）
                        imagePaths.clear();
                        imagePaths.addAll(selectPaths);
                        adapter.setFrames(originalFrames);
                        adapter.setPaths(imagePaths);
                        // 刷新列表
                        adapter.notifyDataSetChanged();
                        // 关闭fragment
                        rangeFragment.dismiss();
                        updateRangeButton();
                    }
                });
                rangeFragment.show(getSupportFragmentManager(), "rangeFragment");
            }
        });
        resetButton = findViewById(R.id.tv_resetframes);
        resetButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                resetFrames();
            }
        });
        // 添加按钮（打开图片选择器）
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openPhotoPicker();
            }
        });
        // 图片列表
        recyclerView = findViewById(R.id.recycler_activity_picture_list);
        // 底部确认按钮
        confirmButton = findViewById(R.id.tv_activity_picture_list_confirm);
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Picked or exported images go forward to EditGifImageActivity with type 2, and
                // this screen closes. Frame types return RESULT_OK with an empty intent, since the
                // edits were made in place on the list obtained from MainApplication.
                if (type == TYPE_PICK_IMAGES || type == TYPE_IMAGE_PATHS){
                    Intent editIntent = new Intent(PictureListActivity.this, EditGifImageActivity.class);
                    editIntent.putStringArrayListExtra("image_path", imagePaths);
                    editIntent.putExtra("type", 2);
                    startActivity(editIntent);
                    PictureListActivity.this.finish();
                }else {
                    Intent retIntent = new Intent();
                    setResult(Activity.RESULT_OK, retIntent);
                    finish(); // 回退页面
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 100 with RESULT_OK is handled; a cancelled pick changes
        // nothing.
        if (Activity.RESULT_OK == resultCode && requestCode == 100) {
            handlePickedPhotos(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        // bindViews must come first, because initData and its loaders use recyclerView and
        // rangeButton.
        bindViews();
        initData();
    }
}
