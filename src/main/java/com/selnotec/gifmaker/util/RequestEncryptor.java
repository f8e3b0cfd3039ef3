package com.selnotec.gifmaker.util;

/**
 * Exists only so AppUtils compiles: no request is encrypted here. It returns its argument
 * unchanged.
 */
public class RequestEncryptor {
    public static String encrypt(String value) {
        return value;
    }
}
