/*
 * Holds a user's profile fields. There are three constructors: an empty one, one with name, email,
 * city and password, and one with name, email and score only. Email and city have getters but no
 * setters, so after construction they can change only through the field-setting constructors.
 */
package com.zenrerix.bolaoapp;

public class User {

    private String name;
    private String email;
    private String city;
    private String password;
    private String profile_image;
    private int score;

    public User() {
    }

    /**
     * The score stays 0 and the profile image stays null.
     */
    public User(String name, String email, String city, String password) {
        this.name = name;
        this.email = email;
        this.city = city;
        this.password = password;
    }

    /**
     * City, password and profile image all stay null.
     */
    public User(String name, String email, int score) {
        this.name = name;
        this.email = email;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", score=" + score +
                '}';
    }
}
