/**
 * Stand-in for the native methods of com.sylelor.GSVoiceChat in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import android.content.Context;

import com.sylelor.GSVoiceChat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSVoiceChat.class)
public class ShadowGSVoiceChat {

    @Implementation
    protected static void checkPermission(boolean havePermission, Context context) {
        NativeGame.record("checkPermission", havePermission, context);
    }
}
