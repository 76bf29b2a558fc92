package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Hero;
import unnamed.PaymentCodes;
import unnamed.StageController;

/**
 * Job 5: a new game's stage 0 is played with the keys until its two coal are dug into the bag;
 * then the rules the player rests on: no digging upward nor in the air, flying, gravity and
 * landing, ore into the bag, the equipment's stats, oxygen, and death.
 */
public class PlayTest {
	/**
	 * Compared by exact text.
	 */
	private static final String NO_DIGGING = "你不能往头顶挖，也不能在空中挖";
	/**
	 * Shared by all tests in the JVM, whose order is not fixed, so each test starts through
	 * newGame or freshStage0.
	 */
	private static GameScreen2 world;

	@Test
	public void newGameDigsTheTwoCoalOfStage0() {
		newGame();
		// to the doctor, through his two lines and the task message
		keyUntil(GameHarness.LEFT, "the talk", new GameHarness.Condition() {
			public boolean holds() {
				// Sub-state 7 is the doctor's talk.
				return GameScreen.nextState == 7;
			}
		});
		// The two lines, then sub-state 2 is the task message.
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(2, GameScreen.nextState);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(1, GameScreen.nextState);
		// over column 5, down through the surface and the soil to the first coal (row 4)
		keyUntil(GameHarness.RIGHT, "column 5", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.x >= 140;
			}
		});
		keyUntil(GameHarness.DOWN, "the first coal dug", new GameHarness.Condition() {
			public boolean holds() {
				// State 0 means the dig and the fall after it are over.
				return world.player.y == 150 && world.player.state == 0;
			}
		});
		// Column 5 is dug out from the surface through row 4.
		for (int row = 0; row <= 4; row++) {
			assertEquals(0, world.tileMap.tiles[row][5]);
		}
		// Tile 65 is ore kind 0, the coal. Both coal later make item 0 with count 2.
		assertEquals(65, world.tileMap.tiles[4][6]);
		// sideways into the second, and over both
		keyUntil(GameHarness.RIGHT, "both coal in the bag", new GameHarness.Condition() {
			public boolean holds() {
				return StageController.isStageComplete(world);
			}
		});
		assertEquals(0, world.tileMap.tiles[4][6]);
		assertEquals(150, world.player.y);
		assertSlot(0, 8, 0, 2);
		assertTrue(world.showTask);
	}

	/** Up under soil and digging in flight only bring the doctor's rule; flight, fall and landing. */
	@Test
	public void noDiggingUpNorInTheAirButFlyingFallingAndLanding() {
		freshStage0();
		// in a hole under the soil: up digs nothing
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Clearing row 3 and standing the player there leaves soil, tile 42, right
				// overhead in row 2.
				world.tileMap.tiles[3][5] = 0;
				place(151, 120);
			}
		});
		GameHarness.hold(GameHarness.UP, 10);
		assertEquals(NO_DIGGING, world.player.dialogText);
		assertEquals(42, world.tileMap.tiles[2][5]);
		assertEquals(120, world.player.y);
		// the shaft above dug out: up flies, and in the air neither left nor down digs
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				for (int row = 0; row < 3; row++) {
					world.tileMap.tiles[row][5] = 0;
				}
				world.player.dialogText = null;
			}
		});
		GameHarness.waitUntil("the camera settled", new GameHarness.Condition() {
			public boolean holds() {
				// 8 × 30 - 320 = -80 is the camera at rest.
				return GameScreen.slideOffset == 8 * 30 - 320;
			}
		});
		GameHarness.keyDown(GameHarness.UP);
		GameHarness.waitUntil("the flight up the shaft", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.y < 100;
			}
		});
		GameHarness.hold(GameHarness.LEFT, 3);
		GameHarness.press(GameHarness.DOWN);
		assertEquals(NO_DIGGING, world.player.dialogText);
		// Column 4 left of the shaft keeps its soil, so LEFT dug nothing in flight.
		for (int row = 1; row < 4; row++) {
			assertEquals(42, world.tileMap.tiles[row][4]);
		}
		// two tiles above the surface at most, with the camera following
		GameHarness.waitUntil("the flight's top", new GameHarness.Condition() {
			public boolean holds() {
				// -60 is two 30-pixel tiles above y 0.
				return world.player.y == -60;
			}
		});
		assertEquals(5, world.player.state);
		// The camera scrolled up past its rest at -80.
		assertTrue(GameScreen.slideOffset < 8 * 30 - 320);
		// let go: a fall that speeds up, and the landing at the bottom of the shaft
		GameHarness.keyUp(GameHarness.UP);
		GameHarness.waitUntil("the fall", new GameHarness.Condition() {
			public boolean holds() {
				// The fall speeds up to 4 or more per frame.
				return world.player.velocityY >= 4;
			}
		});
		assertEquals(6, world.player.state);
		GameHarness.waitUntil("the landing", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.state == 0;
			}
		});
		assertEquals(120, world.player.y);
		assertEquals(0, world.player.velocityY);
	}

	/** Ore tile 65 + k leaves ore of kind k, which goes into the bag as type 8, item k. */
	@Test
	public void oreDugGoesIntoTheBagByKind() {
		freshStage0();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Ore kind 3 in row 1. Row 0 is cleared so the player at y 30 can dig straight
				// down into it.
				world.tileMap.tiles[1][5] = 65 + 3;
				place(151, 30);
				world.tileMap.tiles[0][5] = 0;
			}
		});
		keyUntil(GameHarness.DOWN, "the ore in the bag", new GameHarness.Condition() {
			public boolean holds() {
				return slot(0).type == 8;
			}
		});
		assertEquals(0, world.tileMap.tiles[1][5]);
		assertSlot(0, 8, 3, 1);
	}

	/** Helmet, drill and boots worn from the bag set the stats the shop promises. */
	@Test
	public void equipmentFromTheBagSetsTheStats() {
		freshStage0();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Helmet, drill and boots, as the stats comment below names them.
				int[] items = { 13, 18, 24 };
				for (int i = 0; i < items.length; i++) {
					slot(i).type = 9;
					slot(i).itemId = items[i];
					slot(i).count = 1;
				}
			}
		});
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 4);
		// SELECT twice wears the item in the slot, and RIGHT moves to the next slot.
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.SELECT);
			GameHarness.press(GameHarness.SELECT);
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);
		Hero p = world.player;
		// helmet 13, +150%: hp 100 -> 250 and defence 3; drill 18, +150% over the bare 2;
		// boots 24, +180% over the bare 7
		assertEquals(250.0, p.maxHp, 0);
		assertEquals(3, p.armor);
		// The drill works out as 2 × 2.5 = 5.
		assertEquals(5, p.attack);
		assertEquals(20, p.toolPower);
	}

	/** Stage 1: oxygen drains below the surface row and is full again at the surface; at 0 it costs hp. */
	@Test
	public void oxygenDrainsUndergroundRefillsAtTheSurfaceAndItsLackKills() {
		freshStage0();
		GameHarness.skipTo(1);
		keyUntil(GameHarness.DOWN, "two tiles dug", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.y >= 60;
			}
		});
		GameHarness.waitFrames(10);
		// More than 4 drained in 10 frames. The shown gauge follows the drain.
		assertTrue(world.player.gauge < world.player.gaugeMax - 4);
		assertTrue(world.player.displayGauge < world.player.gaugeMax);
		keyUntil(GameHarness.UP, "oxygen at the surface", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.gauge == world.player.gaugeMax;
			}
		});
		// The surface row is where the gauge fills again.
		assertTrue(world.player.y < 30);
		// back down the shaft without oxygen: hp runs out, death, sub-state 9
		GameHarness.waitUntil("back down", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.y >= 60 && world.player.state == 0;
			}
		});
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// With no oxygen and 2 hp, death comes within a few frames.
				world.player.gauge = 0;
				world.player.hp = 2;
			}
		});
		GameHarness.waitState(5, 9);
		// State 8 is the dead pose that goes with sub-state 9.
		assertEquals(8, world.player.state);
		assertTrue(world.player.hp <= 0);
	}

	/** From the main menu (or back to it from play): 新游戏, the names, the left soft key; stage 0 in play. */
	private static void newGame() {
		GameHarness.start();
		// A test before may have left the player dead or in play. Each case has its own way back
		// to the main menu.
		if (GameScreen.sceneId == 5 && GameScreen.nextState == 9) {
			// dead: the revive prompt's right soft key
			GameHarness.waitRevivePrompt();
			GameHarness.press(GameHarness.SOFT_RIGHT);
		} else if (GameScreen.sceneId == 5) {
			// the system menu's 主菜单
			GameHarness.press(GameHarness.SOFT_LEFT);
			GameHarness.press(GameHarness.UP);
			GameHarness.press(GameHarness.SELECT);
		}
		world = GameHarness.newGame();
	}

	/** A stage 0 as a new game has it, without the doctor's talk in the way. */
	private static void freshStage0() {
		// A new game only when there is no world yet or the player is dead. Otherwise the stage is
		// reloaded in place.
		if (world == null || GameScreen.nextState == 9) {
			newGame();
		}
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				GameScreen.stage = 0;
				// Reloads stage 0's map, then sub-state 1 skips the doctor's talk.
				world.taskChecker.loadStage(world);
				GameHarness.canvas().setSubState(1);
			}
		});
	}

	private static void place(int x, int y) {
		world.player.setPose((short) 0);
		world.player.x = x;
		world.player.y = y;
		// prevY is set along with y, so the last frame's y does not differ from the new one.
		world.player.prevY = y;
	}

	/** Holds the key until the condition holds; returns once that frame has ended. */
	private static void keyUntil(int key, String what, GameHarness.Condition condition) {
		GameHarness.keyDown(key);
		GameHarness.waitUntil(what, condition);
		GameHarness.keyUp(key);
		// One more frame, so that what the same frame set after the condition is in place.
		GameHarness.waitFrames(1);
	}

	private static PaymentCodes slot(int i) {
		return (PaymentCodes) world.inventory.itemSlots.elementAt(i);
	}

	private static void assertSlot(int i, int type, int itemId, int count) {
		assertEquals(type, slot(i).type);
		assertEquals(itemId, slot(i).itemId);
		assertEquals(count, slot(i).count);
	}
}
