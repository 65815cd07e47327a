package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real SDK): keeps the settings it is given
 * and every tracked event, with getters a run reads. There is no attribution server here: a run
 * hands in its answer with deliverConversionData or deliverConversionFailure, which go to the
 * listener registered by init.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String customerUserId;
    private String androidId;
    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Activity deepLinkActivity;
    private Application trackedApplication;
    private String installReferrer;
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void sendDeepLinkData(Activity activity) {
        deepLinkActivity = activity;
    }

    public void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
    }

    public void startTracking(Application application, String devKey) {
        this.trackedApplication = application;
        this.devKey = devKey;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** The values are copied as given. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new TrackedEvent(eventName,
                eventValues == null ? null : new HashMap<>(eventValues)));
    }

    /** The attribution server's conversion data, handed to the registered listener. */
    public void deliverConversionData(Map<String, String> conversionData) {
        conversionListener.onInstallConversionDataLoaded(conversionData);
    }

    /** The attribution server's failure, handed to the registered listener. */
    public void deliverConversionFailure(String errorMessage) {
        conversionListener.onInstallConversionFailure(errorMessage);
    }

    void keepInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    /** The dev key of the last init or startTracking. */
    public String getDevKey() {
        return devKey;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public Activity getDeepLinkActivity() {
        return deepLinkActivity;
    }

    /** The application given to startTracking, or null before it ran. */
    public Application getTrackedApplication() {
        return trackedApplication;
    }

    /** The referrer extra the install-referrer receiver got, or null. */
    public String getInstallReferrer() {
        return installReferrer;
    }

    /** Every tracked event, in order; the live list. */
    public List<TrackedEvent> getTrackedEvents() {
        return trackedEvents;
    }

    public static final class TrackedEvent {
        private final String name;
        private final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getValues() {
            return values;
        }
    }
}
