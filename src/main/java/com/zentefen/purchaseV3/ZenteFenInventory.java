package com.zentefen.purchaseV3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a query found: the owned purchases and the details of the asked skus, by sku. */
public class ZenteFenInventory {
    Map<String, ZenteFenSkuDetails> mSkuMap = new HashMap<String, ZenteFenSkuDetails>();
    List<ZenteFenPurchase> mPurchases = new ArrayList<ZenteFenPurchase>();

    ZenteFenInventory() {
    }

    /** Null when no details came for the sku. */
    public ZenteFenSkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<ZenteFenPurchase> getAllPurchases() {
        return new ArrayList<ZenteFenPurchase>(mPurchases);
    }

    void addSkuDetails(ZenteFenSkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(ZenteFenPurchase p) {
        mPurchases.add(p);
    }
}
