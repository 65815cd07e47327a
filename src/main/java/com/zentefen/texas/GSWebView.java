/*
 * A WebView that takes over the back key. By default the key-up goes to the Cocos2d-x GL view.
 * Once swallowing is turned off, it goes to a registered delegate, or, if none is set, a
 * close-popup message is posted to the game handler.
 */
package com.zentefen.texas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GSWebView extends WebView {
	private BackKeyInterface mDelegate = null;
	public interface BackKeyInterface
	{
		public void backClicked();
	}
	
	/**
	 * Defaults to true, so the back key reaches the game view until setSwallowKey(false) is
	 * called.
	 */
	private Boolean mSwallowKey = true;
	public void setSwallowKey(Boolean swallow)
	{
		mSwallowKey = swallow;
	}
	
	public void setBackDelegate(BackKeyInterface d)
	{
		mDelegate = d;
	}
	
    public GSWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public GSWebView(Context context)
    {
        super(context);
    }
    
    public GSWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        // Back returns true in every branch, so the WebView's own back handling never runs; other
        // keys keep the base behaviour.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if (!mSwallowKey)
            	{
            		if (mDelegate != null)
            		{
            			mDelegate.backClicked();
            		}
            		else
            		{
            			GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_CLOSE_POPWINDOW.ordinal(), 0, 0, null).sendToTarget();
            		}
            	}
            	else
            	{
            		Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
            	}
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }
}
