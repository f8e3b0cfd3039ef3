/*
 * Holds the settings an editor screen works from: crop rect, time window, frame index, size,
 * filter, sticker view, playback callback, speed and UI flags. Only Builder can create one,
 * because the constructor is private. Builder writes straight into the single instance it owns,
 * and build returns that instance without copying. Setters called after build therefore change the
 * config already handed out, and calling build twice gives the same object. getActivities returns
 * the internal list itself.
 */
package com.selnotec.gifmaker.editor;

import androidx.appcompat.app.AppCompatActivity;

import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.d.filter.FilterChain;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.gif.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description：编辑器配置类
 */
public class EditorConfig {
    /**
     * Carries the crop rect and scale factors. SizeCalculator.calculate treats null as no crop and
     * keeps the plain width and height.
     */
    private RectInfo rectInfo;
    private long startTime;
    private StickerView stickerView;
    public StickerView getStickerView() {
        return stickerView;
    }

    public int getMaxCount() {
        return maxCount;
    }

    private int frameIndex;
    private long duration;
    /**
     * Stored by reference, so its intensity and lazily built GPUImage state are shared with every
     * other holder of the same FilterItem.
     */
    private FilterItem filter;
    private int width;
    private int height;
    private boolean showMenu;
    private boolean showTitle;
    private Player callback;
    private boolean autoPlay;
    private int maxCount;
    public long getStartTime() {
        return startTime;
    }

    private FilterChain frameStrategy;
    /**
     * Created with the config, so it is never null. Duplicates are possible, since addActivity
     * appends without checking.
     */
    private List<AppCompatActivity> activities = new ArrayList<>();
    /**
     * Has no default of its own, unlike GifConfig, whose constructor sets speed to 1.0.
     */
    private float speed;
    public boolean isShowMenu() {
        return showMenu;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public List<AppCompatActivity> getActivities() {
        return activities;
    }

    private EditorConfig() {
    }

    public RectInfo getRectInfo() {
        return rectInfo;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public long getDuration() {
        return duration;
    }

    public FilterItem getFilter() {
        return filter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Player getCallback() {
        return callback;
    }

    public FilterChain getFrameStrategy() {
        return frameStrategy;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Unset fields keep Java defaults: numbers 0, booleans false, references null. speed therefore
     * stays 0 unless set.
     */
    public static class Builder {

        /**
         * The one object every setter writes into. Because build hands it out directly, one
         * Builder should produce only one config.
         */
        private EditorConfig config = new EditorConfig();

        public EditorConfig build() {
            return config;
        }

        public Builder setRectInfo(RectInfo info) {
            config.rectInfo = info;
            return this;
        }

        public Builder setFrameIndex(int frameIndex) {
            config.frameIndex = frameIndex;
            return this;
        }

        public Builder setDuration(long duration) {
            config.duration = duration;
            return this;
        }

        public Builder setFilter(FilterItem filter) {
            config.filter = filter;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setShowMenu(boolean show) {
            config.showMenu = show;
            return this;
        }

        public Builder setShowTitle(boolean show) {
            config.showTitle = show;
            return this;
        }

        public Builder setCallback(Player callback) {
            config.callback = callback;
            return this;
        }

        public Builder setFrameStrategy(FilterChain frameStrategy) {
            config.frameStrategy = frameStrategy;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            config.autoPlay = autoPlay;
            return this;
        }

        public Builder addActivity(AppCompatActivity activity) {
            config.activities.add(activity);
            return this;
        }

        /**
         * Stored as given, with no range check, so 0 or negative values pass through.
         */
        public Builder setSpeed(float speed) {
            config.speed = speed;
            return this;
        }

        public Builder setStartTime(long startTime) {
            config.startTime = startTime;
            return this;
        }

        public Builder setStickerView(StickerView stickerView) {
            config.stickerView = stickerView;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }
    }
}
