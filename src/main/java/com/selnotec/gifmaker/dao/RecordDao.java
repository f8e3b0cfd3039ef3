/*
 * Stores, lists and deletes saved GIF records through LitePal.
 */
package com.selnotec.gifmaker.dao;

import com.selnotec.gifmaker.bean.GifRecordBean;
import com.selnotec.gifmaker.util.ErrorLogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class RecordDao {
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    /**
     * Stamps the record with the current time both as epoch milliseconds and as a yyyy-MM-dd
     * HH:mm:ss string in the default time zone, saves it and returns its id, which deleteRecord
     * accepts.
     */
    public int saveRecord(String path, int kind){
        GifRecordBean record = new GifRecordBean();
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        record.setPath(path);
        record.setType(kind);
        record.setTimestamp(currentTimeMillis);
        record.setDate(simpleDateFormat.format(new Date(currentTimeMillis)));
        record.save();
        return record.getId();
    }

    /**
     * Sorted newest first by timestamp; a query failure is logged and yields an empty list, so
     * callers never get null.
     */
    public List<GifRecordBean> getAllRecords(){
        List<GifRecordBean> gifRecordBeans = null;
        try {
            gifRecordBeans = LitePal.order("timestamp desc").find(GifRecordBean.class);
        } catch (Exception e) {
            ErrorLogUtils.logError(e);
            e.printStackTrace();
        }
        if (gifRecordBeans == null) {
            gifRecordBeans = new ArrayList<>();
        }
        return gifRecordBeans;
    }

    public void deleteRecord(int id){
        LitePal.delete(GifRecordBean.class, id);
    }
}
