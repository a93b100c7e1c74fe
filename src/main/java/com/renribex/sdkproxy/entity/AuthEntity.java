/*
 * Immutable pair of uid and username, fixed by the constructor and read through getters; either is
 * null if null was passed.
 */
package com.renribex.sdkproxy.entity;

/**
 * The logged-in account handed to the game.
 */
public class AuthEntity {
    private final String uid;
    private final String username;

    public AuthEntity(String uid, String username) {
        this.uid = uid;
        this.username = username;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
