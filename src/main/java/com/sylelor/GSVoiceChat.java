/*
 * Wraps voice chat. init loads the Vivox native library through JniHelpers and saves the device's
 * audio mode and speakerphone state. prepareAudio switches to in-communication mode with the
 * speaker on and listens for wired-headset plug events, which turn the speaker off while a headset
 * is in. closeAudio undoes both and restores the saved state. Microphone permission is checked on
 * the UI thread; the result from that check or from the permission callbacks reaches native
 * checkPermission on the GL thread.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.zentefen.ToolBox.R;
import com.vivox.sdk.JniHelpers;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSVoiceChat
{
    /**
     * Stays false when JniHelpers.init returns false or throws; getSupportVoiceChat reports it.
     */
    private static boolean s_supportVivox = false;
    /**
     * These two are saved once in init, not in prepareAudio, so closeAudio restores the state seen
     * at init. Without an audio manager they keep false and 0 (MODE_NORMAL).
     */
    private static boolean s_isSpeaker = false;
    private static int    s_audioMode = 0;

    public static void init()
    {
        try
        {
            s_supportVivox = JniHelpers.init(GSGameInstance.getSharedInstance().getContext(), null, new String[]{"vivox-sdk"});
        }
        catch (Exception e)
        {
            s_supportVivox = false;
        }

        AudioManager audioManager = (AudioManager)GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            s_audioMode = audioManager.getMode();
            s_isSpeaker = audioManager.isSpeakerphoneOn();
        }
    }

    private static void destroy()
    {
    }

    private static void prepareAudio()
    {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager)GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null)
                {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                }

                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current
                // state at once. A headset already plugged in turns the speaker back off right
                // after it was forced on above.
                registerForWiredHeadsetIntentBroadcast();
            }
        });
    }

    private static void closeAudio()
    {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unregistering before the restore means no plug event can flip the speaker after
                // the saved state is put back.
                unregisterForWiredHeadsetIntentBroadcast();

                AudioManager audioManager = (AudioManager)GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null)
                {
                    audioManager.setMode(s_audioMode);
                    audioManager.setSpeakerphoneOn(s_isSpeaker);
                }
            }
        });
    }

    private static BroadcastReceiver wiredHeadsetReceiver;

    private static void registerForWiredHeadsetIntentBroadcast()
    {
        // Keeps a second prepareAudio without a closeAudio in between from registering a second
        // receiver.
        if(wiredHeadsetReceiver != null)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as unplugged. Example: state 1 turns the speaker off,
                // while 0 or any other value turns it on.
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                boolean pluggedIn = (state == STATE_PLUGGED);
                AudioManager audioManager = (AudioManager)GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null)
                {
                    audioManager.setSpeakerphoneOn(!pluggedIn);
                }

            }
        };

        GSGameInstance.getSharedInstance().getContext().registerReceiver(wiredHeadsetReceiver, filter);
    }

    private static void unregisterForWiredHeadsetIntentBroadcast()
    {
        // Nothing to unregister before prepareAudio, or after an earlier close.
        if (wiredHeadsetReceiver == null)
            return;

        GSGameInstance.getSharedInstance().getContext().unregisterReceiver(wiredHeadsetReceiver);
        // Clearing the field lets the next prepareAudio register a fresh receiver.
        wiredHeadsetReceiver = null;
    }

    private static boolean getSupportVoiceChat()
    {
        return s_supportVivox;
    }

    static private void startCheckPermission()
    {
        // do in ui thread
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // When the permission is missing, the answer arrives later through
                // onPermissionsGranted or onPermissionsDenied. The request code is the ordinal of
                // RECORD_AUDIO_FOR_VOICE, which is 2.
                final Context context = GSGameInstance.getSharedInstance().getActivity();

                String[] perms = { Manifest.permission.RECORD_AUDIO };
                // do check permission
                if(!EasyPermissions.hasPermissions(context, perms))
                {
                    // show dialog
                    EasyPermissions.requestPermissions(
                            (Activity) context,
                            context.getString(R.string.permission_record_audio_ask),
                            GSPermissionEnum.RECORD_AUDIO_FOR_VOICE.ordinal(),
                            perms);
                }
                else
                {
                    // notify native
                    notifyNativeHavePermission(true);
                }
            }
        });
    }

    /**
     * Runs checkPermission on the GL thread, so the native side gets the result there rather than
     * on the UI thread.
     */
    private static void notifyNativeHavePermission(final boolean havePermission)
    {
        // to gl thread
        GSGameInstance.getSharedInstance().runOnGLThread( new Runnable() {
            @Override
            public void run() {
                checkPermission(havePermission, GSGameInstance.getSharedInstance().getContext());
            }});
    }

    /**
     * requestCode and list are not checked; any grant routed here reports true to native.
     */
    public static void onPermissionsGranted(int requestCode, List<String> list)
    {
        GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);
        notifyNativeHavePermission(true);
    }

    public static void onPermissionsDenied(int requestCode, List<String> list)
    {
        Context context = GSGameInstance.getSharedInstance().getActivity();
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);

        if (EasyPermissions.somePermissionPermanentlyDenied(activity, list)) {
            new AppSettingsDialog.Builder(activity).build().show();
        } else {
            Toast.makeText(activity, context.getString(R.string.permission_record_audio_denied), Toast.LENGTH_SHORT).show();
        }

        // Native hears false after both the settings dialog and the toast branches.
        notifyNativeHavePermission(false);
    }

    /**
     * A native method is bound at run time from a loaded native library; calling it before a
     * matching library is loaded throws UnsatisfiedLinkError.
     */
    private static native void checkPermission(boolean havePermission, Context context);
}
