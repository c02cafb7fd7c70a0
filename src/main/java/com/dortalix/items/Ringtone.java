/*
 * One ringtone as the server lists it: ids, category and uploader names, type, title, audio URL,
 * duration, big and small image URLs, tags and the rating, view and download counts, all strings.
 */
package com.dortalix.items;

import java.io.Serializable;

public class Ringtone implements Serializable {
    /**
     * Rating, duration and counts are kept as strings, so no numeric parsing or range check
     * happens here.
     */
    private String id, catId, catName, userName, type, title, url, duration, imageBig, imageSmall, tags, rate, totalViews, totalDownloads;

    /**
     * Fourteen positional String parameters in the same order as the fields; swapped arguments
     * still compile.
     */
    public Ringtone(String id, String catId, String catName, String userName, String type, String title, String url, String duration, String imageBig, String imageSmall, String tags, String rate, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.userName = userName;
        this.type = type;
        this.title = title;
        this.url = url;
        this.duration = duration;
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
    public String getCatName() {
        return catName;
    }
    /**
     * getCategory returns catName, the same value as getCatName.
     */
    public String getCategory() {
        return catName;
    }
    public String getUserName() {
        return userName;
    }
    /**
     * Same field as getUserName.
     */
    public String getUploadBy() {
        return userName;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    /**
     * getUrl and getDownloadUrl both return the single url field.
     */
    public String getDownloadUrl() {
        return url;
    }
    public String getDuration() {
        return duration;
    }
    public String getImageBig() {
        return imageBig;
    }
    /**
     * getImageUrl and getThumbnailUrl both return the big image, while getThumbnail and getImage
     * return the small one.
     */
    public String getImageUrl() {
        return imageBig;
    }
    public String getThumbnailUrl() {
        return imageBig;
    }
    public String getImageSmall() {
        return imageSmall;
    }
    public String getThumbnail() {
        return imageSmall;
    }
    public String getImage() {
        return imageSmall;
    }
    public String getTags() {
        return tags;
    }
    public String getRate() {
        return rate;
    }
    /**
     * setRating, setViews and setDownloads are the only setters, and each changes the field that
     * its pair of getters reads.
     */
    public void setRating(String rate) {
        this.rate = rate;
    }
    public String getRating() {
        return rate;
    }
    public String getTotalViews() {
        return totalViews;
    }
    public void setViews(String totalViews) {
        this.totalViews = totalViews;
    }
    public String getViews() {
        return totalViews;
    }
    public String getTotalDownloads() {
        return totalDownloads;
    }
    public void setDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }
    public String getDownloads() {
        return totalDownloads;
    }
}
