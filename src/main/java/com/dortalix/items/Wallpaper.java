/*
 * One wallpaper as the server lists it: ids, uploader and category names, big and small image
 * URLs, tags and the rating, view and download counts, all kept as strings.
 */
package com.dortalix.items;

import java.io.Serializable;

/**
 * Same string-only, Serializable shape as Video, with a download count in place of the video type,
 * title, URL, id and duration.
 */
public class Wallpaper implements Serializable {
    private String id, catId, userName, catName, imageBig, imageSmall, tags, rate, totalViews, totalDownloads;

    /**
     * Stores each argument as given, in the order id, cid, user, category, big image, small image,
     * tags, rate, views, downloads, the order HomeLoadTask and WallListTask use.
     */
    public Wallpaper(String id, String catId, String userName, String catName, String imageBig, String imageSmall, String tags, String rate, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.userName = userName;
        this.catName = catName;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.tags = tags;
        this.rate = rate;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    public String getId() {
        return id;
    }
    public String getCatId() {
        return catId;
    }
    public String getUserName() {
        return userName;
    }
    /**
     * Alias of getUserName.
     */
    public String getUploadedBy() {
        return userName;
    }
    public String getCatName() {
        return catName;
    }
    public String getCategoryName() {
        return catName;
    }
    public String getImageBig() {
        return imageBig;
    }
    /**
     * Alias of getImageBig.
     */
    public String getImage() {
        return imageBig;
    }
    public String getImageSmall() {
        return imageSmall;
    }
    /**
     * Returns the small image URL, the same value as getImageSmall.
     */
    public String getThumbnail() {
        return imageSmall;
    }
    public String getTags() {
        return tags;
    }
    public String getRate() {
        return rate;
    }
    /**
     * Overwrites rate; getRate and getAverageRate then both return it.
     */
    public void setAverageRate(String rate) {
        this.rate = rate;
    }
    public String getAverageRate() {
        return rate;
    }
    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }
    public String getTotalViews() {
        return totalViews;
    }
    public String getViews() {
        return totalViews;
    }
    /**
     * Replaces the stored download count, which getTotalDownloads and getDownloads both return.
     */
    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }
    public String getTotalDownloads() {
        return totalDownloads;
    }
    public String getDownloads() {
        return totalDownloads;
    }
}
