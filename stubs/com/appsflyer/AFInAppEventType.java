package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's AFInAppEventType: the event names the game sends (not the real SDK). */
public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
