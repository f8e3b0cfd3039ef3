/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the fixed IV
 * constant and the password's bytes as the key. Ciphertext travels as an uppercase hex string:
 * encrypt passes the cipher output through bytesToHex, and decrypt reverses it with hexToBytes.
 * The password must give 16, 24 or 32 bytes, or init throws. Both methods catch every exception,
 * print it and return null.
 */
package com.selnotec.gifmaker.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 作用：AES加密工具类
 */
public class AesUtil {
    /**
     * 偏移量
     */
    public static final String IV = "1979081541142009";
    /**
     * Encoding of the plaintext on both the encrypt and the decrypt side.
     */
    public static final String CHARSET = "utf-8";


    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops the sign, e.g. byte -1 gives "ff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single digits so each byte is two characters, e.g. 10 gives "a", which becomes
            // "0A".
            if (hex.length() == 1){
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * AES 解密操作
     * param content  待解密内容
     * param password 解密密钥
     * @return 解密后的内容
     */
    public static String decrypt(String content, String password) {
        try {
            byte[] arrB = hexToBytes(content);
            // The IV is 16 characters long, which matches the 16-byte block size that CBC
            // requires.
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] result = cipher.doFinal(arrB);
            return new String(result, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES 加密操作
     * param content  待加密内容
     * param password 加密密钥
     * @return 加密后的内容
     */
    public static String encrypt(String content, String password) {
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptData = cipher.doFinal(content.getBytes(CHARSET));
            return bytesToHex(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] hexToBytes(String hex) {
        int m = 0, n = 0;
        // An odd trailing character is ignored, e.g. "3F7" yields the single byte 0x3F.
        int byteLen = hex.length() / 2;
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // Each two-character pair is parsed as base 16, e.g. "FF" gives 255, which the cast
            // turns into byte -1.
            int intVal = Integer.valueOf(Integer.parseInt(hex.substring(i * 2, m) + hex.substring(m, n), 16));
            ret[i] = Byte.valueOf((byte) intVal);
        }
        return ret;
    }
}
