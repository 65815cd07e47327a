/*
 * Wraps Firebase Analytics. start must run before any other method, because it caches the context
 * and activity from GSGameInstance and gets the analytics instance. Each reporting method swallows
 * its exceptions, so a failure only drops that report.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class GSFirebaseAnalytics {

    private static final String TAG = "GSFirebaseAnalytics";

    private static Activity mActivity;
    private static Context mContext;

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void start() {
        mContext = GSGameInstance.getSharedInstance().getContext();
        mActivity = GSGameInstance.getSharedInstance().getActivity();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Each JSON value is stored as its string form, so {"level":3,"win":true} gives level="3" and
     * win="true". An empty string logs nothing at all, not even a bare event; malformed JSON is
     * silently dropped.
     */
    private static void logEvent(String eventName, String json) {
        try {
        	
            if (!json.equals("")) {
            	
                JSONObject jsonObject = new JSONObject(json);
                Bundle bundle = new Bundle();
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = String.valueOf(jsonObject.get(key));

                    bundle.putString(key, value);
                }

                mFirebaseAnalytics.logEvent(eventName, bundle);

            }
        } catch (Exception e) {
        }
    }

    private static void setCurrentScreen(final String screenName) {
    	
        try {
            // Posted to the UI thread; runOnUIThread drops it when no activity is set.
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mFirebaseAnalytics.setCurrentScreen(mActivity, screenName, null);
                }
            });

        } catch (Exception e) {

        }
    }

    private static void setUserProperty(String propertyName, String property) {
        try {
            mFirebaseAnalytics.setUserProperty(propertyName, property);
        } catch (Exception e) {

        }
    }

}
