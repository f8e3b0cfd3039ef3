/*
 * Decodes, sizes, rotates, saves and media-scans bitmaps given as file paths or, on newer API
 * levels, as content URI strings. The decoders read the EXIF orientation through getExifRotation
 * or getExifRotationFromUri and pass any non-zero angle to rotateBitmap, which recycles the source
 * it replaces. URI access, MediaStore inserts and broadcasts go through MainApplication.instance,
 * so they rely on that field being set. saveBitmap writes the file and can then register it with
 * MediaStore and broadcast a scan.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.selnotec.gifmaker.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static Bitmap decodeFile(String path) throws IOException {
        File file = new File(path);
        Options options = new Options();
        options.inJustDecodeBounds = true;
        FileInputStream fileInputStream = new FileInputStream(file);
        BitmapFactory.decodeStream(fileInputStream, null, options);
        fileInputStream.close();
        // The bounds-only pass has read the first stream, so the full-resolution decode (sample
        // size 1) opens the file a second time.
        Options decodeOptions = new Options();
        decodeOptions.inSampleSize = 1;
        FileInputStream pixelStream = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOptions);
        pixelStream.close();
        return bitmap;
    }

    /**
     * If the asset cannot be opened, the stream stays null and BitmapFactory.decodeStream returns
     * null, so a missing asset gives null rather than an exception.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        InputStream ims = null;
        try {
            ims = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(ims);
    }

    /**
     * From API 29 on, pathOrUri is parsed as a content URI; below it, it is a filesystem path.
     * Either way the result is turned upright from its EXIF orientation.
     */
    public static Bitmap decodeOriented(String pathOrUri) {
        // The switch here is at API 29, but in decodeWithOptions it is above 29. So on API 29
        // itself, this method needs a URI while decodeWithOptions needs a path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return decodeRotatedUri(pathOrUri);
        }
        return decodeRotatedFile(pathOrUri);
    }

    /**
     * Decodes at full size, then reads the EXIF data from the same path. A missing file gives
     * null.
     */
    public static Bitmap decodeRotatedFile(String path) {
        try {
            FileInputStream fileStream = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
            int exifRotation = getExifRotation(path);
            if (exifRotation > 0) {
                return rotateBitmap(exifRotation, bitmap);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeRotatedUri(String uri) {
        try {
            ParcelFileDescriptor descriptor = MainApplication.instance.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
            FileInputStream fileStream = null;
            if (descriptor != null) {
                fileStream = new FileInputStream(descriptor.getFileDescriptor());
            }
            // A null descriptor leaves fileStream null, and decodeStream then returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
            // The orientation is read through a separate descriptor that getExifRotationFromUri
            // opens, because this stream has already been read by the decode.
            int exifRotation = getExifRotationFromUri(uri);
            if (exifRotation > 0) {
                bitmap = rotateBitmap(exifRotation, bitmap);
            }
            // closeQuietly skips a null stream or descriptor.
            AppUtils.closeQuietly(fileStream);
            AppUtils.closeQuietly(descriptor);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Up to and including API 29, pathOrUri is a filesystem path; above 29 it is a content URI. A
     * null descriptor or missing content returns null.
     */
    public static Bitmap decodeWithOptions(String pathOrUri, Options options) {
        // The caller's options are used unchanged, so inJustDecodeBounds or inSampleSize set by
        // the caller apply on both branches.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return BitmapFactory.decodeFile(pathOrUri, options);
        }
        try {
            ParcelFileDescriptor descriptor = MainApplication.instance.getContentResolver().openFileDescriptor(Uri.parse(pathOrUri), "r");
            if (descriptor == null) {
                return null;
            }
            return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the bounds, not the pixels, and returns {width, height} as displayed. A 4000x3000
     * image tagged 90 degrees gives {3000, 4000}.
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        Options options = new Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int exifRotation = getExifRotation(path);
        BitmapFactory.decodeFile(path, options);
        if (exifRotation == 90 || exifRotation == 270) {
            size[0] = options.outHeight;
            size[1] = options.outWidth;
        } else {
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    private static void insertIntoMediaStore(File file) {
        try {
            MediaStore.Images.Media.insertImage(MainApplication.instance.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sizes are the displayed ones from getImageSize. The sample size is the displayed width
     * divided by the width the image may take inside the request box.
     */
    public static Bitmap decodeScaled(String path, int requestMaxWidth, int requestMaxHeight) {
        Options options = new Options();
        int[] imageSize = getImageSize(path);
        int imageWidth = imageSize[0];
        float imageRatio = (float) imageWidth / imageSize[1];
        float requestRatio = (float) requestMaxWidth / requestMaxHeight;
        // Width the image should fit into, keeping its aspect ratio
        int targetWidth = requestMaxWidth;
        if (imageRatio < requestRatio) {
            targetWidth = (int) (requestMaxHeight * imageRatio);
        }
        // For 4000x3000 into 800x800, ratio 1.33 is not below 1, so targetWidth is 800 and the
        // sample is 5, which BitmapFactory rounds down to 4, giving 1000x750. For 1000x2000 into
        // 800x800, ratio 0.5 gives targetWidth 400 and sample 2, so the result is 500x1000. A
        // sample of 0 (an image smaller than the box) acts as 1. A targetWidth of 0 throws
        // ArithmeticException.
        options.inSampleSize = imageWidth / targetWidth;
        int exifRotation = getExifRotation(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (exifRotation == 0) {
            return bitmap;
        }
        return rotateBitmap(exifRotation, bitmap);
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the three plain rotations give a non-zero
     * value, so a flipped, transposed, missing or unreadable orientation gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                return 0;
            }
            return 270;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Uses the same mapping as getExifRotation, but reads from a content URI through a descriptor
     * this method opens itself. A URI that cannot be opened gives 0.
     */
    public static int getExifRotationFromUri(String uri) {
        InputStream inputStream = null;
        try {
            ParcelFileDescriptor descriptor = MainApplication.instance.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
            ExifInterface exifInterface = null;
            if (descriptor != null) {
                inputStream = new FileInputStream(descriptor.getFileDescriptor());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exifInterface = new ExifInterface(inputStream);
            }
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                return 0;
            }
            return 270;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Null and already-recycled entries are skipped, and an exception on one bitmap is printed
     * without stopping the rest. A null array throws.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        int length = bitmaps.length;
        for (int i = 0; i < length; i++) {
            try {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From API 19, it broadcasts a scan of this one file and also asks MediaScannerConnection to
     * scan it. Below API 19, it broadcasts MEDIA_MOUNTED for the whole external storage root
     * before the same scan request.
     */
    public static void scanMediaFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(fileUri);
            MainApplication.instance.sendBroadcast(mediaScanIntent);
            MediaScannerConnection.scanFile(MainApplication.instance, new String[]{path}, null, null);
        } else {
            MainApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            MediaScannerConnection.scanFile(MainApplication.instance, new String[]{path}, null, null);
        }
    }

    private static void broadcastScanFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        MainApplication.instance.sendBroadcast(intent);
    }

    /**
     * createBitmap may return the source itself, for example for a 0-degree turn. The source is
     * recycled only when a new bitmap was made, so callers must use the returned bitmap and drop
     * the one they passed in.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated == null) {
            rotated = bitmap;
        }
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static boolean saveBitmapPng(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, 100, true, true);
    }

    /**
     * Returns false if any step throws, including compress and the scan broadcast. A MediaStore
     * insert failure is caught inside insertIntoMediaStore and still leaves the result true.
     * writeMediaStore and broadcast choose the extra steps; saveBitmapPng turns both on and
     * saveBitmapSilently turns both off.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean writeMediaStore, boolean broadcast) {
        boolean success = true;
        File file = new File(path);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(format, quality, outputStream);
            outputStream.flush();

            AppUtils.closeQuietly(outputStream);

            if (writeMediaStore) {
                insertIntoMediaStore(file);
            }
            if (broadcast) {
                broadcastScanFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static boolean saveBitmapSilently(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, 100, false, false);
    }

    /**
     * Quality 0, 1 and 2 each pick a fixed pair, and any other value falls back to the quality-0
     * pair.
     */
    public static int[] getQualityParams(int quality) {
        int[] params = new int[2];
        if (quality == 0) {
            params[0] = 7;
            params[1] = 256;
        } else if (quality == 1) {
            params[0] = 5;
            params[1] = 64;
        } else if (quality == 2) {
            params[0] = 2;
            params[1] = 8;
        } else {
            params[0] = 7;
            params[1] = 256;
        }
        return params;
    }

    /**
     * Levels 0 to 5 map to 0.5, 1, 1.5, 2, 3 and 4. Any other level returns 0.0f.
     */
    public static float getScaleFactor(int quality) {
        if (quality == 0) {
            return 0.5f;
        }
        if (quality == 1) {
            return 1.0f;
        }
        if (quality == 2) {
            return 1.5f;
        }
        if (quality == 3) {
            return 2.0f;
        }
        if (quality == 4) {
            return 3.0f;
        }
        if (quality != 5) {
            return 0.0f;
        }
        return 4.0f;
    }
}
