package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Settings;

/**
 * Job 12 unpaid: each way into the purchase scene shows its order; √ sends it, the billing
 * stand-in refuses it, the scene says so (购买失败,未付费!) and nothing is given; × goes back to the
 * shop, or from the revive prompt and from stage 7's check to the main menu.
 */
public class PurchaseTest {
	/**
	 * Replaced by each call of newGameToStage2, so the stage 7 part runs on a fresh game rather
	 * than the one left dead.
	 */
	private static GameScreen2 world;

	@Test
	public void unpaidOrdersAreRefusedAndGiveNothing() {
		newGameToStage2();
		// the shop's 充值 (right soft key) and its 金钱不足 prompt: gold, back to the shop
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// 168 is inside the door's range, 165 to 195, so '5' opens the shop.
				world.player.x = 168;
			}
		});
		GameHarness.press('5');
		GameHarness.waitState(10, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		order(0);
		assertEquals(0, world.player.gold);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(10, 1);
		// With 0 gold any item gives the 金钱不足 prompt (state 8), whose √ leads to the same gold
		// order.
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(10, 8);
		GameHarness.press(GameHarness.SOFT_LEFT);
		order(0);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(10, 1);
		// leave the shop and die: the revive prompt's 重生 is refused, the player stays dead
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.reach(2, 1);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Damage equal to the full hp leaves it at zero, which brings up the revive
				// prompt.
				world.damagePlayer(world.player.hp);
			}
		});
		GameHarness.waitRevivePrompt();
		GameHarness.press(GameHarness.SOFT_LEFT);
		order(1);
		// The refused 重生 leaves the player in state 8.
		assertEquals(8, world.player.state);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);
		// stage 7 not activated: any key; the refused activation is not kept
		newGameToStage2();
		GameHarness.press('0');
		GameHarness.reach(3, 2);
		GameHarness.reach(4, 7);
		GameHarness.press('0');
		GameHarness.reach(7, 1);
		GameHarness.press(GameHarness.LEFT);
		order(2);
		// A refused activation must leave both soundEnabled and the info flag false.
		assertFalse(GameScreen.soundEnabled);
		assertFalse(GameScreen.gameData.readInfoFlag());
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);
	}

	/** The purchase scene shows order number state; √ (5) is refused and the scene stays. */
	private static void order(int state) {
		GameHarness.waitState(12, 1);
		assertEquals(state, Settings.state);
		assertFalse(Settings.active);
		GameHarness.press('5');
		// Settings.active is false before √ and true after it. The string is only the assertion's
		// failure message. sceneId 12 shows the scene did not close.
		assertTrue("购买失败,未付费!", Settings.active);
		assertEquals(12, GameScreen.sceneId);
	}

	private static void newGameToStage2() {
		world = GameHarness.newGame();
		GameHarness.skipTo(1);
		GameHarness.skipTo(2);
	}
}
