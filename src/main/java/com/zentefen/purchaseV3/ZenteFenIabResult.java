package com.zentefen.purchaseV3;

/**
 * Outcome of an in-app billing operation: a Play billing response code (0 is success) or one of
 * the helper's own negative codes, with a message.
 */
public class ZenteFenIabResult {
    int mResponse;
    String mMessage;

    public ZenteFenIabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
