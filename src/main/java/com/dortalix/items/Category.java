/*
 * One category as the server lists it: id, name, image URL and thumbnail URL.
 */
package com.dortalix.items;

import java.io.Serializable;

public class Category implements Serializable {
    private String id, name, image, imageThumb;

    public Category(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getImage() {
        return image;
    }
}
