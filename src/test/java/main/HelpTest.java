package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.HelpScreen;

/** Job 3: the help text in pages, and the right soft key back to where help was opened. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {
	/**
	 * NAME_ASCENDING fixes the order. a_ starts from the main menu as start() leaves it, and b_
	 * then plays in the same JVM.
	 */
	@Test
	public void a_pagesTurnWithinTheTextAndBackGoesToTheMenu() {
		GameHarness.start();
		GameHarness.waitState(1, 1);
		// Two DOWNs from 新游戏 reach the help entry.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(2, 1);
		HelpScreen help = GameHarness.canvas().helpScreen;
		// The pages follow the lines that the machine's font gave: one page or several.
		int pages = ((Integer) GameHarness.get(help, "pageCount")).intValue();
		int lines = ((String[]) GameHarness.get(help, "textLines")).length;
		int perPage = ((Integer) GameHarness.get(help, "linesPerPage")).intValue();
		// Ceiling division. For example 25 lines at 12 per page gives (25 + 11) / 12 = 3 pages.
		assertEquals("the last lines get a page of their own", (lines + perPage - 1) / perPage, pages);
		assertArrows(help, false, pages > 1);
		// UP on the first page stays at 0.
		GameHarness.press(GameHarness.UP);
		assertEquals(0, GameHarness.get(help, "scrollIndex"));
		// One DOWN more than needed, so the stop at the last page is tested.
		for (int i = 0; i < pages; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		assertEquals("stops at the last page", pages - 1, GameHarness.get(help, "scrollIndex"));
		assertArrows(help, pages > 1, false);

		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);
		assertNull(GameHarness.canvas().helpScreen);
	}

	@Test
	public void b_fromTheSystemMenuInPlayBackToTheSameGame() {
		GameHarness.newGame();
		GameHarness.skipTo(1);
		GameHarness.skipTo(2);
		GameScreen2 world = GameHarness.canvas().worldScene;
		assertEquals("stage 2's enemy", 1, world.effects.size());

		GameHarness.press(GameHarness.SOFT_LEFT);
		// The system menu's third entry opens help.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(2, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);
		assertEquals(2, GameScreen.stage);
		// The same world object, so the enemy was neither reset nor respawned.
		assertEquals("the enemy is still there", 1, world.effects.size());
	}

	/** Renders the help screen and looks for the black up arrow (y 306) and down arrow (y 312). */
	private static void assertArrows(HelpScreen help, boolean up, boolean down) {
		// Off-screen at the game's own 240 × 320 size.
		Image frame = Image.createImage(240, 320);
		help.render(frame.getGraphics());
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 117, 310, 1, 1);
		// Alpha is masked off, so only pure black RGB counts as an arrow.
		assertEquals("up arrow", up, (pixel[0] & 0xFFFFFF) == 0);
		frame.getRGB(pixel, 0, 1, 117, 312, 1, 1);
		assertEquals("down arrow", down, (pixel[0] & 0xFFFFFF) == 0);
	}
}
