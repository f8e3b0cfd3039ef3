/*
 * Stand-in for EasyPhotos' picked item (com.cjs.easyphotos), which no registry serves: a picked
 * file's absolute path and MIME type. Parcelable for the result intent, Serializable because the
 * app also puts the list with putExtra(String, Serializable).
 */
package com.cjs.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Photo implements Parcelable, Serializable {
    public String path;
    public String type;

    public Photo(String path, String type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), in.readString());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
