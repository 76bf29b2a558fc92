/*
 * Two tests that run in name order against the one game GameHarness starts per JVM, so the second
 * starts with the menu cursor where the first left it. The first selects the second entry with no
 * saved record and expects a hint that blinks out while the main menu stays in scene 1, sub-state
 * 1. The second checks both wrap-arounds through the private selectedIndex2, opens and leaves two
 * entries, then selects the exit entry, which ends the MIDlet and so must come last.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.GameScreen;

/** Job 2: the main menu's four entries, with wrap-around; the exit entry runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@Test
	public void a_continueWithNoRecordShowsTheHintAndStays() {
		GameHarness.start();
		GameHarness.waitState(1, 1);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameCanvas gc = GameHarness.canvas();
		// The press returns only after the display has handled the key, so the hint's counter is
		// read just after it was set.
		assertTrue(((Integer) GameHarness.get(gc.menuScreen, "blinkCounter")).intValue() > 30);
		GameHarness.waitFrames(45);
		assertTrue(((Integer) GameHarness.get(gc.menuScreen, "blinkCounter")).intValue() <= 0);
		assertEquals(1, GameScreen.sceneId);
		assertEquals(1, GameScreen.nextState);
	}

	@Test
	public void b_entriesWrapAndLeadToNamesHelpAndExit() {
		GameHarness.start();
		GameHarness.waitState(1, 1);
		final GameCanvas gc = GameHarness.canvas();
		// the cursor is on 继续 (entry 1), where the test before left it
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.UP);
		// From entry 1, the first UP reaches entry 0 and the second wraps to entry 3.
		assertEquals("up wraps past the first entry", 3, GameHarness.get(gc.menuScreen, "selectedIndex2"));
		GameHarness.press(GameHarness.DOWN);
		assertEquals("down wraps past the last entry", 0, GameHarness.get(gc.menuScreen, "selectedIndex2"));

		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(11, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);

		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(2, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);

		// UP from entry 0 wraps to entry 3, the exit entry.
		GameHarness.press(GameHarness.UP);
		// sent without the harness's wait, which needs the game's display after the game has ended
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameHarness.SELECT);
		GameHarness.waitUntil("the emulator's launcher in place of the game", new GameHarness.Condition() {
			public boolean holds() {
				// The game has ended once the emulator's current MIDlet is no longer the canvas's
				// own.
				return MIDletBridge.getCurrentMIDlet() != gc.midlet;
			}
		});
	}
}
