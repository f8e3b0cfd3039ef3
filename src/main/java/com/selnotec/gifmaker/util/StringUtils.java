package com.selnotec.gifmaker.util;

import java.util.concurrent.TimeUnit;

public class StringUtils {
    /**
     * Every element is followed by a space, the last one too: {"a", "b"} gives "a b ". An empty
     * array gives "".
     */
    public static String joinWithSpaces(String[] strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : strings) {
            stringBuilder.append(str);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Both sides are trimmed. Returns false when str1 is blank, and a blank or null str2 matches
     * any non-blank str1.
     */
    public static boolean containsText(String str1, String str2) {
        return isNotBlank(str1) && trimOrEmpty(str1).indexOf(trimOrEmpty(str2)) > -1;
    }

    /**
     * Formats milliseconds as HH:MM:SS and adds ".mmm" only when milliseconds are left over:
     * 3723450 gives "01:02:03.450". Hours are not capped at two digits; 36000000 gives "10:00:00".
     */
    public static String formatDuration(long duration) {
        int h = (int) (duration / TimeUnit.HOURS.toMillis(1L));
        long m = duration % TimeUnit.HOURS.toMillis(1L);

        int m2 = (int) m / 60000;
        long s = m % TimeUnit.MINUTES.toMillis(1L);
        int s2 = (int) (s / 1000L);
        int ms = (int) (duration % TimeUnit.SECONDS.toMillis(1L));
        int i = h;
        String result = "";
        if (i > 0 && i < 10) {
            result = "0" + h + ":";
        }
        if (h >= 10) {
            result = h + ":";
        }
        if (h <= 0) {
            result = "00:";
        }
        String s3 = "";
        if (s2 < 10) {
            s3 = "0" + s2;
        } else {
            s3 = s3 + s2;
        }
        String m3 = "";
        if (m2 < 10) {
            m3 = "0" + m2;
        } else {
            m3 = m3 + m2;
        }
        if (ms > 0) {
            return result + m3 + ":" + s3 + "." + (ms < 10 ? "00" : ms < 100 ? "0" : "") + ms;
        }
        return result + m3 + ":" + s3;
    }

    public static int objectToInt(Object obj) {
        String s = objectToString(obj);
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(s.trim());
    }

    /**
     * Null, blank and the literal text "null" give 0. Other non-numeric text throws
     * NumberFormatException.
     */
    public static int stringToInt(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(str.trim());
    }

    public static long stringToLong(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return 0;
        }
        return Long.parseLong(str.trim());
    }

    /**
     * Non-String objects fail the cast with ClassCastException. Unlike stringToInt, this method
     * does not treat the text "null" as empty.
     */
    public static String objectToString(Object obj) {
        String str = (String) obj;
        if (str == null || str.trim().length() == 0) {
            return "";
        }
        return str.trim();
    }

    public static String trimOrEmpty(String str) {
        if (str == null || str.trim().length() == 0) {
            return "";
        }
        return str.trim();
    }

    public static boolean isBlank(String str) {
        return trimOrEmpty(str).equals("");
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

}
