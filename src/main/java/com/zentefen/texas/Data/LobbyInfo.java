/*
 * Declares two native static methods that take layer and flag values; their work is done in native
 * code.
 */
package com.zentefen.texas.Data;

public class LobbyInfo {
    public static native void notifyPushToAnyLayer(int iLayer, int iHasBlockLayer);
    public static native void notifyPurchaseCheckBackButton(boolean needReportCocos2dx);
}
