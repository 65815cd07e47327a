/**
 * Stand-in for the native methods of GetHost in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.zentefen.texas.Communication.GetHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GetHost.class)
public class ShadowGetHost {

    /** The game hands back the URL prefix it was given. */
    @Implementation
    public static String getChangeUrl(String urlPrefix) {
        NativeGame.record("getChangeUrl", urlPrefix);
        return urlPrefix;
    }
}
