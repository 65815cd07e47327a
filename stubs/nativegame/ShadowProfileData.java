/**
 * Stand-in for the native methods of ProfileData in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.zentefen.texas.Data.ProfileData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProfileData.class)
public class ShadowProfileData {

    @Implementation
    public static void postNotificationMessage(String eventName) {
        NativeGame.record("postNotificationMessage", eventName);
    }

    @Implementation
    public static void postNotificationMessageWithValue(String eventName, String messageValue) {
        NativeGame.record("postNotificationMessageWithValue", eventName, messageValue);
    }

    @Implementation
    public static String getFaceBookOldSessionKey() {
        NativeGame.record("getFaceBookOldSessionKey");
        return NativeGame.facebookOldSessionKey;
    }

    @Implementation
    public static String getSessionKey() {
        NativeGame.record("getSessionKey");
        return NativeGame.sessionKey;
    }

    @Implementation
    public static String getAccount() {
        NativeGame.record("getAccount");
        return NativeGame.account;
    }

    @Implementation
    public static void goQuickPlay() {
        NativeGame.record("goQuickPlay");
    }

    @Implementation
    public static void setTMoney(long textNum) {
        NativeGame.record("setTMoney", textNum);
        NativeGame.money = textNum;
    }

    @Implementation
    public static void setSessionKey(String sessionKey) {
        NativeGame.record("setSessionKey", sessionKey);
        NativeGame.sessionKey = sessionKey;
    }

    @Implementation
    public static void setPlayerPhotoImageData(byte[] bytes, int iLength) {
        NativeGame.record("setPlayerPhotoImageData", bytes, iLength);
    }
}
