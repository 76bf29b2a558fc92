package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 1: two logo screens, then the main menu, which takes keys. */
public class StartTest {
	@Test
	public void logosThenMenuTakesKeys() {
		GameHarness.start();
		// The two logos are sub-states 14 then 15 of scene 0.
		GameHarness.waitState(0, 14);
		GameHarness.waitState(0, 15);
		GameHarness.waitState(1, 1);
		GameCanvas gc = GameHarness.canvas();
		assertTrue(gc.currentScene() instanceof MenuScreen);
		assertEquals(0, GameHarness.get(gc.menuScreen, "selectedIndex2"));
		GameHarness.press(GameHarness.DOWN);
		assertEquals(1, GameHarness.get(gc.menuScreen, "selectedIndex2"));
		// '8' moves down as DOWN does: index 1 to 2.
		GameHarness.press('8');
		assertEquals(2, GameHarness.get(gc.menuScreen, "selectedIndex2"));
		GameHarness.press(GameHarness.UP);
		assertEquals(1, GameHarness.get(gc.menuScreen, "selectedIndex2"));
	}
}
