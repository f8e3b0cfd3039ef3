/*
 * Static helpers shared across the app: quiet stream closing, hex digests of the app's signing
 * certificate, building the encrypted request URL, web page URLs, and lenient string and number
 * parsing. buildRequestUrl joins the signature MD5, the version data and the channel into a query
 * string and hands it to RequestEncryptor. The string helpers treat null, blank text and the exact
 * text "null" as empty, and the other checks and parsers build on trimOrEmpty and isEmpty.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.selnotec.gifmaker.R;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

    /**
     * A null array, an empty array and null entries are skipped. An IOException from one close is
     * printed, and the remaining entries are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the lowercase hex of the MD5 of the bytes, or "" if the digest cannot be obtained.
     * Single-digit bytes are padded so each byte takes two characters, so byte 0x0A gives "0a" and
     * not "a".
     */
    private static String md5Hex(byte[] paramArrayOfByte) {
        StringBuffer localStringBuffer = new StringBuffer();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(paramArrayOfByte);
            byte[] digest = instance.digest();
            for (int i = 0; i < digest.length; i++) {
                if (Integer.toHexString(digest[i] & 255).length() == 1) {
                    localStringBuffer.append("0");
                    localStringBuffer.append(Integer.toHexString(digest[i] & 255));
                } else {
                    localStringBuffer.append(Integer.toHexString(digest[i] & 255));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localStringBuffer.toString();
    }

    /**
     * Blank input, including null and "null", yields "" without touching the key. Otherwise the
     * text goes through ByteConverter.convert and then AesUtil.decrypt with the aeskey string
     * resource.
     */
    public static String encryptParam(Context context, String paramStr) {
        if (isEmpty(paramStr)) {
            return "";
        }
        return AesUtil.decrypt(ByteConverter.convert(paramStr), context.getResources().getString(R.string.aeskey));
    }

    /**
     * Returns a value in [a, b), so (3, 7) gives 3 to 6. b must be greater than a, or nextInt
     * throws IllegalArgumentException.
     */
    public static int randomInRange(int a, int b) {
        Random random = new Random();
        return a + random.nextInt(b - a);
    }

    public static String buildRequestUrl(Context context, String action) {
        StringBuffer sb = new StringBuffer("asn=" + getSignatureMd5(context));
        String curVersionCode = AppInfo.getVersionCode(context);
        String curVersionName = AppInfo.getVersionName(context);
        String qudao = trimOrEmpty(AppInfo.getChannel(context));
        sb.append("&curVersionCode=");
        sb.append(curVersionCode);
        sb.append("&curVersionName=");
        sb.append(curVersionName);
        sb.append("&qudao=");
        sb.append(qudao);
        // The action text is appended as given, with no separator added before it.
        if (!isEmpty(action)) {
            sb.append(action);
        }
        // The whole query is encrypted and placed after the sbase resource and "?reqpara=", so no
        // parameter appears in plain form in the URL.
        String paramStr = RequestEncryptor.encrypt(sb.toString());
        return context.getResources().getString(R.string.sbase) + "?reqpara=" + paramStr;
    }

    private static String getSignatureMd5(Context context) {
        try {
            // Hashes the first signature the package manager reports for this app. Any failure,
            // such as a missing signature, prints the error and gives "".
            return md5Hex(context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Passes the first signature's MD5 and SHA1 to ErrorLogUtils.log, both as plain hex and as
     * colon-separated fingerprints, with "aaaa" as the first argument.
     */
    private static void logSignatures(Context context) {
        try {
            Signature sign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            ErrorLogUtils.log("aaaa", getSignatureHex(sign, "MD5"));
            ErrorLogUtils.log("aaaa", getSignatureHex(sign, "SHA1"));
            ErrorLogUtils.log("aaaa", getSignatureFingerprint(sign, "MD5"));
            ErrorLogUtils.log("aaaa", getSignatureFingerprint(sign, "SHA1"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String getSignatureFingerprint(Signature paramSignature, String paramString) {
        byte[] paramArrayOfByte = paramSignature.toByteArray();
        String str = "error!";
        try {
            MessageDigest instance = MessageDigest.getInstance(paramString);
            if (instance != null) {
                byte[] digest = instance.digest(paramArrayOfByte);
                StringBuilder sb = new StringBuilder();
                for (byte b2 : digest) {
                    // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two.
                    // For example, 0x0A becomes "10a" and then "0A", and each pair is followed by
                    // ':'.
                    sb.append(Integer.toHexString((b2 & 0xFF) | 0x100).substring(1, 3).toUpperCase());
                    sb.append(":");
                }
                String sb2 = sb.toString();
                // Drops the final ':' to give "AB:CD:..."; any failure leaves the result as
                // "error!".
                str = sb2.substring(0, sb2.length() - 1);
            }
        } catch (Exception e) {
        }
        return str;
    }

    private static String getSignatureHex(Signature paramSignature, String paramString) {
        byte[] paramArrayOfByte = paramSignature.toByteArray();
        String str = "error!";
        try {
            MessageDigest instance = MessageDigest.getInstance(paramString);
            if (instance != null) {
                byte[] digest = instance.digest(paramArrayOfByte);
                StringBuilder sb = new StringBuilder();
                for (byte b2 : digest) {
                    sb.append(Integer.toHexString((b2 & 0xFF) | 0x100).substring(1, 3));
                }
                str = sb.toString();
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String getWebDir(Context context) {
        return context.getResources().getString(R.string.webdir);
    }

    public static String getPrivacyUrl(Context context) {
        return getWebDir(context) + "gifmaker/ystk.html";
    }

    public static String getUserAgreementUrl(Context context) {
        return getWebDir(context) + "gifmaker/yhxy.html";
    }

    /**
     * Returns false when a is blank. Otherwise both sides are trimmed, and a blank or null b
     * always matches because indexOf("") is 0.
     */
    public static boolean containsSubstring(String a, String b) {
        return isNotEmpty(a) && trimOrEmpty(a).indexOf(trimOrEmpty(b)) > -1;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: '1', then a digit from 3 to 9, then nine more digits.
        // 13812345678 matches, but 12812345678 does not. A null phone throws NullPointerException.
        String phoneRegex = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
        Pattern pattern = Pattern.compile(phoneRegex);
        Matcher match = pattern.matcher(phone);
        return match.matches();
    }

    /**
     * Casts obj to String, so a non-String throws ClassCastException. Blank text or "null" gives
     * 0, and non-numeric text throws NumberFormatException.
     */
    public static int objectToInt(Object obj) {
        String s = objectToString(obj);
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(s.trim());
    }

    public static int stringToInt(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(str.trim());
    }

    public static String objectToString(Object obj) {
        String str = (String) obj;
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return "";
        }
        return str.trim();
    }

    /**
     * Treats null, whitespace-only text and the exact text "null" as empty. " null " with spaces
     * is trimmed to "null" and kept.
     */
    public static String trimOrEmpty(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return "";
        }
        return str.trim();
    }

    public static boolean isEmpty(String str) {
        return trimOrEmpty(str).equals("");
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

}
