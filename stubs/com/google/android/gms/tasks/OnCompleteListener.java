package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener: told when a task completes (not the real SDK). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
