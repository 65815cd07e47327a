/*
 * Hosts a hidden web store page and connects it to in-app billing and to the game. A web view is
 * built on demand, pointed at the billing page with session and device query parameters, and given
 * a JavaScript bridge named "zentefen". Commands from that bridge are posted as handler messages
 * whose ids handleMessage switches on, so page requests are acted on away from the bridge thread.
 * handleMessage also takes billing results and reports them to callback URLs, either by loading
 * them in the web view or by a background HTTP GET. The callback URLs stored when a purchase
 * starts are read back when its result arrives. The first-load flags and the two popup layouts are
 * shared between the page-loading code and the web view callbacks.
 */
package com.zentefen.texas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sylelor.GSDeviceInfo;
import com.sylelor.GSGameInstance;
import com.sylelor.GSWebViewPopupLayout;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.DebugLog;
import com.zentefen.ToolBox.GameRandom;
import com.zentefen.ToolBox.R;
import com.zentefen.purchaseV3.ZenteFenPurchase;
import com.zentefen.texas.Communication.DataProcess;
import com.zentefen.texas.Communication.GetHost;
import com.zentefen.texas.Data.ProfileData;
import com.zentefen.texas.GameInstance.ZenteFenMessages;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseLayout extends RelativeLayout
	implements DialogInterface.OnCancelListener {
	
	//====================purchase general parameter====================
	private static final boolean DEBUG_LOG_OF_PURCHASE = false;
	/**
	 * Used only by Log, which writes nothing while DEBUG_LOG_OF_PURCHASE is false.
	 */
	private static final String TAG = "TAG_PurchaseLayout";
	private RelativeLayout mContentView = null;
	private Context mContext;
	/**
	 * initialize sets this to null, and the request_drt URL then sends an empty drt value.
	 */
	private String mDeviceReferenceToken;
	/**
	 * Stays null until recreateWebView runs, and setWebViewMargins is what triggers it.
	 * setUseWideViewPort, webViewLoadURL and several message cases dereference it without a check,
	 * so the margins must be set first.
	 */
	private GSWebView mWebView = null;
	/**
	 * Help popup opened by PURCHASE_OPEN_TEACHWINDOW. It is removed before mWebViewPopupLayout
	 * whenever both exist.
	 */
	private GSWebViewPopupLayout mTeachWebViewPopupLayout = null;
	/**
	 * Popup that onCreateWindow builds when the page opens a new window.
	 */
	private GSWebViewPopupLayout mWebViewPopupLayout;
	/**
	 * 40 dp converted to pixels. At a density of 2.0 this gives 80 px left and right, and half of
	 * that, 40 px, top and bottom, as both popups apply it.
	 */
	private int mWebViewPopupPadding;
	private AlertDialog.Builder mAlertDialogBuilder;
	private ProgressDialog mProgressDialog;
	/**
	 * When set, the next page load that reaches 100% resends any saved purchase data.
	 */
	private boolean mIsFirstInWeb = false;
	/**
	 * Lets the first webViewLoadURL call load even with an empty URL. webviewGoHome sets it again.
	 */
	private boolean mIsFirstWebLoad = true;
	
	//====================google billing parameter====================
	private String mGoogleBillingSuccessCallback;
	/**
	 * The fail and success callbacks are set on every PURCHASE_GOOGLE_IAB_START and read by
	 * PURCHASE_GOOGLE_IAB_RESULT, so the result is reported for the most recent start.
	 */
	private String mGoogleBillingFailCallback;
	
	/**
	 * Only the version-100 start path assigns this.
	 */
	private String mGoogleBillingNotifyCallback;
	
	/**
	 * constructor
	 * 
	 * @param context Activity context instance
	 */
	public PurchaseLayout(Context context)
	{
		super(context);
		
		initialize(context);
	}
	public PurchaseLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize(context);
	}
	public PurchaseLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initialize(context);
	}
	
	/**
	 * Inflates the shared layout into this view and prepares the progress dialog and the alert
	 * builder. The layout then starts hidden (GONE). Alerts built from the builder cannot be
	 * cancelled, so only their button closes them.
	 */
	private void initialize(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sylelor_cocos2d_web_layout, this);
		
		mContext = context;
		mContentView = this;
		
		mWebViewPopupPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(true); 
		mProgressDialog.setMessage(context.getString(R.string.zentefen_purchase_loading_content));
		mProgressDialog.setOnCancelListener(PurchaseLayout.this);
		mAlertDialogBuilder = new AlertDialog.Builder(context);
		mAlertDialogBuilder.setCancelable(false);
		mDeviceReferenceToken = null;
		
		setVisibility(View.GONE);
	}
	
	/**
	 * Any positive value hides the view, and zero or a negative value shows it. Hiding gives focus
	 * back to the GL surface so that key input reaches the game again.
	 */
	public void setIsVisible(int hidden)
	{
		if (hidden > 0)
		{
			setVisibility(View.GONE);
		
			// for more input (dpad) event will focus this view
			GSGameInstance.getSharedInstance().getGLSurfaceView().requestFocus();
		}		
		else 
			setVisibility(View.VISIBLE);
	}
	
	public boolean getIsVisible()
	{
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * call this method to set WebView margin of left, top, right, bottom 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setWebViewMargins(final float left, final float top, final float right, final float bottom)
	{
		// Creates the web view lazily on the first margin call.
		if (mWebView == null)
			recreateWebView();
		// The cast holds because recreateWebView adds the web view to this RelativeLayout, so its
		// params are RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
		// Each margin is cut to an int, so 12.9 becomes 12.
		layoutParams.setMargins((int)left, (int)top, (int)right, (int)bottom);
		mWebView.setLayoutParams(layoutParams);
		
		// Any open popup is closed so it does not stay on top of the resized page.
		closePopupWebView();
	}
	
	public void onResume()
	{
		// it's not pause timers
		try
		{
			if (mTeachWebViewPopupLayout != null)
				mTeachWebViewPopupLayout.onResume();
			// WebView.onResume is called through reflection, and any failure is swallowed. If the
			// web view is still null, invoke throws and the catch absorbs it. The help popup has
			// already been resumed at that point.
			Method method = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
			method.invoke(mWebView, (Object[]) null);
		}
		catch(Exception e)
		{
		}
		
		/**
		 * if purchasebox is not showing and not consume purchase list is 0,
		 * then we called checkOldPurchase()
		 */
		boolean boPurchaseVisible = getIsVisible();
		
		// The old-purchase check runs only while the store is hidden and no unconsumed orders are
		// queued in the helper.
		if (boPurchaseVisible == false && 
			PurchaseIabHelper.getInstance(mContext).getNotConsumePurchaseOrderListSize() == 0)
			PurchaseIabHelper.getInstance(mContext).checkOldPurchase();
	}
	
	public void onPause()
	{
		// it's not pause timers
		try
		{
			if (mTeachWebViewPopupLayout != null)
				mTeachWebViewPopupLayout.onPause();
			Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
			method.invoke(mWebView, (Object[]) null);
		}
		catch(Exception e)
		{
		}
	}
	
	public void onDestroy()
	{
		PurchaseIabHelper.getInstance(mContext).release();
	}
	
	/**
	 * called when the view is detached; releases the web view
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mWebView != null)
		{
			// The field keeps the destroyed instance. Only recreateWebView replaces it.
			mWebView.destroy();
		}
	}
	
	public void setUseWideViewPort(boolean wideViewport)
	{
		mWebView.getSettings().setUseWideViewPort(wideViewport);
	}
	
	/**
	 * Returns one of three fixed codes. The first test wins if both device checks are true.
	 */
	private String getIsAPKEnc()
	{
		if (GSDeviceInfo.getEncIsDownloadFormSylelor() == true)
			return "7168";
		if (GSDeviceInfo.getIsDownloadFromGooglePlay() == true)
			return "1";
		else
			return "2";
	}
	
	/**
	 * Turns msg.what back into a ZenteFenMessages value and acts on it. It returns true for every
	 * id, including ids no case handles.
	 */
	public boolean handleMessage(Message msg) {
		
		switch (GameInstance.ZenteFenMessages.valueOf(msg.what))
		{
		case PURCHASE_PROGRESS_SHOW:
		{
			// A nonzero arg1 shows the loading dialog, and zero dismisses it.
			if (msg.arg1 != 0)
			{
				mProgressDialog.show();
			}
			else
			{
				mProgressDialog.dismiss();
			}
			break;
		}
		
		case PURCHASE_GOOGLE_IAB_SETUP:
		{
			PurchaseIabHelper.getInstance(mContext).setup();
			break;
		}
		
		case PURCHASE_GOOGLE_IAB_START:
		{
			// In version 100 the object comes from the bridge's android_payment command. All three
			// callbacks, including notify, are replaced here.
			if (GameInstance.getPurchaseVersion() == 100)
			{
				final AndroidPaymentParam androidParam = (AndroidPaymentParam)msg.obj;
				mGoogleBillingSuccessCallback = androidParam.mSuccessUrl;
				mGoogleBillingFailCallback = androidParam.mFailUrl;
				mGoogleBillingNotifyCallback = androidParam.mNotifyUrl;
				PurchaseIabHelper.getInstance(mContext).buyItem(androidParam.mProductId, androidParam.mPayload);
				
				break;
			}
			
			// Otherwise the object is a JSON string. The loop body runs only once and serves as a
			// block that can be left with break. First it tries an array: [ignored, productId,
			// payload, successUrl?, failUrl?]. For example, ["x","gem10","p1","S","F"] gives
			// productId gem10, payload p1 and both callbacks.
			String strMsg = (String)msg.obj;
			mGoogleBillingSuccessCallback = "";
			mGoogleBillingFailCallback = "";
			
			String productId = "";
			String payload = "";
			boolean boIsJsonArray = true;
			JSONArray jsonArray;
			while (true)
			{
				try {
					jsonArray = new JSONArray(strMsg);
				} catch (JSONException e1) {
					boIsJsonArray = false;
					break;
				}	
				try {
					// product id and payload is required.
					productId = jsonArray.getString(1);
					payload = jsonArray.getString(2);
					// {success callback url, failed callback url} is optional.
					if (jsonArray.length() > 3)
						mGoogleBillingSuccessCallback = jsonArray.getString(3);
					
					if (jsonArray.length() > 4)
						mGoogleBillingFailCallback = jsonArray.getString(4);
				} catch (JSONException e) {
					boIsJsonArray = false;
					break;
				}
				break;
			}
			
			// If the array parse fails or index 1 or 2 is missing, it falls back to an object with
			// productId, payload, ret_url and fail_url. Any field already assigned keeps its
			// value, and a failed object parse is ignored. buyItem runs either way, possibly with
			// empty strings.
			if (boIsJsonArray == false)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(strMsg);
					productId = jsonObj.getString("productId");
					payload = jsonObj.getString("payload");
					mGoogleBillingSuccessCallback = jsonObj.getString("ret_url");
					mGoogleBillingFailCallback = jsonObj.getString("fail_url");
				}
				catch (JSONException excRequest)
				{
					
				}
			}
			PurchaseIabHelper.getInstance(mContext).buyItem(productId, payload);
			break;
		}
		
		case PURCHASE_GOOGLE_IAB_CONSUME:
		{
			if (GameInstance.getPurchaseVersion() == 100)
			{
				ZenteFenPurchase zenteFenPurchase =(ZenteFenPurchase)msg.obj;
				PurchaseIabHelper.getInstance(mContext).consumeItem(zenteFenPurchase);
				break;
			}
			
			// In this path the consume request is passed to the helper as a raw string.
			String consumePurachseString = (String)msg.obj;
			PurchaseIabHelper.getInstance(mContext).consumeItem(consumePurachseString);
			break;
		}
		
		case PURCHASE_GOOGLE_IAB_RESULT:
		{
			if (GameInstance.getPurchaseVersion() == 100)
			{
				String strUrl = "";
				
				// arg1 0 means failure, and obj is the error text. The helper's V3 setting decides
				// whether the fail callback is used as a prefix that must already end in '?' or
				// '&', or whether a '?' is inserted after it.
				if (msg.arg1 == 0)
				{
					String strErrorMsg = (String)msg.obj;
					
					if (PurchaseIabHelper.getInstance(mContext).getV3Enable())
					{
						strUrl = String.format(Locale.ENGLISH, "%ssuccess=0&msg=%s&rnd=%d", mGoogleBillingFailCallback,
								URLEncoder.encode(strErrorMsg),
								GameRandom.getIntRandomZeroTo(50000));
					}
					else
					{
						strUrl = String.format(Locale.ENGLISH, "%s?success=0&msg=%s&rnd=%d", mGoogleBillingFailCallback,
								URLEncoder.encode(strErrorMsg),
								GameRandom.getIntRandomZeroTo(50000));
					}
				}
				else
				{
					// On success, obj is the purchase. The helper's encoded purchase becomes the
					// query of the success callback, followed by the session key, a random number
					// from 0 to 50000 and the purchase token.
					ZenteFenPurchase zenteFenPurchase =(ZenteFenPurchase)msg.obj;
					
					String strData = PurchaseIabHelper.getInstance(mContext).generateIabPurchase(zenteFenPurchase.getOriginalJson(), zenteFenPurchase.getSignature());
					if (PurchaseIabHelper.getInstance(mContext).getV3Enable())
					{
						strUrl = String.format(Locale.ENGLISH, "%s?%s&PSKEY=%s&rnd=%d&token=%s", mGoogleBillingSuccessCallback,
								strData, ProfileData.getSessionKey(), GameRandom.getIntRandomZeroTo(50000), zenteFenPurchase.getToken());
						
						// Saved before the page is loaded so the data can be resent later.
						// onProgressChanged reloads it after the next first load, and del_purchase
						// clears it.
						GameInstance.getSharedInstance().savePurchaseData(strData);

						// Sends the token to the notify URL as a one-off GET with an 8 s timeout.
						// Both response handlers ignore the outcome.
						if (mGoogleBillingNotifyCallback.length() > 0)
						{
					        final String strNotifyUrl = String.format(Locale.ENGLISH, "%s?token=%s&packageName=%s",mGoogleBillingNotifyCallback, zenteFenPurchase.getToken(), GameInstance.getSharedInstance().getPackageName());
							
					        AsyncHttpClient notifyClient = new AsyncHttpClient();
							notifyClient.setTimeout(8000);
					        notifyClient.get(strNotifyUrl, new AsyncHttpResponseHandler() {
				
					            @Override
					            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					                // called when response HTTP status is "200 OK"
					                
					            }
					
					            @Override
					            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
					                return;
					            }
					        });
						}
					}
					else
						strUrl = String.format(Locale.ENGLISH, "https://bill.paygate.example/store/android/%s&PSKEY=%s&rnd=%d", strData, ProfileData.getSessionKey(), GameRandom.getIntRandomZeroTo(50000));
				}
				
				// Logged at ERROR level, which Log drops while the debug flag is off.
				PurchaseLayout.Log(Log.ERROR, strUrl);
				mWebView.loadUrl(strUrl);
				break;
			}
			
			// In the other versions, failure is reported by a background GET to the fail callback,
			// skipped when the callback is empty, and the error text is also shown in an alert.
			// Nothing is loaded in the web view.
			if (msg.arg1 == 0)
			{
				String strErrorMsg = (String)msg.obj;
				if (mGoogleBillingFailCallback.length() > 0)
				{
					final String strCallUrl = String.format(Locale.ENGLISH, "%ssuccess=0&msg=%s&rnd=%d", mGoogleBillingFailCallback,
															URLEncoder.encode(strErrorMsg),
															GameRandom.getIntRandomZeroTo(50000));
					
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(8000);
			        client.get(strCallUrl, new AsyncHttpResponseHandler() {
		
			            @Override
			            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			                // called when response HTTP status is "200 OK"
			                
			            }
			
			            @Override
			            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			                return;
			            }
			        });	
				}
				
				AlertDialog alertDialog = mAlertDialogBuilder.create();
				alertDialog.setMessage(strErrorMsg);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), (Message) null);
				alertDialog.show();
			}
			else
			{
				// On success, a GET is sent only when a success callback was supplied. Its query
				// comes from generateGooglePurchaseData.
				if (mGoogleBillingSuccessCallback.length() > 0)
				{
					ZenteFenPurchase zenteFenPurchase =(ZenteFenPurchase)msg.obj;
					
					String strData = generateGooglePurchaseData(zenteFenPurchase.getOriginalJson(), zenteFenPurchase.getSignature());
					final String strCallUrl = String.format(Locale.ENGLISH, "%s?%s&PSKEY=%s&rnd=%d&token=%s", mGoogleBillingSuccessCallback, strData, ProfileData.getSessionKey(), GameRandom.getIntRandomZeroTo(50000), zenteFenPurchase.getToken());
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(8000);
			        client.get(strCallUrl, new AsyncHttpResponseHandler() {
		
			            @Override
			            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			                // called when response HTTP status is "200 OK"
			                
			            }
			
			            @Override
			            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			                return;
			            }
			        });	
				}
			}
			
			break;
		}
		
		case PURCHASE_SKUDETAIL_REQUEST:
		{
			String[] skuListArray = (String[])msg.obj;
			
			// Arrays.asList gives a fixed-size list backed by the array.
			List <String> skuList = Arrays.asList(skuListArray);
			PurchaseIabHelper.getInstance(mContext).requestSku(skuList);
			
			break;	
		}
		
		case PURCHASE_JSCMD_WEB_PURCHASE_RESULT:
		{
			// arg1 is the page's success value from finish_bill. Only 1 posts the success
			// notification, and both outcomes remove the purchase web view on the GL thread.
			if (msg.arg1 == 1)
			{
				GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					 @Override
					 public void run() {
						 ProfileData.postNotificationMessage("NotifyRemovePurchaseWebView");
						 ProfileData.postNotificationMessage("NotifyPurchaseSuccess");
					 }
				 });
			}
			else
			{
				GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					 @Override
					 public void run() {
						 ProfileData.postNotificationMessage("NotifyRemovePurchaseWebView");
					 }
				 });
				
				AlertDialog alertDialog = mAlertDialogBuilder.create();
				alertDialog.setMessage((String)msg.obj);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), (Message) null);
				alertDialog.show();
			}
			
			break;
		}
		case PURCHASE_JSCMD_BROWSER:
			// The bridge has already appended PSKEY and rand to this URL.
			mWebView.loadUrl((String)msg.obj);
			break;
		case PURCHASE_JSCMD_SMSAPP:
			try {
				// If no installed activity can take the SMS intent, an alert tells the player
				// instead of the exception escaping.
				getContext().startActivity((Intent)msg.obj);
			} 
			catch (ActivityNotFoundException e) {
				
				AlertDialog alertDialog = mAlertDialogBuilder.create();
				alertDialog.setMessage(getContext().getString(R.string.zentefen_purchase_sms_not_support));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm), (Message) null);
				alertDialog.show();
			}
			break;
			
		case PURCHASE_JSCMD_DEL_PURCHASE:
		{
			// Clearing the saved data stops onProgressChanged from resending it on the next first
			// load.
			GameInstance.getSharedInstance().savePurchaseData(null);
			break;			
		}

		case PURCHASE_JSCMD_GO_PLAY:
		{
			GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
				 @Override
				 public void run() {
					 ProfileData.goQuickPlay();
				 }
			 });
			break;
		}
		case PURCHASE_JSCMD_REQUEST_DRT:
		{
			// The page's return URL is appended to directly, so it must end in '?' or '&'. The
			// bridge posts this message 500 ms after showing the progress dialog.
			String strNextUrl = (String)msg.obj;
			
			if (strNextUrl != null )
			{
						
				final String strUrl = String.format(Locale.ENGLISH,
						"%sdrt=%s&go2Android=%s&PSKEY=%s&bundleID=%s&version=%s&rand=%d",
						strNextUrl,
						mDeviceReferenceToken != null?mDeviceReferenceToken:"",
						getContext().getPackageName(),
						ProfileData.getSessionKey(),
						getContext().getPackageName(),
						GameInstance.getSharedInstance().getVersionName(),
						GameRandom.getIntRandomZeroTo(50000));
								
				mWebView.loadUrl(strUrl);
			}
			break;
		}
		
		case PURCHASE_JSCMD_SET_MONEY:
		{
			try
			{
				// Parses the amount sent by set_gmoney, so "12345" becomes 12345. Text such as
				// "12,345" throws, and it is reported through DebugLog instead of being applied.
				final long tmoney = Long.parseLong((String)msg.obj);
				GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					 @Override
					 public void run() {
						ProfileData.postNotificationMessage("NotifyPurchaseRecord");
						ProfileData.setTMoney(tmoney);
					 }
				 });
			}
			catch (NumberFormatException excGetInt)
			{
				DebugLog.sendDebugLog(GameInstance.getSharedInstance().getPackageName(), 
						GameInstance.getSharedInstance().getVersionName(),
						String.format("got numberformatexception in setmoney = %s", (String)msg.obj));
			}
			break;
		}

		case PURCHASE_CLOSE_POPWINDOW:
		{
			closePopupWebView();
			break;
		}
		case PURCHASE_OPEN_TEACHWINDOW:
		{
			// If a help popup is open, closePopupWebView removes only that popup. This block then
			// builds a new one, so opening the help again reloads it. An open window popup is left
			// in place.
			if (mTeachWebViewPopupLayout != null)
			{
				closePopupWebView();
			}
			
			if (mTeachWebViewPopupLayout == null)
			{
				mTeachWebViewPopupLayout = new GSWebViewPopupLayout(mWebView.getContext());
				mTeachWebViewPopupLayout.setPadding(mWebViewPopupPadding, mWebViewPopupPadding / 2, mWebViewPopupPadding, mWebViewPopupPadding / 2);
				final String strPsKey = ProfileData.getSessionKey();
				String isApk = getIsAPKEnc();
				String strTeachBasePath = "http://vn.gamesite.example/app/bill_explanation/help_index.php";
				String strUrl = String.format(Locale.ENGLISH, "%s?game=%d&PSKEY=%s&bundleID=%s&version=%s&deviceName=%s&rand=%d&machineid=%s&isApk=%s",
						strTeachBasePath,
						43,
						strPsKey,
						getContext().getPackageName(), 
						GameInstance.getSharedInstance().getVersionName(),
						GameInstance.DEVICE_STRING,
						GameRandom.getIntRandomZeroTo(50000),
						GameInstance.getSharedInstance().getDeviceUUID(),
						isApk);
				
				mTeachWebViewPopupLayout.setWebViewURL(strUrl,new OnClickListener() {
					@Override
					public void onClick(View view) {
						closePopupWebView();
					}
				});
				
				mContentView.addView(mTeachWebViewPopupLayout, 
		    			new FrameLayout.LayoutParams(
		    					FrameLayout.LayoutParams.MATCH_PARENT, 
		    					FrameLayout.LayoutParams.MATCH_PARENT));
				// Swallow-key is switched off on the main view while a popup is open.
				// closePopupWebView switches it back on.
				mWebView.setSwallowKey(false);
			}
			break;
		}
		}
		
		return true;
	}

	/**
	 * Resetting the flag makes webViewLoadURL load the default billing page even though the extra
	 * query is empty.
	 */
	public void webviewGoHome()
	{
		mIsFirstWebLoad = true;
		webViewLoadURL("", 0);
	}
	
	/**
	 * Any existing web view is removed and destroyed, and a fresh one is added to this layout.
	 * Scripts, new windows and zoom are enabled, caching is turned off, and the bridge object is
	 * exposed to page JavaScript under the name "zentefen".
	 */
	private void recreateWebView()
	{
		if (mWebView != null)
		{
			mContentView.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		mWebView = new GSWebView(mContext);
		mContentView.addView(mWebView);
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new PurchaseWebViewClient());
        mWebView.setWebChromeClient(new PurchaseWebChromeClient());
        mWebView.addJavascriptInterface(new GSPurchaseJSInterface(), "zentefen");
        
        CodeUtility.setViewLayerTypeHardwareAccelerated(mWebView, false);
        mWebView.requestFocus(View.FOCUS_DOWN);

        // The touch listener takes focus on touch down and up but returns false, so the web view
        // still receives the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent motionEvent) {
            	switch (motionEvent.getAction()) {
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
	
	/**
	 * Loads a page only on the first call after a reset, or when strUrl is non-empty. Later empty
	 * calls return without doing anything.
	 */
	public void webViewLoadURL(String strUrl, int haveBackButton)
	{
		boolean boWebLoad = false;
		
		if (mIsFirstWebLoad == true)
		{
			mIsFirstWebLoad = false;
			boWebLoad = true;
		}
		else if (strUrl.length() != 0)
		{
			boWebLoad = true;
		}
		
		if (boWebLoad == false)
			return;
		
		mIsFirstInWeb = true; 
		// With haveBackButton 0, strUrl is treated as extra query text. It is appended after the
		// fixed parameters, for example "a=1" adds "&a=1", and an empty string leaves a trailing
		// '&'.
		if (haveBackButton == 0)
		{
			int paymentBit = GameInstance.getSharedInstance().getPaymentBit();
			final String strPath = GetHost.getChangeUrl("http://th19.gamesite.example/mobile/bill.php");			
			String strDrt = DataProcess.getNeedDrt();
			String isApk = getIsAPKEnc();
			
			strUrl = String.format(Locale.ENGLISH, 
					"%s?game=%d&drt=%s&go2Android=%s&PSKEY=%s&bundleID=%s&version=%s&payment_version=%d&deviceName=%s&rand=%d&payment_bits=%d&machineid=%s&isApk=%s&%s",
					strPath,
					43,
					strDrt,
					getContext().getPackageName(),
					ProfileData.getSessionKey(),
					getContext().getPackageName(),
					GameInstance.getSharedInstance().getVersionName(),
					5,
					GameInstance.DEVICE_STRING,
					GameRandom.getIntRandomZeroTo(50000),
					paymentBit,
					GameInstance.getSharedInstance().getDeviceUUID(),
					isApk,
					strUrl);
		}
		else
		{
			// Any nonzero value loads strUrl as given. It also installs a back handler that
			// restores swallow-key, removes itself and asks the game to remove the purchase web
			// view.
			mWebView.setBackDelegate(new GSWebView.BackKeyInterface() {  
		          @Override  
		          public void backClicked() {  
		        	mWebView.setSwallowKey(true);
		        	mWebView.setBackDelegate(null);
		        	GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
		   			 @Override
		   			 public void run() {
		   				 ProfileData.postNotificationMessage("NotifyRemovePurchaseWebView");
		   			 }
		   			});
		          }
  
		        }); 
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setSwallowKey(false);
		}
		mWebView.clearView();
		mWebView.loadUrl(strUrl);
	}
	
	/**
	 * Removes at most one popup per call, the help popup first, and returns whether one was
	 * removed. Swallow-key is restored only once no popup remains.
	 */
	private boolean closePopupWebView()
	{
		if (mTeachWebViewPopupLayout != null)
		{
			mContentView.removeView(mTeachWebViewPopupLayout);
			mTeachWebViewPopupLayout = null;
			
			if (mWebViewPopupLayout == null)
				mWebView.setSwallowKey(true);
			
			return true;
		}

		if (mWebViewPopupLayout != null)
		{
			mContentView.removeView(mWebViewPopupLayout);
			mWebViewPopupLayout = null;
			
			mWebView.setSwallowKey(true);
			
			return true;
		}
		
		return false;
	}
	
    /**
     * Reads the first entry of the "orders" array in originalJson and takes its developerPayload.
     * The text after the first 'G' becomes the callback base, for example "abGcb.php" gives
     * "cb.php?signedData=...&signature=...". A payload with no 'G' is used whole. It returns null
     * if the JSON fails or there is no order or no payload.
     */
    private static String generateGooglePurchaseData(String originalJson, String signature)
    {
    	JSONObject obj = null;
    	String payload = null;
    	String url = null;
		try {
			obj = new JSONObject(originalJson);
        
	        JSONArray array = obj.optJSONArray("orders");
	        if (array != null && array.length() > 0) {
	        	obj = array.optJSONObject(0);
	            
	            if (obj != null) {
	                payload = obj.optString("developerPayload", null);
	                
	                if (payload != null) {
	                	
	                	// the callback url follows the first 'G' in the payload
	                	int slashIndex = payload.indexOf('G');
	                	if (slashIndex >= 0) {
	                		try {
	                			// This cannot run past the end, because slashIndex + 1 is at most
	                			// the length. A payload ending in 'G' gives an empty base.
	                			payload = payload.substring(slashIndex + 1);
	                		}
	                		catch (IndexOutOfBoundsException excCheckLen) {}
	                	}
	                	url = String.format("%s?signedData=%s&signature=%s", 
	                			payload, 
	                			URLEncoder.encode(originalJson),
	                			URLEncoder.encode(signature));   
	                }
	            }
	        }
		} catch (JSONException e) {}
		
		return url;
    }
    
    /**
     * Carries the five values of an android_payment command from the bridge to handleMessage as
     * msg.obj.
     */
    private static final class AndroidPaymentParam {
		public String mNotifyUrl;
		public String mSuccessUrl;
		public String mFailUrl;
		public String mProductId;
		public String mPayload;
    	
		public AndroidPaymentParam(final String strSuccessUrl, final String strFailUrl, final String strProductId, final String strPayload, final String strNotifyUrl)
		{
			mSuccessUrl = strSuccessUrl;
			mFailUrl = strFailUrl;
			mProductId = strProductId;
			mPayload = strPayload;
			mNotifyUrl = strNotifyUrl;
		}
    }
	/**
	 * Its annotated method is called by page JavaScript through the "zentefen" bridge. Each
	 * command is turned into a handler message rather than acted on here. A missing required key
	 * or bad JSON throws JSONException, which is swallowed, so the command is dropped.
	 */
	private static final class GSPurchaseJSInterface {

		@JavascriptInterface
		public void runOnAndroidJavaScript(String s) {
			try {
				JSONObject object = new JSONObject(s);
				String cmd = object.getString("cmd");
				PurchaseLayout.Log(Log.DEBUG, "Purchase URL's Javascript return message" + ":" + s);
				if (cmd.equals("browser")) {
					String url = object.getString("url");
					final String strPsKey = ProfileData.getSessionKey();
					// The page's URL is appended to with '&', so it must already contain a query.
					final String strUrl = String.format(Locale.ENGLISH, "%s&PSKEY=%s&rand=%d", url, strPsKey, GameRandom.getIntRandomZeroTo(50000));
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_BROWSER.ordinal(), strUrl).sendToTarget();
				}
				else if (cmd.equals("set_gmoney")) {
					String money = object.getString("gmoney").trim();
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_SET_MONEY.ordinal(), money).sendToTarget();
				}
				else if (cmd.equals("smsapp")) {
					String strMossage = object.getString("body");
					String strPhoneNumber = object.getString("phone");
					Intent mIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(String.format(Locale.ENGLISH, "smsto:%s", strPhoneNumber)));
					mIntent.putExtra("sms_body", strMossage).putExtra(
							"compose_mode", true);
					
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_SMSAPP.ordinal(), mIntent).sendToTarget();
				}
				else if (cmd.equals("android_payment")) {
					String successCallback = object.getString("ret_url");
					String failCallback = object.getString("fail_url");
					String productId = object.getString("productId");
					String payload = object.getString("payload");
					String notifyurl = object.getString("notify_url");
					
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_GOOGLE_IAB_START.ordinal(), 
							new AndroidPaymentParam(successCallback, failCallback, productId, payload, notifyurl)).sendToTarget();
				}
				else if (cmd.equals("del_purchase")) {
					
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.sendEmptyMessage(ZenteFenMessages.PURCHASE_JSCMD_DEL_PURCHASE.ordinal());
				}
				else if (cmd.equals("consume_purchase")) {
					PurchaseLayout.Log(Log.ERROR, "consume_purchase");
					String token = object.getString("token");
					String productId = object.getString("productId");
					
					// A purchase object built with only the type, SKU and token, which is all the
					// consume step is given here.
					ZenteFenPurchase tempPurchase = new ZenteFenPurchase("inapp", "", "");
					tempPurchase.setSku(productId);
					tempPurchase.setToken(token);
					
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_GOOGLE_IAB_CONSUME.ordinal(), tempPurchase).sendToTarget();
				}
				else if (cmd.equals("finish_bill")) {
					
					// A success value of 1 reads an optional send_back and forwards it to the
					// server when it is non-empty. Any other value requires a reason, otherwise
					// the whole command is dropped.
					int   success = object.getInt("success");
					int   arg1 = success;
					String msgResult = "";
					if (success == 1) 
					{
						try
						{
							msgResult = object.getString("send_back");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						if (msgResult.length() > 0)
						{
							DataProcess.sendString("finish_bill [" + msgResult + "]");
						}
					}
					else
						msgResult = object.getString("reason");

					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_WEB_PURCHASE_RESULT.ordinal(), arg1, 0, msgResult).sendToTarget();
				}
				else if (cmd.equals("request_drt")) {
					
					String strNextUrl = object.getString("return");
					Handler handler = GameInstance.getSharedInstance().getHandler();
					Message nextStepMessage = handler.obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_REQUEST_DRT.ordinal(), strNextUrl);
					// The loading dialog is shown at once, and the DRT step follows 500 ms later.
					handler.sendMessage(handler.obtainMessage(ZenteFenMessages.PURCHASE_PROGRESS_SHOW.ordinal(), 1, 0));
					handler.sendMessageDelayed(nextStepMessage, 500L);
					
				}
				else if (cmd.equals("auto_fill_fetsms")) {
					// ignored
				}
				else if (cmd.equals("go_play")) {
					
					GameInstance.getSharedInstance().runOnGLThread(new Runnable() {

					 @Override
					 public void run() {

						    // The lobby refresh request is queued on the GL thread before the
						    // quick-play message is sent.
						    GameInstance.setNeedRefreshLobby(2);
					 }
					 
					});
					
					Handler handler = GameInstance.getSharedInstance().getHandler();
					handler.sendEmptyMessage(ZenteFenMessages.PURCHASE_JSCMD_GO_PLAY.ordinal());
				}
			} catch (JSONException e) {
			}
		}
	}
	
	private final class PurchaseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// URLs beginning with the package name are rewritten to the fixed site. The path
			// segments from the second one on are joined without separators, so [cb, pay, ok.php]
			// becomes "payok.php". The query of the original URL is not carried over.
			if (url.startsWith(getContext().getPackageName())) {
				
				Uri mURI = Uri.parse(url);
				if (mURI != null) {
					List<String> paramString = mURI.getPathSegments();
					StringBuilder sb = new StringBuilder();
					for (int i = 1; i < paramString.size(); i++) {
						sb.append(paramString.get(i));
					}
					String strPsKey = ProfileData.getSessionKey();
					String strUrl = String.format(Locale.ENGLISH, "http://vn.gamesite.example/%s&PSKEY=%s&rand=%d", sb.toString(), strPsKey, GameRandom.getIntRandomZeroTo(50000));
					PurchaseLayout.Log(Log.DEBUG, "callback = " + strUrl);
					mWebView.loadUrl(strUrl);
				}
				return true;

			} else if (url.startsWith("sms")) {

				// sms links are sent down the smsapp path, which shows an alert when no app can
				// take them.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setData(Uri.parse(url));
				// handed on as the smsapp command does, which tells the player when no app can send it
				GameInstance.getSharedInstance().getHandler().obtainMessage(ZenteFenMessages.PURCHASE_JSCMD_SMSAPP.ordinal(), intent).sendToTarget();
				return true;

			} else if (url.startsWith("https://web-pay.line.me")) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				PurchaseLayout.this.mContext.startActivity(intent);
				return true;
			}

			// Returning false lets the web view load any other URL itself.
			return false;
		}
	}
	
	private final class PurchaseWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// While the layout is hidden, progress only dismisses the dialog, so the saved-data
			// resend waits for a visible load.
			if (mContentView !=null 
			   && mContentView.getVisibility() == View.GONE)
			{
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				return;
			}
			
			if (newProgress == 100) {
				Handler handler = GameInstance.getSharedInstance().getHandler();
				   
				// A delayed hide message is also queued. It dismisses a dialog that is shown after
				// this point, such as the one from request_drt.
				handler.sendMessageDelayed(handler.obtainMessage(ZenteFenMessages.PURCHASE_PROGRESS_SHOW.ordinal(), 0, 0), 500);
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// on first load, resend any saved purchase data that was not consumed
				if (mIsFirstInWeb)			
				{
					String strPlayData = GameInstance.getSharedInstance()
							.loadPurchaseData();
					if (strPlayData != null) {
						// The saved string is resent as a successful result, with arg1 set to 1
						// and the string as obj.
						handler.obtainMessage(
								ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT
										.ordinal(), 1, 0, strPlayData)
								.sendToTarget();
					}
					mIsFirstInWeb = false;
				}
			} else {
				// Any progress below 100 shows the dialog if it is not already showing.
				if (mProgressDialog.isShowing() == false)
					mProgressDialog.show();
			}
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Any popup already open is closed first. The new window's transport is then handed to
			// the popup, and sending resultMsg completes the connection between the page and that
			// popup.
			closePopupWebView();
			mWebViewPopupLayout = new GSWebViewPopupLayout(view.getContext());
			mWebViewPopupLayout.setPadding(mWebViewPopupPadding, mWebViewPopupPadding / 2, mWebViewPopupPadding, mWebViewPopupPadding / 2);
			mWebViewPopupLayout.setWebViewTransport((WebView.WebViewTransport) resultMsg.obj, new OnClickListener() {
				@Override
				public void onClick(View view) {
					closePopupWebView();
				}
			});
			mContentView.addView(mWebViewPopupLayout,
    			new FrameLayout.LayoutParams(
    					FrameLayout.LayoutParams.MATCH_PARENT, 
    					FrameLayout.LayoutParams.MATCH_PARENT));
			resultMsg.sendToTarget();
			mWebView.setSwallowKey(false);
			
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) 
		{
			// This only reloads the billing page while mIsFirstWebLoad is set. Otherwise the empty
			// URL makes webViewLoadURL return at once.
			webViewLoadURL("", 0);
		}
	}
	
	
	/**
	 * Cancelling the progress dialog just dismisses it, and nothing else reacts.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
    /**
	 * Logging
	 * 
	 * @param strMsg
	 */
	private static void Log(final int nLogLevel, final String strMsg) {
		
		// DEBUG_LOG_OF_PURCHASE is a false constant, so no call writes anything.
		if (DEBUG_LOG_OF_PURCHASE) {
			if (nLogLevel>=Log.DEBUG){
				android.util.Log.d(TAG, strMsg);
			}
			else if (nLogLevel >= Log.INFO)
			{
				android.util.Log.i(TAG, strMsg);
			}
			else if (nLogLevel >= Log.WARN)
			{
				android.util.Log.w(TAG, strMsg);
			}
			else if (nLogLevel >= Log.ERROR)
			{
				android.util.Log.e(TAG, strMsg);
			}
		}
	}

}
