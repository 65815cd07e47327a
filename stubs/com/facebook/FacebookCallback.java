package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: the outcome of a sign-in or share, handed
 * over by CallbackManager.onActivityResult (not the real SDK).
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
