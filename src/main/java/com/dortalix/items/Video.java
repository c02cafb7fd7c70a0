/*
 * One video as the server lists it: ids, uploader and category names, type, title, URL, video id,
 * duration, big and small image URLs, tags and the rating and view counts, all strings.
 */
package com.dortalix.items;

import java.io.Serializable;

/**
 * Serializable, and every field, counts and rating included, is a String exactly as the caller
 * passed it.
 */
public class Video implements Serializable {
    private String id, catId, userName, catName, type, title, url, videoId, duration, imageBig, imageSmall, tags, rate, totalViews;

    /**
     * Stores the arguments as given, with no null or format checks. HomeLoadTask passes the big
     * thumbnail as imageBig and the small one as imageSmall.
     */
    public Video(String id, String catId, String userName, String catName, String type, String title, String url, String videoId, String duration, String imageBig, String imageSmall, String tags, String rate, String totalViews) {
        this.id = id;
        this.catId = catId;
        this.userName = userName;
        this.catName = catName;
        this.type = type;
        this.title = title;
        this.url = url;
        this.videoId = videoId;
        this.duration = duration;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.tags = tags;
        this.rate = rate;
        this.totalViews = totalViews;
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
     * Same value as getUserName; both read userName.
     */
    public String getUploadedBy() {
        return userName;
    }
    public String getCatName() {
        return catName;
    }
    /**
     * Alias of getCatName.
     */
    public String getCategoryName() {
        return catName;
    }
    public String getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    public String getVideoId() {
        return videoId;
    }
    public String getDuration() {
        return duration;
    }
    public String getImageBig() {
        return imageBig;
    }
    /**
     * getImageBig, getImageUrl and getImage all return the big image URL; none of them returns
     * imageSmall.
     */
    public String getImageUrl() {
        return imageBig;
    }
    public String getImage() {
        return imageBig;
    }
    public String getImageSmall() {
        return imageSmall;
    }
    public String getTags() {
        return tags;
    }
    public String getRate() {
        return rate;
    }
    /**
     * Overwrites rate, so getRate and getAverageRating both return the new value afterwards.
     */
    public void setAverageRating(String rate) {
        this.rate = rate;
    }
    public String getAverageRating() {
        return rate;
    }
    /**
     * Replaces the view count string, which getTotalViews and getViews both return; a caller that
     * needs a number must parse it.
     */
    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }
    public String getTotalViews() {
        return totalViews;
    }
    public String getViews() {
        return totalViews;
    }
}
