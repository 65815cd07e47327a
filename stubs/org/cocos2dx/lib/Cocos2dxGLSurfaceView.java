/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (the engine is not rebuilt here). No
 * renderer is set, so there is no GL thread: queued events run on the main looper, and keys go to
 * the game's native side, which is recorded in nativegame.NativeGame.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import nativegame.NativeGame;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    /** The view created last. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        NativeGame.record("onKeyUp", keyCode);
        return true;
    }
}
