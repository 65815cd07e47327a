/*
 * Gathers native static methods through which Java reads strings such as the session key and
 * account from native code, sets values there and posts named notifications; DataProcess uses
 * postNotificationMessageWithValue for its error log.
 */
package com.zentefen.texas.Data;

public class ProfileData {

    public native static void postNotificationMessage(String eventName);
    public native static void postNotificationMessageWithValue(String eventName, String messageValue);
    public native static String getFaceBookOldSessionKey();
    public native static String getSessionKey();
    public native static String getAccount();
    public native static void goQuickPlay();
    public native static void setTMoney(long textNum);

    public native static void setSessionKey(String sessionKey);
    public native static void setPlayerPhotoImageData(byte[] bytes , int iLength);
}
