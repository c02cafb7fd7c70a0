/*
 * Holds six string fields for a profile entry, all set together by the constructor. Every field
 * except id has a setter, so id is fixed after construction while the other fields can be edited.
 * Nothing is validated, so callers must allow for null or empty values.
 */
package com.dortalix.items;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String id, title, description, imageUrl, author, date;

    /**
     * Arguments are stored exactly as given, with no checks, so any of them may be null.
     */
    public UserProfile(String id, String title, String description, String imageUrl, String author, String date) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.author = author;
        this.date = date;
    }

    public String getId() {
        return id;
    }
    public void setName(String title) {
        this.title = title;
    }
    public String getName() {
        return title;
    }
    public void setEmail(String description) {
        this.description = description;
    }
    public String getEmail() {
        return description;
    }
    public void setMobile(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getMobile() {
        return imageUrl;
    }
    public void setCity(String author) {
        this.author = author;
    }
    public String getCity() {
        return author;
    }
    public void setAddress(String date) {
        this.date = date;
    }
    public String getAddress() {
        return date;
    }
}
