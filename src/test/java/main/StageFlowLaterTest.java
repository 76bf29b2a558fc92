package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PaymentCodes;

/**
 * Job 6 after the tutorial, activated by the test's own call: 7 -> boss 10 -> 14 -> 5 -> 8 -> 6 ->
 * 12 -> 9 -> boss 11 -> 13, the ending, back to the main menu, and a second new game. Each stage's
 * map loads with the player and every enemy standing on ground.
 */
public class StageFlowLaterTest {
	private static GameScreen2 world;

	@Test
	public void laterStagesLeadOnToTheEndingThenANewGameLoads() {
		world = GameHarness.newGame();
		// soundEnabled is one of the flags PurchaseTest checks after a refused activation; here it
		// is set directly.
		GameScreen.soundEnabled = true;
		// stage 7 as the skip from 4 loads it
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				GameScreen.stage = 7;
				world.taskChecker.loadStage(world);
				// Sub-state 8 is the one the skip from stage 4 sets before reach(7, 1).
				GameHarness.canvas().setSubState(8);
			}
		});
		GameHarness.reach(7, 1);
		assertLoaded(7, 360, 34, 22);
		// the light near the titanium
		place(751, 6360);
		waitSaid("光线越来越强！");
		// Row 6360 / 30 = 212, column 810 / 30 = 27.
		assertEquals(65 + 9, world.tileMap.tiles[6360 / 30][810 / 30]);
		// the boss door wants the key and the titanium
		place(646, 10680);
		waitSaid("得到钥匙和特殊矿石\"钛\"才能进去!");
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				giveKey();
				// Together with the key in slot 0 (type 9, itemId 10), this meets both conditions
				// of the door.
				world.inventory.oreSlots[0] = 9;
			}
		});
		GameHarness.reach(10, 1);
		// A boss map is 20 × 30 with a single enemy, the boss.
		assertLoaded(10, 20, 30, 1);
		killTheBoss();
		GameHarness.reach(14, 7);
		assertLoaded(14, 15, 12, 0);
		// the talk, then the shop flies off to stage 5
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.SELECT);
		}
		GameHarness.reach(5, 7);
		assertLoaded(5, 380, 34, 0);
		GameHarness.press('0');
		GameHarness.reach(8, 1);
		assertLoaded(8, 380, 34, 36);
		// Row 10260 / 30 = 342, column 420 / 30 = 14.
		assertEquals(65 + 10, world.tileMap.tiles[10260 / 30][420 / 30]);
		// selenium and radium: the fuel is complete
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.inventory.oreSlots[1] = 10;
				world.inventory.oreSlots[2] = 11;
			}
		});
		GameHarness.reach(6, 7);
		assertLoaded(6, 380, 34, 0);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.reach(12, 7);
		assertLoaded(12, 352, 34, 0);
		GameHarness.press('0');
		GameHarness.reach(9, 1);
		assertLoaded(9, 352, 34, 44);
		// the exit wants the key
		place(646, 10410);
		waitSaid("只有得到钥匙才能进去!");
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				giveKey();
			}
		});
		GameHarness.reach(11, 1);
		assertLoaded(11, 20, 30, 1);
		killTheBoss();
		GameHarness.reach(13, 7);
		assertLoaded(13, 352, 34, 0);
		for (int i = 0; i < 5; i++) {
			GameHarness.press(GameHarness.SELECT);
		}
		// the win banner, "恭喜你救出…获得胜利！"; any key goes back to the main menu
		assertEquals(2, GameScreen.nextState);
		assertTrue(world.showHint);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(1, 1);
		world = GameHarness.newGame();
		// The second new game must load stage 0's 8 × 11 map, with nothing carried over from stage
		// 13.
		assertLoaded(0, 8, 11, 0);
	}

	private static void giveKey() {
		PaymentCodes key = (PaymentCodes) world.inventory.itemSlots.elementAt(0);
		key.type = 9;
		key.itemId = 10;
		key.count = 1;
	}

	/** The boss's dying frames run, and it leaves the stage. */
	private static void killTheBoss() {
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				try {
					// The boss is the only enemy, so it is element 0. Its private state is set by
					// reflection.
					java.lang.reflect.Field state = world.effects.elementAt(0).getClass().getDeclaredField("state");
					state.setAccessible(true);
					state.setInt(world.effects.elementAt(0), 8);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static void place(final int x, final int y) {
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.player.x = x;
				world.player.y = y;
				world.player.prevY = y;
			}
		});
	}

	private static void waitSaid(final String text) {
		GameHarness.waitUntil("the player says " + text, new GameHarness.Condition() {
			public boolean holds() {
				// A positive timer means the line is being shown now, not text left over from an
				// earlier line.
				return text.equals(world.player.dialogText) && world.player.dialogTimer > 0;
			}
		});
	}

	/** The stage's map is in place, and the player and the given number of enemies stand on ground. */
	private static void assertLoaded(int stage, int rows, int columns, int enemies) {
		assertEquals(stage, GameScreen.stage);
		assertEquals(rows, world.tileMap.tiles.length);
		assertEquals(columns, world.tileMap.tiles[0].length);
		assertTrue(world.player.canStandAt(world.player.x, world.player.y));
		assertEquals(enemies, world.effects.size());
		for (int i = 0; i < enemies; i++) {
			Object enemy = world.effects.elementAt(i);
			int x = ((Integer) GameHarness.get(enemy, "x")).intValue();
			int y = ((Integer) GameHarness.get(enemy, "y")).intValue();
			assertTrue("enemy " + i + " at " + x + ", " + y, world.player.canStandAt(x, y));
		}
	}
}
