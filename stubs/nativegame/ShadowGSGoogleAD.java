/**
 * Stand-in for the native methods of com.sylelor.GSGoogleAD in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.sylelor.GSGoogleAD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSGoogleAD.class)
public class ShadowGSGoogleAD {

    @Implementation
    protected static void googleADCallback(int callbackType, int errorCode) {
        NativeGame.record("googleADCallback", callbackType, errorCode);
    }
}
