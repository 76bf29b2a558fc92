package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.InventoryScreen;
import unnamed.PaymentCodes;

/**
 * Job 8: the bag, opened with the right soft key in play on stage 0: moving over the slots, the
 * item menu (use, quick bar, delete) and equipment.
 */
public class BagTest {
	private static GameScreen2 world;
	private static InventoryScreen bag;

	@Test
	public void bagUsesAnItemAndPutsBombsInTheQuickBar() {
		play();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Slots 0 and 2 both hold id 4, so countItems(4) counts 2 across the bag.
				item(0, 4);
				item(1, 2);
				item(2, 4);
				world.player.gauge = 30;
			}
		});
		GameHarness.press(GameHarness.SOFT_RIGHT);
		// Sub-state 4 of scene 5 is the bag; the cursor starts on slot 0, the bomb.
		GameHarness.waitState(5, 4);
		// the bomb: menu, 快捷栏, the second quick slot
		GameHarness.press(GameHarness.SELECT);
		assertEquals(1, bag.mode);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(2, bag.mode);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(0, bag.mode);
		assertEquals(4, bag.quickSlots[1]);
		// the small oxygen: menu, 使用
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(0, bag.mode);
		// Slot 1 is the small oxygen, which raises the gauge from 30 to 100.
		assertEquals(100, world.player.gauge, 0);
		assertEquals(0, slot(1).type);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);
		// quick slot 2 is key 9; the count the HUD shows goes from 2 bombs to 1
		assertEquals(2, bag.countItems(4));
		// Keys '7', '9' and '*' fire quick slots 0, 1 and 2.
		GameHarness.press('9');
		assertEquals(1, world.turrets.size());
		assertEquals(1, bag.countItems(4));
	}

	@Test
	public void noMenuOnEmptyOrLockedSlotsAndDeleteEmptiesTheSlot() {
		play();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				item(0, 1);
			}
		});
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 4);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals("no menu on an empty slot", 0, bag.mode);
		// rows 3 to 5 are locked; the view scrolls by up to three rows
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		assertEquals(3, bag.row);
		assertEquals(-2, bag.scrollRow);
		GameHarness.press(GameHarness.SELECT);
		// A locked slot, like an empty one, opens no menu.
		assertEquals("no menu on a locked slot", 0, bag.mode);
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		assertEquals(5, bag.row);
		assertEquals(-3, bag.scrollRow);
		for (int i = 0; i < 6; i++) {
			GameHarness.press(GameHarness.UP);
		}
		assertEquals(0, bag.row);
		assertEquals(0, bag.scrollRow);
		// the first aid kit: menu, 删除
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(0, bag.mode);
		assertEquals(0, slot(0).type);
		assertEquals(0, slot(0).count);
		// emptied like every free slot, so a drop can take it again
		assertEquals(-1, slot(0).itemId);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);
	}

	@Test
	public void equippingSwapsWithTheWornOneAndSetsTheStats() {
		play();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				item(0, 12);
				item(1, 13);
				item(2, 17);
				item(3, 22);
			}
		});
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 4);
		useAt(0);
		assertEquals(12, bag.equipSlots[0]);
		assertEquals("nothing was worn: the slot empties", 0, slot(0).type);
		assertEquals(2, world.player.armor);
		// Helmet 12 gives {100, 2}: 100 + 100 max hp and armor 2.
		assertEquals(200, world.player.maxHp, 0);
		useAt(1);
		assertEquals(13, bag.equipSlots[0]);
		assertEquals("the worn helmet goes into the slot", 12, slot(1).itemId);
		assertEquals(9, slot(1).type);
		assertEquals(3, world.player.armor);
		// Helmet 13 replaces it rather than stacking: 100 + 150 and armor 3.
		assertEquals(250, world.player.maxHp, 0);
		// Cap row is the id less 12.
		assertEquals(1, world.player.capFrame);
		useAt(2);
		assertEquals(17, bag.equipSlots[1]);
		// Drill 17 adds 3, not the bare drill's 2, so attack is 1 + 3.
		assertEquals(4, world.player.attack);
		useAt(3);
		assertEquals(22, bag.equipSlots[2]);
		// Boots 22 give 7 + 7.
		assertEquals(14, world.player.toolPower);
		// equipment does not go into the quick bar
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(1, bag.mode);
		// One press leaves the still open item menu, the second closes the bag.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);
	}

	/** Moves the cursor of the first row to the column and picks 使用 in the item menu. */
	private static void useAt(int col) {
		// Only moves right, so col must not be left of the cursor.
		while (bag.col < col) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.SELECT);
		assertEquals(1, bag.mode);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(0, bag.mode);
	}

	/** A new game from the main menu, once per run; each test starts with the bag emptied. */
	private static void play() {
		GameHarness.start();
		if (world == null) {
			// The game outlives each test; bag and world are kept in statics.
			world = GameHarness.newGame();
			bag = world.inventory;
		}
		GameHarness.waitState(5, 1);
		// Changed between frames so that no frame sees a half-reset state.
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				bag.reset();
				world.turrets.removeAllElements();
			}
		});
		assertEquals(0, GameScreen.stage);
	}

	private static void item(int i, int id) {
		// Type 9 marks a held item, as the drop tests expect.
		slot(i).type = 9;
		slot(i).itemId = id;
		slot(i).count = 1;
	}

	private static PaymentCodes slot(int i) {
		return (PaymentCodes) bag.itemSlots.elementAt(i);
	}
}
