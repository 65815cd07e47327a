/*
 * Runs the start sequence once and prints what came up, with no assertions. It installs the
 * billing service, builds EntryActivity, and builds GameActivity from the intent EntryActivity
 * started. It then runs the main looper until the help pages exist and billing is enabled, and
 * prints the frame's layers, the payment bit, the extraction result and the calls NativeGame
 * recorded.
 */
package com.zentefen.texas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start run (README): does the host's part and no more. Android starts EntryActivity from the
 * launcher; the Play Store app is present; then it prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
	@Test
	public void start() throws Exception {
		PlayStoreHost.install();
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Intent next = shadowOf(entry).getNextStartedActivity();
		System.out.println("EntryActivity started " + next.getComponent().getClassName() + ", finishing: " + entry.isFinishing());

		GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
		File help = new File(game.getFilesDir(), "html/index.html");
		// Up to 100 rounds of 50 ms each, about five seconds; the loop ends as soon as both
		// conditions hold, and otherwise the printout shows which one was still missing.
		for (int i = 0; i < 100 && !(help.exists() && GameInstance.getSharedInstance().getPaymentBit() == 1); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// The frame holding the GL surface view is the one the printout walks for the game's
		// layers.
		ViewGroup frame = (ViewGroup) game.getGLSurfaceView().getParent();
		System.out.println("GameActivity resumed: " + !game.isFinishing() + "; layers in the game's frame:");
		for (int i = 0; i < frame.getChildCount(); i++) {
			View layer = frame.getChildAt(i);
			System.out.println("  " + layer.getClass().getName() + (layer.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
		}
		System.out.println("billing enabled (getPaymentBit): " + GameInstance.getSharedInstance().getPaymentBit());
		System.out.println("help pages extracted: " + help.exists() + " (" + help + ")");
		System.out.println("the native game received" + (NativeGame.calls().isEmpty() ? " no call yet" : ":"));
		for (String call : NativeGame.calls()) {
			System.out.println("  " + call);
		}
	}
}
