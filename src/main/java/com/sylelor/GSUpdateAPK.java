package com.sylelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zentefen.ToolBox.R;

/**
 * Shows the game's update message and tells whether the app was installed from Google Play.
 */
public class GSUpdateAPK {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

    /**
     * The dialog closes only through its buttons. "Update" opens this package's Google Play page
     * when the app came from Google Play, otherwise apkUrl; "How to update" opens teachUrl.
     */
    public static void showNeedUpdateDialog(String message, final String apkUrl, final String teachUrl, final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.zentefen_game_update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = checkIsDownloadFromGooglePlay(context)
                                ? "market://details?id=" + context.getPackageName()
                                : apkUrl;
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.zentefen_game_update_teach, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(teachUrl)));
                    }
                })
                .show();
    }

    public static boolean checkIsDownloadFromGooglePlay(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return GOOGLE_PLAY_INSTALLER.equals(installer);
    }
}
