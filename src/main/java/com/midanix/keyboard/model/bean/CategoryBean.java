package com.midanix.keyboard.model.bean;

/**
 * A theme category of the store: its tag opens the themes filed under it.
 */
public class CategoryBean {
    private String id;
    private String tag;
    private String coverUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
