package com.zentefen.purchase;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the results of the older (version 2) billing. Subclasses implement the callbacks.
 */
public abstract class ZenteFenPurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public ZenteFenPurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    /** Called with the store's signed purchase data and its signature. */
    public abstract void onPurchaseStateChange(String signedData, String signature);

    public abstract void onPurchaseStateChange(ZenteFenPurchaseConsts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(ZenteFenBillingService.RequestPurchase request,
            ZenteFenPurchaseConsts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(ZenteFenBillingService.RestoreTransactions request,
            ZenteFenPurchaseConsts.ResponseCode responseCode);
}
