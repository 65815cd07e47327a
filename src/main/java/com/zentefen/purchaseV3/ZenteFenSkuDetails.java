/*
 * Parses one product-details JSON string into string fields read through getters, and keeps the
 * raw JSON for toString.
 */
package com.zentefen.purchaseV3;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenteFenSkuDetails {
	String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mCurrency;
    /**
     * Kept as the text found in the JSON; nothing here converts it to a number.
     */
    String mAmountMicro;
    String mJson;

    /**
     * Defaults the item type to "inapp".
     */
    public ZenteFenSkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }
    /**
     * Malformed JSON throws JSONException. A missing key becomes an empty string through
     * optString, so its getter returns "" rather than null. itemType is stored apart from the JSON
     * "type" field, and the two can differ.
     */
    public ZenteFenSkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mCurrency = o.optString("price_currency_code");
        mAmountMicro = o.optString("price_amount_micros");
    }
    
    public String getSku()
    {
    	return this.mSku;
    }
    public String getType()
    {
    	return this.mType;
    }
    public String getPrice()
    {
    	return this.mPrice;
    }
    public String getTitle()
    {
    	return this.mTitle;
    }
    public String getDescription()
    {
    	return this.mDescription;
    }
    
    public String getCurrency()
    {
    	return mCurrency;
    }
    public String getAmountMicro()
    {
    	return mAmountMicro;
    }
    
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
};
