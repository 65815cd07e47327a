package com.google.android.gms.tasks;

/** Stand-in for Play services' OnSuccessListener: told a task's result when it succeeds (not the real SDK). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
