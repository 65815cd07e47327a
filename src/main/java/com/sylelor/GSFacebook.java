/*
 * Wraps the Facebook SDK for a game: login, invites, Messenger link sharing, photo sharing and
 * app-event logging, all through static state. initWithContext must run first, because it stores
 * the activity, initializes the SDK, creates the callback manager and the event logger, and
 * registers the login callback. Invite, message and photo actions need a valid token. Without one,
 * each saves its payload, sets a pending flag and starts a login; the login success callback then
 * replays that action. Results go to the host activity through FBLoginManagerListener and to the
 * native side as notifications queued on the GL thread. The host must forward onActivityResult
 * here so the SDK can deliver results.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Collection;

public class GSFacebook {

    /**
     * Log output is produced only when this is true, so every call to the Log helper below does
     * nothing while it stays false.
     */
    private static final boolean DEBUG = false;
    private static Activity mActivity = null;
    private static CallbackManager mCallbackManager = null;

    /**
     * Read permissions passed to every login request made by loginToFacebook.
     */
    private static Collection<String> fbPermission;

    /**
     * Pending-action flags, set when an action starts a login. The login success callback checks
     * them in a fixed order: invite first, then message, then photo.
     */
    private static Boolean isInviteFriend = false;
    private static Boolean isSharePhoto = false;
    private static Boolean isSendMsg = false;

    /**
     * Payloads kept with the pending flags so the action can be replayed after login; both are
     * reset to empty after the replay.
     */
    private static String shareMsg = "";
    private static String sharePhotoFilePath = "";

    /**
     * Holds the last version passed to inviteFriend; it becomes the game query value in the invite
     * link, including when the invite is replayed after login.
     */
    private static int GAME_VERSION = 0; // init value must 0

    private static FBLoginManagerListener loginManagerListener = null;

    /**
     * Implemented by the host activity; initWithContext casts the activity to this type.
     */
    public interface FBLoginManagerListener {
        void onFBSuccess();

        void onFBCancel();

        void onFBError();

        void onFBLogout();
    }

    /**
     * Created in initWithContext; every event and purchase logging method dereferences it, so
     * calling them before init throws NullPointerException.
     */
    private static AppEventsLogger fbLogger = null;

    public static void initWithContext(Activity activity, Collection<String> permission) {

        mActivity = activity;
        fbPermission = permission;

        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // Throws ClassCastException if the activity passed in does not implement
        // FBLoginManagerListener.
        loginManagerListener = (FBLoginManagerListener) activity;

        fbLogger = AppEventsLogger.newLogger(activity);
        AppEventsLogger.activateApp(activity.getApplication());

        // The inbound App Link target is only logged; nothing else uses it.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
        Log(Log.DEBUG, "App Link Target URL targetUrl: " + targetUrl);
        if (targetUrl != null) {
            Log(Log.DEBUG, "App Link Target URL: " + targetUrl.toString());
        }

        // This single callback manager receives both login results and the photo-share results
        // registered in sharePhoto, once onActivityResult forwards them.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log(Log.DEBUG, "onSuccess loginResult:" + loginResult);

                        AccessToken currentToken = AccessToken.getCurrentAccessToken();
                        if (null != currentToken) {
                            Log(Log.DEBUG, "AccessToken:" + currentToken);
                            Log(Log.DEBUG, "AccessToken ACCESS_TOKEN_KEY:" + currentToken.getToken());
                            Log(Log.DEBUG, "AccessToken EXPIRES_IN_KEY:" + currentToken.getExpires().getTime());
                        }

                        // The invite flag is not cleared here; inviteFriend clears it itself once
                        // it finds a session.
                        if (isInviteFriend) {
                            inviteFriend(GAME_VERSION);
                        } else if (isSendMsg) {
                            shareMessageByFB(shareMsg);
                            isSendMsg = false;
                            shareMsg = "";
                        } else if (isSharePhoto) {
                            sharePhoto(sharePhotoFilePath);
                            isSharePhoto = false;
                            sharePhotoFilePath = "";
                        } else {

                            // An expired token is refreshed asynchronously. If the refreshed
                            // token's data access has expired, data access is reauthorized.
                            // Otherwise the token becomes current and success is reported. A
                            // failed refresh logs out (firing onFBLogout) and then reports
                            // onFBError.
                            if (currentToken != null && currentToken.isExpired()) {

                                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                                    @Override
                                    public void OnTokenRefreshed(AccessToken accessToken) {
                                        Log(Log.DEBUG, "AccessToken OnTokenRefreshed");
                                        if (accessToken.isDataAccessExpired()) {
                                            LoginManager.getInstance().reauthorizeDataAccess(mActivity);
                                        } else {
                                            AccessToken.setCurrentAccessToken(accessToken);
                                            if (loginManagerListener != null)
                                                loginManagerListener.onFBSuccess();

                                            facebookDidLogin();
                                        }
                                    }

                                    @Override
                                    public void OnTokenRefreshFailed(FacebookException e) {
                                        Log(Log.DEBUG, "AccessToken OnTokenRefreshFailed");
                                        logoutFacebook();
                                        if (loginManagerListener != null) {
                                            loginManagerListener.onFBError();
                                        }
                                    }
                                });

                            } else {
                                // Data access can expire even while the token is valid;
                                // reauthorizing starts a new login flow that comes back through
                                // this same callback.
                                if (currentToken != null && currentToken.isDataAccessExpired()) {
                                    LoginManager.getInstance().reauthorizeDataAccess(mActivity);
                                } else {
                                    if (loginManagerListener != null)
                                        loginManagerListener.onFBSuccess();

                                    facebookDidLogin();
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        Log(Log.DEBUG, "onCancel loginManagerListener:" + String.valueOf(loginManagerListener));
                        if (loginManagerListener != null)
                            loginManagerListener.onFBCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log(Log.DEBUG, "onError FacebookException exception:" + exception.getLocalizedMessage() + " ,loginManagerListener:" + loginManagerListener);
                        if (loginManagerListener != null) {
                            loginManagerListener.onFBError();
                        }
                    }
                });

    }

    /**
     * Posts the login notification to the native side; runOnGLThread drops it if no GL surface
     * view has been set.
     */
    public static void facebookDidLogin() {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GSNativeMethod.postNotificationMessage("NoitifyFBLogin");
            }
        });
    }

    public static void loginToFacebook() {
        Log(Log.DEBUG, "loginToFacebook");
        // Depends on mActivity and fbPermission, which are set only by initWithContext.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, fbPermission);
    }

    public static void logoutFacebook() {
        Log(Log.DEBUG, "logoutFacebook");
        // Listeners get onFBLogout after the SDK has cleared its login state.
        LoginManager.getInstance().logOut();

        if (loginManagerListener != null)
            loginManagerListener.onFBLogout();
    }

    /**
     * Must be called from the host activity's onActivityResult, or no login or share result is
     * delivered. Before initWithContext the manager is null and this throws.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log(Log.DEBUG, "onActivityResult requestCode:" + requestCode + " ,resultCode:" + resultCode + " ,data:" + data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detects the Facebook app by looking up its package name; NameNotFoundException means it is
     * not installed.
     */
    public static boolean isInstalledFacebookApp() {

        PackageManager pm = mActivity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Reports whether Messenger can show link content, which is the content type shareMessageByFB
     * sends.
     */
    public static boolean isCanUseMessenger() {

        return MessageDialog.canShow(ShareLinkContent.class);
    }

    /**
     * With no token, or an expired one, this sets the pending flag and logs in; the login callback
     * calls back in with the stored version. With a valid token it shows the invite dialog. If the
     * dialog cannot be shown, nothing happens and nothing is reported.
     */
    public static void inviteFriend(int version) {

        AccessToken session = AccessToken.getCurrentAccessToken();

        // In effect a plain assignment; the version is always stored before it is used in the
        // link.
        if (version != GAME_VERSION) {
            GAME_VERSION = version;
        }

        Log(Log.DEBUG, "inviteFriend() session:" + session);

        if (null == session) {
            // Needed Facebook login!!
            isInviteFriend = true;
            loginToFacebook();
            Log(Log.DEBUG, "inviteFriend() loginToFacebook A");

        } else {
            isInviteFriend = false;
            if (false == AccessToken.getCurrentAccessToken().isExpired()) {

                Log(Log.DEBUG, "inviteFriend() start inviteFriend");

                String appLinkUrl;

                // The version is appended as text, so version 3 gives a link ending in "?game=3".
                appLinkUrl = "www.studio.example/facebook.php?game=" + String.valueOf(GAME_VERSION);

                Log(Log.DEBUG, "inviteFriend()" + appLinkUrl);

                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .build();
                    AppInviteDialog.show(mActivity, content);
                }

            } else {
                Log(Log.DEBUG, "inviteFriend() loginToFacebook B");
                isInviteFriend = true;
                loginToFacebook();
            }
        }
    }// end of inviteFriend()

    /**
     * The message is parsed as a URI and sent as link content, so it should be a URL. Without a
     * valid token, the message is saved and sent after login.
     */
    public static void shareMessageByFB(String shareMessage) {

        // Returns an empty string when there is no current token or it has expired, which is the
        // case tested below.
        String access_token = getFacebookToken_();

        // Needed Facebook login!!
        if (access_token.isEmpty()) {
            isSendMsg = true;
            shareMsg = shareMessage;
            loginToFacebook();

            return;
        }

        Uri uri = Uri.parse(shareMessage);

        MessageDialog messageDialog = new MessageDialog(mActivity);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(uri)
                .build();
        messageDialog.show(content);
    }

    /**
     * Without a valid token the path is saved and the share is replayed after login; with one, the
     * file is decoded and shared through the share dialog.
     */
    public static void sharePhoto(String filePath) {

        String access_token = getFacebookToken_();

        // Needed Facebook login!!
        if (access_token.isEmpty()) {
            isSharePhoto = true;
            sharePhotoFilePath = filePath;
            loginToFacebook();

            return;
        }

        // decodeFile returns null for a missing or unreadable file. In that case the native side
        // is told the image was not found and nothing is shared.
        Bitmap image = BitmapFactory.decodeFile(filePath);
        if (image == null) {
            Log(Log.DEBUG, "image not found");

            GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_IMAGE_NOT_FIND);
                }
            });
            return;
        }

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(mActivity);

        // Each outcome is mapped to a GSOpenApp notification on the GL thread. The callback is on
        // the shared manager, so the result only arrives through onActivityResult.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log(Log.DEBUG, "success:" + result.toString());

                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_SUCCESSFUL);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log(Log.DEBUG, "cancel");

                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_CANCEL);
                    }
                });
            }

            @Override
            public void onError(FacebookException e) {
                Log(Log.DEBUG, "error:" + e.toString());

                GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GSNativeMethod.postNotificationMessage(GSOpenApp.GS_OPEN_APP_ERROR);
                    }
                });
            }
        });
        // AUTOMATIC lets the SDK choose between the native app and the web dialog.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

    }

    /**
     * Starts a token refresh with no callback, so its result is seen only through the SDK's
     * current token.
     */
    private static void updateFacebook_() {
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    /**
     * A missing token and an expired token both yield "", so callers test only for emptiness.
     */
    public static String getFacebookToken_() {
        String accessToken = "";

        if (AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired())
            accessToken = AccessToken.getCurrentAccessToken().getToken();

        return accessToken;
    }

    /*
     * AppEventsLogger Method
     */
    public static void appLogEvent(String event) {

        Bundle parameters = new Bundle();
        // Two game event names map to standard SDK events with an empty parameter bundle:
        // "CB_login" logs tutorial completion and "CB_play" logs level achieved. Any other name is
        // logged as is.
        if (event.compareTo("CB_login") == 0) {
            fbLogger.logEvent("fb_mobile_tutorial_completion", parameters);
        } else if (event.compareTo("CB_play") == 0) {
            fbLogger.logEvent("fb_mobile_level_achieved", parameters);
        } else {
            fbLogger.logEvent(event);
        }
    }

    public static void logEvent(String logEventName, Bundle parameters) {
        fbLogger.logEvent(logEventName, parameters);
    }

    public static void logEvent(String logEventName) {
        fbLogger.logEvent(logEventName);
    }

    /**
     * Converts an integer amount and a currency code; for example (99, "USD") logs 99 US dollars.
     * An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    public static void logPurchase_(int purchase, String currency) {

        java.math.BigDecimal ammount = java.math.BigDecimal.valueOf(purchase);
        java.util.Currency fbcurrency = java.util.Currency.getInstance(currency);

        logPurchase(ammount, fbcurrency);
    }

    public static void logPurchase(java.math.BigDecimal purchaseAmount, java.util.Currency currency) {
        fbLogger.logPurchase(purchaseAmount, currency);
    }

    //////////////////////////////////////////////////
    private static void Log(int level, String debugInfo) {

        // Messages are also filtered again by GSGameInstance's own debug flags.
        if (DEBUG)
            GSGameInstance.Log(level, "GSFacebook", debugInfo);
    }

}// end of class GSFacebook
