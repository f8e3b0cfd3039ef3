/*
 * Holds the state shared by single-photo mergers: the source photo, the context, an initially
 * empty list that collects output paths, and the listener supplied through setListener.
 */
package com.selnotec.gifmaker.d.merge;

import android.content.Context;

import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMerger implements Merger{
    protected Photo photo;
    protected List<String> paths;
    protected MergeListener listener;
    protected Context context;

    public BaseMerger(Photo photo,Context context){
        paths = new ArrayList<>();
        this.photo = photo;
        this.context = context;
    }


    @Override
    public void setListener(MergeListener listener) {
        this.listener = listener;
    }
}
