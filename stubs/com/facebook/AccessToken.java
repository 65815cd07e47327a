package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken: a token string with its expiry and its data-access
 * expiry, and the current token of the app (not the real SDK). There is no server here, so a
 * refresh extends the current token's expiry by REFRESH_VALIDITY_MILLIS from now.
 */
public class AccessToken {
    /** How long a refreshed token stays valid: 60 days. */
    public static final long REFRESH_VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;
    private final Date dataAccessExpirationTime;

    /** dataAccessExpirationTime may be null: data access then does not expire. */
    public AccessToken(String token, Date expires, Date dataAccessExpirationTime) {
        this.token = token;
        this.expires = expires;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** null clears the current token. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync() {
        refreshCurrentAccessTokenAsync(null);
    }

    /**
     * Posted to the main looper, as the SDK answers there. The current token is replaced by one
     * with the same token string and data-access expiry that expires REFRESH_VALIDITY_MILLIS from
     * now; with no current token the callback gets OnTokenRefreshFailed.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = currentAccessToken;
                if (current == null) {
                    if (callback != null) {
                        callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                    }
                    return;
                }
                AccessToken refreshed = new AccessToken(current.token,
                        new Date(System.currentTimeMillis() + REFRESH_VALIDITY_MILLIS),
                        current.dataAccessExpirationTime);
                currentAccessToken = refreshed;
                if (callback != null) {
                    callback.OnTokenRefreshed(refreshed);
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    /** null when data access does not expire. */
    public Date getDataAccessExpirationTime() {
        return dataAccessExpirationTime;
    }

    public boolean isExpired() {
        return expires.getTime() <= System.currentTimeMillis();
    }

    public boolean isDataAccessExpired() {
        return dataAccessExpirationTime != null
                && dataAccessExpirationTime.getTime() <= System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "AccessToken{token=" + token + ", expires=" + expires.getTime() + "}";
    }
}
