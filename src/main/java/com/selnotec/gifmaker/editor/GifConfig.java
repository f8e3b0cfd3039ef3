package com.selnotec.gifmaker.editor;

import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.d.filter.FilterChain;
import com.selnotec.gifmaker.gif.thumbnail.FrameEntity;

import java.util.List;

/**
 * <p>
 * description：Gif配置类
 */
public class GifConfig {

    public String path;             // 保存路径
    public List<FrameEntity> frames;      // 图片帧
    public FilterChain mode;         // 制作方式
    public int frameRate;           // 帧率
    public int quality;             // gif质量
    public long startTime;          // 开始裁剪时间
    public long totalDuration;        // 裁剪总时长
    public Size size;           // 输出大小
    public boolean reverse;         // 是否倒放
    public float speed;             // 播放速率

    /**
     * Defaults are 10 fps, quality 10 and normal speed. reverse stays false and size null until
     * set.
     * These values match the preselected FPS and speed entries.
     */
    public GifConfig() {
        frameRate = 10;
        quality = 10;
        speed = 1.0f;
    }
}
