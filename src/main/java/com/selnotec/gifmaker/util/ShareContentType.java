/*
 * MIME type strings for sharing, from any file type to text, image, audio and video.
 */
package com.selnotec.gifmaker.util;

public @interface ShareContentType {

    String FILE = "*/*";
    String TEXT = "text/plain";
    String IMAGE = "image/*";
    String AUDIO = "audio/*";
    String VIDEO = "video/*";

}
