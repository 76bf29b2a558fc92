package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PaymentCodes;
import unnamed.Settings;
import unnamed.ShopScreen;

/**
 * Job 9: the shop at the surface door of stage 2 (x 165 to 195 for the player's x), with the
 * stage's hints that lead through selling ore, buying a bomb and putting it in the quick bar.
 */
public class ShopTest {
	/**
	 * Shared by all tests. play() creates it only once, and each test depends on play() emptying
	 * the bag and gold.
	 */
	private static GameScreen2 world;

	@Test
	public void sellOreBuyABombAndPutItInTheQuickBar() {
		play();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// The arguments are slot, type, itemId and count. Ore is type 8, with coal itemId
				// 0 and iron itemId 1, so coal is 2 + 5 = 7 and iron is 3.
				slot(0, 8, 0, 2);
				slot(1, 8, 1, 3);
				slot(2, 8, 0, 5);
				// Type 9 is not ore, so selling must leave this slot.
				slot(3, 9, 1, 1);
				world.player.x = 168;
			}
		});
		GameHarness.press('5');
		GameHarness.waitState(10, 1);
		assertHint("进入菜单出售矿石");
		// 销售矿物: 7 coal at 50 and 3 iron at 100
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(10, 10);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals("确认售出所有矿石?", shop().dialogText);
		GameHarness.press(GameHarness.SOFT_LEFT);
		// 7 × 50 + 3 × 100 = 350 + 300 = 650.
		assertEquals(650, world.player.gold);
		for (int i = 0; i < 3; i++) {
			assertEquals(0, slot(i).type);
			assertEquals(-1, slot(i).itemId);
		}
		assertEquals(1, slot(3).itemId);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(10, 1);
		// the bomb, the fourth item, into the first free slot
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.RIGHT);
		assertHint("按5键选择购买");
		GameHarness.press(GameHarness.SELECT);
		assertEquals(2, GameScreen.nextState);
		GameHarness.press(GameHarness.SOFT_LEFT);
		// The bomb costs 100: 650 − 100 = 550.
		assertEquals(550, world.player.gold);
		assertEquals(9, slot(0).type);
		// Selling emptied slots 0 to 2, so slot 0 is the first free one.
		assertEquals(4, slot(0).itemId);
		assertHint("左键进入菜单包裹");
		// 我的包裹: the bomb into the quick bar
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(10, 4);
		assertHint("按5键操作道具");
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(4, world.inventory.quickSlots[0]);
		GameHarness.waitFrames(2);
		assertFalse("the hints end", ((Boolean) GameHarness.get(world, "dialogActive")).booleanValue());
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(10, 1);
		leave();
	}

	@Test
	public void tooLittleGoldAsksToRecharge() {
		play();
		// standing on the door opens the shop too
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// The player first steps off the door, so returning to 168 is a new arrival that
				// opens the shop without a key.
				world.player.x = 60;
			}
		});
		GameHarness.waitFrames(2);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.player.x = 168;
				// 99 is one short of the bomb's 100.
				world.player.gold = 99;
			}
		});
		GameHarness.waitState(10, 1);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals("金钱不足,是否充值?", 8, GameScreen.nextState);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(1, GameScreen.nextState);
		// Exactly 100 is enough, and nextState 2 is the buy confirmation; × there leaves the gold
		// untouched.
		world.player.gold = 100;
		GameHarness.press(GameHarness.SELECT);
		assertEquals(2, GameScreen.nextState);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(100, world.player.gold);
		// √ of 金钱不足 is the purchase screen for gold; its × comes back
		world.player.gold = 99;
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitState(12, 1);
		assertEquals(0, Settings.state);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(10, 1);
		assertEquals(99, world.player.gold);
		leave();
	}

	@Test
	public void fullBagRefusesAndTheBagRowUnlocksSixSlots() {
		play();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// All 18 open slots are taken, so the bag is full.
				for (int i = 0; i < 18; i++) {
					slot(i, 9, 1, 1);
				}
				world.player.x = 168;
				// 10100 = 10000 for the bag row + 100 for the bomb. That leaves 100 after the row
				// and 0 after the bomb.
				world.player.gold = 10100;
			}
		});
		GameHarness.press('5');
		GameHarness.waitState(10, 1);
		// the bomb: 背包已满!, nothing taken
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertTrue(shop().animationFrames > 0);
		assertEquals(10100, world.player.gold);
		buyTheBagRowFromTheBomb();
		assertEquals(100, world.player.gold);
		// The row opens slots 18 to 23 as empty. Slot 24 keeps type 7 and stays locked.
		for (int i = 18; i < 24; i++) {
			assertEquals(0, slot(i).type);
			assertEquals(-1, slot(i).itemId);
		}
		assertEquals(7, slot(24).type);
		// now the bomb goes into the first unlocked slot
		for (int i = 0; i < 3; i++) {
			// Undoes the three DOWN presses of buyTheBagRowFromTheBomb; RIGHT then returns to the
			// bomb.
			GameHarness.press(GameHarness.UP);
		}
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(0, world.player.gold);
		assertEquals(4, slot(18).itemId);
		// with no locked slot left, the bag row takes nothing
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				for (int i = 24; i < 36; i++) {
					// Slots 24 to 35 are turned into empty slots, so no type 7 slot is left to
					// unlock.
					slot(i, 0, -1, 0);
				}
				world.player.gold = 10000;
			}
		});
		buyTheBagRowFromTheBomb();
		assertEquals(10000, world.player.gold);
		leave();
	}

	/** A new game from the main menu, once per run, skipped on to stage 2; the bag emptied. */
	private static void play() {
		GameHarness.start();
		if (world == null) {
			world = GameHarness.newGame();
			GameHarness.skipTo(1);
			GameHarness.skipTo(2);
		}
		// Scene 5 is where leave() returns, so later tests start from the same place.
		GameHarness.waitState(5, 1);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.inventory.reset();
				world.player.gold = 0;
			}
		});
	}

	/** From the bomb, one column left and three rows down to 包裹, the ninth item, and buys it. */
	private static void buyTheBagRowFromTheBomb() {
		GameHarness.press(GameHarness.LEFT);
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SOFT_LEFT);
	}

	/** 离开商店, the last entry of the left soft key's menu. */
	private static void leave() {
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(5, 1);
	}

	private static void assertHint(String text) {
		GameHarness.waitFrames(2);
		assertEquals(text, GameHarness.get(world, "arrowHintText"));
	}

	private static ShopScreen shop() {
		return GameHarness.canvas().shopScreen;
	}

	private static PaymentCodes slot(int i) {
		return (PaymentCodes) world.inventory.itemSlots.elementAt(i);
	}

	private static void slot(int i, int type, int itemId, int count) {
		slot(i).type = type;
		slot(i).itemId = itemId;
		slot(i).count = count;
	}
}
