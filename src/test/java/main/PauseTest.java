package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameScreen2;
import unnamed.PauseScene;

/**
 * Job 13: the MIDlet's pause stops the loop and the music and shows the pause screen; resume starts
 * them again, and the pause screen's 返回 goes back to the scene and sub-state it was paused in.
 */
public class PauseTest {
	@Test
	public void pauseAndResumeComeBackToTheSameScreen() throws Exception {
		final GameMidlet midlet = GameHarness.start();
		GameScreen2 world = GameHarness.newGame();
		// Turned on here so that there is a music player whose state can be checked.
		world.musicPlayer.musicEnabled = true;
		GameHarness.waitFrames(2);
		assertEquals(Player.STARTED, music(world).getState());

		pause(midlet);
		assertTrue(GameHarness.canvas().currentScene() instanceof PauseScene);
		// PREFETCHED means stopped but not released, ready to start again.
		assertEquals(Player.PREFETCHED, music(world).getState());
		// The first sleep lets a frame that was running end. The second shows that no new frame
		// begins.
		Thread.sleep(100);
		int frames = GameHarness.frames();
		Thread.sleep(200);
		assertEquals("the loop waits", frames, GameHarness.frames());
		// Called directly, as the device would call it.
		midlet.startApp();
		// Resume keeps the pause screen (scene 6) up until 返回.
		GameHarness.waitState(6, 1);
		assertEquals(Player.STARTED, music(world).getState());
		// a second pause before 返回
		pause(midlet);
		midlet.startApp();
		GameHarness.waitState(6, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);

		// paused in the system menu, back to the system menu
		GameHarness.press(GameHarness.SOFT_LEFT);
		pause(midlet);
		midlet.startApp();
		GameHarness.waitState(6, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		// Sub-state 5 is the system menu it was paused in.
		GameHarness.waitState(5, 5);
	}

	/** Pauses between two frames, as the device does from its own thread. */
	private static void pause(final GameMidlet midlet) {
		GameHarness.betweenFrames(new Runnable() {
			public void run() {
				midlet.pauseApp();
			}
		});
	}

	private static Player music(GameScreen2 world) {
		return (Player) GameHarness.get(world.musicPlayer, "bgmPlayer");
	}
}
