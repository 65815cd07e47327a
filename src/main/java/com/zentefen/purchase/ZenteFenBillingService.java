package com.zentefen.purchase;

/**
 * The older (version 2) billing service. Only the request types its observer callbacks name are
 * kept; nothing starts this service.
 */
public class ZenteFenBillingService {

    /** A request to buy one item. */
    public static class RequestPurchase {
    }

    /** A request to restore earlier transactions. */
    public static class RestoreTransactions {
    }
}
