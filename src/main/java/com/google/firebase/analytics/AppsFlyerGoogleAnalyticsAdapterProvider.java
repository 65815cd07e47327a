/*
 * Lazily builds one shared GoogleAnalyticsAdapter and configures it with tables that map af_ names
 * to standard analytics names. Static tables are filled when the class loads: event-name and
 * parameter-name mappings, and a list of user-property names handed to the builder as blacklisted.
 * Fallback names for empty event, parameter and user-property names all carry the af_ prefix.
 * getGoogleAnalyticsAdapter locks on the class, so concurrent first calls build the adapter only
 * once, and every later call returns that same instance.
 */
package com.google.firebase.analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppsFlyerGoogleAnalyticsAdapterProvider {
    /**
     * Stays null until the first getGoogleAnalyticsAdapter call, and is only assigned inside the
     * class lock.
     */
    private static GoogleAnalyticsAdapter adapter;
    private static final String AF_PREFIX = "af_";
    /**
     * The fallback names are derived from AF_PREFIX, giving "af_unnamed_event",
     * "af_unnamed_parameter" and "af_unnamed_user_property".
     */
    private static final String EMPTY_EVENT_NAME = AF_PREFIX + "unnamed_event";
    private static final String EMPTY_PARAM_NAME = AF_PREFIX + "unnamed_parameter";
    private static final String EMPTY_USER_PROPERTY_NAME = AF_PREFIX + "unnamed_user_property";
    private static final String WRAPPER_PARAM_VALUE = "af";
    /**
     * Keys are af_ names and values are the target names; the static block fills both maps at
     * class initialisation, before any caller can reach the builder.
     */
    private static final Map<String, String> EVENT_MAP = new HashMap();
    private static final Map<String, String> PARAM_MAP = new HashMap();
    private static final List<String> BLACKLISTED_USER_PROPERTIES = Arrays.asList("collectAndroidIdForceByUser", "collectFacebookAttrId", "collectFingerPrint", "collectIMEI", "collectIMEIForceByUser", "collectMAC", "userEmail", "userEmails");

    static {
        EVENT_MAP.put("af_level_achieved", "level_up");
        EVENT_MAP.put("af_add_payment_info", "add_payment_info");
        EVENT_MAP.put("af_add_to_cart", "add_to_cart");
        EVENT_MAP.put("af_add_to_wishlist", "add_to_wishlist");
        EVENT_MAP.put("af_tutorial_completion", "tutorial_complete");
        EVENT_MAP.put("af_initiated_checkout", "begin_checkout");
        EVENT_MAP.put("af_purchase", "ecommerce_purchase");
        EVENT_MAP.put("af_search", "search");
        EVENT_MAP.put("af_spent_credits", "spend_virtual_currency");
        EVENT_MAP.put("af_achievement_unlocked", "unlock_achievement");
        EVENT_MAP.put("af_content_view", "view_item");
        EVENT_MAP.put("af_share", "share");
        EVENT_MAP.put("af_login", "login");
        PARAM_MAP.put("af_level", "level");
        PARAM_MAP.put("af_score", "score");
        PARAM_MAP.put("af_success", "success");
        PARAM_MAP.put("af_price", "price");
        PARAM_MAP.put("af_content_type", "content_type");
        PARAM_MAP.put("af_content_id", "item_id");
        PARAM_MAP.put("af_currency", "currency");
        PARAM_MAP.put("af_quantity", "quantity");
        PARAM_MAP.put("af_registration_method", "method");
        PARAM_MAP.put("af_search_string", "search_term");
        // The mapping is many-to-one: af_date_a and af_event_start both become start_date, and
        // af_date_b and af_event_end both become end_date.
        PARAM_MAP.put("af_date_a", "start_date");
        PARAM_MAP.put("af_date_b", "end_date");
        // af_destination_a maps to "origin" and af_destination_b maps to "destination".
        PARAM_MAP.put("af_destination_a", "origin");
        PARAM_MAP.put("af_destination_b", "destination");
        PARAM_MAP.put("af_event_start", "start_date");
        PARAM_MAP.put("af_event_end", "end_date");
        PARAM_MAP.put("af_revenue", "value");
    }

    AppsFlyerGoogleAnalyticsAdapterProvider() {
    }

    static GoogleAnalyticsAdapter getGoogleAnalyticsAdapter() {
        // The null check and the build share one lock, so two threads cannot both see null and
        // each build an adapter.
        synchronized (AppsFlyerGoogleAnalyticsAdapterProvider.class) {
            if (adapter == null) {
                adapter = new GoogleAnalyticsAdapter.Builder()
                        .setWrappedSdkName(WRAPPER_PARAM_VALUE)
                        .setSanitizedNamePrefix(AF_PREFIX)
                        .setEmptyEventName(EMPTY_EVENT_NAME)
                        .setEmptyParamName(EMPTY_PARAM_NAME)
                        .setEmptyUserPropertyName(EMPTY_USER_PROPERTY_NAME)
                        .setEventNameMap(EVENT_MAP)
                        .setParamNameMap(PARAM_MAP)
                        .setBlacklistedUserPropertyNames(BLACKLISTED_USER_PROPERTIES)
                        .build();
            }
        }
        return adapter;
    }
}
