package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's ShareDialog (not the real SDK): show starts an ACTION_SHARE
 * intent carrying the photos and the mode, for a result with CallbackManager.SHARE_REQUEST_CODE;
 * the result comes back through CallbackManager.onActivityResult to the registered callback.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    /** The photos' bitmaps, a Parcelable ArrayList (an entry is null where a photo had none). */
    public static final String EXTRA_PHOTOS = "photos";
    /** The Mode's name. */
    public static final String EXTRA_MODE = "mode";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, callback,
                data -> new Sharer.Result(data == null ? null : data.getStringExtra(CallbackManager.EXTRA_POST_ID)));
    }

    public void show(SharePhotoContent content, Mode mode) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        intent.putExtra(EXTRA_MODE, mode.name());
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
