package com.ralnevan.global.android.data;

/**
 * What a social login knows of a person who has no platform account yet.
 */
public class UserData {

    private String email;
    private String username;
    private String picture;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
