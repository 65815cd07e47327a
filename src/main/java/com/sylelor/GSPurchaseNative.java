/*
 * Forwards product queries, purchase requests and consume requests to one platform implementation
 * of Interface that init registers. Each forwarder posts its call to the UI thread and swallows
 * any exception, so callers get no result or error back. Without init, the call fails inside the
 * Runnable and nothing happens.
 */
package com.sylelor;

public class GSPurchaseNative {

    /**
     * Shared by all three forwarders; each init call replaces it.
     */
    private static Interface sLayoutObject = null;

    public static void init(Interface layoutObject){
        sLayoutObject = layoutObject;
    }

    // 取得產品描述
    private static void goGetProductsRequestByArray(final Object productIDArray){
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class clazz = productIDArray.getClass();
                    boolean isArray = clazz.isArray();
                    if(isArray){
                        // isArray is true for every array type, so this check narrows to String[].
                        // An int[], or an Object[] even if it holds strings, is ignored without
                        // error.
                        if(productIDArray instanceof String[]){
                            sLayoutObject.queryProductDetail((String[])productIDArray);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    // 發出購買請求 - Android
    private static void goSendPurchaseByProductIDAndPayload(final String jsonString){
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The string is passed through unparsed; its format is whatever the
                    // implementation expects.
                    sLayoutObject.startPurchaseFromNative(jsonString);
                } catch (Exception ex) {
                }
            }
        });
    }

    // 消耗產品
    private static void androidTryToConsume(final String consumeString){
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Anything consumeProduct throws is caught here, so the caller gets no signal
                    // of a failed consume.
                    sLayoutObject.consumeProduct(consumeString);
                } catch (Exception ex) {
                }
            }
        });
    }

    // 各平台 JAVA 實作介面
    public interface Interface {
        /**
         * 產品查詢 WRAPPER
         * @param productIDArray <code>productID</code> 陣列
         */
        public void queryProductDetail(String[] productIDArray);

        /**
         * 送出購買請求的 WRAPPER
         * @param jsonString <code>productID+payload</code> 字串
         */
        public void startPurchaseFromNative(String jsonString);


        /**
         * 消耗產品的 WRAPPER
         * @param jsonString 要消耗的產品資訊字串
         */
        public void consumeProduct(String jsonString);
    }
}
