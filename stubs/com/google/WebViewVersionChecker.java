/**
 * Stand-in for the WebViewVersionChecker helper library (not part of this repository): tells whether
 * the installed Android System WebView is major version 53, whose certificate-transparency fault
 * breaks HTTPS, and sends the user to the Play Store to update it.
 */
package com.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

public class WebViewVersionChecker {

    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean currentWebViewHasCTProblem() {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        if (info == null || info.versionName == null || !WEBVIEW_PACKAGE.equals(info.packageName)) {
            return false;
        }
        return "53".equals(info.versionName.split("\\.")[0]);
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void invokePlayStoreToUpdateWebView(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBVIEW_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
