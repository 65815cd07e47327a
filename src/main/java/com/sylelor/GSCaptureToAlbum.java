/*
 * Copies an image file into the device gallery through MediaStore and reports the result to native
 * code on the GL thread and to the user as a toast. The write-storage permission is checked and
 * requested with EasyPermissions, and the grant and denial callbacks pass the outcome to native
 * code through checkPermission. Dialogs and toasts run through runOnUIThread, and native calls are
 * posted with runOnGLThread.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zentefen.ToolBox.R;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSCaptureToAlbum {
    /**
     * Only checks the current grant and never shows a request.
     */
    public static boolean havePermission() {
        return EasyPermissions.hasPermissions(GSGameInstance.getSharedInstance().getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermission() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = GSGameInstance.getSharedInstance().getActivity();
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Asks only when the permission is missing; if it is already granted, nothing
                // happens and no native callback fires.
                if (!EasyPermissions.hasPermissions(context, perms)) {
                    EasyPermissions.requestPermissions((Activity) context,
                            context.getString(R.string.permission_write_external_storage_ask),
                            GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal(),
                            perms);
                }
            }
        });
    }

    /**
     * fileName is the path of an existing image file. Success means that insertImage stored it and
     * returned its url.
     */
    public static void saveToAlbum(final String fileName) {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = GSGameInstance.getSharedInstance().getActivity();
                // write file
                String url = null;
                try {
                    url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            fileName, "SylelorScreenshot", "SylelorScreenshot");
                    // A non-null url counts as success. Native code is told first, and both the
                    // native call and the toast are posted rather than run inline.
                    notifyNativeWriteDone(url != null);
                    captureToast(url != null);
                } catch (Exception e) {
                    // Any exception is reported exactly as a null url would be.
                    notifyNativeWriteDone(false);
                    captureToast(false);
                } finally {
                    Intent intent = null;
                    // broadcast action to refresh photo album
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    }
                    // refresh photo album
                    if (null != intent) {
                        String dataPath = null;
                        try {
                            // When the insert failed, url is null, so parsing it throws; the catch
                            // logs it and the intent is still broadcast, without data.
                            Cursor cursor = context.getContentResolver().query(Uri.parse(url), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                            if (null != cursor) {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                                // Reads the file path of the new gallery entry from its DATA
                                // column to use as the scan target.
                                cursor.moveToFirst();
                                dataPath = cursor.getString(column_index);
                                cursor.close();
                            }
                            if (null != dataPath){
                                File file = new File(dataPath);
                                intent.setData(Uri.fromFile(file));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even when no path was found and the intent carries no data.
                        context.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    private static void captureToast(final boolean isSuccess) {
        // Posts itself to the UI thread, so callers on any thread can show the toast.
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = GSGameInstance.getSharedInstance().getActivity();
                Activity activity = GSGameInstance.getSharedInstance().getActivity();
                String caption = "";
                if (isSuccess) {
                    caption = context.getString(R.string.zentefen_option_capture_success);
                    Toast.makeText(activity, caption, Toast.LENGTH_SHORT).show();
                } else {
                    caption = context.getString(R.string.zentefen_option_capture_fail);
                    Toast.makeText(activity, caption, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Implemented in native code; in this class it is called only from a Runnable posted with
     * runOnGLThread.
     */
    private static native void checkPermission(boolean havePermission, Context context);

    /**
     * Native result callback for saveToAlbum, also called only from the GL thread.
     */
    private static native void nativeWriteDone(boolean success, Context context);

    private static void notifyNativeHavePermission(final boolean havePermission) {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                checkPermission(havePermission, GSGameInstance.getSharedInstance().getContext());
            }
        });
    }

    private static void notifyNativeWriteDone(final boolean success) {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeWriteDone(success, GSGameInstance.getSharedInstance().getContext());
            }
        });
    }

    /**
     * Calls onWindowFocusChanged(true) on the activity before reporting the grant; requestCode and
     * perms are not read.
     */
    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);
        notifyNativeHavePermission(true);
    }

    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        Context context = GSGameInstance.getSharedInstance().getActivity();
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);
        // A permanent denial opens the app settings dialog, and any other denial shows the
        // permission request text again as a toast. Native code receives false either way.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity).build().show();
        } else {
            Toast.makeText(activity, context.getString(R.string.permission_write_external_storage_ask), Toast.LENGTH_SHORT).show();
        }
        notifyNativeHavePermission(false);
    }
}
