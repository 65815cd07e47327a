/**
 * Stand-in for the native methods of DataProcess in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.zentefen.texas.Communication.DataProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DataProcess.class)
public class ShadowDataProcess {

    @Implementation
    public static String getNeedDrt() {
        NativeGame.record("getNeedDrt");
        return NativeGame.drt;
    }

    @Implementation
    public static void logSendSocketString(String needLogMsg) {
        NativeGame.record("logSendSocketString", needLogMsg);
    }

    @Implementation
    public void notifyTargetSocketResult(String SocketString) {
        NativeGame.record("notifyTargetSocketResult", SocketString);
    }
}
