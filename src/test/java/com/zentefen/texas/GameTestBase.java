package com.zentefen.texas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.sylelor.GSAppsFlyer;
import com.sylelor.GSDeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support, not a test: starts the game as Android and the start run do, and plays the native
 * game's part. Robolectric keeps static fields between tests, so the singletons start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;

	@Before
	public void freshStart() throws Exception {
		NativeGame.clear();
		setStatic(GameInstance.class, "sharedInstance", null);
		setStatic(PurchaseIabHelper.class, "instance_", null);
		setStatic(GSDeviceInfo.class, "sUUID", "");
		setStatic(GSDeviceInfo.class, "sUUIDType", null);
		setStatic(GSAppsFlyer.class, "s_conversionString", null);
		AccessToken.setCurrentAccessToken(null);
		PlayStoreHost.install();
	}

	/** EntryActivity from the launcher (with the given extras), then the GameActivity it starts, resumed. */
	protected GameActivity startGame(Intent launch) {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
		controller = Robolectric.buildActivity(GameActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
		game = controller.get();
		idle();
		return game;
	}

	protected GameActivity startGame() {
		return startGame(new Intent(Intent.ACTION_MAIN));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work that background threads post back. */
	protected static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Calls a Java method by name as the native game does through JNI, private ones included. */
	protected static Object jni(Class<?> type, String name, Object... args) throws Exception {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Posts a GameInstance message as the game does, and lets the main looper handle it. */
	protected static void post(GameInstance.ZenteFenMessages message, int arg1, int arg2, Object obj) {
		GameInstance.postMessage(message.ordinal(), arg1, arg2, obj);
		idle();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getField(Object target, String name) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		while (type != null) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
}
