package com.selnotec.gifmaker.util;

/**
 * Exists only so AppUtils compiles: the app's hidden strings are not decoded here. It returns its
 * argument unchanged.
 */
public class ByteConverter {
    public static String convert(String value) {
        return value;
    }
}
