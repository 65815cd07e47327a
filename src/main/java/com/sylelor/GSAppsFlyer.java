/*
 * Wraps the AppsFlyer SDK: start sets the customer user ID, Android ID and a conversion listener,
 * then starts tracking. Events go through AppsFlyerLibWrapper or AppsFlyerLib depending on the
 * flag that start stores, so start should run before any event. The first install conversion data
 * received is cached in SharedPreferences and returned as JSON by getConversionJsonString.
 */
package com.sylelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.AppsFlyerLibWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSAppsFlyer {
    /**
     * Null until start loads the cached value. Once non-null it is never replaced, so the first
     * conversion data received lasts across launches.
     */
    private static String s_conversionString;
    /**
     * False until start sets it; it chooses the tracker that every event method calls.
     */
    private static boolean b_enableFirebase;
    private static final String TAG = "GSAppsFlyer";

    public static final String SP_KEY_CONVERSION = "APPSFLYER_CONVERSION";

    private static void start(String devKey, String customerUserID) {
        // Starts with the Firebase wrapper turned off.
        start(devKey, customerUserID, false);
    }

    private static void start(String devKey, String customerUserID, boolean firebase) {
        try {
            final SharedPreferences sp = GSDeviceInfo.getSharedPreferences();
            s_conversionString = sp.getString(SP_KEY_CONVERSION, null);
            b_enableFirebase = firebase;

            // log callback
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    try {
                        // Because start loaded the cached value first, data arriving on later
                        // launches is ignored. A map such as {k=v} is saved as {"k":"v"}.
                        if (null == s_conversionString && conversionData != null) {
                            s_conversionString = new JSONObject(conversionData).toString();
                            sp.edit().putString(SP_KEY_CONVERSION, s_conversionString).commit();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    GSGameInstance.Log(Log.DEBUG, TAG, "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    // Writes each attribution entry to the debug log and stores nothing.
                    for (String attrName : conversionData.keySet()) {
                        GSGameInstance.Log(Log.DEBUG, TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    GSGameInstance.Log(Log.DEBUG, TAG, "error onAttributionFailure : " + errorMessage);
                }
            };

            Activity activity = GSGameInstance.getSharedInstance().getActivity();

            // app open deep link
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);

            // start tracking
            if (customerUserID == null || customerUserID.length() <= 0) {
                AppsFlyerLib.getInstance().setCustomerUserId(GSDeviceInfo.getUUID());
            } else {
                AppsFlyerLib.getInstance().setCustomerUserId(customerUserID);
            }
            AppsFlyerLib.getInstance().setAndroidIdData(GSDeviceInfo.getAndroidID());
            AppsFlyerLib.getInstance().setDebugLog(false);
            // init registers the listener with the dev key before startTracking begins tracking
            // with the same key.
            AppsFlyerLib.getInstance().init(devKey, conversionListener, activity);
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);


        } catch (Exception e) {
            GSGameInstance.Log(Log.DEBUG, TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The arguments are cast to String[] outside any try, so a caller passing other types gets the
     * ClassCastException.
     */
    private static void logEvent(String event, Object keys, Object values) {
        logEvent(event, (String[]) keys, (String[]) values);
    }

    private static void logEvent(String event, String[] keys, String[] values) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Pairs keys[i] with values[i]. If values is shorter than keys, the index exception is
            // caught below and the whole event is dropped. Extra values are ignored, and a
            // duplicate key keeps its last value.
            for (int i = 0; i < keys.length; ++i) {
                map.put(keys[i], values[i]);
            }
            if (b_enableFirebase) {
                AppsFlyerLibWrapper.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), event, map);
            } else {
                AppsFlyerLib.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), event, map);
            }
        } catch (Exception e) {
            GSGameInstance.Log(Log.DEBUG, TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Every field of purchaseJson is optional. "value" must be a numeric string because it is
     * parsed as a double for revenue; one that is not drops the event, as malformed JSON does.
     */
    private static void logEventPurchase(final String purchaseJson) {
        try {
            // Parsing and tracking are posted to the UI thread, so this method returns before the
            // event is sent. The outer try covers only the posting.
            GSGameInstance.getSharedInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(purchaseJson);

                        Map<String, Object> map = new HashMap<String, Object>();
                        if (jsonObject.has("value"))
                            map.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(jsonObject.getString("value")));
                        if (jsonObject.has("content_type"))
                            map.put(AFInAppEventParameterName.CONTENT_TYPE,  jsonObject.getString("content_type"));
                        if (jsonObject.has("content_id"))
                            map.put(AFInAppEventParameterName.CONTENT_ID,  jsonObject.getString("content_id"));
                        if (jsonObject.has("currency"))
                            map.put(AFInAppEventParameterName.CURRENCY,  jsonObject.getString("currency"));
                        if (b_enableFirebase) {
                            AppsFlyerLibWrapper.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), AFInAppEventType.PURCHASE, map);
                        } else {
                            AppsFlyerLib.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), AFInAppEventType.PURCHASE, map);
                        }

                        //Container Android custom event
                        if (GSDeviceInfo.getIsContainer() == 3) {
                            String customEvent = String.format("af_purchase_%s", GSDeviceInfo.getGameNumber());
                            if (b_enableFirebase) {
                                AppsFlyerLibWrapper.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), customEvent, map);
                            } else {
                                AppsFlyerLib.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), customEvent, map);
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConversionJsonString() {
        // Falls back to "{}" when nothing is cached or the cache is empty, so callers always
        // receive JSON object text.
        return (s_conversionString != null && s_conversionString.length() > 0 ? s_conversionString : "{}");
    }

    /**
     * Lifecycle hooks with empty bodies; entering foreground or background changes nothing here.
     */
    private static void applicationWillEnterForeground() {
    }

    private static void applicationDidEnterBackground() {
    }
}
