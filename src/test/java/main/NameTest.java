package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.NameScreen;

/**
 * Job 4: the names are edited in the LCDUI Form, whose 完成 and 返回 commands are given through the
 * CommandListener NameScreen registers, as the device does; an empty name is refused; the left
 * soft key starts stage 0 and the dialogues show both names.
 */
public class NameTest {
	/**
	 * Static so that edit() can reach it.
	 */
	private static NameScreen names;

	@Test
	public void namesEditedInTheFormAppearInTheDialogues() throws Exception {
		GameHarness.start();
		GameHarness.waitState(1, 1);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(11, 1);
		names = GameHarness.canvas().nameScreen;

		// SELECT on the first name opens the Form.
		GameHarness.press(GameHarness.SELECT);
		// the game loop waits while the Form is shown, long enough for the JIT to compile it
		Thread.sleep(1000);
		edit("Tom", "okCommand");
		// Two frames let the game take the accepted name.
		GameHarness.waitFrames(2);
		assertEquals("Tom", GameHarness.get(names, "maleName"));

		GameHarness.press(GameHarness.DOWN);
		GameHarness.press('3');
		edit("X", "backCommand");
		assertEquals("返回 keeps the old name", "雪", GameHarness.get(names, "femaleName"));

		GameHarness.press(GameHarness.SELECT);
		// The Form takes the empty text; only starting the game refuses it.
		edit("", "okCommand");
		GameHarness.press(GameHarness.SOFT_LEFT);
		// Read right after the soft key, while the error is still new.
		assertTrue(((Integer) GameHarness.get(names, "errorTimer")).intValue() > 30);
		// Five frames is time enough for a start to have begun, yet scene 11 is still shown.
		GameHarness.waitFrames(5);
		assertEquals("an empty name does not start", 11, GameScreen.sceneId);

		GameHarness.press(GameHarness.SELECT);
		edit("Ann", "okCommand");
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitState(5, 1);
		assertEquals(0, GameScreen.stage);
		GameScreen2 world = GameHarness.canvas().worldScene;
		assertEquals("Tom", world.heroName);
		assertEquals("Ann", world.captiveName);

		// stage 2's NPC is the heroine (speaker 1, drawn with captiveName) and greets the hero
		GameHarness.skipTo(1);
		GameHarness.skipTo(2);
		assertEquals(1, world.taskChecker.dialogueSpeakers[1]);
		assertTrue(world.taskChecker.dialogue[1].indexOf("Tom") >= 0);
	}

	/** Types text into the Form's field and gives the named command, as the player does. */
	private static void edit(String text, String command) {
		// Fetched on every call because the Form and its commands are private to NameScreen.
		final Form form = (Form) GameHarness.get(names, "form");
		final Display display = Display.getDisplay(GameHarness.start());
		GameHarness.waitUntil("the Form shown", new GameHarness.Condition() {
			public boolean holds() {
				return display.getCurrent() == form;
			}
		});
		((TextField) GameHarness.get(names, "nameField")).setString(text);
		// Called on the test thread, which is where the device's listener would be.
		names.commandAction((Command) GameHarness.get(names, command), form);
		// Waiting for the canvas means the next key reaches the game, not the Form.
		GameHarness.waitUntil("the game shown again", new GameHarness.Condition() {
			public boolean holds() {
				return display.getCurrent() == GameHarness.canvas();
			}
		});
	}
}
