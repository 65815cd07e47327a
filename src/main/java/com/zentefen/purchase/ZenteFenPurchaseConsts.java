package com.zentefen.purchase;

/**
 * Constants of the older (version 2) in-app billing.
 */
public class ZenteFenPurchaseConsts {

    /** State of a purchase as reported by the store. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    /** Response codes of a billing request, in the store's numeric order (RESULT_OK is 0). */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR
    }
}
