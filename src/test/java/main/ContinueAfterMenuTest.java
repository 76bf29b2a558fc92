package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Actor;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PaymentCodes;

/**
 * Job 11: a game saved through the system menu on stage 2 comes back whole by the main menu's
 * Continue, after a new game was played in between in the same run, and again into a fresh world
 * as after a restart.
 */
public class ContinueAfterMenuTest {
	/**
	 * Static so the anonymous conditions can read it; the restart step below points it at a new
	 * world.
	 */
	private static GameScreen2 world;

	@Test
	public void savedGameComesBackByContinue() {
		world = GameHarness.newGame();
		GameHarness.skipTo(1);
		GameHarness.skipTo(2);
		// walk right onto column 8 and dig down until its coal is in the bag
		GameHarness.keyDown(GameHarness.RIGHT);
		// Checked with >= because the player keeps moving between polls, so an exact x could be
		// passed over.
		GameHarness.waitUntil("the player over soil", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.x >= 245;
			}
		});
		GameHarness.keyUp(GameHarness.RIGHT);
		GameHarness.keyDown(GameHarness.DOWN);
		GameHarness.waitUntil("the coal dug into the bag", new GameHarness.Condition() {
			public boolean holds() {
				return slot(0).type == 8;
			}
		});
		GameHarness.keyUp(GameHarness.DOWN);
		// The fall after the dig has to end first, or the saved position would differ from the one
		// loaded.
		GameHarness.waitUntil("the player stands", new GameHarness.Condition() {
			public boolean holds() {
				return world.player.state == 0;
			}
		});
		// a helmet, bombs and gold; the enemy's spawn index, by which stages 7 and 8 give their key drops
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				slot(1).type = 9; slot(1).itemId = 12; slot(1).count = 1;
				slot(2).type = 9; slot(2).itemId = 4; slot(2).count = 2;
				world.player.gold = 1234;
				try {
					// variant is private on Actor. Element 0 of effects is stage 2's single enemy.
					Field variant = Actor.class.getDeclaredField("variant");
					variant.setAccessible(true);
					variant.setInt(world.effects.elementAt(0), 21);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// bag: wear the helmet, put the bombs in the quick bar
		GameHarness.press(GameHarness.SOFT_RIGHT);
		// Sub-state 4 is the open bag. Keys sent before it is reached would be dropped in the
		// transition.
		GameHarness.waitState(5, 4);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		// Confirms that the bag has closed and play has resumed before the equipment is checked.
		GameHarness.reach(2, 1);
		assertEquals(12, world.inventory.equipSlots[0]);
		assertEquals(4, world.inventory.quickSlots[0]);

		// system menu, 保存 (no record yet: saved at once); nothing moves while the menu is open
		GameHarness.press(GameHarness.SOFT_LEFT);
		// Two frames let the menu open. Since nothing moves while it is shown, this snapshot is
		// what 保存 writes.
		GameHarness.waitFrames(2);
		int[] saved = snapshot();
		// Kept to check that the dialogue, which holds the names, comes back with the save too.
		String talk = world.taskChecker.dialogue[1];
		GameHarness.press(GameHarness.SELECT);
		toMainMenu();

		// a new game in between (the second entry now), then back to the menu and Continue
		GameHarness.press(GameHarness.DOWN);
		GameHarness.newGame();
		// The new game has replaced the saved state in memory, so the Continue below can only get
		// it back from the record.
		assertEquals(0, GameScreen.stage);
		toMainMenu();
		GameHarness.press(GameHarness.SELECT);
		waitFadeIn();
		assertArrayEquals(saved, snapshot());
		assertEquals(talk, GameHarness.canvas().worldScene.taskChecker.dialogue[1]);
		// The fade has ended and the loaded stage takes keys again.
		GameHarness.reach(2, 1);

		// as after a restart: a fresh world, Continue
		toMainMenu();
		// A new world and stage 0 leave nothing of the played game in memory, as after a restart.
		GameHarness.canvas().worldScene = world = new GameScreen2(GameHarness.canvas());
		GameScreen.stage = 0;
		GameHarness.press(GameHarness.SELECT);
		waitFadeIn();
		assertArrayEquals(saved, snapshot());
		assertEquals(talk, GameHarness.canvas().worldScene.taskChecker.dialogue[1]);
	}

	/** The load's last step starts the fade into play; while it runs the world's update is skipped. */
	private static void waitFadeIn() {
		GameHarness.waitUntilFrameEnds("stage 2 loaded and fading in", new GameHarness.Condition() {
			public boolean holds() {
				return GameScreen.stage == 2 && GameScreen.sceneId == 5 && GameScreen.nextState == 1
						&& ((Boolean) GameHarness.get(GameHarness.canvas(), "transitioning")).booleanValue();
			}
		});
	}

	private static void toMainMenu() {
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(1, 1);
	}

	/**
	 * Starts from the row count so that maps of another shape hash differently. The int overflow
	 * wraps, which is fine for equality. Example: {{1, 2}} gives 1, then 32, then 994.
	 */
	private static int mapHash(byte[][] tiles) {
		int h = tiles.length;
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				h = h * 31 + tiles[i][j];
			}
		}
		return h;
	}

	private static int get(Object o, String field) {
		return ((Integer) GameHarness.get(o, field)).intValue();
	}

	private static PaymentCodes slot(int i) {
		// Reads the canvas's current world rather than the test's field, so after Continue it sees
		// the loaded world.
		return (PaymentCodes) GameHarness.canvas().worldScene.inventory.itemSlots.elementAt(i);
	}

	/** Stage, place, map, gold, equipment and its stats, the bag's first slots, quick bar and the enemy. */
	private static int[] snapshot() {
		GameScreen2 w = GameHarness.canvas().worldScene;
		// Needs at least one effect. Stage 2 has its enemy there.
		Actor enemy = (Actor) w.effects.elementAt(0);
		// The order is fixed because assertArrayEquals compares index by index. maxHp is cut to
		// int.
		return new int[] { GameScreen.stage, w.player.x, w.player.y, mapHash(w.tileMap.tiles), w.player.gold,
				w.inventory.equipSlots[0], w.player.armor, (int) w.player.maxHp, w.player.capFrame,
				slot(0).type, slot(0).itemId, slot(0).count, slot(1).type, slot(1).itemId, slot(1).count,
				slot(2).type, slot(2).itemId, slot(2).count, w.inventory.quickSlots[0],
				w.effects.size(), get(enemy, "x"), get(enemy, "y"), get(enemy, "hp"), get(enemy, "variant") };
	}
}
