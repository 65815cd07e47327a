package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the AppsFlyer SDK's SingleInstallBroadcastReceiver: the install-referrer receiver;
 * it keeps the intent's "referrer" extra in AppsFlyerLib (getInstallReferrer) (not the real SDK).
 */
public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppsFlyerLib.getInstance().keepInstallReferrer(intent.getStringExtra("referrer"));
    }
}
