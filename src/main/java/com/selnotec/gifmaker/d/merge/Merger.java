/*
 * Defines the merge contract: set a listener, then call start; onMerged receives the resulting
 * image paths.
 */
package com.selnotec.gifmaker.d.merge;

import java.util.List;

/**
 * Gif拆分为帧图片，非Gif类型的则直接使用原路径
 */

public interface Merger {
    void start();
    void setListener(MergeListener listener);

    interface MergeListener {
        void onMerged(List<String> paths);
    }
}
