/*
 * Holds six string fields for a profile entry, all set together by the constructor. Every field
 * except id has a setter, so id is fixed after construction while the other fields can be edited.
 * Nothing is validated, so callers must allow for null or empty values.
 */
package com.dortalix.items;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String id, name, email, mobile, city, address;

    /**
     * Arguments are stored exactly as given, with no checks, so any of them may be null.
     */
    public UserProfile(String id, String name, String email, String mobile, String city, String address) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.city = city;
        this.address = address;
    }

    public String getId() {
        return id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getMobile() {
        return mobile;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
}
