package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: receives the attribution server's
 * answers (not the real SDK).
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
