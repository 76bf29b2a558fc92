package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Drop;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PaymentCodes;
import unnamed.Settings;

/**
 * Job 7: enemies walk and hurt the player, bombs from the quick bar blow them up, the dead leave
 * drops, death drifts the body up and ends in a revive or the revive prompt. Played on stage 1,
 * which has no enemies of its own, in a pocket dug under the surface (row 1, columns 5 and 6)
 * where a patrolling enemy stays within reach of the player.
 */
public class CombatTest {
	private static GameScreen2 world;

	@Test
	public void bombFromTheQuickBarBlowsUpTheEnemyThatHurtThePlayer() {
		toStage1();
		// Starts above the pocket's floor and falls onto y 60.
		final Actor enemy = new Actor(160, 40, 2, world, 0);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				pocket(1);
				// Armor 4 scales a hit of 25 by 6 / 10: 25 * 6 / 10 = 15, leaving 85.
				world.player.armor = 4;
				slot(0).type = 9; slot(0).itemId = 4; slot(0).count = 1;
				world.inventory.quickSlots[0] = 4;
				world.effects.addElement(enemy);
			}
		});
		// it falls to the pocket's floor, walks, and hurts the player through his armour
		GameHarness.waitUntil("the enemy on the ground", new GameHarness.Condition() {
			public boolean holds() {
				return y(enemy) == 60;
			}
		});
		GameHarness.waitUntilFrameEnds("the player hurt", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.hitTimer > 0;
			}
		});
		assertEquals(7, world.player.state);
		assertEquals(100 - 25 * (10 - 4) / 10, world.player.hp, 0);
		// 30 of the 40 grace frames, still inside them.
		GameHarness.waitFrames(30);
		assertEquals("no second hit in the grace frames", 85, world.player.hp, 0);
		assertTrue(x(enemy) != 160);
		// The stun ends when hitTimer reaches 30, ten frames after the hit.
		GameHarness.waitUntil("the hit stun over", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.state != 7;
			}
		});
		GameHarness.press('7');
		assertEquals(1, world.turrets.size());
		// The only bomb left the bag when it was fired.
		assertEquals(0, world.inventory.countItems(4));
		GameHarness.waitUntilFrameEnds("the enemy blown up", new GameHarness.Condition() {
			public boolean holds() {
				return world.effects.isEmpty();
			}
		});
		assertEquals("the dead enemy leaves a drop", 1, world.drops.size());
	}

	@Test
	public void blastStrikesOnlyOneOfTheEnemiesInIt() {
		toStage1();
		final Actor first = new Actor(155, 60, 2, world, 0);
		final Actor second = new Actor(170, 60, 2, world, 0);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				pocket(1);
				// Keeps the enemies from hurting the player for the whole test.
				world.player.hitTimer = 10000;
				slot(0).type = 9; slot(0).itemId = 4; slot(0).count = 1;
				world.inventory.quickSlots[1] = 4;
				world.effects.addElement(first);
				world.effects.addElement(second);
			}
		});
		GameHarness.press('9');
		GameHarness.waitUntil("the bomb gone", new GameHarness.Condition() {
			public boolean holds() {
				return world.turrets.isEmpty();
			}
		});
		GameHarness.waitFrames(10);
		assertEquals(1, world.effects.size());
		// The enemy left alive was not hurt at all.
		assertEquals(50, GameHarness.get(world.effects.elementAt(0), "hp"));
	}

	@Test
	public void dyingBossWhoseLastFrameComesAtAge80RemovesOnlyItself() {
		toStage1();
		final Actor boss = new Actor(160, 60, 5, world, 0);
		final Actor next = new Actor(400, 60, 2, world, 0);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.effects.addElement(boss);
				world.effects.addElement(next);
				GameHarness.set(boss, "state", Integer.valueOf(8));
				GameHarness.set(boss, "frame", Integer.valueOf(4));
				GameHarness.set(boss, "age", Integer.valueOf(80));
				// Run by hand in the same window, so no frame removes the boss first.
				boss.update(0);
			}
		});
		assertEquals(1, world.effects.size());
		// Checks identity: only the boss went, not whatever shared its index.
		assertSame(next, world.effects.elementAt(0));
	}

	@Test
	public void bombPackBreaksTheRockUnderThePlayer() {
		toStage1();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				pocket(1);
				// Item 6 is the bomb pack; the floor under the player is rock (tile 1), which only
				// the blast turns into 17.
				slot(0).type = 9; slot(0).itemId = 6; slot(0).count = 1;
				world.inventory.quickSlots[2] = 6;
			}
		});
		GameHarness.press('*');
		assertEquals(1, world.turrets.size());
		GameHarness.waitUntil("the rock broken", new GameHarness.Condition() {
			public boolean holds() {
				return world.tileMap.tiles[2][5] == 17;
			}
		});
	}

	@Test
	public void dropGoesIntoTheFirstFreeSlotElseGivesPoints() {
		toStage1();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Slots 0 and 1 are taken, so slot 2 is the first free one.
				for (int i = 0; i < 2; i++) {
					slot(i).type = 9; slot(i).itemId = 1; slot(i).count = 1;
				}
				world.drops.addElement(new Drop(world.player.x, world.player.y, world, 9));
			}
		});
		waitDropsGone();
		assertEquals(9, slot(2).type);
		assertEquals("drop 9 is the revive book", 11, slot(2).itemId);
		assertEquals(0, slot(3).type);
		// drop 0 is money; with the bag full any drop is
		final int score = world.player.score;
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.drops.addElement(new Drop(world.player.x, world.player.y, world, 0));
			}
		});
		waitDropsGone();
		// Money goes to the score, 500 a drop.
		assertEquals(score + 500, world.player.score);
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// All 18 slots full: the bomb drop also becomes 500 points and nothing enters the
				// bag.
				for (int i = 0; i < 18; i++) {
					slot(i).type = 9; slot(i).itemId = 1; slot(i).count = 1;
				}
				world.drops.addElement(new Drop(world.player.x, world.player.y, world, 4));
			}
		});
		waitDropsGone();
		assertEquals(score + 1000, world.player.score);
		assertEquals(0, world.inventory.countItems(4));
	}

	@Test
	public void deathDriftsUpThenTheReviveBookOrThePrompt() {
		toStage1();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				pocket(1);
				// One hit of 25 kills from 10.
				world.player.hp = 10;
				slot(0).type = 9; slot(0).itemId = 11; slot(0).count = 1;
				world.effects.addElement(new Actor(160, 60, 2, world, 0));
			}
		});
		GameHarness.waitState(5, 9);
		final int[] top = { 60 };
		GameHarness.waitUntilFrameEnds("the revive", new GameHarness.Condition() {
			public boolean holds() {
				top[0] = Math.min(top[0], world.player.y);
				return GameScreen.nextState == 1;
			}
		});
		assertEquals("the body drifts 60 up", 0, top[0]);
		// the book revives where he died, with full hp, and is used up
		assertEquals(151, world.player.x);
		assertEquals(60, world.player.y);
		assertEquals(world.player.maxHp, world.player.hp, 0);
		assertEquals(0, world.inventory.countItems(11));
		// no book: the prompt; its left soft key is the paid revive, × of that the main menu
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.player.hp = 10;
				// The enemy added earlier is still there; with no grace left it hits at once, and
				// the book is gone.
				world.player.hitTimer = 0;
			}
		});
		GameHarness.waitState(5, 9);
		GameHarness.waitRevivePrompt();
		GameHarness.press(GameHarness.SOFT_LEFT);
		// Scene 12 is the purchase screen with Settings.state 1, the revive.
		GameHarness.waitState(12, 1);
		assertEquals(1, Settings.state);
		// × with state 1 goes to the main menu, not back to play.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);
		// the prompt's right soft key goes straight to the main menu
		toStage1();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				pocket(1);
				world.player.hp = 10;
				world.effects.addElement(new Actor(160, 60, 2, world, 0));
			}
		});
		GameHarness.waitState(5, 9);
		GameHarness.waitRevivePrompt();
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(1, 1);
	}

	/** A new game from the main menu when none is in play, skipped on to stage 1 with '0'. */
	private static void toStage1() {
		GameHarness.start();
		// A game in play is reused; any other scene, such as the main menu, starts a new one.
		if (GameScreen.sceneId != 5) {
			world = GameHarness.newGame();
			GameHarness.skipTo(1);
		}
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				world.inventory.reset();
				world.effects.removeAllElements();
				world.drops.removeAllElements();
				world.player.hp = world.player.maxHp;
				world.player.gauge = world.player.gaugeMax;
				world.player.hitTimer = 0;
			}
		});
	}

	/**
	 * Opens row 1, columns 5 and 6 (x 150 to 209, floor y 60), puts the player at its left end,
	 * standing, and makes the floor under him the given tile.
	 */
	private static void pocket(int floor) {
		byte[][] tiles = world.tileMap.tiles;
		tiles[1][5] = 0;
		tiles[1][6] = 0;
		tiles[2][5] = (byte) floor;
		// Soil under column 6, so that half of the floor can be drilled.
		tiles[2][6] = 42;
		world.player.x = 151;
		world.player.y = 60;
		// follow() then sees no movement from the jump to the pocket.
		world.player.prevY = 60;
		// Clears held keys, any fall speed and any drill under way.
		world.player.setPose((short) 0);
	}

	private static void waitDropsGone() {
		GameHarness.waitUntil("the drop picked up and gone", new GameHarness.Condition() {
			public boolean holds() {
				return world.drops.isEmpty();
			}
		});
	}

	private static PaymentCodes slot(int i) {
		return (PaymentCodes) world.inventory.itemSlots.elementAt(i);
	}

	private static int x(Actor a) {
		return ((Integer) GameHarness.get(a, "x")).intValue();
	}

	private static int y(Actor a) {
		return ((Integer) GameHarness.get(a, "y")).intValue();
	}
}
