/**
 * Stand-in for the EasyPermissions library's AppSettingsDialog (not the real library): a dialog
 * that sends the user to this app's settings page to allow denied permissions.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Permissions needed")
                .setMessage("Some permissions were denied. Open this app's settings to allow them.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        // Settings is opened without asking for a result, so nothing reports the
                        // user's return from it. EasyPermissions instead opens settings for a
                        // result, which the activity gets in onActivityResult.
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
