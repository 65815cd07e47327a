/**
 * Stand-in for the native methods of LobbyInfo in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.zentefen.texas.Data.LobbyInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LobbyInfo.class)
public class ShadowLobbyInfo {

    @Implementation
    public static void notifyPushToAnyLayer(int iLayer, int iHasBlockLayer) {
        NativeGame.record("notifyPushToAnyLayer", iLayer, iHasBlockLayer);
    }

    @Implementation
    public static void notifyPurchaseCheckBackButton(boolean needReportCocos2dx) {
        NativeGame.record("notifyPurchaseCheckBackButton", needReportCocos2dx);
    }
}
