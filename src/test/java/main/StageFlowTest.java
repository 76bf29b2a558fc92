package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen2;
import unnamed.PaymentCodes;
import unnamed.Settings;

/**
 * Job 6, the tutorial: stage 0 is talked through to stage 1, then 0 skips along 1, 2, 3 (whose
 * cut-scene leads to 4) and 4 into stage 7, where the activation check stops a player who has not
 * paid with the purchase scene.
 */
public class StageFlowTest {
	private static GameScreen2 world;

	@Test
	public void talkThenSkipsLeadFromStage0To7WhereTheUnpaidPlayerIsStopped() {
		world = GameHarness.newGame();
		// to the doctor; his lines up to the task
		GameHarness.keyDown(GameHarness.LEFT);
		GameHarness.reach(0, 7);
		GameHarness.keyUp(GameHarness.LEFT);
		assertEquals(1, world.taskChecker.step);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.reach(0, 1);
		// The three SELECT presses take the task from step 1 to step 3.
		assertEquals(3, world.taskChecker.step);
		// the two coal in the bag (job 5 digs them): standing by the doctor starts the closing talk
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				PaymentCodes coal = (PaymentCodes) world.inventory.itemSlots.elementAt(0);
				// Type 8, itemId 0, count 2: the two coal the task asks for.
				coal.type = 8;
				coal.itemId = 0;
				coal.count = 2;
			}
		});
		GameHarness.reach(0, 7);
		assertEquals(4, world.taskChecker.step);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.reach(1, 8);
		GameHarness.reach(1, 1);
		assertEquals(12, world.tileMap.tiles.length);
		// 0 skips: 1 -> 2 -> 3, whose pillar scene goes on to 4's talk, 4 -> 7
		GameHarness.skipTo(2);
		// Stage 2 loads one enemy.
		assertEquals(1, world.effects.size());
		GameHarness.press('0');
		GameHarness.reach(3, 2);
		GameHarness.reach(4, 7);
		GameHarness.press('0');
		GameHarness.reach(7, 1);
		assertEquals(360, world.tileMap.tiles.length);
		// not activated: any key brings the purchase scene for the full version
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.waitState(12, 1);
		assertEquals(2, Settings.state);
		// The key only opens the purchase scene; the player has not moved from x 550.
		assertEquals(550, world.player.x);
	}
}
