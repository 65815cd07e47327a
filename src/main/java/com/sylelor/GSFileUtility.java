/*
 * Resolves Uris to file paths, deletes the file behind a Uri, and creates a Uri for a new
 * temporary image. Every method takes the context or activity from GSGameInstance, so
 * GSGameInstance.init must already have run. Errors are logged and turned into a null result or a
 * no-op rather than thrown.
 */
package com.sylelor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class GSFileUtility {

    public static String getRealFilePath(Uri uri) {

        // A null Uri yields null, and so does a scheme other than none, file or content.
        if (null == uri) return null;

        Context context = GSGameInstance.getSharedInstance().getContext();
        String data = null;
        String scheme = uri.getScheme();
        try {
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // For content Uris the first row's MediaStore DATA column is read. An empty cursor
                // or a missing column leaves the result null.
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.d("GSFileUtility", String.valueOf(e.getLocalizedMessage()));
            return null;
        }
        return data;
    }


    public static void deleteFileByUri(Uri uri) {

        if (null == uri) return;

        Context context = GSGameInstance.getSharedInstance().getContext();
        try {
            // Content Uris are deleted through the content resolver. Any other Uri is resolved to
            // a path and deleted only if it is an existing regular file.
            if (uri.toString().startsWith("content://")) {
                context.getContentResolver().delete(uri, null, null);
            } else {
                String filePath = getRealFilePath(uri);
                if (filePath != null) {
                    File imgFile = new File(filePath);
                    if (imgFile.exists() && imgFile.isFile()) {
                        imgFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("GSFileUtility", String.valueOf(e.getLocalizedMessage()));
        }
    }


    public static Uri createTemporaryImageUri(String prefix, String suffix) {

        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        try {
            String absolutePath;
            // API 23 and later use the app's private files directory; older versions use the
            // external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                absolutePath = activity.getFilesDir().getAbsolutePath();
            } else {
                absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            File tempFolder = new File(absolutePath + "/temp_images/");
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }

            // createTempFile reserves a unique name, and deleting the empty file leaves only that
            // name, so the returned Uri points to a file that does not exist yet.
            File tempFile = File.createTempFile(prefix, suffix, tempFolder);
            tempFile.delete();

            Uri uri = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared in the manifest; otherwise the error is logged and
                    // null is returned.
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", tempFile);
                } else {
                    uri = Uri.fromFile(tempFile);
                }
            } catch (Exception e) {
                Log.d("GSFileUtility", String.valueOf(e.getLocalizedMessage()));
            }
            return uri;
        } catch (Exception e) {
            Log.d("GSFileUtility", String.valueOf(e.getLocalizedMessage()));
            return null;
        }
        
    }

}
