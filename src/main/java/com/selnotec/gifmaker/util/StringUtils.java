/*
 * String formatting and lenient parsing helpers: joining with spaces, trimmed substring tests,
 * clock-style duration text, and int and long parsing. Null or blank input is treated as empty and
 * parses to 0. Unlike in AppUtils, the text "null" is kept as is, except in stringToInt and
 * stringToLong.
 */
package com.selnotec.gifmaker.util;

import java.util.concurrent.TimeUnit;

public class StringUtils {
    /**
     * Appends a space after every element, including the last, so {"a", "b"} gives "a b ". Null
     * elements appear as "null".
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
     * Both sides are trimmed. Returns false when text is blank, and a blank or null part matches
     * any non-blank text.
     */
    public static boolean containsText(String text, String part) {
        return isNotBlank(text) && trimOrEmpty(text).indexOf(trimOrEmpty(part)) > -1;
    }

    /**
     * Formats milliseconds as hh:mm:ss and adds .mmm only when the millisecond part is non-zero.
     * 3723456 gives "01:02:03.456", 60000 gives "00:01:00", and 5 gives "00:00:00.005". Hours are
     * padded to two digits but not capped, so 12 hours gives "12:".
     */
    public static String formatDuration(long duration) {
        int hours = (int) (duration / TimeUnit.HOURS.toMillis(1L));
        long withinHour = duration % TimeUnit.HOURS.toMillis(1L);

        int minutes = (int) withinHour / 60000;
        long withinMinute = withinHour % TimeUnit.MINUTES.toMillis(1L);
        int seconds = (int) (withinMinute / 1000L);
        int ms = (int) (duration % TimeUnit.SECONDS.toMillis(1L));
        String result = "";
        if (hours > 0 && hours < 10) {
            result = "0" + hours + ":";
        }
        if (hours >= 10) {
            result = hours + ":";
        }
        if (hours <= 0) {
            result = "00:";
        }
        String secondsText = "";
        if (seconds < 10) {
            secondsText = "0" + seconds;
        } else {
            secondsText = secondsText + seconds;
        }
        String minutesText = "";
        if (minutes < 10) {
            minutesText = "0" + minutes;
        } else {
            minutesText = minutesText + minutes;
        }
        if (ms > 0) {
            return result + minutesText + ":" + secondsText + "." + (ms < 10 ? "00" : ms < 100 ? "0" : "") + ms;
        }
        return result + minutesText + ":" + secondsText;
    }

    /**
     * Casts to String, so other types throw ClassCastException. Blank text gives 0, and
     * non-numeric text throws NumberFormatException.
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

    /**
     * Follows the same rules as stringToInt but parses a long.
     */
    public static long stringToLong(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0) {
            return 0;
        }
        return Long.parseLong(str.trim());
    }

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
