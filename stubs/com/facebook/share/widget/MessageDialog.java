package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's MessageDialog (not the real SDK): show starts an ACTION_MESSAGE
 * intent carrying the link, for a result with CallbackManager.MESSAGE_REQUEST_CODE. It can show
 * when the Messenger app is installed.
 */
public class MessageDialog {
    public static final String ACTION_MESSAGE = "com.facebook.MESSAGE";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /** Looks the Messenger app up with the context given to FacebookSdk.sdkInitialize. */
    public static boolean canShow(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.putExtra(EXTRA_CONTENT_URL, content.getContentUrl());
        activity.startActivityForResult(intent, CallbackManager.MESSAGE_REQUEST_CODE);
    }
}
