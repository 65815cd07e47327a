package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store app's in-app billing service (com.android.vending, bound with
 * com.android.vending.billing.InAppBillingService.BIND, API version 3); not rebuilt from Play.
 * Unpaid: billing is supported, nothing is owned, no product is known until a run registers one
 * with addProduct, and the buy screen answers cancelled. Only when a test sets paid does the buy
 * screen return a purchase, owned until its token is consumed.
 */
public class PlayBillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    /** Set only from test code: the buy screen then completes a payment. */
    public static boolean paid = false;

    /** sku -> details JSON, as getSkuDetails hands them out. */
    static final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** purchase token -> {sku, purchase JSON, signature}. */
    static final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

    /** Back to the unpaid store: no products, nothing owned. */
    public static void clear() {
        paid = false;
        products.clear();
        owned.clear();
    }

    /** Registers a product; priceMicros is the price in micro-units (1.99 -> 1990000). */
    public static void addProduct(String sku, String title, String price, long priceMicros, String currency) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("title", title);
            details.put("price", price);
            details.put("price_amount_micros", priceMicros);
            details.put("price_currency_code", currency);
            products.put(sku, details.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The buy screen's answer to a buy intent (the one inside getBuyIntent's BUY_INTENT):
     * resultCodeOut[0] gets the activity result code, the returned Intent is the result data.
     */
    public static Intent answerBuyScreen(Intent buyIntent, int[] resultCodeOut) {
        if (!paid) {
            resultCodeOut[0] = Activity.RESULT_CANCELED;
            return new Intent().putExtra("RESPONSE_CODE", 1);
        }
        String sku = buyIntent.getStringExtra("sku");
        String token = UUID.randomUUID().toString();
        String json;
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA." + token.substring(0, 8));
            purchase.put("packageName", buyIntent.getStringExtra("packageName"));
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", buyIntent.getStringExtra("payload"));
            purchase.put("purchaseToken", token);
            json = purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(json);
        owned.put(token, new String[] { sku, json, signature });
        resultCodeOut[0] = Activity.RESULT_OK;
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** Play signs with its private key, which is not here: a SHA-256 digest of the data stands in. */
    static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(sku)) {
                        answer.putInt("RESPONSE_CODE", 7); // already owned, not consumed yet
                        return answer;
                    }
                }
            }
            Intent buy = new Intent(BUY_ACTION).setPackage("com.android.vending")
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("type", type)
                    .putExtra("payload", developerPayload);
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
