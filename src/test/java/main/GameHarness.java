package main;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.GameScreen2;

/**
 * Runs main.GameMidlet in MicroEmulator's headless mode inside the test's JVM. With
 * --usesystemclassloader the game's classes are the ones the test sees, so GameScreen's statics can
 * be read directly. Headless keeps the record store in memory, so every JVM starts with no saves;
 * surefire forks a fresh JVM per test class, so one class is one game.
 *
 * Keys are MicroEmulator's MIDP key codes, for which Canvas.getKeyName gives "UP", "DOWN", "LEFT",
 * "RIGHT", "SELECT", "SOFT1", "SOFT2", "0".."9", "ASTERISK" and "POUND". Digits, '*' and '#' are
 * their characters: press('5'), press('*').
 */
public final class GameHarness {
	/**
	 * MicroEmulator's codes for these keys are negative. Digits, '*' and '#' are passed as their
	 * chars, for example '5' is 53.
	 */
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int SELECT = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/**
	 * Bounds both waitUntil and sync.
	 */
	public static final long TIMEOUT_MS = 10000;

	public interface Condition {
		boolean holds();
	}

	/**
	 * Set once by start(). Each JVM runs one game, so later tests reuse it.
	 */
	private static GameMidlet midlet;

	private GameHarness() {
	}

	/** Starts the game once per JVM and waits until its canvas is shown. */
	public static synchronized GameMidlet start() {
		if (midlet == null) {
			// Set before the emulator starts, so no AWT window is opened.
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
					"main.GameMidlet" });
			// Nothing is assumed ready after Headless.main. gc is null until the MIDlet has built
			// its canvas, and isShown stays false until the display shows it.
			waitUntil("the game's canvas is shown", new Condition() {
				public boolean holds() {
					GameMidlet m = (GameMidlet) MIDletBridge.getCurrentMIDlet();
					return m != null && m.gc != null && m.gc.isShown();
				}
			});
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	public static GameCanvas canvas() {
		return start().gc;
	}

	/** Frames run by the game loop so far. */
	public static int frames() {
		// frameCount is private to the canvas, so it is read by reflection.
		return ((Integer) get(canvas(), "frameCount")).intValue();
	}

	/** Reads a field of a game object, private and inherited ones too. */
	public static Object get(Object object, String field) {
		try {
			return field(object, field).get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets a field of a game object, private and inherited ones too. */
	public static void set(Object object, String field, Object value) {
		try {
			field(object, field).set(object, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object object, String field) {
		// Walks from the object's class up to Object. The first match wins, so a subclass field
		// hides a superclass field of the same name.
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no field " + field + " in " + object.getClass());
	}

	/**
	 * Waits until the canvas shows scene GameScreen.sceneId with sub-state GameScreen.nextState
	 * and no transition runs (keys are dropped during transitions), also once the frame has ended:
	 * a transition's start sets the sub-state before it sets transitioning.
	 */
	public static void waitState(final int scene, final int state) {
		waitUntilFrameEnds("scene " + scene + ", state " + state, new Condition() {
			public boolean holds() {
				return GameScreen.sceneId == scene && GameScreen.nextState == state
						&& !((Boolean) get(canvas(), "transitioning")).booleanValue();
			}
		});
	}

	/** As waitState, for the world scene (5) playing the given stage in the given sub-state. */
	public static void reach(final int stage, final int state) {
		waitUntilFrameEnds("stage " + stage + ", sub-state " + state, new Condition() {
			public boolean holds() {
				return GameScreen.stage == stage && GameScreen.sceneId == 5 && GameScreen.nextState == state
						&& !((Boolean) get(canvas(), "transitioning")).booleanValue();
			}
		});
	}

	/** From the main menu: 新游戏, then the names' left soft key; returns the world once stage 0 is in play. */
	public static GameScreen2 newGame() {
		start();
		waitState(1, 1);
		press(SELECT);
		waitState(11, 1);
		press(SOFT_LEFT);
		reach(0, 1);
		return canvas().worldScene;
	}

	/** 0 skips a tutorial stage: the given next stage's intro (sub-state 8), then play. */
	public static void skipTo(int stage) {
		press('0');
		reach(stage, 8);
		reach(stage, 1);
	}

	/** Waits after a death until the revive prompt is shown and takes keys. */
	public static void waitRevivePrompt() {
		final GameScreen2 world = canvas().worldScene;
		waitUntil("the revive prompt", new Condition() {
			public boolean holds() {
				return ((Boolean) get(world, "showRevivePrompt")).booleanValue() && world.blinkCounter > 30;
			}
		});
	}

	/** Presses and releases a key as the device does, and returns once the game has handled both. */
	public static void press(int key) {
		// keyDown and keyUp each sync, so both events are handled before this returns.
		keyDown(key);
		keyUp(key);
	}

	/** Holds a key down for the given number of frames. */
	public static void hold(int key, int frames) {
		keyDown(key);
		waitFrames(frames);
		keyUp(key);
	}

	public static void keyDown(int key) {
		display().keyPressed(key);
		sync();
	}

	public static void keyUp(int key) {
		display().keyReleased(key);
		sync();
	}

	public static void waitFrames(int n) {
		// The target is fixed at the call. With n 0 it returns at once. While the loop is paused,
		// frames stop and this times out.
		final int end = frames() + n;
		waitUntil(n + " frames", new Condition() {
			public boolean holds() {
				return frames() >= end;
			}
		});
	}

	/**
	 * Runs a test's set-up on the display's event thread, where the game handles keys, right after
	 * a frame of the game loop, so that it does not run in the middle of a frame's update.
	 */
	public static void betweenFrames(final Runnable setUp) {
		// Seeing the count move means callSerially below queues right after a frame.
		final int f = frames();
		waitUntil("the next frame", new Condition() {
			public boolean holds() {
				return frames() > f;
			}
		});
		// The event thread's exception is carried back and rethrown here, so the test fails on its
		// own thread. Only RuntimeExceptions are caught; Errors from setUp are not.
		final RuntimeException[] failure = new RuntimeException[1];
		Display.getDisplay(start()).callSerially(new Runnable() {
			public void run() {
				try {
					setUp.run();
				} catch (RuntimeException e) {
					failure[0] = e;
				}
			}
		});
		// callSerially runs in order, so after sync setUp has run. The latch also makes the write
		// to failure[0] visible here.
		sync();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Waits until the condition still holds once the frame in which it came true has ended, so
	 * that what the same frame's update sets after it is in place too.
	 */
	public static void waitUntilFrameEnds(String what, Condition condition) {
		// Each pass waits at least one more frame. It loops if the same frame turned the condition
		// false again.
		do {
			waitUntil(what, condition);
			waitFrames(1);
		} while (!condition.holds());
	}

	/** Polls the condition until it holds; fails the test after TIMEOUT_MS. */
	public static void waitUntil(String what, Condition condition) {
		// A fresh deadline on every call, polled every 5 ms.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.holds()) {
			// Checked only after a failed holds(), so a condition that is true at the deadline
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static DisplayAccess display() {
		start();
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Key events and callSerially share the display's event queue, so this waits for the keys before it. */
	private static void sync() {
		final CountDownLatch done = new CountDownLatch(1);
		// midlet is set here because every caller has gone through start() first.
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			// await returns false when the time runs out without the runnable having run.
			if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				throw new AssertionError("timed out waiting for the display's events");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
