/**
 * Stand-in for the native methods of com.sylelor.GSWebView in the game's C++ library, which is not part of this
 * repository: a Robolectric shadow (a view's shadow extends its parent's) that records what the game is told (see NativeGame).
 */
package nativegame;

import com.sylelor.GSWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(GSWebView.class)
public class ShadowGSWebView extends ShadowViewGroup {

    @Implementation
    protected static void closeButtonClicked() {
        NativeGame.record("closeButtonClicked");
    }
}
