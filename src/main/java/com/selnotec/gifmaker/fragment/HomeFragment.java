/*
 * Home screen with six buttons, each opening a media picker for one workflow: video to GIF,
 * pictures to GIF, GIF edit, GIF split, GIF compress and GIF to video. A click calls an
 * open*Picker method. On Marshmallow and later it checks the storage permission and requests it
 * when missing, then calls a launch*Picker method, which starts the EasyPhotos album with a
 * request code from 1 to 6. onActivityResult maps that code back to a handle*Result method, which
 * checks the pick and starts the matching activity with the chosen path.
 * onRequestPermissionsResult relaunches a picker for the AppConstants request codes.
 */
package com.selnotec.gifmaker.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.EditGifImageActivity;
import com.selnotec.gifmaker.activity.Gif2VideoActivity;
import com.selnotec.gifmaker.activity.GifCompressActivity;
import com.selnotec.gifmaker.activity.PictureListActivity;
import com.selnotec.gifmaker.activity.SeperateActivity;
import com.selnotec.gifmaker.activity.VideoTrim2GifActivity;
import com.selnotec.gifmaker.editor.GifChecker;
import com.selnotec.gifmaker.editor.GlideImageLoader;
import com.selnotec.gifmaker.util.AppConstants;
import com.selnotec.gifmaker.util.AppUtils;
import com.selnotec.gifmaker.util.PermissionRequest;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.cjs.easyphotos.EasyPhotos;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends AttachFragment {

    private ImageButton videoGifButton;
    private ImageButton picGifButton;
    private ImageButton gifEditButton;
    private ImageButton gifSeperateButton;
    private ImageButton gifCompressButton;
    private ImageButton gifVideoButton;
    private AlertDialog permissionDialog;

    /**
     * Reads the EasyPhotos result list and uses only its first photo. If GifChecker accepts the
     * path, it passes the path to Gif2VideoActivity under "image_path". Otherwise it shows a short
     * toast saying the selected image is not a GIF.
     */
    private void handleGif2VideoResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        // A missing list or a null first entry ends the method silently, with no toast.
        if (resultPhotos == null || resultPhotos.get(0) == null) return;
         Photo uriPath = resultPhotos.get(0);
        // The album was already filtered to "gif", yet the path is checked again here before any
        // activity starts.
        boolean isGif = GifChecker.isGifFile(uriPath.path);
        if (!isGif) {
            Toast.makeText(getActivity(), "所选的图片不是GIF格式", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), Gif2VideoActivity.class);
            intent.putExtra("image_path", uriPath.path);
            startActivity(intent);
        }
    }

    /**
     * Same flow as the GIF-to-video handler, but the accepted path goes to GifCompressActivity.
     */
    private void handleCompressResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos == null || resultPhotos.get(0) == null) return;
         Photo uriPath = resultPhotos.get(0);
        boolean isGif = GifChecker.isGifFile(uriPath.path);
        if (!isGif) {
            Toast.makeText(getActivity(), "所选的图片不是GIF格式", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), GifCompressActivity.class);
            intent.putExtra("image_path", uriPath.path);
            startActivity(intent);
        }
    }

    /**
     * Same single-GIF check as the other handlers. Here "type" 1 is sent along with the path,
     * while the pictures flow sends 0 to PictureListActivity.
     */
    private void handleEditResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos == null || resultPhotos.get(0) == null) return;
         Photo uriPath = resultPhotos.get(0);
        boolean isGif = GifChecker.isGifFile(uriPath.path);
        if (!isGif) {
            Toast.makeText(getActivity(), "所选的图片不是GIF格式", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), EditGifImageActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("image_path", uriPath.path);
            startActivity(intent);
        }
    }

    /**
     * Unlike the single-pick handlers, it takes the whole selection (the picker allows up to 20)
     * and does no GIF check. The Photo objects themselves go under "image_path" as a parcelable
     * list.
     */
    private void handlePictureResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        // Only a null list is rejected. An empty list still opens PictureListActivity.
        if (resultPhotos == null) return;
        ArrayList<String> pathList = new ArrayList<>();
        for (Photo photo: resultPhotos) {
            pathList.add(photo.path);
        }
        Intent intent = new Intent(getActivity(), PictureListActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("image_path", resultPhotos);
        startActivity(intent);
    }

    /**
     * Same flow as the other GIF handlers, but an accepted path goes to SeperateActivity.
     */
    private void handleSeparateResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos == null || resultPhotos.get(0) == null) return;
         Photo uriPath = resultPhotos.get(0);
        boolean isGif = GifChecker.isGifFile(uriPath.path);
        if (!isGif) {
            Toast.makeText(getActivity(), "所选的图片不是GIF格式", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), SeperateActivity.class);
            intent.putExtra("image_path", uriPath.path);
            startActivity(intent);
        }
    }

    /**
     * Unlike the GIF handlers, a missing pick is not silent: it shows a long toast asking the user
     * to choose a video first.
     */
    private void handleVideoResult(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择一个视频",  Toast.LENGTH_LONG).show();
        }else {
            Photo photo = resultPhotos.get(0);
            // A path containing "%" is refused with a toast naming that character. So
            // "/clips/a%b.mp4" stops here, and VideoTrim2GifActivity only receives paths without
            // it.
            if (photo.path.indexOf("%") > -1) {
                Toast.makeText(getActivity(), "视频文件名含特殊字符%",  Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), VideoTrim2GifActivity.class);
                intent.putExtra("video_path", photo.path);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry and true otherwise, so an empty results
     * array yields true.
     */
    private boolean allGranted(int[] grantResults) {
        for(int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    /**
     * Binds each of the six buttons to its open*Picker method through a SafeClickListener, whose
     * onSafeClick is the method overridden here.
     */
    private void initButtons(View v) {
        videoGifButton = v.findViewById(R.id.btn_video_gif);
        videoGifButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openVideoPicker();
            }
        });

        picGifButton = v.findViewById(R.id.btn_pic_gif);
        picGifButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openPicturePicker();
            }
        });

        gifEditButton = v.findViewById(R.id.btn_gif_edit);
        gifEditButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openEditPicker();
            }
        });

        gifSeperateButton = v.findViewById(R.id.btn_gif_seperate);
        gifSeperateButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openSeparatePicker();
            }
        });

        gifCompressButton = v.findViewById(R.id.btn_gif_compress);
        gifCompressButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openCompressPicker();
            }
        });

        gifVideoButton = v.findViewById(R.id.btn_gif_video);
        gifVideoButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openGifVideoPicker();
            }
        });
    }

    /**
     * Opens the system details page for this app through a "package:" URI built from the
     * activity's package name, where the user can grant the storage permission by hand.
     */
    private void openAppSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with a title and an explanation. On grant it launches the
     * given picker. On denial it sends the user to the app settings page.
     */
    private void requestStoragePermission(final Runnable picker) {
        // The three arrays are read by position: the single permission, its dialog title and its
        // explanation text all sit at index 0.
        new PermissionRequest().with(this)
                .setOnGrantedListener(new PermissionRequest.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted() {
                        // picker is one of the launch*Picker methods, passed as a method reference
                        // by the open*Picker callers.
                        picker.run();
                    }
                })
                .setOnDeniedListener(new PermissionRequest.OnPermissionDeniedListener() {
                    @Override
                    public void onDenied(List<String> noGrantedPermissions) {
                        openAppSettings(getActivity());
                    }
                })
                .request(
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        new String[]{"手机存储权限授权申请"},
                        new String[]{"动图制作，需要授权访问并选取您手机上的照片与音视频文件。您如果拒绝授权，将无法使用。"}
                );
    }

    /**
     * One GIF pick with request code 6, which onActivityResult routes to handleCompressResult.
     */
    public void launchCompressPicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(1)
                .w(false)
                .o(false)
                .filter("gif")
                .start(6);
    }

    /**
     * One GIF pick with request code 2, which onActivityResult routes to handleGif2VideoResult.
     */
    public void launchGif2VideoPicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(1)
                .w(false)
                .o(false)
                .filter("gif")
                .start(2);
    }

    /**
     * One GIF pick with request code 4, which onActivityResult routes to handleEditResult.
     */
    public void launchEditPicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(1)
                .w(false)
                .o(false)
                .filter("gif")
                .start(4);
    }

    /**
     * The trailing 3 equals the picture2gif case. This chain differs from the others: it takes 20
     * instead of 1, adds setGif(true), and uses "image" rather than "gif".
     */
    public void launchPicturePicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(20)
                .setGif(true)
                .w(false)
                .o(false)
                .filter("image")
                .start(3);
    }

    /**
     * One GIF pick with request code 5, which onActivityResult routes to handleSeparateResult.
     */
    public void launchSeparatePicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(1)
                .w(false)
                .o(false)
                .filter("gif")
                .start(5);
    }

    /**
     * One video pick with request code 1, routed to handleVideoResult. Unlike the other chains,
     * this one has no w(false) call.
     */
    public void launchVideoPicker() {
        EasyPhotos.createAlbum(HomeFragment.this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority(AppConstants.FILE_PROVIDER_AUTHORITY)
                .setCount(1)
                .o(false)
                .filter("video")
                .start(1);
    }

    /**
     * Below Marshmallow the picker starts at once. From Marshmallow on it starts directly only
     * when WRITE_EXTERNAL_STORAGE is already granted, and otherwise only after
     * requestStoragePermission gets a grant.
     */
    public void openCompressPicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchCompressPicker);
            } else {
                launchCompressPicker();
            }
        } else {
            launchCompressPicker();
        }
    }

    /**
     * Same permission gate as openCompressPicker, ending in launchGif2VideoPicker.
     */
    public void openGifVideoPicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchGif2VideoPicker);
            } else {
                launchGif2VideoPicker();
            }
        } else {
            launchGif2VideoPicker();
        }
    }

    /**
     * Same permission gate as openCompressPicker, ending in launchEditPicker.
     */
    public void openEditPicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchEditPicker);
            } else {
                launchEditPicker();
            }
        } else {
            launchEditPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the album without choosing, is dropped
        // before the request code is examined.
        if( Activity.RESULT_OK != resultCode){
            return;
        }
        // Codes 1 to 6 match the values passed to start() by the launch*Picker methods. Any other
        // code falls through the switch unhandled.
        switch (requestCode){
            case 1://video2gif
                handleVideoResult(data);
                break;
            case 2: //gif2video
                handleGif2VideoResult(data);
                break;
            case 3: //picture2gif
                handlePictureResult(data);
                break;
            case 4: //gif edit
                handleEditResult(data);
                break;
            case 5: //gif seperate
                handleSeparateResult(data);
                break;
            case 6://gif compress
                handleCompressResult(data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root is not attached to container here; the returned
        // view is attached by the caller.
        View v = View.inflate(getActivity(), R.layout.fragment_home, null);
        initButtons(v);
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base handling runs first. Each listed AppConstants code then relaunches its picker
        // only when allGranted is true. Otherwise a long toast shows R.string.nedd_read_storage,
        // and codes not listed are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstants.REQUEST_CODE_VIDEO_PICKER:
                if (allGranted(grantResults)) {
                    launchVideoPicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.REQUEST_CODE_GIF2VIDEO_PICKER:
                if (allGranted(grantResults)) {
                    launchGif2VideoPicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.REQUEST_CODE_PICTURE_PICKER:
                if (allGranted(grantResults)) {
                    launchPicturePicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.REQUEST_CODE_EDIT_PICKER:
                if (allGranted(grantResults)) {
                    launchEditPicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.REQUEST_CODE_SEPARATE_PICKER:
                if (allGranted(grantResults)) {
                    launchSeparatePicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.REQUEST_CODE_COMPRESS_PICKER:
                if (allGranted(grantResults)) {
                    launchCompressPicker();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage),  Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Same permission gate as openCompressPicker, ending in launchPicturePicker.
     */
    public void openPicturePicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchPicturePicker);
            } else {
                launchPicturePicker();
            }
        } else {
            launchPicturePicker();
        }
    }

    /**
     * Same permission gate as openCompressPicker, ending in launchSeparatePicker.
     */
    public void openSeparatePicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchSeparatePicker);
            } else {
                launchSeparatePicker();
            }
        } else {
            launchSeparatePicker();
        }
    }

    /**
     * Same permission gate as openCompressPicker, ending in launchVideoPicker.
     */
    public void openVideoPicker() {
        if (AppUtils.isAtLeastMarshmallow()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(this::launchVideoPicker);
            } else {
                launchVideoPicker();
            }
        } else {
            launchVideoPicker();
        }
    }

}
