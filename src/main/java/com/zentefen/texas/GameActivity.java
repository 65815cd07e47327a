package com.zentefen.texas;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.facebook.AccessToken;
import com.sylelor.GSCaptureToAlbum;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSFacebook;
import com.sylelor.GSFirebaseAnalytics;
import com.sylelor.GSGameInstance;
import com.sylelor.GSGoogleAD;
import com.sylelor.GSOpenApp;
import com.sylelor.GSPermissionEnum;
import com.sylelor.GSPurchaseNative;
import com.sylelor.GSVoiceChat;
import com.sylelor.GSWebView;
import com.sylelor.GSWebViewBase;
import com.sylelor.android.richtexaspoker.R;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.SylelorLBS;
import com.zentefen.purchaseV3.ZenteFenIabHelper;
import com.zentefen.texas.Communication.DataProcess;
import com.zentefen.texas.GameInstance.ZenteFenMessages;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The game's activity: sets up both instance classes, puts the web layers over the engine's game
 * view, and hands every callback on to the part that handles it.
 */
public class GameActivity extends Cocos2dxActivity implements Handler.Callback,
		GSFacebook.FBLoginManagerListener, GSPurchaseNative.Interface,
		GSWebViewBase.IGSWebViewListener, EasyPermissions.PermissionCallbacks {

	private PurchaseLayout mPurchaseLayout;
	private SylelorCocos2dWebLayout mWebLayout;
	private GSWebView mGSWebView;
	private SylelorLBS mLBS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GSGameInstance first: the other parts read the activity, context and game view from it.
		GSGameInstance.getSharedInstance().init(getGLSurfaceView(), this, this);
		// GSDeviceInfo before GameInstance: on a fresh install it stores the device id with its type
		// ("MAC" or "RND"), which GameInstance then reads back.
		GSDeviceInfo.init();
		GameInstance.getSharedInstance().setApplicationContext(this);
		GameInstance.getSharedInstance().setMessageProcessor(this);
		GameInstance.getSharedInstance().extractHtmlPack();

		GSDeviceInfo.fetchFCMPushNotifyToken();
		GSDeviceInfo.chectWebViewInfo();

		mWebLayout = new SylelorCocos2dWebLayout(this);
		mGSWebView = new GSWebView(this);
		mPurchaseLayout = new PurchaseLayout(this);
		mFrameLayout.addView(mWebLayout);
		mFrameLayout.addView(mGSWebView);
		mFrameLayout.addView(mPurchaseLayout);

		GSPurchaseNative.init(this);
		GSFacebook.initWithContext(this, Arrays.asList("public_profile", "email"));
		GSFirebaseAnalytics.start();
		GSVoiceChat.init();
		GSGoogleAD.initialize(this, getString(R.string.admob_app_id), getString(R.string.admob_reward_unit_id));
		CodeUtility.setVibrator((Vibrator) getSystemService(VIBRATOR_SERVICE));
		// SylelorLBS reads the location providers, which throw without the permission.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			mLBS = new SylelorLBS(this);
		}

		// Posted, so that PurchaseIabHelper is first created with this activity (buyItem casts its
		// context to Activity).
		GameInstance.postMessage(ZenteFenMessages.PURCHASE_GOOGLE_IAB_SETUP.ordinal(), 0, 0, null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		ZenteFenMessages message = ZenteFenMessages.valueOf(msg.what);
		switch (message) {
		// obj: the url String; arg1: wide viewport (1/0); arg2: links open in the browser (1/0)
		case COCOS2D_MESSAGE_WEBVIEW_REFRESH:
			mWebLayout.setIsLaunchURLWithBrowser(msg.arg2 == 1);
			mWebLayout.loadURL((String) msg.obj, msg.arg1 == 1);
			return true;
		// arg1: a positive value hides the page
		case COCOS2D_MESSAGE_WEBVIEW_SET_VISIBILITY:
			mWebLayout.setIsVisible(msg.arg1);
			return true;
		// obj: float[] {left, top, right, bottom}
		case COCOS2D_MESSAGE_WEBVIEW_SET_MARGINS: {
			float[] m = (float[]) msg.obj;
			mWebLayout.setWebViewMargins(m[0], m[1], m[2], m[3]);
			return true;
		}
		// obj: int[] {x, y, width, height}
		case COCOS2D_MESSAGE_WEBVIEW_SET_FRAMES: {
			int[] f = (int[]) msg.obj;
			mWebLayout.setWebViewFrames(f[0], f[1], f[2], f[3]);
			return true;
		}
		// obj: float[] {left, top, right, bottom}
		case COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_MARGINS: {
			float[] m = (float[]) msg.obj;
			mPurchaseLayout.setWebViewMargins(m[0], m[1], m[2], m[3]);
			return true;
		}
		// arg1: a positive value hides the store
		case COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_VISIBILITY:
			mPurchaseLayout.setIsVisible(msg.arg1);
			return true;
		// obj: the url String; arg1: the page has a back button (1/0)
		case COCOS2D_MESSAGE_PURCHASE_HASEWEBVIEW_LOAD_BY_URL:
			mPurchaseLayout.webViewLoadURL((String) msg.obj, msg.arg1);
			return true;
		case COCOS2D_MESSAGE_PURCHASE_WEBVIEW_GO_HOME:
			mPurchaseLayout.webviewGoHome();
			return true;
		// obj: String[] as CodeUtility.makeAlarmNotify reads it; arg1: the delay in seconds
		case LOCAL_PUSH_NOTIFICATION_ADD:
			CodeUtility.makeAlarmNotify(this, msg);
			return true;
		// obj: the serial String
		case LOCAL_PUSH_NOTIFICATION_REMOVE:
			CodeUtility.removeAlarmNotify(this, msg);
			return true;
		default:
			// The PURCHASE_* messages take the obj types PurchaseLayout.handleMessage reads.
			return message.name().startsWith("PURCHASE_") && mPurchaseLayout.handleMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GameInstance.ACTIVITY_IAB_REQUEST_CODE) {
			ZenteFenIabHelper helper = PurchaseIabHelper.getInstance(this).getIabHelper();
			if (helper != null) {
				helper.handleActivityResult(requestCode, resultCode, data);
			}
			return;
		}
		GSFacebook.onActivityResult(requestCode, resultCode, data);
		GSOpenApp.onActivityResult(requestCode, resultCode, data);
		GSWebView.getSharedInstance().uploadImageToWebViewCallbackBasic(requestCode, resultCode, data);
		if (requestCode == GSWebView.GS_JS_GET_IMG_SUCCESS && resultCode == RESULT_OK && data != null) {
			GSWebView.getSharedInstance().uploadImageToWebViewCallbackJS(data.getDataString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPurchaseLayout.onResume();
		GSGoogleAD.onResume(this);
		if (mLBS != null) {
			mLBS.onResume();
		}
	}

	@Override
	protected void onPause() {
		mPurchaseLayout.onPause();
		GSGoogleAD.onPause(this);
		if (mLBS != null) {
			mLBS.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPurchaseLayout.onDestroy();
		GameInstance.getSharedInstance().onDestroy();
		GSGoogleAD.onDestroy(this);
		mWebLayout.onDestroy();
		mGSWebView.onDestroy();
		super.onDestroy();
	}

	// GSFacebook.FBLoginManagerListener: the game reads the token through GameInstance.getFacebookToken_
	@Override
	public void onFBSuccess() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		GameInstance.getSharedInstance().updateFacebookTokenAndExpire(token.getToken(), token.getExpires().getTime());
	}

	@Override
	public void onFBCancel() {
	}

	@Override
	public void onFBError() {
	}

	@Override
	public void onFBLogout() {
		GameInstance.getSharedInstance().updateFacebookTokenAndExpire("", 0);
	}

	// GSPurchaseNative.Interface
	@Override
	public void queryProductDetail(String[] productIDArray) {
		GameInstance.postMessage(ZenteFenMessages.PURCHASE_SKUDETAIL_REQUEST.ordinal(), 0, 0, productIDArray);
	}

	@Override
	public void startPurchaseFromNative(String jsonString) {
		GameInstance.postMessage(ZenteFenMessages.PURCHASE_GOOGLE_IAB_START.ordinal(), 0, 0, jsonString);
	}

	@Override
	public void consumeProduct(String jsonString) {
		GameInstance.postMessage(ZenteFenMessages.PURCHASE_GOOGLE_IAB_CONSUME.ordinal(), 0, 0, jsonString);
	}

	// GSWebViewBase.IGSWebViewListener
	@Override
	public void sendString(String str) {
		DataProcess.sendString(str);
	}

	@Override
	public void onKeyDownSwallowKeyNO() {
		// As the older GSWebView does with no back delegate: close the purchase pop-up window.
		GameInstance.postMessage(ZenteFenMessages.PURCHASE_CLOSE_POPWINDOW.ordinal(), 0, 0, null);
	}

	// EasyPermissions.PermissionCallbacks: the request code is the GSPermissionEnum ordinal
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (GSPermissionEnum.valueOf(requestCode)) {
		case RECORD_AUDIO_FOR_VOICE:
			GSVoiceChat.onPermissionsGranted(requestCode, perms);
			break;
		case WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum:
			GSCaptureToAlbum.onPermissionsGranted(requestCode, perms);
			break;
		case WRITE_EXTERNAL_STORAGE:
			GSOpenApp.onPermissionsGranted(requestCode, perms);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		switch (GSPermissionEnum.valueOf(requestCode)) {
		case RECORD_AUDIO_FOR_VOICE:
			GSVoiceChat.onPermissionsDenied(requestCode, perms);
			break;
		case WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum:
			GSCaptureToAlbum.onPermissionsDenied(requestCode, perms);
			break;
		case WRITE_EXTERNAL_STORAGE:
			GSOpenApp.onPermissionsDenied(requestCode, perms);
			break;
		default:
			break;
		}
	}
}
