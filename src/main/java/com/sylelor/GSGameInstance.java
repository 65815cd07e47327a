/*
 * Holds the game's GL surface view, activity and context for the process, so other helpers can
 * reach them and switch threads. init must run before the getters or the thread helpers are used:
 * until then they return null or drop work. The fields are static, so every reference from
 * getSharedInstance sees the same values.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * 遊戲中常用的 Instance
 */

public class GSGameInstance {
    private static final String TAG = "GSGameInstance";
    private static final String TAG_ALL = "AllDebugInfo";

    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_LOG_ALL = false;

    /**
     * Prints nothing while DEBUG_LOG is false. With only DEBUG_LOG set, it prints at the given
     * level under TAG; with both flags set, it prints everything at error level under TAG_ALL.
     */
    public static void Log(int level, String tag, String msg) {
        if (DEBUG_LOG) {
            if (DEBUG_LOG_ALL) {
                Log.e(TAG_ALL, tag + "_" + msg);
            } else {
                Log.println(level, TAG, tag + "_" + msg);
            }
        }
    }

    private static GSGameInstance sharedInstance = null;

    private static GLSurfaceView mGlSurfaceView = null;
    private static Activity mActivity = null;
    private static Context mContext = null;

    /**
     * Created lazily on first use, with a lock around creation.
     */
    public static GSGameInstance getSharedInstance() {
        if (sharedInstance == null) {
            synchronized (GSGameInstance.class) {
                if (sharedInstance == null) {
                    sharedInstance = new GSGameInstance();
                }
            }
        }

        return sharedInstance;
    }

    public void init(GLSurfaceView glSurfaceView,
                     Activity activity,
                     Context context) {

        setGLSurfaceView(glSurfaceView);
        setActivity(activity);
        setContext(context);
    }

    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGlSurfaceView = glSurfaceView;
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGlSurfaceView;
    }

    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Runnables are queued to the GL thread; without a surface view they are silently dropped.
     */
    public void runOnGLThread(Runnable runnable) {
        if (mGlSurfaceView != null)
            mGlSurfaceView.queueEvent(runnable);
    }

    public void runOnUIThread(Runnable runnable) {
        if (mActivity != null)
            mActivity.runOnUiThread(runnable);
    }

    /**
     * Preferences file named after the package, private to the app; throws NullPointerException if
     * init has not set a context.
     */
    public SharedPreferences getSharedPreferences() {
        Context c = mContext.getApplicationContext();
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

}// end of class GSGameInstance
