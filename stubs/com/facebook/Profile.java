package com.facebook;

/**
 * Stand-in for Facebook's profile of the logged-in user.
 */
public class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;

    public Profile(String id, String firstName) {
        this.id = id;
        this.firstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        // This stub keeps the profile in memory only; the Facebook SDK also caches it.
        current = profile;
    }

    public String getFirstName() {
        return firstName;
    }
}
