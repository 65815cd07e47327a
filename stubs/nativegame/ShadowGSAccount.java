/**
 * Stand-in for the native methods of com.sylelor.GSAccount in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.sylelor.GSAccount;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSAccount.class)
public class ShadowGSAccount {

    /** The same session key ProfileData.setSessionKey keeps. */
    @Implementation
    public static String getSessionKey() {
        NativeGame.record("getSessionKey");
        return NativeGame.sessionKey;
    }
}
