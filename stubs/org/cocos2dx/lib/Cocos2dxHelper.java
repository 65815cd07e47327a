/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here): runs work on
 * the game view's queue and writes the engine's preferences file "Cocos2dxPrefsFile".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context sContext;

    /** Called by Cocos2dxActivity.onCreate. */
    public static void init(Context context) {
        sContext = context;
    }

    public static void runOnGLThread(Runnable r) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences.Editor editor = sContext.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
