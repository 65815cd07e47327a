package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not the real SDK). Sign-in and the share
 * dialogs start an activity for a result with the request codes below; the activity hands the
 * result back through onActivityResult, which answers the callback registered for that code:
 * an EXTRA_ERROR extra gives onError, RESULT_CANCELED gives onCancel, RESULT_OK gives onSuccess
 * with what the registrant reads from the result (a sign-in needs EXTRA_ACCESS_TOKEN), and any
 * other result code gives onError.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int MESSAGE_REQUEST_CODE = 0xface + 2;
    public static final int APP_INVITE_REQUEST_CODE = 0xface + 3;

    /** Sign-in result: the token string. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Sign-in result: token expiry, epoch millis (long). Absent: the token does not expire. */
    public static final String EXTRA_EXPIRES = "expires";
    /** Sign-in result: data-access expiry, epoch millis (long). Absent: data access does not expire. */
    public static final String EXTRA_DATA_ACCESS_EXPIRATION = "data_access_expiration";
    /** Share result: the id of the post. */
    public static final String EXTRA_POST_ID = "post_id";
    /** Any result: an error message. */
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Registers the callback for results of requestCode, replacing an earlier one. onOk turns a
     * RESULT_OK intent (possibly null) into the success value, or throws FacebookException.
     */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> onOk) {
        registrations.put(requestCode, new Registration<>(callback, onOk));
    }

    /** Returns false when no callback is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final Function<Intent, T> onOk;

        Registration(FacebookCallback<T> callback, Function<Intent, T> onOk) {
            this.callback = callback;
            this.onOk = onOk;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK) {
                T result;
                try {
                    result = onOk.apply(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            } else {
                callback.onError(new FacebookException("Unexpected result code " + resultCode));
            }
        }
    }
}
