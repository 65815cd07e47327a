/*
 * Hosts an in-game web page as a layout inflated over the game view, and links it to the game
 * engine through static entry points and notifications. Static methods such as webViewLoadUrl,
 * webViewSetMargins and webViewSetVisibility post work to the UI thread and act on sharedInstance,
 * the most recently constructed view. Each load discards and rebuilds the inner GSWebViewBase,
 * reapplying its clients, settings, JavaScript bridge and hardware-acceleration state. The page
 * talks back through custom URL schemes caught in shouldOverrideUrlLoading, which show dialogs or
 * post notifications to the GL thread, and through a JavaScript interface that opens the image
 * picker. Picked images come back through uploadImageToWebViewCallbackBasic, which feeds whichever
 * file-chooser callback is pending.
 */
package com.sylelor;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GSWebView extends RelativeLayout {
    public enum GSWebViewMessages {
        GS_WEBVIEW_REFRESH,
        GS_WEBVIEW_SET_MARGINS,
        GS_WEBVIEW_SET_VISIBILITY,
        GS_NULL;

        /**
         * Maps an ordinal back to its constant; any index outside 0..3, negatives included, gives
         * GS_NULL, e.g. 1 gives GS_WEBVIEW_SET_MARGINS and 7 gives GS_NULL.
         */
        public static GSWebViewMessages valueOf(int i)
        {
            GSWebViewMessages ret;
            try {
                ret = GSWebViewMessages.values()[i];
            }
            catch (ArrayIndexOutOfBoundsException e){
                ret = GS_NULL;
            }
            return ret;
        }
    }
    /**
     * Set by each constructor call, so the newest view wins; the static entry points check it or
     * fail quietly while it is null.
     */
    private static GSWebView sharedInstance;
    public static GSWebView getSharedInstance()
    {
        return sharedInstance;
    }

    public static final boolean USE_NATIVE_ACTIVITY = false;


    private Context         mContext = null;

    private GSWebViewBase mWebView = null;
    private Button mCloseButton = null;

    /**
     * Created once in the constructor and attached again to every web view that recreateWebView
     * builds.
     */
    private ZenteFenUnityWebViewClient mWebViewClient;
    private ZenteFenUnityWebChromeClient mWebChromeClient;
    private GSWebViewBase.IGSWebViewListener mWebViewListener = null;
    /**
     * When true, any link not matched by a custom scheme, mailto: or tel: opens in an external app
     * instead of in the page; set on each load by webViewLoadUrl.
     */
    private boolean mIsLaunchURLWithBrowser;
    private ProgressBar mProgressBar;
    private AlertDialog.Builder mAlertDialogBuilder;
    public static final String Tag = "GSWebView";

    /**
     * Last visibility requested through webViewSetVisibility; written on the caller's thread and
     * read inside the posted UI task.
     */
    private static boolean isWebViewVisiable;
    /**
     * Static, so the setting outlives each recreated web view; recreateWebView applies it to every
     * new one.
     */
    private static boolean isUsedHardwareAccelerated;

    /**
     * Needs GSGameInstance to be set up first, since its context is used for the layout and the
     * dialogs. The view starts hidden with in-page link handling until webViewLoadUrl and
     * webViewSetVisibility change that.
     */
    public GSWebView(GSWebViewBase.IGSWebViewListener listener)
    {
        super(GSGameInstance.getSharedInstance().getContext());
        sharedInstance = this;
        mWebViewListener = listener;

        mContext = GSGameInstance.getSharedInstance().getContext();

        // add view
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.sylelor_web_view_layout, this);

        this.mProgressBar           = (ProgressBar) findViewById(R.id.sylelor_web_view_layout_progressbar);
        this.mAlertDialogBuilder    = new AlertDialog.Builder(getContext());
        // Dialogs created from this builder cannot be dismissed with Back or an outside tap; the
        // user has to press one of their buttons.
        this.mAlertDialogBuilder.setCancelable(false);

        this.mWebChromeClient = new ZenteFenUnityWebChromeClient();
        this.mWebViewClient = new ZenteFenUnityWebViewClient();

        recreateWebView();

        setVisibility(View.GONE);
        mIsLaunchURLWithBrowser = false;
    }

    /**
     * Shows the progress bar while a page loads and turns custom URL schemes into native actions.
     */
    private class ZenteFenUnityWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            /*
                Parame view: GSWebViewBase
             */
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Resources r = getContext().getResources();
            String message;
            if (urlString.indexOf("alert://,") >= 0) {
                String[] splitString = urlString.split(",");

                //   Message
                if (splitString.length == 2) {
                    // With exactly two parts the text after the prefix holds no comma, so removing
                    // the prefix leaves just the message.
                    message = urlString.replace("alert://,", "");
                    try {
                        message = URLDecoder.decode(message);
                    } catch (IllegalArgumentException e) { // malformed % escape: shown as it came
                    }

                    AlertDialog alert;
                    alert = mAlertDialogBuilder.create();
                    alert.setMessage(message);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(android.R.string.ok), (Message)null);
                    alert.show();

                    return true;
                }
                //  message, then report session status
                if (splitString.length == 3) {
                    message = splitString[2];
                    try {
                        message = URLDecoder.decode(message);
                    } catch (IllegalArgumentException e) { // malformed % escape: shown as it came
                    }

                    AlertDialog alert;
                    alert = mAlertDialogBuilder.create();
                    alert.setMessage(message);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(android.R.string.ok), (Message)null);
                    alert.show();
                    if (mWebViewListener != null) {
                        mWebViewListener.sendString("session_status [1]");
                    }
                    return true;
                }
                return true;
            }

            // 檢查Confirm
            if (urlString.indexOf("confirm://,") >= 0) {
                final String[] splitString = urlString.split(",");
                if (splitString.length > 2) {
                    message = splitString[1];
                    try {
                        message = URLDecoder.decode(message);
                    } catch (IllegalArgumentException e) { // malformed % escape: shown as it came
                    }
                    AlertDialog alert;
                    alert = mAlertDialogBuilder.create();
                    alert.setMessage(message);
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, r.getString(android.R.string.cancel), (Message)null);
                    alert.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            r.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(String.format("javascript:%s", splitString[2]));
                                        }
                                    });
                                }
                    });
                    alert.show();
                }
                return true;
            }
            if(urlString.indexOf("update://,") >= 0)
            {

                // Reports the session status to the listener first, then tells the game on the GL
                // thread that the page asked for an update URL.
                if (mWebViewListener != null) {
                    mWebViewListener.sendString("session_status [1]");
                }
                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessage("NotifyWebViewGetUpdateURL");
                    }
                });
                return true;
            }
            if(urlString.indexOf("open_purchase://") >= 0)
            {
                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessage("NotifyEventOpenPurchase");
                    }
                });
                return true;
            }
            if(urlString.indexOf("open_operator://") >= 0)
            {
                String[] contentKey = urlString.split(",");
                final String operatorIdx = contentKey[1];
                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessageWithValue("NotifyEventOpenPurchaseWithOperator",operatorIdx);
                    }
                });
                return true;
            }

            if(urlString.indexOf("sylelor://") >= 0){

                urlString = urlString.replace("sylelor://", "https://");

                URL url = null;
                try{
                    url = new URL( urlString );
                } catch ( MalformedURLException e ) {
                    e.printStackTrace();
                }
                if(url!=null){
                    final String query_str = url.getQuery();
                    if (query_str != null && query_str.length()>0){
                        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                GSNativeMethod.postNotificationMessageWithValue("NotifyWebViewAction", query_str);
                            }
                        });
                        return true;
                    }
                }
            }
            else if(urlString.startsWith("mailto:"))
            {
                // Turns the mailto link into a send intent so a mail app composes the message with
                // the link's recipient, subject, body and cc.
                MailTo mt = MailTo.parse(urlString);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                i.setType("message/rfc822");
                getContext().startActivity(i);
                return true;
            }
            else if(urlString.startsWith("tel:"))
            {
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(urlString)));
                return true;
            }
            else if (mIsLaunchURLWithBrowser)
            {
                // Hands the remaining link to the system, e.g. a browser, instead of loading it
                // here.
                GSWebView.this.getContext()
                        .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                return true;
            }

            return super.shouldOverrideUrlLoading(view, urlString);
        }
    }

    /**
     * Mirrors load progress on the bar and routes file-chooser requests from the page to the image
     * picker.
     */
    private class ZenteFenUnityWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }

        /**
         * The openFileChooser overloads store a single-Uri callback and onShowFileChooser stores
         * the Uri[] one; all of them ignore the page's accept type and capture hint and open the
         * image picker with GS_GET_IMG_SUCCESS.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            GSGameInstance.getSharedInstance().getActivity()
                    .startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GS_GET_IMG_SUCCESS);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            GSGameInstance.getSharedInstance().getActivity()
                    .startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GS_GET_IMG_SUCCESS);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            GSGameInstance.getSharedInstance().getActivity()
                    .startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GS_GET_IMG_SUCCESS);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams
                fileChooserParams) {
            uploadMessageAboveL = uploadMsg;
            GSGameInstance.getSharedInstance().getActivity()
                    .startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GS_GET_IMG_SUCCESS);
            // Returning true tells the web view the callback will be answered later, here by
            // onActivityResultAboveL.
            return true;
        }
    }

    /**
     * _iRatioType packs two digits: a tens digit above zero fits the page to the screen, and a
     * ones digit of 1 picks the external browser while any other picks in-page links. E.g. 11 fits
     * and uses the browser, 10 fits in-page, 1 does not fit and uses the browser. _method 0 loads
     * _strUrl as a URL and 1 as HTML content; other values only update the browser flag.
     */
    public static void webViewLoadUrl(final int _method, final int _iRatioType, final String _strUrl) {
        final boolean bIsFitAllScreen = _iRatioType / 10 > 0;
        final int type = _iRatioType % 10;
//      - 1 外部瀏覽器模式  0 內部 所以值只要塞對就可以用了
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (GSWebView.sharedInstance == null) {
                    return;
                }
                if (type != 1) {
                    GSWebView.sharedInstance.setIsLaunchURLWithBrowser(false);
                } else {
                    GSWebView.sharedInstance.setIsLaunchURLWithBrowser(true);
                }
                switch (_method) {
                    case 0:
                        GSWebView.sharedInstance.loadURL(_strUrl, bIsFitAllScreen);
                        break;
                    case 1:
                        GSWebView.sharedInstance.loadContent(_strUrl, bIsFitAllScreen);
                        break;
                }
            }
        });
    }


    /**
     * setWebViewMargins applies the four values as left, top, right and bottom margins in pixels.
     */
    public static void webViewSetMargins(final float xPos, final float yPos, final float xSize, final float ySize) {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (GSWebView.sharedInstance != null) {
                    GSWebView.sharedInstance.setWebViewMargins(xPos, yPos, xSize, ySize);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; with no instance yet the flag is only stored, and it is applied
     * once a web view is created.
     */
    public static void setWebViewHardwareAccelerated(boolean isEnable)
    {
        isUsedHardwareAccelerated = isEnable;
        if (null != sharedInstance) sharedInstance.changeHardwareAccelerateStatus();
    }

    /**
     * Only 1 shows the view; every other value hides it.
     */
    public static void webViewSetVisibility(final int visibility) {
        isWebViewVisiable = (visibility == 1);
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (GSWebView.sharedInstance != null){
                    GSWebView.sharedInstance.setIsVisible(isWebViewVisiable);
                }
            }
        });

    }

    /**
     * Reports the last requested state rather than the view's actual visibility, and false when no
     * instance exists.
     */
    private static boolean getWebViewIsShowing(){


        if (GSWebView.sharedInstance != null){
            return isWebViewVisiable;
        }

        return false;
    }



    /**
     * Creates a semi-transparent close button once; a second call does nothing while it exists.
     * Its click calls the native closeButtonClicked, and it is pinned to the right edge at the web
     * view's top margin. Any exception, such as a missing instance, ends the task quietly.
     */
    public static void addCloseButton(){

        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GSWebView.sharedInstance.mCloseButton == null) {
                        GSWebView.sharedInstance.mCloseButton = new Button(GSWebView.sharedInstance.mContext);
                        GSWebView.sharedInstance.mCloseButton.setText(" Ｘ ");
                        GSWebView.sharedInstance.mCloseButton.getBackground().setAlpha(100);
                        GSWebView.sharedInstance.mCloseButton.setOnClickListener((view) -> GSWebView.closeButtonClicked());
                        GSWebView.sharedInstance.addView(GSWebView.sharedInstance.mCloseButton);

                        if (GSWebView.sharedInstance.mWebView != null){
                            RelativeLayout.LayoutParams webViewParam = (RelativeLayout.LayoutParams)GSWebView.sharedInstance.mWebView.getLayoutParams();
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            lp.topMargin = webViewParam.topMargin;
                            GSWebView.sharedInstance.mCloseButton.setLayoutParams(lp);
                        }
                    }

                }catch (Exception e){
                    return;
                }
            }
        });
    }

    /**
     * Clears the field after removing the button so addCloseButton can create a new one; failures
     * end quietly.
     */
    public static void removeCloseButton(){
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GSWebView.sharedInstance.mCloseButton != null) {
                        GSWebView.sharedInstance.removeView(GSWebView.sharedInstance.mCloseButton);
                        GSWebView.sharedInstance.mCloseButton = null;
                    }
                }catch (Exception e){
                    return;
                }
            }
        });
    }

    /**
     * Implemented in native code; the close button's click listener calls it.
     */
    private static native void closeButtonClicked();

    /**
     * Destroys the previous web view before building a fresh one, so each load starts without the
     * old page's history or state. The new view gets the shared clients and listener, a JavaScript
     * interface named zentefen, and defaults of no cache, no zoom and popup windows allowed.
     */
    private void recreateWebView() {
        if(mWebView != null)
        {
            removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(matchParent,matchParent);
        mWebView = new GSWebViewBase(mContext);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebViewListener(mWebViewListener);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches GSWebViewJSInterface as zentefen, e.g.
        // zentefen.runOnAndroidJavaScript('{"cmd":"uploadImg"}').
        mWebView.addJavascriptInterface(new GSWebViewJSInterface(), "zentefen");

        addView(mWebView,webViewParam);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The new view does not carry over the old one's layer type, so the stored flag is applied
        // again.
        changeHardwareAccelerateStatus();

        // The new web view is added after the button and would cover it without this.
        if (mCloseButton != null) mCloseButton.bringToFront();
    }

    public void changeHardwareAccelerateStatus()
    {
        if (null != mWebView) CodeUtility.setViewLayerTypeHardwareAccelerated(mWebView, isUsedHardwareAccelerated);
    }

    /**
     * Destroys the web view but keeps the reference; a later load replaces it through
     * recreateWebView.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }


    public void addMenuDummyTextView()
    {

    }

    /**
     * Each call rebuilds the web view. URLs containing "rand=" skip the cache and others use the
     * default cache mode; a path such as "/sdcard/page.html" becomes "file:/sdcard/page.html".
     */
    public void loadURL(String _url, boolean fillAllScreen) {
        recreateWebView();
        this.setUseWideViewPort(fillAllScreen);
        boolean isRandomUrl = _url.contains("rand=");
        mWebView.getSettings().setCacheMode(isRandomUrl?WebSettings.LOAD_NO_CACHE:WebSettings.LOAD_DEFAULT);

        this.mWebView.clearView();
        if (_url.startsWith("/")) {
            _url = "file:" + _url;
        }
        this.mWebView.loadUrl(_url);
    }

    /**
     * Rebuilds the web view and shows _content as UTF-8 HTML with a null base URL.
     */
    public void loadContent(final String _content, final boolean fillAllScreen) {
        recreateWebView();
        this.setUseWideViewPort(fillAllScreen);
        this.mWebView.clearView();
        this.mWebView.loadDataWithBaseURL(null, _content, "text/html", "UTF-8", null);
    }

    public void setIsLaunchURLWithBrowser(boolean isLaunchURLWithBrowser) {
        this.mIsLaunchURLWithBrowser = isLaunchURLWithBrowser;
    }

    /**
     * Casts each float to int by truncation, e.g. 10.9 becomes 10. Expects RelativeLayout params
     * on the web view, as recreateWebView sets them. The close button stays on the right edge and
     * follows the new top margin.
     */
    public void setWebViewMargins(float left,float top,float right,float bottom) {
        RelativeLayout.LayoutParams webViewParam = (RelativeLayout.LayoutParams)this.mWebView.getLayoutParams();
        webViewParam.setMargins((int) left, (int) top, (int) right, (int) bottom);
        this.mWebView.setLayoutParams(webViewParam);

        if (mCloseButton != null){

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.topMargin = (int) top;
            mCloseButton.setLayoutParams(lp);
        }

    }

    /**
     * Sets the size and the top-left offset directly; right and bottom margins keep their previous
     * values.
     */
    public void setWebViewFrames(int x,int y,int width,int height) {
        RelativeLayout.LayoutParams webViewParam = (RelativeLayout.LayoutParams)this.mWebView.getLayoutParams();
        webViewParam.width = width;
        webViewParam.height = height;
        webViewParam.leftMargin = x;
        webViewParam.topMargin = y;
        this.mWebView.setLayoutParams(webViewParam);
    }

    /**
     * Hiding also removes the focus touch listener and hands focus back to the game's GL surface
     * view, so key input returns to the game.
     */
    public void setIsVisible(boolean isVisible) {
        this.setVisibility(isVisible?VISIBLE:GONE);
        checkCustomerKeyboard(isVisible);
        if (!isVisible) GSGameInstance.getSharedInstance().getGLSurfaceView().requestFocus();
    }


    /**
     * When enabled, each tap's down and up events pull focus back to the web view so fields in the
     * page can take keyboard input; returning false lets the web view still handle the touch
     * itself.
     */
    public void checkCustomerKeyboard(boolean enable) {
        if (!enable) {
            mWebView.setOnTouchListener(null);
        } else {
            mWebView.requestFocus(View.FOCUS_DOWN);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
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
                    return false;
                }
            });
        }
    }

    // 取isVisible value
    public boolean getIsVisible() {
        return (getVisibility() == View.VISIBLE);
    }

    // 是否fit screen
    public void setUseWideViewPort(boolean isFitAllScreen) {
        this.mWebView.getSettings().setLoadWithOverviewMode(isFitAllScreen);
        this.mWebView.getSettings().setUseWideViewPort(isFitAllScreen);
    }


    // 把選到的圖片送回給webView
    public void uploadImageToWebViewCallbackBasic(int requestCode, int resultCode, Intent intent) {
        try {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = intent == null ? null : intent.getData(); // null when picking was cancelled
                // 通知js圖片處理完成
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.quote wraps and escapes the value as a string literal, so quotes or backslashes
     * in it stay inside the argument passed to the page's handleImage function.
     */
    public void uploadImageToWebViewCallbackJS(final String toJS) {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:handleImage(" + JSONObject.quote(toJS) + ")");
            }
        });
    }

    /**
     * Pending file-chooser callbacks, set by the chrome client and answered once by
     * uploadImageToWebViewCallbackBasic.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;

    /**
     * Collects every item URI from the clip data for a multi-pick, but a single data URI, when
     * present, replaces that list. A null intent passes null to the callback.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        Uri[] result =null;
        if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
        }
        uploadMessageAboveL.onReceiveValue(result);
        uploadMessageAboveL = null;
    }


    /**
     * Guarded by API level because WebView.setWebContentsDebuggingEnabled exists only from KitKat
     * on; it enables remote debugging for every web view in the app, and failures are ignored.
     */
    public static void enableWebViewDebug() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView.setWebContentsDebuggingEnabled(true);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Exposed to page script; only the "uploadImg" command has an effect, opening the image picker
     * with GS_JS_GET_IMG_SUCCESS. Bad JSON or a missing cmd is logged and ignored.
     */
    private final class GSWebViewJSInterface {
        @JavascriptInterface
        public void runOnAndroidJavaScript(String json){
            try {
                JSONObject jsonObject = new JSONObject(json);
                String jsCmd = jsonObject.getString("cmd");
                switch (jsCmd){
                    case "uploadImg": {
                        GSGameInstance.getSharedInstance()
                                .getActivity().startActivityForResult
                                (new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GS_JS_GET_IMG_SUCCESS);
                        break;
                    }
                    default: break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // request codes for picking an image: file chooser / JS "uploadImg" command
    private static final int GS_GET_IMG_SUCCESS = 271654928;
    /**
     * Public so code outside this class can match it; the two codes tell a JS-started pick from a
     * file-chooser pick.
     */
    public static final int GS_JS_GET_IMG_SUCCESS = 271654929;
}
