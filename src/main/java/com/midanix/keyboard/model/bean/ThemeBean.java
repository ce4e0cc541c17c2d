/*
 * Carries one theme's display text, tags, image URLs and identifiers, with a getter and a setter
 * for each and a readable toString for logs. Every field is a String or a String[], so the whole
 * bean serializes and can travel in Intent extras or Bundles.
 */
package com.midanix.keyboard.model.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A theme of the store as the theme server lists it. The arrays are returned as stored: the
 * parsers fill them in place.
 */
public class ThemeBean implements Serializable {
    private String name;
    private String desc;
    private String[] tags;
    private String coverUrl;
    private String[] previewUrls;
    private String recommendCoverUrl;
    /**
     * Held as text exactly as listed, not parsed to a number.
     */
    private String hot;
    private String id;
    private String pkgName;
    private String themeUuid;
    private String prjCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getTags and toString.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String[] getPreviewUrls() {
        return previewUrls;
    }

    /**
     * Same as setTags: the array is kept, not copied.
     */
    public void setPreviewUrls(String[] previewUrls) {
        this.previewUrls = previewUrls;
    }

    public String getRecommendCoverUrl() {
        return recommendCoverUrl;
    }

    public void setRecommendCoverUrl(String recommendCoverUrl) {
        this.recommendCoverUrl = recommendCoverUrl;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getThemeUuid() {
        return themeUuid;
    }

    public void setThemeUuid(String themeUuid) {
        this.themeUuid = themeUuid;
    }

    public String getPrjCode() {
        return prjCode;
    }

    public void setPrjCode(String prjCode) {
        this.prjCode = prjCode;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element and prints a null array as null; for example, tags
        // {"cute","pink"} gives tags=[cute, pink].
        return "ThemeBean{name=" + name + ", desc=" + desc + ", tags=" + Arrays.toString(tags)
                + ", coverUrl=" + coverUrl + ", previewUrls=" + Arrays.toString(previewUrls)
                + ", recommendCoverUrl=" + recommendCoverUrl + ", hot=" + hot + ", id=" + id
                + ", pkgName=" + pkgName + ", themeUuid=" + themeUuid + ", prjCode=" + prjCode + "}";
    }
}
