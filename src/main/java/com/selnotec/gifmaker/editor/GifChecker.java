/*
 * Decides whether a stream or file holds a GIF. It reads once into a ten-byte buffer and checks
 * that the first three bytes are 'G', 'I', 'F'. Both methods return false on any exception, and
 * also when that single read returns fewer than ten bytes.
 */
package com.selnotec.gifmaker.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifChecker {


    public static boolean isGif(InputStream ins) {//根据字节流判断图片格式
        byte[] bytes = new byte[10];
        try {
            int read = ins.read(bytes);
            // Closes the caller's stream before checking, so the stream can't be read again
            // afterwards.
            ins.close();
            if (read == 10) {
                byte b0 = bytes[0];
                byte b1 = bytes[1];
                byte b2 = bytes[2];
                byte b3 = bytes[3];

                byte b6 = bytes[6];
                byte b7 = bytes[7];
                byte b8 = bytes[8];
                byte b9 = bytes[9];

                // Only bytes 0 to 2 decide the result. A 9-byte input starting with GIF still
                // gives false, because the read must return exactly 10.
                if (b0 == (byte) 'G' && b1 == (byte) 'I'
                        && b2 == (byte) 'F') {
                    return true;//gif
                }

            }
        } catch (Exception e) {
        }
        return false;// 不知道
    }

    /**
     * The same check for a path; a missing or unreadable file lands in the catch and gives false.
     */
    public static boolean isGifFile(String src) {
        InputStream in;
        byte[] bytes = new byte[10];
        try {
            File file = new File(src);
            in = new FileInputStream(file);
            int read = in.read(bytes);
            in.close();
            if (read == 10) {
                byte b0 = bytes[0];
                byte b1 = bytes[1];
                byte b2 = bytes[2];
                byte b3 = bytes[3];

                byte b6 = bytes[6];
                byte b7 = bytes[7];
                byte b8 = bytes[8];
                byte b9 = bytes[9];

                if (b0 == (byte) 'G' && b1 == (byte) 'I'
                        && b2 == (byte) 'F') {
                    return true;//gif
                }
            }
        } catch (Exception e) {
        }
        return false;// 不知道
    }
}
