/*
 * Carries an in-app billing result as a checked exception. Each constructor funnels into the
 * (result, cause) one, so the exception message always comes from the result, and getResult hands
 * back that same result object.
 */
package com.zentefen.purchaseV3;

public class ZenteFenIabException extends Exception {
    ZenteFenIabResult mResult;

    public ZenteFenIabException(ZenteFenIabResult r) {
        this(r, null);
    }
    public ZenteFenIabException(int response, String message) {
        this(new ZenteFenIabResult(response, message));
    }
    public ZenteFenIabException(ZenteFenIabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public ZenteFenIabException(int response, String message, Exception cause) {
        this(new ZenteFenIabResult(response, message), cause);
    }

    /** Returns the ZenteFenIabResult (and status code) that corresponds to this exception. */
    public ZenteFenIabResult getResult() { return mResult; }
}
