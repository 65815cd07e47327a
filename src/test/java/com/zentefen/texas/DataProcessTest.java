/*
 * Checks that DataProcess sends each command at once with a digit prefix that wraps after 9, and
 * logs each send later on the GL thread.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import com.zentefen.texas.Communication.DataProcess;

import java.util.List;

import nativegame.NativeGame;

import org.junit.Test;

public class DataProcessTest extends GameTestBase {
	@Test
	public void commandsAreNumberedAndLoggedOnTheGlThread() {
		startGame();
		NativeGame.clear();
		for (int i = 0; i <= 10; i++) {
			DataProcess.sendString("c" + i);
		}
		List<String> calls = NativeGame.calls();
		assertEquals(11, calls.size());
		assertEquals("notifyTargetSocketResult(0c0\0)", calls.get(0));
		assertEquals("notifyTargetSocketResult(9c9\0)", calls.get(9));
		// The eleventh command wraps the prefix back to 0.
		assertEquals("notifyTargetSocketResult(0c10\0)", calls.get(10));
		// The logging was posted, so it appears only after idle, behind all eleven sends.
		idle();
		calls = NativeGame.calls();
		assertEquals("logSendSocketString(c0)", calls.get(11));
		assertEquals("logSendSocketString(c10)", calls.get(21));
	}
}
