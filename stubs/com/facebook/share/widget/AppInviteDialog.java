package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog (not the real SDK): show starts an ACTION_APP_INVITE
 * intent carrying the app link URL, for a result with CallbackManager.APP_INVITE_REQUEST_CODE.
 */
public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final String EXTRA_APPLINK_URL = "applink_url";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(ACTION_APP_INVITE);
        intent.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl());
        activity.startActivityForResult(intent, CallbackManager.APP_INVITE_REQUEST_CODE);
    }
}
