/*
 * Gathers shared constants: HTTP header names and byte-range syntax pieces, the preferences file
 * name and FileProvider authority, activity request codes, intent extra keys, and three mutable
 * image defaults.
 */
package com.selnotec.gifmaker.util;

public final class AppConstants {
    public static final String HEADER_RANGE = "Range";
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_USER_AGENT = "User-Agent";
    /**
     * Followed by a start offset and '-': RANGE_PREFIX + 100 + "-" gives "bytes=100-", and
     * RANGE_FROM_START is that form with offset 0.
     */
    public static final String RANGE_PREFIX = "bytes=";
    public static final String RANGE_FROM_START = "bytes=0-";
    public static final String CONTENT_RANGE_PREFIX = "bytes ";
    public static final String CRLF = "\r\n";
    public static final String HEADER_END = "\r\n\r\n";
    public static final String PREFS_NAME = "ilikegifmaker";
    public static final String FILE_PROVIDER_AUTHORITY = "com.selnotec.gifmaker.fileprovider";

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;

    public static final int REQUEST_CODE_VIDEO_PICKER = 100;
    public static final int REQUEST_CODE_GIF2VIDEO_PICKER = 101;
    public static final int REQUEST_CODE_PICTURE_PICKER = 102;
    public static final int REQUEST_CODE_EDIT_PICKER = 103;

    public static final int REQUEST_CODE_SEPARATE_PICKER = 104;

    public static final int REQUEST_CODE_COMPRESS_PICKER = 105;

    /**
     * Shares the value 100 with REQUEST_CODE_VIDEO_PICKER, so a result with code 100 cannot tell
     * the two apart.
     */
    public static final int DEFAULT_REQUEST_CODE = 100;

    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_IMAGE_ID = "image_id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_POS = "pos";

    /**
     * These three are public, non-final and static, so any code can change them and the change is
     * seen process-wide.
     */
    public static float scaleFactor = 1.0F;
    public static int maxDimension = 480;
    public static int defaultSampleSize = 1;

}
