package com.google.firebase.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Sends each event to AppsFlyer and logs the same event to Firebase Analytics, with the name and
 * values turned into Firebase ones by the provider's GoogleAnalyticsAdapter.
 */
public class AppsFlyerLibWrapper {
    private static final AppsFlyerLibWrapper instance = new AppsFlyerLibWrapper();

    private AppsFlyerLibWrapper() {
    }

    public static AppsFlyerLibWrapper getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);

        GoogleAnalyticsAdapter adapter = AppsFlyerGoogleAnalyticsAdapterProvider.getGoogleAnalyticsAdapter();
        FirebaseAnalytics.getInstance(context).logEvent(adapter.eventName(eventName), adapter.params(values));
    }
}
