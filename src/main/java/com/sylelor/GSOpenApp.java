/*
 * Lets the app hand text or an image to other apps. The install checks scan the installed-package
 * list for one fixed package name. The per-app helpers post their launch to the UI thread only
 * when that package is present, and return whether it was. Image sharing starts in share, which
 * keeps the file path in a static field and asks for storage write permission when it is missing,
 * calling goShare otherwise. goShare copies the file into the MediaStore under a fixed title and
 * opens a chooser for result; onActivityResult later finds that copy by the same title and deletes
 * it.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import com.zentefen.ToolBox.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSOpenApp {
    /**
     * Log tag for the exception messages that openSMSApp and goShare record.
     */
    private static String TAG = "GS_OPEN_APP_TAG";

    // 錯誤訊息種類
    public static String GS_OPEN_APP_ERROR = "GS_OPEN_APP_ERROR";
    public static String GS_OPEN_APP_SUCCESSFUL = "GS_OPEN_APP_SUCCESSFUL";
    public static String GS_OPEN_APP_CANCEL = "GS_OPEN_APP_CANCEL";
    public static String GS_OPEN_APP_IMAGE_NOT_FIND = "GS_OPEN_APP_IMAGE_NOT_FIND";


    /**
     * Passed to startActivityForResult in goShare; onActivityResult compares against it to
     * recognize the return from the share chooser.
     */
    public static int SHARE_IMAGE_REQUEST_CODE = 22942814;

    // SUB Methods

    private static String mSavePath = "";

    /**
     * Puts every installed package name into a new set on each call and tests one name, so the
     * answer reflects the moment of the call. The two other install checks below follow the same
     * pattern.
     */
    private static boolean isWhatAppInstalled(){

        Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;

        List<ApplicationInfo> appList = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> packages = new HashSet<String>();
        for (ApplicationInfo appInfo : appList) {
            packages.add(appInfo.packageName);
        }
        return packages.contains("com.whatsapp");
    }

    private static boolean shareMessageByWhatsapp(final String message){
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        // The install check runs on the calling thread and only the launch is posted to the UI
        // thread, so true means a launch was scheduled, not that it succeeded.
        boolean isInstalled = isWhatAppInstalled();
        if (isInstalled){
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Targets a named activity inside the app's package directly, so no chooser is
                    // shown and the text travels in EXTRA_TEXT.
                    ComponentName cn = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    mainActivity.startActivity(intent);
                }
            });
        }
        return isInstalled;
    }

    /**
     * Installation only decides the return value; the image still goes out through share and the
     * generic chooser, where the user picks the target app.
     */
    private static boolean sharePhotoByWhatsapp(String savePath){
        boolean isInstalled = isWhatAppInstalled();
        if (isInstalled){
            share(savePath);
        }
        return isInstalled;
    }

    private static boolean isLineInstalled(){
        Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;

        List<ApplicationInfo> appList = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> packages = new HashSet<String>();
        for (ApplicationInfo appInfo : appList) {
            packages.add(appInfo.packageName);
        }
        return packages.contains("jp.naver.line.android");
    }

    private static boolean shareMessageByLine(final String message){
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        boolean isInstalled = isLineInstalled();
        if (isInstalled){
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    String encodedMessage = Uri.encode(message);
                    String uriString = String.format("line://msg/text/%s", encodedMessage);
                    Intent lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    mainActivity.startActivity(lineIntent);
                }
            });
        }
        return isInstalled;
    }

    private static boolean sharePhotoByLine(String savePath){
        boolean isInstalled = isLineInstalled();
        if (isInstalled){
            share(savePath);
        }
        return isInstalled;
    }

    /**
     * Opens a fixed account page through a custom-scheme VIEW intent; returns false and launches
     * nothing when the app is not installed.
     */
    private static boolean openLineOfficialAccount(){
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        boolean isInstalled = isLineInstalled();
        if (isInstalled){
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String uriString = String.format("line://ti/p/@exampleofficial");
                    Intent lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    mainActivity.startActivity(lineIntent);
                }
            });
        }
        return isInstalled;
    }

    private static boolean isInstagramInstalled() {

        Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;

        List<ApplicationInfo> appList = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> packages = new HashSet<String>();
        for (ApplicationInfo appInfo : appList) {
            packages.add(appInfo.packageName);
        }
        return packages.contains("com.instagram.android");
    }

    private static boolean sharePhotoByInstagram(String savePath){
        boolean isInstalled = isInstagramInstalled();
        if (isInstalled){
            share(savePath);
        }
        return isInstalled;
    }

    /**
     * Always posts to the UI thread and returns nothing, so callers get no report of whether an
     * SMS app opened.
     */
    private static void openSMSApp() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            public void run() {
                Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
                // Telephony.Sms.getDefaultSmsPackage exists only from KitKat (API 19), so older
                // versions take the else branch, which has no fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.setType("vnd.android-dir/mms-sms");
                        mainActivity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Fall back to a send intent aimed at the default SMS app
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mainActivity);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // With no default SMS app the package stays unset, so any app handling
                        // text/plain may take the send intent.
                        if (defaultSmsPackageName != null) sendIntent.setPackage(defaultSmsPackageName);
                        mainActivity.startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.d(TAG, e.getLocalizedMessage());
                    }

                } else {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setType("vnd.android-dir/mms-sms");
                    mainActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * The path is kept in mSavePath because goShare may run later, from onPermissionsGranted, and
     * reads it from there. A second call before the permission answer replaces the path. Returns
     * at once; the share itself runs on the UI thread.
     */
    public static void share(String savePath) {

        // 儲存圖片
        mSavePath = savePath;

        final Context context = GSGameInstance.getSharedInstance().getActivity();

        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // The permission check runs on the calling thread; only the request dialog is posted to
        // the UI thread. Its request code is the ordinal of WRITE_EXTERNAL_STORAGE, which is 7.
        if (!EasyPermissions.hasPermissions(context, perms))
        {
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // show dialog
                    EasyPermissions.requestPermissions(
                            (Activity)context,
                            context.getString(R.string.permission_write_external_storage_ask),
                            GSPermissionEnum.WRITE_EXTERNAL_STORAGE.ordinal(),
                            perms);
                }
            });
        }
        else
        {
            goShare();
        }
    }

    /**
     * Needs mSavePath set first. Being public, a direct call skips the permission check in share.
     */
    public static void goShare(){

        // 開啟 UI THREAD 去執行分享
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = GSGameInstance.getSharedInstance().getContext();
                    Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
                    // insertImage copies the file at mSavePath into the MediaStore with the title
                    // SylelorSharedImage and returns a content URI string; onActivityResult
                    // searches by that title to delete the copy. A missing file throws, which
                    // lands in the catch below, and no chooser opens.
                    Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),mSavePath,"SylelorSharedImage", null));
                    if (imageUri != null){
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        // FLAG_GRANT_READ_URI_PERMISSION：對方可讀取這個URI
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The chooser's return carries SHARE_IMAGE_REQUEST_CODE, the value
                        // onActivityResult checks before removing the copy.
                        mainActivity.startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.gsopenapp_select_app)), SHARE_IMAGE_REQUEST_CODE);
                    }
                }catch (Exception ex){
                    Log.d(TAG, ex.getLocalizedMessage());
                }
            }
        });
    }
    /**
     * Unlike the other launchers it runs on the caller's thread and starts the chooser from the
     * context. It asks for no result, since no file copy needs removing.
     */
    public static void shareMessageByOptions(String messageBody){
        Context context = GSGameInstance.getSharedInstance().getContext();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.gsopenapp_select_app)));
    }

    /**
     * requestCode and list are not checked, so any grant reported here resumes goShare with the
     * last stored path.
     */
    public static void onPermissionsGranted(int requestCode, List<String> list)
    {
        // Calls the activity's own focus handler as though focus had returned, before the share
        // starts.
        GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);
        goShare();
    }

    public static void onPermissionsDenied(int requestCode, List<String> list)
    {
        Context context = GSGameInstance.getSharedInstance().getActivity();
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);

        // After a permanent denial the system dialog will not appear again, so the user is sent to
        // app settings. A plain denial only shows a toast, and the pending share is dropped.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, list)) {
            new AppSettingsDialog.Builder(activity).build().show();
        } else {
            Toast.makeText(activity, context.getString(R.string.permission_share_photo_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resultCode is ignored, so the copy is removed whether the user shared or canceled.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        final Context context = GSGameInstance.getSharedInstance().getContext();
        if (requestCode == SHARE_IMAGE_REQUEST_CODE) {
            try
            {
                String[] projection = {MediaStore.Images.ImageColumns._ID};
                // Matches the title given in goShare. If several images carry it, only the first
                // row returned is deleted.
                String selection = MediaStore.Images.Media.TITLE + "=?";
                String[] selectionArgs = {"SylelorSharedImage"};
                Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null);

                try
                {
                    // Example: with no match the count is 0 and the method returns early; the
                    // finally block still closes the cursor.
                    if (cursor.getCount() == 0)
                        return;
                    cursor.moveToFirst();
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    Uri uriToDelete = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    context.getContentResolver().delete(uriToDelete, null, null);
                }
                finally
                {
                    cursor.close();
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
