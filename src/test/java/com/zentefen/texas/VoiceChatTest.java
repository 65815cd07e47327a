/*
 * Tests voice-chat support, the microphone permission flow and audio routing by calling
 * GSVoiceChat methods through jni and checking what reaches the game and the system. Permission
 * outcomes are read from NativeGame's call log, where told keeps only the checkPermission calls
 * with their first argument. The answer helper plays the user's reply to the last system request
 * back into the activity. Audio checks read the AudioManager mode and speaker state, with headset
 * plug broadcasts in between.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.sylelor.GSPermissionEnum;
import com.sylelor.GSVoiceChat;
import com.zentefen.ToolBox.R;

import java.util.ArrayList;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VoiceChatTest extends GameTestBase {
	static final String MIC = Manifest.permission.RECORD_AUDIO;

	/** What the game was told through checkPermission, the context left out. */
	static List<String> told() {
		List<String> told = new ArrayList<>();
		for (String call : NativeGame.calls()) {
			if (call.startsWith("checkPermission(")) {
				// Cuts at the first comma and closes the bracket again, so a call recorded as
				// checkPermission(true, …) becomes checkPermission(true); each such call must hold
				// a comma.
				told.add(call.substring(0, call.indexOf(',')) + ")");
			}
		}
		return told;
	}

	/** The user's answer to the system dialog, reaching the activity as Android delivers it. */
	private void answer(int result) {
		// Always replies to the last recorded request, so calling this several times in a row
		// answers the same request again.
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(GSPermissionEnum.RECORD_AUDIO_FOR_VOICE.ordinal(), asked.requestCode);
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
		idle();
	}

	@Test
	public void supportAndMicrophonePermission() throws Exception {
		startGame();
		assertEquals(false, jni(GSVoiceChat.class, "getSupportVoiceChat"));
		shadowOf(game.getApplication()).grantPermissions(MIC);
		jni(GSVoiceChat.class, "startCheckPermission");
		idle();
		assertEquals("[checkPermission(true)]", told().toString());
		// With the permission already granted, the game is told true at once and no system request
		// is made.
		assertNull(shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void permissionAnswers() throws Exception {
		startGame();
		jni(GSVoiceChat.class, "startCheckPermission");
		idle();
		assertArrayEquals(new String[] {MIC}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals("[checkPermission(true)]", told().toString());

		// With a rationale to show, a denial gives a toast and no dialog; without one, it opens a
		// dialog instead. The told log grows by one entry per answer.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(game.getString(R.string.permission_record_audio_denied), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
		answer(PackageManager.PERMISSION_DENIED);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("[checkPermission(true), checkPermission(false), checkPermission(false)]", told().toString());
	}

	@Test
	public void audioModeAndHeadsetRouting() throws Exception {
		startGame();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		jni(GSVoiceChat.class, "prepareAudio");
		idle();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		// Plug state 1 takes audio off the speaker and 0 puts it back, but only while audio is
		// prepared: after closeAudio an unplug leaves the speaker off.
		headset(1);
		assertFalse(audio.isSpeakerphoneOn());
		headset(0);
		assertTrue(audio.isSpeakerphoneOn());

		jni(GSVoiceChat.class, "closeAudio");
		idle();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		headset(0);
		assertFalse(audio.isSpeakerphoneOn());

		audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
		jni(GSVoiceChat.class, "closeAudio"); // a second close still restores the mode
		idle();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	private void headset(int state) {
		game.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		idle();
	}
}
