/*
 * Hosts a web page over the game. The layout inflates a progress bar and builds a fresh GSWebView
 * on every loadURL or loadContent call. Custom URL schemes clicked in the page become dialogs,
 * session resets and notifications posted on the game's GL thread. Page progress drives the bar
 * through the two inner clients, which are created once and attached to each new view. Callers
 * show the layout with setIsVisible and place the view with setWebViewFrames or setWebViewMargins;
 * these calls must come after a load, because a load replaces the view and its layout parameters.
 */
package com.zentefen.texas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.R;
import com.zentefen.texas.Communication.DataProcess;
import com.zentefen.texas.Data.ProfileData;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class SylelorCocos2dWebLayout  extends RelativeLayout {
    /**
     * When true, a URL that matches none of the custom schemes opens in an external browser
     * instead of this view.
     */
    private boolean mIsLaunchURLWithBrowser;
    /**
     * Replaced on every load, so a reference to it must not be kept across loadURL or loadContent.
     */
    private GSWebView mWebView;
    private ProgressBar	mProgressBar;
    private ZenteFenUnityWebChromeClient mWebChromeClient;
    private ZenteFenUnityWebViewClient mWebViewClient;
    /**
     * Shared builder; setCancelable(false) carries into every dialog it creates, so each dialog
     * closes only through its buttons.
     */
    private AlertDialog.Builder mAlertDialogBuilder;
    /**
     * New web views are built from this context.
     */
    private Context mContext;

    public SylelorCocos2dWebLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    public SylelorCocos2dWebLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize(context);
    }

    public SylelorCocos2dWebLayout(Context context){
        super(context);
        initialize(context);
    }

 
    private void initialize(Context context) {
        //create xml resource
        @SuppressWarnings("static-access")
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sylelor_cocos2d_web_layout, this);
       
        mContext = context;
        
        mProgressBar = (ProgressBar)findViewById(R.id.sylelor_cocos2d_web_layout_progressbar);
        mAlertDialogBuilder	= new AlertDialog.Builder(getContext());
        mAlertDialogBuilder.setCancelable(false);
        // create WebChromeClient and WebViewClient
        mWebChromeClient = new ZenteFenUnityWebChromeClient();
        mWebViewClient = new ZenteFenUnityWebViewClient();
        // Needs both clients created above, since it attaches them to the new view.
        this.recreateWebView();

        
        // Starts hidden; setIsVisible with zero or less shows it.
        setVisibility(View.GONE);
        mIsLaunchURLWithBrowser = false;
    }
    
    /**
     * Detaches and destroys the current view before building another, so only one view made here
     * stays attached. The new view gets default layout parameters, which discards earlier frames,
     * margins and the touch listener from checkCustomerKeyboard.
     */
    private void recreateWebView()
    {
    	// recreate webView
        if(mWebView != null)
        {
        	removeView(mWebView);
        	mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        mWebView = new GSWebView(mContext);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
 
        // Added without layout parameters, so RelativeLayout supplies its defaults; the frame and
        // margin setters cast these to RelativeLayout.LayoutParams.
        addView(mWebView);
        
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are fetched afresh on each load rather than served from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        CodeUtility.setViewLayerTypeHardwareAccelerated(mWebView,false);

    }
 
    /**
     * Destroys the current view without removing it or clearing the field.
     */
    public void onDestroy(){
    	if(mWebView != null)
    	{
    		mWebView.destroy();
    	}
    }
 
    /**
     * Each call starts from a new view, so settings and history from an earlier page do not carry
     * over.
     */
    public void loadURL(String url,boolean wideViewport){
        this.recreateWebView();
    	
    	setUseWideViewPort(wideViewport);
    	
        mWebView.clearView();
        //手機裡面URL的格式是單一slash, 網頁的格式是兩個slash,所以要做判斷
        if(url.startsWith("/"))
        	url = "file:" + url;
        // For example, "/sdcard/page.html" becomes "file:/sdcard/page.html"; any URL not starting
        // with a slash loads as given.
        mWebView.loadUrl(url);
    }
    
    public void loadContent(String content,boolean wideViewport)
    {
    	this.recreateWebView();
    	
    	setUseWideViewPort(wideViewport);
    	
    	mWebView.clearView();
    	// With a null base URL, relative links in the HTML have no base to resolve against.
    	mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
    

    public void setIsLaunchURLWithBrowser(boolean enableLaunchBrowser){
        mIsLaunchURLWithBrowser = enableLaunchBrowser;
    }
    
    /**
     * Fractional values are truncated by the int casts; for example, 10.7 becomes 10.
     */
    public void setWebViewMargins(float left, float top, float right, float bottom)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        params.setMargins((int)left, (int)top, (int)right, (int)bottom);
        mWebView.setLayoutParams(params);
    }
    
    /**
     * Sets size and top-left offset in pixels; right and bottom margins keep their previous
     * values.
     */
    public void setWebViewFrames(int x, int y, int width, int height){

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = x;
        params.topMargin = y;
        mWebView.setLayoutParams(params);
       
    }
    
    /**
     * Any positive value hides the layout, and zero or a negative value shows it; touch handling
     * is switched to match.
     */
    public void setIsVisible(int hidden){
    	if(hidden>0)
    		setVisibility(View.GONE);
    	else
    		setVisibility(View.VISIBLE);
    	
    	checkCustomerKeyboard(hidden);
    }
    /**
     * When shown, this focuses the view and refocuses it on each touch down or up. When hidden, it
     * removes that listener.
     */
    public void checkCustomerKeyboard(int hidden)
    {
    	if(hidden > 0)
    	{
    		mWebView.setOnTouchListener(null);
    	}
    	else
    	{
    		mWebView.requestFocus(View.FOCUS_DOWN);
    		mWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                if (!v.hasFocus()) {
		                    v.requestFocus();
		                }
		                break;
			        }
					// Leaving the touch unconsumed lets the page still receive it.
					return false;
				}});
    	}
    }
    
    /**
     * Only VISIBLE counts; GONE and INVISIBLE both return false.
     */
    public boolean getIsVisible(){
        return (getVisibility() == View.VISIBLE);
    }
    
    /**
     * Both settings follow one flag, so a wide viewport also loads zoomed out to fit the screen
     * width.
     */
    public void setUseWideViewPort(boolean wideViewport)
    {
    	mWebView.getSettings().setLoadWithOverviewMode(wideViewport);
        mWebView.getSettings().setUseWideViewPort(wideViewport);
    }
    
    private class ZenteFenUnityWebViewClient extends WebViewClient{
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// Shown at each page start and hidden at each finish, while the chrome client below
        	// updates its value.
        	mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        public void onPageFinished(WebView view, String url) {
        	mProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
 
        /**
         * Schemes are matched anywhere in the URL, tested in order alert, confirm, update,
         * open_purchase, sylelor; the first match wins. Returning true stops the WebView from
         * loading the URL.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        	// Used only for the dialog button labels.
        	final Resources resources = getContext().getResources();
        	//檢查網頁是否有返回javascript訊息
            Log("URL's Javascript return message:" + url);
 
            String alertStr = "alert://,";
            String confirmStr = "confirm://,";
            String updateStr = "update://,";
            String sylelorLaunchStr = "sylelor://";
            int alertIdx = url.indexOf(alertStr);
            
            if(alertIdx >= 0)
            {
            	String[] splitString = url.split(",");
            	if(splitString.length == 2)
            	{
            		// Removes every occurrence of the prefix; any text before it stays in the
            		// message.
            		String alertMessage = url.replace(alertStr, "");
	            	try {
	            		alertMessage = URLDecoder.decode(alertMessage);
	            	} catch (IllegalArgumentException e) { // malformed % escape: shown as it came
	            	}
	            	AlertDialog alertDialog = mAlertDialogBuilder.create();
	            	alertDialog.setMessage(alertMessage);
	            	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), (Message)null);
	            	alertDialog.show();
            	}
            	else if(splitString.length == 3) //有錯誤狀態
            	{
            		String alertMessage = splitString[2];
	            	try {
	            		alertMessage = URLDecoder.decode(alertMessage);
	            	} catch (IllegalArgumentException e) { // malformed % escape: shown as it came
	            	}
	            	AlertDialog alertDialog = mAlertDialogBuilder.create();
	            	alertDialog.setMessage(alertMessage);
	            	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), (Message)null);
	            	alertDialog.show();
	            	//重設session status
                	DataProcess.sendString("session_status [1]");
            	}
            	
            	return true;
            }
            
            int confirmIdx = url.indexOf(confirmStr);
            
            if(confirmIdx >= 0)
            {
            	final String[] splitString = url.split(",");
            	if(splitString.length > 2)
            	{
            		String alertMessage = splitString[1];
            		try {
            			alertMessage = URLDecoder.decode(alertMessage);
            		} catch (IllegalArgumentException e) { // malformed % escape: shown as it came
            		}
            		
	            	AlertDialog alertDialog = mAlertDialogBuilder.create();
	            	// Cancel gets a null Message, so it only dismisses the dialog.
	            	alertDialog.setMessage(alertMessage);
	            	// Button Cancel
	            	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_cancel), (Message)null);
	            	// Button OK
	            	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs the script in the same view that raised the URL.
							view.loadUrl(String.format("javascript:%s", splitString[2]));
						}});
	            	// and show dialog
	            	alertDialog.show();
            	}
            	
            	return true;
            }
            
            int updateIdx = url.indexOf(updateStr);
            if(updateIdx >= 0)
            {
            	//重設session status
            	DataProcess.sendString("session_status [1]");
            	// The notification is posted through runOnGLThread, so game-side listeners run on
            	// the GL thread rather than in this UI callback.
            	GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
				
				@Override
					public void run() {
						ProfileData.postNotificationMessage("NotifyWebViewGetUpdateURL");
					}
            	});
            	return true;
            }
            
            // No payload is read; the presence of the scheme alone triggers the notification.
            final String AND_PURCHASE_URL_BEGIN = "open_purchase://";
            if(url.indexOf(AND_PURCHASE_URL_BEGIN) >= 0)
            {
            	GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
				
				@Override
					public void run() {
						ProfileData.postNotificationMessage("NotifyEventOpenPurchase");
					}
            	});
            	return true;
            }
            
            if(url.indexOf(sylelorLaunchStr) >= 0)
            {
            	String launchURL = url.replace(sylelorLaunchStr, "http://");
            	URL url_ = null;
				try {
					url_ = new URL(launchURL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
                // A malformed URL or an empty query skips the notification and falls to the
                // default handling at the end, never to the browser branch.
                if(url_  != null)
                {
                	final String query_str = url_.getQuery();
                	if(query_str != null && query_str.length() > 0)
                	{
                		GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
						
						@Override
							public void run() {
								ProfileData.postNotificationMessageWithValue("NotifyWebViewAction", query_str);
							}
                		});
                		return true;
                	}
                }
            }
            else
            {
            	// Only URLs without the sylelor scheme reach this branch.
            	if(mIsLaunchURLWithBrowser)
            	{
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
            	}
            }
 
            // Base WebViewClient handling, under which the view loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
 
    private class ZenteFenUnityWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
        	// Progress runs from 0 to 100 and fills the bar that onPageStarted shows.
        	mProgressBar.setProgress(newProgress);
        }

    }
    
    private static void Log(String str){
    }

}
