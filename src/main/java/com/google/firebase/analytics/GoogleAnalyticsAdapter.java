package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Turns a wrapped SDK's event name and values into a Firebase event name and Bundle. Names in the
 * event or param map take the mapped name; other names are made valid Firebase names.
 */
class GoogleAnalyticsAdapter {
    private static final int MAX_NAME_LENGTH = 40;
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private final String sanitizedNamePrefix;
    private final String emptyEventName;
    private final String emptyParamName;
    private final Map<String, String> eventNameMap;
    private final Map<String, String> paramNameMap;

    private GoogleAnalyticsAdapter(Builder builder) {
        sanitizedNamePrefix = builder.sanitizedNamePrefix;
        emptyEventName = builder.emptyEventName;
        emptyParamName = builder.emptyParamName;
        eventNameMap = builder.eventNameMap;
        paramNameMap = builder.paramNameMap;
    }

    String eventName(String name) {
        return firebaseName(name, eventNameMap, emptyEventName);
    }

    /**
     * Strings stay strings, Integer and Long become long, Float and Double become double, and
     * anything else is stored as String.valueOf(value).
     */
    Bundle params(Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = firebaseName(entry.getKey(), paramNameMap, emptyParamName);
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * Empty names take emptyName and mapped names their mapped name. Otherwise characters other
     * than letters, digits and '_' become '_', the sanitized-name prefix is put in front of a name
     * that does not start with a letter or starts with a reserved prefix, and the result is cut to
     * 40 characters.
     */
    private String firebaseName(String name, Map<String, String> nameMap, String emptyName) {
        if (name == null || name.length() == 0) {
            return emptyName;
        }
        String mapped = nameMap.get(name);
        if (mapped != null) {
            return mapped;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            sb.append(valid ? c : '_');
        }
        String result = sb.toString();
        char first = result.charAt(0);
        if (!((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) || hasReservedPrefix(result)) {
            result = sanitizedNamePrefix + result;
        }
        if (result.length() > MAX_NAME_LENGTH) {
            result = result.substring(0, MAX_NAME_LENGTH);
        }
        return result;
    }

    private static boolean hasReservedPrefix(String name) {
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static class Builder {
        private String wrappedSdkName;
        private String sanitizedNamePrefix;
        private String emptyEventName;
        private String emptyParamName;
        private String emptyUserPropertyName;
        private Map<String, String> eventNameMap;
        private Map<String, String> paramNameMap;
        private List<String> blacklistedUserPropertyNames;

        Builder setWrappedSdkName(String name) {
            wrappedSdkName = name;
            return this;
        }

        Builder setSanitizedNamePrefix(String prefix) {
            sanitizedNamePrefix = prefix;
            return this;
        }

        Builder setEmptyEventName(String name) {
            emptyEventName = name;
            return this;
        }

        Builder setEmptyParamName(String name) {
            emptyParamName = name;
            return this;
        }

        Builder setEmptyUserPropertyName(String name) {
            emptyUserPropertyName = name;
            return this;
        }

        Builder setEventNameMap(Map<String, String> map) {
            eventNameMap = map;
            return this;
        }

        Builder setParamNameMap(Map<String, String> map) {
            paramNameMap = map;
            return this;
        }

        Builder setBlacklistedUserPropertyNames(List<String> names) {
            blacklistedUserPropertyNames = names;
            return this;
        }

        GoogleAnalyticsAdapter build() {
            return new GoogleAnalyticsAdapter(this);
        }
    }
}
