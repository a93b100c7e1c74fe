// Stand-in for the Facebook Android SDK's com.facebook.Profile: the profile of the user who logged
// in last, set by the CallbackManager stand-in from the login result.
package com.facebook;

public class Profile {
    private static Profile currentProfile;
    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }
}
