/*
 * Holds one Play in-app purchase. The item type, the raw purchase JSON and its signature are kept
 * exactly as given. The constructor reads the order id, package, sku, time, state, payload and
 * token out of that JSON once. Afterwards only the sku and the token can be changed, through their
 * setters, so a purchase rebuilt for consuming can carry those two values. toString shows the type
 * and the raw JSON.
 */
package com.zentefen.purchaseV3;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenteFenPurchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /**
     * Reads Play's purchase JSON. An empty JSON (a purchase rebuilt from a token and a sku for
     * consuming) leaves the fields empty; JSON that does not parse does the same.
     */
    public ZenteFenPurchase(String itemType, String jsonPurchaseInfo, String signature) {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // A null or zero-length string returns before parsing, so the strings parsed from it stay
        // null and the time and state stay 0.
        if (jsonPurchaseInfo == null || jsonPurchaseInfo.length() == 0) return;
        try {
            JSONObject o = new JSONObject(jsonPurchaseInfo);
            mOrderId = o.optString("orderId");
            mPackageName = o.optString("packageName");
            mSku = o.optString("productId");
            mPurchaseTime = o.optLong("purchaseTime");
            mPurchaseState = o.optInt("purchaseState");
            mDeveloperPayload = o.optString("developerPayload");
            // Takes "purchaseToken" and falls back to "token" when that key is absent. If neither
            // is present, the token is the empty string.
            mToken = o.optString("purchaseToken", o.optString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public void setSku(String sku) { mSku = sku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
