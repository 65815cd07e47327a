package com.zentefen.ToolBox;

import android.util.Log;

/**
 * Writes debug lines to Android's log, tagged with the package and version they came from.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void sendDebugLog(String packageName, String versionName, String message) {
        Log.d(TAG, String.format("[%s %s] %s", packageName, versionName, message));
    }
}
