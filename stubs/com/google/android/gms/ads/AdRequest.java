package com.google.android.gms.ads;

/** Stand-in for AdMob's AdRequest: an ad request, built by its Builder (not the real SDK). */
public class AdRequest {
    /** Load failure code: the request was invalid (e.g. an empty ad unit id). */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
