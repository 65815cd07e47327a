package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult: the instance's push token (not the real SDK). */
public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
