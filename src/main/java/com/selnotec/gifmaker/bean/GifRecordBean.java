package com.selnotec.gifmaker.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One saved work: a row of the records table. isSelected is the works grid's check state, not
 * stored.
 */
public class GifRecordBean extends LitePalSupport {
    private int id;
    private String path;
    private int type;
    private long timestamp;
    private String date;
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
