/*
 * Adds a listener hook and Back-key handling to a WebView: when Back is released it either
 * forwards the key to the game's GL surface view or, once swallowing is turned off, notifies the
 * listener instead. Other keys keep the default behaviour.
 */
package com.sylelor;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

public class GSWebViewBase extends WebView {
    /**
     * Defaults to true, so Back goes to the game view until setSwallowKey(false) is called.
     */
    private Boolean mSwallowKey = true;

    public GSWebViewBase(Context context){
        super(context);
    }

    public interface IGSWebViewListener{
        void onKeyDownSwallowKeyNO();
        void sendString(String str);
    }

    private IGSWebViewListener listener = null;

    public void setWebViewListener(IGSWebViewListener l) {
        listener = l;
    }

    public void setSwallowKey(Boolean keyHandled) {
        mSwallowKey = keyHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Back key is always consumed here: either reported to the listener or passed on to the game view
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        try {
            if (!mSwallowKey) {
                if (listener != null) {
                    listener.onKeyDownSwallowKeyNO();
                }
            } else {
                GSGameInstance.getSharedInstance().getGLSurfaceView().onKeyUp(keyCode, event);
            }
        } catch (Exception e) {
        }
        return true;
    }
}
