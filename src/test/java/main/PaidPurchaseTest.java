package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;

/**
 * Job 12 paid, which only a test's own call can make (org.microemu.cldc.sms.Connection.paid): a
 * recharge adds gold and goes back to the shop, a revive brings the player back where he died with
 * full hp and oxygen, the activation keeps the info flag and stage 7 plays on.
 */
public class PaidPurchaseTest {
	private static GameScreen2 world;

	/**
	 * Runs even when the test fails, so the static flag does not carry into later code in this
	 * JVM.
	 */
	@After
	public void unpaid() {
		org.microemu.cldc.sms.Connection.paid = false;
	}

	@Test
	public void paidOrdersGiveWhatWasBought() {
		world = GameHarness.newGame();
		GameHarness.skipTo(1);
		GameHarness.skipTo(2);
		// recharge in the shop
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// From this x, '5' opens the shop (scene 10).
				world.player.x = 168;
			}
		});
		GameHarness.press('5');
		GameHarness.waitState(10, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		paid();
		GameHarness.waitState(10, 1);
		assertEquals(100000, world.player.gold);
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.reach(2, 1);
		// die short of oxygen at x 60; the paid revive
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.player.x = 60;
				// Low oxygen. Damage equal to the whole hp kills at once.
				world.player.gauge = 10;
				world.damagePlayer(world.player.hp);
			}
		});
		GameHarness.waitRevivePrompt();
		GameHarness.press(GameHarness.SOFT_LEFT);
		paid();
		GameHarness.reach(2, 1);
		assertEquals(60, world.player.x);
		// The revive puts the player on the surface at the x of death.
		assertEquals(0, world.player.y);
		assertEquals(0, world.player.state);
		assertEquals(world.player.maxHp, world.player.hp, 0);
		assertEquals(world.player.gaugeMax, world.player.gauge, 0);
		// stage 7's check: the activation is kept and stage 7 plays on
		GameHarness.press('0');
		GameHarness.reach(3, 2);
		GameHarness.reach(4, 7);
		GameHarness.press('0');
		GameHarness.reach(7, 1);
		GameHarness.press(GameHarness.LEFT);
		paid();
		GameHarness.reach(7, 1);
		assertTrue(GameScreen.gameData.readInfoFlag());
		GameHarness.press(GameHarness.LEFT);
		// Two frames after the second LEFT, play is still on scene 5, so the kept activation opens
		// no new purchase.
		GameHarness.waitFrames(2);
		assertEquals(5, GameScreen.sceneId);
	}

	/** On the purchase scene: the order is paid and sent with √. */
	private static void paid() {
		GameHarness.waitState(12, 1);
		// Paid only around the √ press. Every other order in the test stays unpaid.
		org.microemu.cldc.sms.Connection.paid = true;
		GameHarness.press(GameHarness.SOFT_LEFT);
		org.microemu.cldc.sms.Connection.paid = false;
	}
}
