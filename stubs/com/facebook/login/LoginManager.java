package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's LoginManager (not the real SDK). A sign-in starts an ACTION_LOGIN
 * intent carrying the permissions, for a result with CallbackManager.LOGIN_REQUEST_CODE; the result
 * comes back through CallbackManager.onActivityResult, where RESULT_OK with
 * CallbackManager.EXTRA_ACCESS_TOKEN becomes the current AccessToken and a LoginResult.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** The requested permissions, a String ArrayList. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** true on the intent started by reauthorizeDataAccess. */
    public static final String EXTRA_REAUTHORIZE = "reauthorize";

    private static final LoginManager instance = new LoginManager();

    private ArrayList<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, callback, data -> {
            String token = data == null ? null : data.getStringExtra(CallbackManager.EXTRA_ACCESS_TOKEN);
            if (token == null) {
                throw new FacebookException("No access token in the sign-in result");
            }
            Date dataAccessExpiration = data.hasExtra(CallbackManager.EXTRA_DATA_ACCESS_EXPIRATION)
                    ? new Date(data.getLongExtra(CallbackManager.EXTRA_DATA_ACCESS_EXPIRATION, 0))
                    : null;
            AccessToken accessToken = new AccessToken(token,
                    new Date(data.getLongExtra(CallbackManager.EXTRA_EXPIRES, Long.MAX_VALUE)),
                    dataAccessExpiration);
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        activity.startActivityForResult(loginIntent(false), CallbackManager.LOGIN_REQUEST_CODE);
    }

    /** Starts the sign-in again with the last requested permissions. */
    public void reauthorizeDataAccess(Activity activity) {
        activity.startActivityForResult(loginIntent(true), CallbackManager.LOGIN_REQUEST_CODE);
    }

    /** Clears the current access token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The permissions of the last logInWithReadPermissions. */
    public ArrayList<String> getPermissions() {
        return permissions;
    }

    private Intent loginIntent(boolean reauthorize) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REAUTHORIZE, reauthorize);
        return intent;
    }
}
