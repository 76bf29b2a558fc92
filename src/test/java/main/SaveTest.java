/*
 * Saves through the world's system menu three times in one new game. The first save, with no
 * record, writes at once. A later save asks before overwriting; × must leave the stored bytes as
 * they were and √ must change them. record() reads the store's single record after each step for
 * the comparison.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameScreen2;

/** Job 10's 保存: with no record it saves at once, else it asks 是否覆盖原有记录? (√ saves, × keeps the record). */
public class SaveTest {
	@Test
	public void saveAsksBeforeOverwriting() throws Exception {
		GameScreen2 world = GameHarness.newGame();

		// The left soft key opens the system menu, whose cursor starts on 保存.
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.SELECT);
		assertFalse(world.dialogVisible);
		byte[] first = record();

		// help, opened from the system menu and left again, must not hide the question below
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.SELECT);
		GameHarness.waitState(2, 1);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitState(5, 1);

		// A new gold value makes the next record's bytes differ from the first, so a real
		// overwrite shows.
		world.player.gold = 777;
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.SELECT);
		assertTrue(world.dialogVisible);
		assertEquals("是否覆盖原有记录?", world.dialogText);
		// The screen is drawn into an image of the emulated device's 240 by 320 size and one pixel
		// inside the question's box is read, with its alpha bits masked off.
		Image frame = Image.createImage(240, 320);
		world.render(frame.getGraphics());
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 120, 140, 1, 1);
		assertEquals("the question's box is drawn", 0x6C99CD, pixel[0] & 0xFFFFFF);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertFalse(world.dialogVisible);
		assertArrayEquals(first, record());

		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.SELECT);
		// √ confirms the overwrite.
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertFalse(world.dialogVisible);
		assertFalse(Arrays.equals(first, record()));
		assertEquals(1, GameScreen.nextState);
	}

	private static byte[] record() throws Exception {
		// Passing false does not create the store, so this fails if nothing was ever saved.
		RecordStore store = RecordStore.openRecordStore(GameScreen.gameData.storeName, false);
		// One record after a save shows that it replaces the record instead of adding another.
		assertEquals(1, store.getNumRecords());
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		return bytes;
	}
}
