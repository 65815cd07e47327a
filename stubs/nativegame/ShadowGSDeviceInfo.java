/**
 * Stand-in for the native methods of com.sylelor.GSDeviceInfo in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import android.app.ActivityThread;

import com.sylelor.GSDeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSDeviceInfo.class)
public class ShadowGSDeviceInfo {

    /** NativeGame.bundleId, or the application's package name while that is null. */
    @Implementation
    public static String getGameBundleID() {
        NativeGame.record("getGameBundleID");
        String bundleId = NativeGame.bundleId;
        return bundleId != null ? bundleId : ActivityThread.currentApplication().getPackageName();
    }

    @Implementation
    protected static int getNativeIsContainer() {
        NativeGame.record("getNativeIsContainer");
        return NativeGame.isContainer;
    }

    @Implementation
    protected static int getNativeGameNumber() {
        NativeGame.record("getNativeGameNumber");
        return NativeGame.gameNumber;
    }

    @Implementation
    public static void clearNotifyID() {
        NativeGame.record("clearNotifyID");
    }
}
