/**
 * Stand-in for the native methods of GameInstance in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.zentefen.texas.GameInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameInstance.class)
public class ShadowGameInstance {

    @Implementation
    public static void notifyReadFileFromHttpURLDone(byte[] pData, int nLen, long cppTag) {
        NativeGame.record("notifyReadFileFromHttpURLDone", pData, nLen, cppTag);
    }

    @Implementation
    public static int getPurchaseVersion() {
        NativeGame.record("getPurchaseVersion");
        return NativeGame.purchaseVersion;
    }

    @Implementation
    public static void updateProfilePicItem() {
        NativeGame.record("updateProfilePicItem");
    }

    @Implementation
    public static void setProfileDataStatusFlagToThree() {
        NativeGame.record("setProfileDataStatusFlagToThree");
    }

    @Implementation
    public static void setNeedRefreshLobby(int refreshType) {
        NativeGame.record("setNeedRefreshLobby", refreshType);
    }

    @Implementation
    public static void nativeSwitchToLobbyScene() {
        NativeGame.record("nativeSwitchToLobbyScene");
    }

    @Implementation
    public static void nativeExitGame() {
        NativeGame.record("nativeExitGame");
    }

    @Implementation
    public static void setIsEnableAutoLogin(boolean isEnable) {
        NativeGame.record("setIsEnableAutoLogin", isEnable);
    }

    @Implementation
    public static void rateProcess() {
        NativeGame.record("rateProcess");
    }
}
