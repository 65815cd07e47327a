/**
 * Stand-in for the native methods of com.sylelor.GSNativeMethod in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import com.sylelor.GSNativeMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSNativeMethod.class)
public class ShadowGSNativeMethod {

    @Implementation
    public static void postNotificationMessage(String eventName) {
        NativeGame.record("postNotificationMessage", eventName);
    }

    @Implementation
    public static void postNotificationMessageWithValue(String eventName, String value) {
        NativeGame.record("postNotificationMessageWithValue", eventName, value);
    }
}
