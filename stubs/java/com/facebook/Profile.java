// Stand-in for the Facebook profile: id, name and email; none unless a test sets the current profile.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
