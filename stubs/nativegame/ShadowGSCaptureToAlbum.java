/**
 * Stand-in for the native methods of com.sylelor.GSCaptureToAlbum in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow that records what the game is told (see NativeGame).
 */
package nativegame;

import android.content.Context;

import com.sylelor.GSCaptureToAlbum;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GSCaptureToAlbum.class)
public class ShadowGSCaptureToAlbum {

    @Implementation
    protected static void checkPermission(boolean havePermission, Context context) {
        NativeGame.record("checkPermission", havePermission, context);
    }

    @Implementation
    protected static void nativeWriteDone(boolean success, Context context) {
        NativeGame.record("nativeWriteDone", success, context);
    }
}
