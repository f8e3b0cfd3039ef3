/*
 * Shows a finished GIF with its location, pixel size, duration and file size, and offers share,
 * save, delete, edit, GIF-to-video and home actions. onCreate inflates the layout, then initViews
 * reads the intent extras "image_path", "image_id" and "type" and wires the buttons, then
 * showResult fills in the info. For types 1 to 3 it also loads an ad. The type extra decides which
 * action buttons are visible, and type 3 also shows the original size and the saving rate. Saving
 * asks for storage permission first, and the request result comes back through
 * onRequestPermissionsResult under request code 100.
 */
package com.selnotec.gifmaker.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.event.EventPoster;
import com.selnotec.gifmaker.fragment.ConfirmDialog;
import com.selnotec.gifmaker.util.AppInfo;
import com.selnotec.gifmaker.util.AppStorage;
import com.selnotec.gifmaker.util.AppUtils;
import com.selnotec.gifmaker.util.ConfigStore;
import com.selnotec.gifmaker.util.FileUtils;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.util.ShareUtils;
import com.selnotec.gifmaker.util.AdSdkHelper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;

public class GifResultActivity extends BaseAppActivity {
    //结果类型，决定显示哪些按钮，3：图片压缩
    private int resultType = 0;
    /**
     * Path of the GIF on disk, read from the "image_path" extra; the preview, the info texts,
     * delete, share, save, edit and video all use this one value.
     */
    private String imagePath;
    /**
     * Database record id from the "image_id" extra; it is 0 when the extra is absent, and only a
     * positive id leads to a database delete.
     */
    private int imageId;
    private TextView locationText;
    private TextView sizeText;
    private TextView pixelText;
    private TextView durationText;
    private LinearLayout editLayout, videoLayout, homeLayout;
    private ImageView imageView;
    private TextView oldSizeLabel, oldSizeText, compressRateLabel, compressRateText;
    private ConfirmDialog confirmDialog;
    /**
     * The loader is kept in a field so it stays referenced while its asynchronous load callbacks
     * are pending.
     */
    private TTAdNative adNative;

    private AlertDialog permissionDialog;

    /**
     * Kept in a field because onRenderSuccess, which runs later inside the listener, calls show()
     * on this same instance.
     */
    private UnifiedInterstitialAD interstitialAd;

    /**
     * Nothing happens until the user confirms; cancelling leaves the file, the record and the
     * screen as they are.
     */
    private void showDeleteDialog() {
        confirmDialog = ConfirmDialog.newInstance("温馨提示", "确定要删除吗？");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void success() {
                File file = new File(imagePath);
                // A file that is already gone is skipped, so confirming still continues to the
                // record cleanup and the success toast.
                if (file.exists()){
                    file.delete();
                }
                //数据库中删除，发通知
                if (imageId > 0){
                    RecordDao recordDao = new RecordDao();
                    recordDao.deleteRecord(imageId);
                    EventPoster.post(EventPoster.REQUEST_CODE, null);
                }
                Toast.makeText(GifResultActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // The screen is closed because the GIF it displays no longer exists.
                finish();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "gifresultconfirm");
    }

    /**
     * Hands the same file to the editor with type 1, and closes this screen so back navigation
     * does not return to a result for a file that is being edited.
     */
    private void openEditActivity(){
        Intent intent = new Intent(GifResultActivity.this, EditGifImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", 1);
        intent.putExtra("image_path", imagePath);
        startActivity(intent);
        finish();
    }

    /**
     * The ad position id depends on the install channel: "oppo" gets its own string resource and
     * every other channel uses the default one.
     */
    private void loadFullScreenVideoAd(){
        String adCodeId;
        String channel = AppUtils.trimOrEmpty(AppInfo.getChannel(GifResultActivity.this));
        if (channel.equals("oppo")){
            adCodeId = getResources().getString(R.string.csj_home_chaping_oppo);
        }else {
            adCodeId = getResources().getString(R.string.csj_home_chaping);
        }
        adNative = AdSdkHelper.getAdManager().createAdNative(GifResultActivity.this);
        // The AdSlot asks for a vertical full-screen video with deep links allowed and an accepted
        // express size of 500 by 500.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId) //广告位id
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)  //设置期望视频播放的方向，为TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500,500)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the other SDK's interstitial is tried, but only when the stored
                // ad config contains "reward_video=CSJ-Y"; otherwise no ad is shown.
                if (ConfigStore.getInstance(GifResultActivity.this).isAdConfigContains("reward_video=CSJ-Y")){
                    loadInterstitialAd();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
                fullScreenVideoAd.showFullScreenVideoAd(GifResultActivity.this,
                        TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }
        });
    }

    /**
     * Loads an interstitial from the second ad SDK with the position id from
     * R.string.gdt_home_chaping. The ad is shown only after it renders.
     */
    private void loadInterstitialAd(){
        String posId = getResources().getString(R.string.gdt_home_chaping);
        interstitialAd = new UnifiedInterstitialAD(GifResultActivity.this, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                // When no ad is available, the full-screen video loader is tried instead, but only
                // if the config contains "reward_video=GDT-Y".
                if (ConfigStore.getInstance(GifResultActivity.this).isAdConfigContains("reward_video=GDT-Y")){
                    loadFullScreenVideoAd();
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onRenderSuccess() {
                // Displaying waits for render success; a render failure does nothing, so no ad
                // appears.
                interstitialAd.show();
            }

            @Override
            public void onRenderFail() {

            }
        });
        // Video plays muted both on autoplay and on the detail page; the option is set before
        // loadAD so it applies to this load.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build();//获取VideoOption对象
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.loadAD();
    }

    /**
     * Fills the preview and the info texts from imagePath. It needs initViews to have run first,
     * because imagePath and the text views are set there.
     */
    private void bindResultInfo(){
        //界面展示
        Glide.with(this)
                .asGif()
                .load(imagePath)
                .into(imageView);
        //信息展示
        locationText.setText(imagePath.replaceAll(AppStorage.getInstance().getRootPath(), ""));
        try {
            GifDrawable gifDrawable = new GifDrawable(imagePath);
            int width = gifDrawable.getIntrinsicWidth();
            int height = gifDrawable.getIntrinsicHeight();
            pixelText.setText("宽" + width + " x 高" + height + "px");
            // The duration is rounded to one decimal place: 2345 ms gives 23.45 tenths, which
            // rounds to 23, so the text shows "2.3秒".
            float tenths = (float) gifDrawable.getDuration() * 10 / 1000;
            int roundedTenths = Math.round(tenths);
            float seconds = (float) roundedTenths / 10;
            durationText.setText(seconds + "秒");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // File.length() returns 0 when the file does not exist, so a missing file shows a
        // formatted zero size.
        sizeText.setText(FileUtils.formatFileSize(new File(imagePath).length()));
    }

    /**
     * Before Android 6.0, or when the permission is already granted, the GIF is saved at once.
     * Otherwise an explanation dialog appears, and its button starts the runtime request with code
     * 100.
     */
    private void checkSavePermissionAndSave(){
        if (AppUtils.isAtLeastMarshmallow() && ContextCompat.checkSelfPermission(GifResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionDialog = new AlertDialog.Builder(GifResultActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("保存到手机相册，需要读写手机存储权限")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(GifResultActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    })
                    .show();
            // getButton only returns a button once the dialog has been shown, so the styling has
            // to come after show().
            permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(GifResultActivity.this, R.color.dialogSureBg));
        } else {
            saveToAlbum();
        }
    }

    private void openVideoActivity(){
        Intent intent = new Intent(GifResultActivity.this, Gif2VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("image_path", imagePath);
        startActivity(intent);
        finish();
    }

    public void showResult() {
        //界面展示
        bindResultInfo();
    }

    /**
     * Reads the extras, looks up the views and sets button visibility by type. Type 1 hides video,
     * type 2 hides edit and video, type 3 adds compression info, and type 4 shows edit and video
     * but hides home.
     */
    public void initViews() {
        imagePath = getIntent().getStringExtra("image_path");
        imageId = getIntent().getIntExtra("image_id", 0);
        // The type defaults to 0, and 0 or any value not listed in the switch leaves every button
        // at its layout visibility.
        resultType = getIntent().getIntExtra("type", 0);
        imageView = findViewById(R.id.img_activity_gif_result);
        editLayout = findViewById(R.id.ll_edit);
        videoLayout = findViewById(R.id.ll_video);
        homeLayout = findViewById(R.id.ll_home);
        oldSizeLabel = findViewById(R.id.lable_size_old);
        oldSizeText = findViewById(R.id.tv_size_old);
        compressRateLabel = findViewById(R.id.lable_compress_rate);
        compressRateText = findViewById(R.id.tv_compress_rate);
        switch (resultType){
            case 1:
                //隐藏gif2视频按钮
                editLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                //隐藏编辑表情和gif2视频按钮
                editLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                //压缩图片，隐藏编辑表情和gif2视频按钮，显示压缩信息
                editLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                oldSizeLabel.setVisibility(View.VISIBLE);
                oldSizeText.setVisibility(View.VISIBLE);
                compressRateLabel.setVisibility(View.VISIBLE);
                compressRateText.setVisibility(View.VISIBLE);
                // The pre-compression size comes from the "old_size" extra, and the new size is
                // the current file length.
                long oldSize = getIntent().getLongExtra("old_size", 0);
                oldSizeText.setText(FileUtils.formatFileSize(oldSize));
                long newSize = new File(imagePath).length();
                long saveSize = oldSize - newSize;
                // If the output is larger than the original, the saving is clamped to 0, so the
                // rate never goes negative.
                if (saveSize < 0){
                    saveSize = 0;
                }
                // Rate is saved bytes times 100 over the old size: old 200000 and new 150000 give
                // 50000, so 5000000 / 200000 = 25.0, shown as "25.00%".
                float saveSizeF = (float) (saveSize * 100);
                float saveRate =  saveSizeF / (float) oldSize;
                DecimalFormat df = new DecimalFormat("0.00");
                String saveRateShow = df.format(saveRate);
                compressRateText.setText(saveRateShow + "%");
                break;
            case 4:
                //显示编辑表情和gif2视频按钮，隐藏首页按钮
                editLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
                break;
        }
        // These text views are only read in bindResultInfo, which runs after initViews, so looking
        // them up after the switch is enough.
        locationText = findViewById(R.id.tv_location);
        sizeText = findViewById(R.id.tv_size);
        pixelText = findViewById(R.id.tv_px);
        durationText = findViewById(R.id.tv_duration);
        findViewById(R.id.img_activity_result_return).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.img_activity_result_delete).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
               showDeleteDialog();
            }
        });
        findViewById(R.id.ll_share).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ShareUtils.shareImage(GifResultActivity.this, imagePath);
            }
        });
        findViewById(R.id.ll_save).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                checkSavePermissionAndSave();
            }
        });
        findViewById(R.id.ll_edit).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openEditActivity();
            }
        });
        findViewById(R.id.ll_video).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                openVideoActivity();
            }
        });
        findViewById(R.id.ll_home).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Goes to the main screen and closes this one, without clearing any other
                // activities in the back stack.
                startActivity(new Intent(GifResultActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Stops when ads are switched off in ConfigStore or the channel is "huawei". Otherwise
     * "reward_video=CSJ-Y" takes priority over "reward_video=GDT-Y" in choosing which SDK loads
     * first.
     */
    public void loadRewardAd() {
        if (!ConfigStore.getInstance(GifResultActivity.this).isShowAd()){
            return;
        }
        String channel = AppUtils.trimOrEmpty(AppInfo.getChannel(GifResultActivity.this));
        if (channel.equals("huawei")){
            return;
        }
        if (ConfigStore.getInstance(this).isAdConfigContains("reward_video=CSJ-Y")){
            loadFullScreenVideoAd();
        }else if (ConfigStore.getInstance(this).isAdConfigContains("reward_video=GDT-Y")){
            loadInterstitialAd();
        }
    }

    /**
     * Copies the file into the album through FileUtils, and the boolean it returns decides which
     * toast appears.
     */
    public void saveToAlbum() {
        if (FileUtils.saveImageToAlbum(GifResultActivity.this, imagePath)){
            Toast.makeText(GifResultActivity.this, "保存到相册成功", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(GifResultActivity.this, "保存到相册失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_result);
        initViews();
        // showResult has to follow initViews, because that is where imagePath and the views it
        // fills are set.
        showResult();
        //加载插屏广告
        if (resultType == 1 || resultType == 2 || resultType == 3){
            loadRewardAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100){
            // An empty grantResults array, which happens when the request is interrupted, is
            // handled as a denial and shows the long toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已授予读写手机存储权限
                saveToAlbum();
            } else {
                Toast.makeText(this, "由于您拒绝开启手机存储权限，无法访问相册。", Toast.LENGTH_LONG).show();
            }
        }
    }
}
