/*
 * One frame's data: offset, index, image path or in-memory bitmap, and timing in milliseconds. It
 * travels by Parcel or Java serialization, and both leave out the bitmap, so a copy comes back
 * with a null bitmap.
 */
package com.selnotec.gifmaker.gif.thumbnail;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FrameEntity implements Parcelable, Serializable {
    /***
     * bitmap持续时间
     ***/
    public int stayDuration;

    //第几帧
    public int index;


    //选中时候的图片的地址
    public String path;

    public int offset;


    /***
     * 不序列化
     */
    public transient Bitmap bitmap;

    //bitmap的出现时间
    public int appearTime;

    public FrameEntity() {
    }

    public FrameEntity(int offset, Bitmap bitmap, int index) {
        this.offset = offset;
        this.bitmap = bitmap;
        this.index = index;
    }

    public FrameEntity(int offset, int index, int stayDuration, String path) {
        this.offset = offset;
        this.index = index;
        this.stayDuration = stayDuration;
        this.path = path;
    }

    /**
     * The Bitmap argument goes into bitmap, and path stays null.
     */
    public FrameEntity(int offset, int index, int stayDuration, Bitmap path) {
        this.offset = offset;
        this.index = index;
        this.stayDuration = stayDuration;
        this.bitmap = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading constructor field for field, and the bitmap is not
        // written.
        dest.writeInt(this.stayDuration);
        dest.writeInt(this.index);
        dest.writeString(this.path);
        dest.writeInt(this.offset);
        dest.writeInt(this.appearTime);
    }

    /**
     * Reads in the order writeToParcel wrote: duration, index, path, offset, appear time.
     */
    protected FrameEntity(Parcel in) {
        this.stayDuration = in.readInt();
        this.index = in.readInt();
        this.path = in.readString();
        this.offset = in.readInt();
        this.appearTime = in.readInt();
    }

    /**
     * Used by the platform to rebuild frames and frame arrays from a Parcel.
     */
    public static final Creator<FrameEntity> CREATOR = new Creator<FrameEntity>() {
        @Override
        public FrameEntity createFromParcel(Parcel source) {
            return new FrameEntity(source);
        }

        @Override
        public FrameEntity[] newArray(int size) {
            return new FrameEntity[size];
        }
    };
}
