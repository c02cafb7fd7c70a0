/*
 * The app's about details as the server sends them: name, logo, description, version, author,
 * contact, email, website, privacy policy and developer, all strings.
 */
package com.dortalix.items;

import java.io.Serializable;

public class AboutInfo implements Serializable {
    /**
     * All fields are set once by the constructor, and there are no setters, so values never change
     * after construction.
     */
    private String name, logo, description, version, author, contact, email, website, privacy, developedBy;

    /**
     * Ten positional String parameters; swapped arguments still compile, so the order name, logo,
     * description, version, author, contact, email, website, privacy, developedBy must be kept.
     */
    public AboutInfo(String name, String logo, String description, String version, String author, String contact, String email, String website, String privacy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.developedBy = developedBy;
    }

    public String getName() {
        return name;
    }
    /**
     * getAppName, getAppLogo, getAppDescription and getAppVersion return the same fields as their
     * shorter-named twins.
     */
    public String getAppName() {
        return name;
    }
    public String getLogo() {
        return logo;
    }
    public String getAppLogo() {
        return logo;
    }
    public String getDescription() {
        return description;
    }
    public String getAppDescription() {
        return description;
    }
    public String getVersion() {
        return version;
    }
    public String getAppVersion() {
        return version;
    }
    public String getAuthor() {
        return author;
    }
    /**
     * Returns the author field; there is no separate company value.
     */
    public String getCompany() {
        return author;
    }
    public String getContact() {
        return contact;
    }
    public String getEmail() {
        return email;
    }
    public String getWebsite() {
        return website;
    }
    public String getPrivacy() {
        return privacy;
    }
    /**
     * Same field as getPrivacy.
     */
    public String getPrivacyPolicy() {
        return privacy;
    }
    public String getDevelopedBy() {
        return developedBy;
    }
}
