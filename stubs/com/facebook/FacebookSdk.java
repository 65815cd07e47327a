package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize keeps the application context, which
 * the other stand-ins use (not the real SDK).
 */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    /** The context given to sdkInitialize, or null before it ran. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
