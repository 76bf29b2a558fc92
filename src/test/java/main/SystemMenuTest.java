package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.PaymentCodes;

/**
 * Jobs 10 (but saving, see SaveTest) and 14: the system menu in play (left soft key), its sound
 * menu switching the music, which plays only in play and changes to the boss track on a boss
 * stage. There is no sound device here, so the music is the game's Player and its state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
	/**
	 * Tests run as a_, b_, c_. newGame keeps a game left in scene 5, so b_ continues the game a_
	 * ended in play; c_ starts a new one because b_ left for the main menu.
	 */
	private static GameScreen2 world;

	@Test
	public void a_soundMenuSwitchesTheMusicWhichPlaysOnlyInPlay() {
		newGame();
		assertFalse("off at start", world.musicPlayer.musicEnabled);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(5, GameScreen.nextState);
		GameHarness.press(GameHarness.UP);
		// UP from the first entry wraps to the last, index 3.
		assertEquals("wraps to 主菜单", 3, GameHarness.get(world, "optionIndex"));
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		assertEquals(6, GameScreen.nextState);
		GameHarness.press(GameHarness.SELECT);
		assertTrue("开", world.musicPlayer.musicEnabled);
		assertEquals(1, GameScreen.nextState);
		assertMusic(Player.STARTED);

		GameHarness.press(GameHarness.SOFT_LEFT);
		// Opening the system menu pauses the music; closing it starts the music again.
		assertMusic(Player.PREFETCHED);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(1, GameScreen.nextState);
		assertMusic(Player.STARTED);

		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.RIGHT);
		assertEquals("right on 设置 opens it too", 6, GameScreen.nextState);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		assertFalse("关", world.musicPlayer.musicEnabled);
		assertMusic(Player.PREFETCHED);
	}

	@Test
	public void b_mainMenuEntryLeavesTheGame() {
		newGame();
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(1, 1);
	}

	@Test
	public void c_bossStagePlaysTheBossTrackAndTheBackgroundTrackAfterIt() {
		newGame();
		GameScreen.soundEnabled = true;
		world.musicPlayer.musicEnabled = true;
		final Player background = music();
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				GameScreen.stage = 7;
				world.taskChecker.loadStage(world);
				PaymentCodes key = (PaymentCodes) world.inventory.itemSlots.elementAt(0);
				key.type = 9;
				key.itemId = 10;
				key.count = 1;
				world.inventory.oreSlots[0] = 9;
				world.player.x = 646;
				world.player.y = 10680;
				world.player.prevY = 10680;
			}
		});
		GameHarness.reach(10, 1);
		final Player boss = music();
		assertNotSame(background, boss);
		// Changing track closes the old Player instead of leaving it open.
		assertEquals("the old track is closed", Player.CLOSED, background.getState());
		assertMusic(Player.STARTED);

		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				// Removing the boss ends the stage, so play moves on to 14.
				world.effects.removeAllElements();
			}
		});
		GameHarness.reach(14, 7);
		assertNotSame(boss, music());
		assertEquals(Player.CLOSED, boss.getState());
	}

	private static void newGame() {
		GameHarness.start();
		if (GameScreen.sceneId == 5) {
			return;
		}
		world = GameHarness.newGame();
	}

	private static Player music() {
		return (Player) GameHarness.get(world.musicPlayer, "bgmPlayer");
	}

	private static void assertMusic(int state) {
		// The Player state changes on a frame, not at the key press.
		GameHarness.waitFrames(2);
		assertEquals(state, music().getState());
	}
}
