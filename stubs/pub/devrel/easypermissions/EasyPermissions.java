/**
 * Stand-in for the EasyPermissions library's EasyPermissions (not the real library): checks and
 * requests runtime permissions through the platform, and hands a request's result to the
 * receivers that implement PermissionCallbacks.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The rationale is not shown here; the system dialog is asked for directly. */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        activity.requestPermissions(perms, requestCode);
    }

    /**
     * Splits the result into granted and denied permissions and tells every receiver that is a
     * PermissionCallbacks, each list only if it is not empty.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /** True if a permission is denied and the system will no longer ask for it. */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
