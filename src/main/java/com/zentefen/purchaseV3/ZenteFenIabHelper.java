/*
 * Wraps the Play Store billing service at API version 3. startSetup binds and checks support, and
 * only after it succeeds may launchPurchaseFlow, queryInventoryAsync and consumeAsync run. Each of
 * these three first checks setup, then takes the single async slot through flagStartAsync, which
 * throws if the slot is already taken. Queries and consumes copy the service and package name,
 * work on a new thread and post their outcome to the main handler, which frees the slot before
 * calling the listener. A purchase keeps the slot and its listener until handleActivityResult sees
 * the matching request code.
 */
package com.zentefen.purchaseV3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, API version 3, through the Play Store app's billing service.
 * Inventory queries and consumes run on a plain thread; every listener is called on the main
 * thread. One async operation runs at a time (a purchase lasts until handleActivityResult);
 * flagEndAsync clears that.
 */
public class ZenteFenIabHelper {
    /**
     * Version passed to every service call; ITEM_TYPE_INAPP limits every call to one-time in-app
     * products, so subscriptions are never queried.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * These negative codes are made by the helper itself, so isSuccess, which tests for 0, treats
     * each of them as a failure.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Keys of the Bundles and Intent extras the billing service reads and returns; a key that does
     * not match exactly makes its lookup come back empty or null.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(ZenteFenIabResult result);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(ZenteFenIabResult result, ZenteFenInventory inventory);
    }
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(ZenteFenIabResult result, ZenteFenPurchase purchase);
    }
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<ZenteFenPurchase> purchases, List<ZenteFenIabResult> results);
    }

    Context mContext;
    /**
     * Bound to the main looper, so posted listener calls run on the main thread whichever thread
     * the helper or its workers run on.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set only after isBillingSupported answers 0 and cleared by dispose; while it is false,
     * checkSetupDone throws.
     */
    boolean mSetupDone = false;
    /**
     * The single async slot: set by flagStartAsync, and cleared by flagEndAsync on failures and
     * when results are delivered.
     */
    boolean mAsyncInProgress = false;

    /**
     * Request code and listener of the purchase flow in progress; handleActivityResult matches on
     * both and then clears the listener.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public ZenteFenIabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the helper holds no Activity.
        mContext = ctx.getApplicationContext();
        // The key is not used: purchase signatures are not checked here. The signature travels
        // with the signed data to the game's server (PurchaseLayout sends both), which checks it.
    }

    /** Binds Play's billing service; the listener hears billing unavailable (3) without it. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped here; mSetupDone and mServiceConn keep
                // their values.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether one-time in-app products are supported for this package at
                    // version 3; any non-zero answer, such as 3, reaches the listener unchanged.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new ZenteFenIabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new ZenteFenIabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                // Set before the listener runs, so the listener may query or purchase at once.
                mSetupDone = true;
                listener.onIabSetupFinished(new ZenteFenIabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binds only if a billing service resolves in the Play Store package; if none does, or
        // bindService returns false, the listener gets 3 at once and no connection is kept.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty() && mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            // Kept only when binding succeeded, so dispose unbinds only a connection that was
            // actually bound.
            mServiceConn = conn;
        } else {
            listener.onIabSetupFinished(new ZenteFenIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds and forgets the service, the setup state and the purchase listener; mAsyncInProgress
     * is left as it is, and flagEndAsync clears it.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * Throws IllegalStateException while the slot is taken, for example when consumeAsync is
     * called while a query is running; the caller must wait for the listener or call flagEndAsync.
     */
    void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Starts Play's buy screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Setup is checked before the slot is taken, so a call made before setup throws without
        // leaving the slot marked.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A non-zero code from getBuyIntent frees the slot and is reported with a null
            // purchase; no buy screen is shown.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new ZenteFenIabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts so that handleActivityResult can recognise its
            // answer; on success the slot stays taken until that answer arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // Clears the listener set just above, so a later activity result with the same code is
            // not taken for this purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new ZenteFenIabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new ZenteFenIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Hands the buy screen's answer to the purchase listener. Returns false when the result is
     * not for the purchase flow in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive with no purchase in progress,
        // are left to the caller: the method returns false and does not touch the slot.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The listener and the slot are cleared before the callback, so the callback can start
        // another operation.
        flagEndAsync();

        ZenteFenIabResult result;
        ZenteFenPurchase purchase = null;
        // Checks run in order: cancel, any other non-OK result code, null data, then the service's
        // RESPONSE_CODE extra. A missing extra defaults to 0 and counts as success; for example,
        // RESULT_OK with RESPONSE_CODE 7 gives a result with response 7 and no purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new ZenteFenIabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new ZenteFenIabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new ZenteFenIabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
        } else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new ZenteFenIabResult(data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK), "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || dataSignature == null) {
                result = new ZenteFenIabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature.");
            } else {
                purchase = new ZenteFenPurchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                result = new ZenteFenIabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Owned purchases, plus the details of the given skus when querySkuDetails is true. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The service and package name are read on the calling thread, so the worker never reads
        // the helper's fields afterwards.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZenteFenInventory inventory = new ZenteFenInventory();
                ZenteFenIabResult result;
                try {
                    int response = queryPurchases(service, packageName, inventory);
                    // Sku details are fetched only when the purchase query returned 0 and the
                    // caller asked for them.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(service, packageName, inventory, skus);
                    }
                    result = new ZenteFenIabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    // On every error the listener still receives the inventory, which may hold
                    // purchases from pages read before the failure.
                    result = new ZenteFenIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new ZenteFenIabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final ZenteFenIabResult finalResult = result;
                final ZenteFenInventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is freed on the main thread just before the listener runs, so
                        // the listener may start the next operation.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes each purchase by its token; results come in the order of the purchases. */
    public void consumeAsync(List<ZenteFenPurchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        // Copied so that changes to the caller's list after this call do not affect the loop; this
        // same copy is handed back to the listener.
        final List<ZenteFenPurchase> toConsume = new ArrayList<ZenteFenPurchase>(purchases);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ZenteFenIabResult> results = new ArrayList<ZenteFenIabResult>();
                for (ZenteFenPurchase purchase : toConsume) {
                    try {
                        // Each purchase is consumed on its own. A failure code or RemoteException
                        // on one is recorded and the loop goes on, so result i always belongs to
                        // purchase i.
                        int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            results.add(new ZenteFenIabResult(response, "Successful consume of sku " + purchase.getSku()));
                        } else {
                            results.add(new ZenteFenIabResult(response, "Error consuming sku " + purchase.getSku()));
                        }
                    } catch (RemoteException e) {
                        results.add(new ZenteFenIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku()));
                    }
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeMultiFinished(toConsume, results);
                    }
                });
            }
        }).start();
    }

    /** Reads every page of owned in-app purchases into the inventory. */
    int queryPurchases(IInAppBillingService service, String packageName, ZenteFenInventory inventory) throws RemoteException {
        // A null token asks for the first page; each later request passes the token that the
        // previous page returned.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // All three lists must be present, or the whole query fails with -1002; the item list
            // is checked here but never read.
            if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || !owned.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !owned.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Purchase data and signatures are paired by index; purchases from earlier pages are
            // already in the inventory when a later page fails.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                inventory.addPurchase(new ZenteFenPurchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(IInAppBillingService service, String packageName, ZenteFenInventory inventory, List<String> skus) throws RemoteException, JSONException {
        // No skus means no request is made and success is returned, leaving the details map empty.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // The Bundle takes an ArrayList, so the skus are copied into one.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle skuDetails = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (detailsList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            // Details are stored by sku, so a sku returned twice keeps the later entry.
            inventory.addSkuDetails(new ZenteFenSkuDetails(ITEM_TYPE_INAPP, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }
}
