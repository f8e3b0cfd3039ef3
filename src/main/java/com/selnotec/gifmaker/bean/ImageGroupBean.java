/*
 * Plain data holder for a group of images: a key, a display name, and a list of ImageItem entries.
 */
package com.selnotec.gifmaker.bean;

import java.util.List;

public class ImageGroupBean {

    private String key;

    private String name;

    /**
     * Null until setItems is called. getItems returns this same list object rather than a copy, so
     * anything that changes it also changes the group.
     */
    private List<ImageItem> items;

    public List<ImageItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Static nested, so items can be created without a group. Each item holds an id, a title, a
     * path and a thumbnail, and its fields stay 0 or null until set.
     */
    public static class ImageItem {
        private int id;
        private String title;
        private String path;
        private String thumbnail;

        public int getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
