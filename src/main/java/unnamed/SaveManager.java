/*
 * Saves and restores the game through MIDP record stores: one store holds the whole game state as
 * a single record, and an "info" store holds one boolean sound flag. saveGame writes the stage
 * globals, names, tile map, hero, world-scene lists, inventory and stage controller into one byte
 * buffer in a fixed order, and loadGame reads the fields back in exactly that order. Each method
 * opens its store into the shared store field, and every method except getRecordCount closes it
 * again on the success path. Adding, removing or reordering a field in one of saveGame or loadGame
 * means making the same change in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.GameCanvas;

/**
 * Holds the game canvas, reaches the world scene through it, and reuses one store field across
 * every call, so a store opened by one method is replaced by the next method's open.
 */
public final class SaveManager {

	/**
	 * Reassigned by each method; after getRecordCount it is left open.
	 */
	public RecordStore store;

	/**
	 * Name of the store holding the full save; the constructor assigns the same value again.
	 */
	public String storeName = "rsName";

	public String infoStoreName = "info";

	private Hero hero;

	private MapRenderer map;

	/**
	 * Set to true at the end of loadGame whether or not anything was read, including when the
	 * store could not be opened.
	 */
	public boolean loaded;

	private GameCanvas canvas;

	public SaveManager(GameCanvas gameCanvas) {
		storeName = "rsName";
		infoStoreName = "info";

		canvas = gameCanvas;
		loaded = false;
	}

	/**
	 * MIDP limits store names to 32 characters, so longer names return null before any call. The
	 * true argument creates the store if it does not exist, and any exception also gives null, so
	 * callers need only a null check.
	 */
	public static RecordStore openStore(String name) {
		if (name.length() > 32) {
			return null;
		}
		try {
			RecordStore rs;
			return rs = RecordStore.openRecordStore(name, true);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns 0 both when the store cannot be opened and when it is not open; the store is left
	 * open.
	 */
	public final int getRecordCount() {
		store = openStore(storeName);
		if (store != null) {
			try {
				return store.getNumRecords();
			} catch (RecordStoreNotOpenException ex) {

			}
		}
		return 0;
	}

	/**
	 * Builds the whole save in memory first and touches the store only at the end, so a failure
	 * while serializing leaves the previous record unchanged.
	 */
	public final void saveGame() {
		store = openStore(storeName);
		if (store != null) {
			hero = canvas.worldScene.player;
			map = canvas.worldScene.tileMap;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			try {
				// The stage number comes first because loadGame reads it before anything else and
				// uses it in loadStage.
				data.writeInt(unnamed.GameScreen.stage);
				data.writeUTF(canvas.worldScene.heroName);
				data.writeUTF(canvas.worldScene.captiveName);
				data.writeInt(unnamed.GameScreen.frameCounter);
				data.writeInt(unnamed.GameScreen.slideOffset);
				// Writes the row count, then the length of row 0; rows are written as raw bytes
				// with no per-row length, and loadGame allocates a rectangular array, so every row
				// is taken to be as long as row 0. For example, a 20 by 30 map writes 8 bytes of
				// dimensions, then 600 tile bytes.
				data.writeInt(map.tiles.length);
				data.writeInt(map.tiles[0].length);
				for (int i = 0; i < map.tiles.length; i++) {
					data.write(map.tiles[i]);
				}
				data.writeInt(hero.x);
				data.writeInt(hero.y);
				data.writeDouble(hero.hp);
				data.writeDouble(hero.maxHp);
				data.writeInt(hero.armor);
				data.writeInt(hero.state);
				data.writeInt(hero.attack);
				data.writeDouble(hero.gauge);
				data.writeDouble(hero.gaugeMax);
				data.writeInt(hero.toolPower);
				// pose is written as a short, two bytes; loadGame reads it back with readShort.
				data.writeShort(hero.pose);
				data.writeInt(hero.gold);
				data.writeInt(hero.capFrame);
				data.writeInt(hero.weaponIndex);
				data.writeInt(hero.shoesFrame);
				data.writeBoolean(canvas.worldScene.returning);
				data.writeInt(canvas.worldScene.gold);
				data.writeInt(canvas.worldScene.savedX);
				data.writeInt(canvas.worldScene.savedY);
				// Each list is written as a count followed by a fixed run of fields per element;
				// loadGame reads the count to know how many elements to rebuild.
				data.writeInt(canvas.worldScene.itemDrops.size());
				for (int i = 0; i < canvas.worldScene.itemDrops.size(); i++) {
					ItemDrop itemDrop = (ItemDrop) canvas.worldScene.itemDrops.elementAt(i);
					data.writeInt(itemDrop.x);
					data.writeInt(itemDrop.y);
					data.writeInt(itemDrop.kind);
					data.writeInt(itemDrop.state);
					data.writeInt(itemDrop.ticks);
				}
				data.writeInt(canvas.worldScene.turrets.size());
				for (int i = 0; i < canvas.worldScene.turrets.size(); i++) {
					Turret turret = (Turret) canvas.worldScene.turrets.elementAt(i);
					data.writeInt(turret.x);
					data.writeInt(turret.y);
					data.writeInt(turret.type);
					data.writeInt(turret.state);
					data.writeInt(turret.timer);
					data.writeInt(turret.damage);
					data.writeBoolean(turret.hit);
				}
				data.writeInt(canvas.worldScene.effects.size());
				for (int i = 0; i < canvas.worldScene.effects.size(); i++) {
					Actor actor = (Actor) canvas.worldScene.effects.elementAt(i);
					data.writeInt(actor.x);
					data.writeInt(actor.y);
					data.writeInt(actor.kind);
					data.writeInt(actor.hp);
					data.writeInt(actor.maxHp);
					data.writeInt(actor.state);
					data.writeInt(actor.facing);
					data.writeInt(actor.frame);
					data.writeInt(actor.variant);
					data.writeInt(actor.damage);
					data.writeInt(actor.cooldown);
					data.writeInt(actor.age);
					data.writeInt(actor.patrolLimit);
					data.writeInt(actor.patrolDistance);
					data.writeInt(actor.score);
				}
				data.writeInt(canvas.worldScene.drops.size());
				for (int i = 0; i < canvas.worldScene.drops.size(); i++) {
					Drop drop = (Drop) canvas.worldScene.drops.elementAt(i);
					data.writeInt(drop.x);
					data.writeInt(drop.y);
					data.writeInt(drop.itemType);
					data.writeInt(drop.result);
					data.writeInt(drop.state);
					data.writeInt(drop.age);
				}
				InventoryScreen inventory = canvas.worldScene.inventory;
				// Unlike the lists above, no count is written for itemSlots, so the reader relies
				// on a fixed number of slots.
				for (int i = 0; i < inventory.itemSlots.size(); i++) {
					PaymentCodes slot = (PaymentCodes) inventory.itemSlots.elementAt(i);
					data.writeInt(slot.type);
					data.writeInt(slot.itemId);
					data.writeInt(slot.count);
				}
				// Four quick slots, three equip slots and three ore slots are written as fixed
				// indices, matching the ten reads in loadGame.
				data.writeInt(inventory.quickSlots[0]);
				data.writeInt(inventory.quickSlots[1]);
				data.writeInt(inventory.quickSlots[2]);
				data.writeInt(inventory.quickSlots[3]);
				data.writeInt(inventory.equipSlots[0]);
				data.writeInt(inventory.equipSlots[1]);
				data.writeInt(inventory.equipSlots[2]);
				data.writeInt(inventory.oreSlots[0]);
				data.writeInt(inventory.oreSlots[1]);
				data.writeInt(inventory.oreSlots[2]);
				unnamed.StageController controller = canvas.worldScene.taskChecker;
				data.writeBoolean(controller.shopActive);
				data.writeBoolean(controller.tutorial);
				data.writeBoolean(controller.controlsEnabled);
				data.writeInt(controller.shopX);
				data.writeInt(controller.shopY);
				data.writeInt(controller.step);
				data.writeInt(controller.phase);
				// A boolean presence flag comes before the array so that a null array can be
				// restored as null.
				if (controller.dialogueSpeakers != null) {
					data.writeBoolean(true);
					data.writeInt(controller.dialogueSpeakers.length);
					for (int i = 0; i < controller.dialogueSpeakers.length; i++) {
						data.writeInt(controller.dialogueSpeakers[i]);
					}
				} else {
					data.writeBoolean(false);
				}
				data.writeInt(controller.savedCameraX);
				data.writeInt(controller.savedCameraY);
				data.writeInt(controller.timer);
				data.writeInt(controller.exitX);
				data.writeInt(controller.exitY);
				data.writeInt(controller.pillarX);
				data.writeInt(controller.pillarY);
				data.writeInt(controller.triggerX);
				data.writeInt(controller.triggerY);
				data.writeBoolean(controller.cameraFixed);
				data.writeBoolean(controller.gateOpen);
				data.writeInt(controller.gateX);
				data.writeInt(controller.gateY);
				// The same presence flag guards bubble, since writeUTF cannot take null.
				if (controller.bubble != null) {
					data.writeBoolean(true);
					data.writeUTF(controller.bubble);
				} else {
					data.writeBoolean(false);
				}
				// The save is always one record: a fresh store gets it through addRecord, and once
				// any record exists, record id 1 is overwritten.
				byte[] bs = bytes.toByteArray();
				if (store.getNumRecords() == 0) {
					store.addRecord(bs, 0, bs.length);
				} else {
					store.setRecord(1, bs, 0, bs.length);
				}
				data.close();
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the boolean from the first record of the info store into GameScreen.soundEnabled and
	 * returns it. A missing store, an empty store or any exception returns false and leaves the
	 * global unchanged.
	 */
	public final boolean loadInfoFlag() {
		store = openStore(infoStoreName);
		try {
			if (store != null && store.getNumRecords() != 0) {
				// No filter or comparator, so nextRecord returns the first enumerated record, the
				// only one saveInfoFlag writes.
				RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
				byte[] bs = enumeration.nextRecord();
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(bs));
				unnamed.GameScreen.soundEnabled = input.readBoolean();
				input.close();
				store.closeRecordStore();
				if (!unnamed.GameScreen.soundEnabled) {
					return false;
				}
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Stores GameScreen.soundEnabled as a single byte, adding the record on first use and
	 * overwriting record 1 after that, then prints a status line for each outcome.
	 */
	public final void saveInfoFlag() {
		store = openStore(infoStoreName);
		try {
			if (store != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(bytes);
				data.writeBoolean(unnamed.GameScreen.soundEnabled);
				byte[] bs = bytes.toByteArray();
				if (store.getNumRecords() == 0) {
					store.addRecord(bs, 0, bs.length);
				} else {
					store.setRecord(1, bs, 0, bs.length);
				}
				data.close();
				store.closeRecordStore();
				System.out.println("记录完毕");
			} else {
				System.out.println("记录rs为空");
			}
		} catch (Exception ex) {
			System.out.println("记录异常");
			ex.printStackTrace();
		}
	}

	/**
	 * Same read as loadInfoFlag but only returns the flag, without assigning
	 * GameScreen.soundEnabled.
	 */
	public final boolean readInfoFlag() {
		store = openStore(infoStoreName);
		try {
			if (store == null || store.getNumRecords() == 0) {
				return false;
			}
			RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
			byte[] bs = enumeration.nextRecord();
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(bs));
			boolean flag = input.readBoolean();
			input.close();
			store.closeRecordStore();
			return flag;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Rebuilds the world scene from the save record, reading fields in saveGame's order. If the
	 * store cannot be opened, nothing is read, but loaded is still set.
	 */
	public final void loadGame() {
		store = openStore(storeName);
		if (store != null) {
			// This first loadStage runs while GameScreen.stage still holds its value from before
			// the load; a second call follows once the stage and names are read.
			canvas.worldScene.taskChecker.loadStage(canvas.worldScene);
			try {
				hero = canvas.worldScene.player;
				map = canvas.worldScene.tileMap;
				RecordEnumeration enumeration;
				// Takes the first enumerated record, which is the single record saveGame keeps.
				byte[] bs = (enumeration = store.enumerateRecords(null, null, true)).nextRecord();
				DataInputStream input;
				unnamed.GameScreen.stage = (input = new DataInputStream(new ByteArrayInputStream(bs))).readInt();
				// The names come before loadStage, which writes them into the stage's dialogue.
				canvas.worldScene.heroName = input.readUTF();
				canvas.worldScene.captiveName = input.readUTF();
				canvas.worldScene.taskChecker.loadStage(canvas.worldScene);
				unnamed.GameScreen.frameCounter = input.readInt();
				unnamed.GameScreen.slideOffset = input.readInt();
				// Java evaluates array dimension expressions left to right, so the first readInt
				// is the row count and the second is the row length, the same order saveGame wrote
				// them.
				map.tiles = new byte[input.readInt()][input.readInt()];
				for (int i = 0; i < map.tiles.length; i++) {
					input.read(map.tiles[i]);
				}
				hero.x = input.readInt();
				hero.y = input.readInt();
				hero.hp = input.readDouble();
				hero.maxHp = input.readDouble();
				hero.armor = input.readInt();
				hero.state = input.readInt();
				hero.attack = input.readInt();
				hero.gauge = input.readDouble();
				hero.gaugeMax = input.readDouble();
				hero.toolPower = input.readInt();
				hero.pose = input.readShort();
				hero.gold = input.readInt();
				hero.capFrame = input.readInt();
				hero.weaponIndex = input.readInt();
				hero.shoesFrame = input.readInt();
				canvas.worldScene.returning = input.readBoolean();
				canvas.worldScene.gold = input.readInt();
				canvas.worldScene.savedX = input.readInt();
				canvas.worldScene.savedY = input.readInt();
				int itemDropCount = input.readInt();
				// Each list is replaced by a new Vector rather than cleared. Elements are built
				// with zero arguments as placeholders, and every field saved for them is then
				// overwritten from the stream.
				canvas.worldScene.itemDrops = new Vector<>();
				for (int i = 0; i < itemDropCount; i++) {
					canvas.worldScene.itemDrops.addElement(new ItemDrop(0, 0, 0));
					ItemDrop itemDrop;
					(itemDrop = (ItemDrop) canvas.worldScene.itemDrops.elementAt(i)).x = input.readInt();
					itemDrop.y = input.readInt();
					itemDrop.kind = input.readInt();
					itemDrop.state = input.readInt();
					itemDrop.ticks = input.readInt();
				}
				int turretCount = input.readInt();
				canvas.worldScene.turrets = new Vector<>();
				for (int i = 0; i < turretCount; i++) {
					// Turrets, actors and drops are constructed with the current world scene,
					// since their constructors take it.
					canvas.worldScene.turrets.addElement(new Turret(0, 0, 0, canvas.worldScene));
					Turret turret;
					(turret = (Turret) canvas.worldScene.turrets.elementAt(i)).x = input.readInt();
					turret.y = input.readInt();
					turret.type = input.readInt();
					turret.state = input.readInt();
					turret.timer = input.readInt();
					turret.damage = input.readInt();
					turret.hit = input.readBoolean();
				}
				int actorCount = input.readInt();
				canvas.worldScene.effects = new Vector<>();
				for (int i = 0; i < actorCount; i++) {
					canvas.worldScene.effects.addElement(new Actor(0, 0, 0, canvas.worldScene, 0));
					Actor actor;
					(actor = (Actor) canvas.worldScene.effects.elementAt(i)).x = input.readInt();
					actor.y = input.readInt();
					actor.kind = input.readInt();
					actor.hp = input.readInt();
					actor.maxHp = input.readInt();
					actor.state = input.readInt();
					actor.facing = input.readInt();
					actor.frame = input.readInt();
					actor.variant = input.readInt();
					actor.damage = input.readInt();
					actor.cooldown = input.readInt();
					actor.age = input.readInt();
					actor.patrolLimit = input.readInt();
					actor.patrolDistance = input.readInt();
					actor.score = input.readInt();
				}
				int dropCount = input.readInt();
				canvas.worldScene.drops = new Vector<>();
				for (int i = 0; i < dropCount; i++) {
					canvas.worldScene.drops.addElement(new Drop(0, 0, canvas.worldScene, 0));
					Drop drop;
					(drop = (Drop) canvas.worldScene.drops.elementAt(i)).x = input.readInt();
					drop.y = input.readInt();
					drop.itemType = input.readInt();
					drop.result = input.readInt();
					drop.state = input.readInt();
					drop.age = input.readInt();
				}
				// Inventory slots are not recreated: the existing slot objects at each index are
				// overwritten in place, so inventory.itemSlots must already hold at least 36
				// elements.
				InventoryScreen inventory = canvas.worldScene.inventory;
				// The read loop runs exactly 36 times, while saveGame writes every element of
				// inventory.itemSlots; the two counts must match or every later field is read from
				// the wrong offset.
				for (int i = 0; i < 36; i++) {
					PaymentCodes slot;
					(slot = (PaymentCodes) inventory.itemSlots.elementAt(i)).type = input.readInt();
					slot.itemId = input.readInt();
					slot.count = input.readInt();
				}
				inventory.quickSlots[0] = input.readInt();
				inventory.quickSlots[1] = input.readInt();
				inventory.quickSlots[2] = input.readInt();
				inventory.quickSlots[3] = input.readInt();
				inventory.equipSlots[0] = input.readInt();
				inventory.equipSlots[1] = input.readInt();
				inventory.equipSlots[2] = input.readInt();
				inventory.oreSlots[0] = input.readInt();
				inventory.oreSlots[1] = input.readInt();
				inventory.oreSlots[2] = input.readInt();
				unnamed.StageController controller;
				(controller = canvas.worldScene.taskChecker).shopActive = input.readBoolean();
				controller.tutorial = input.readBoolean();
				controller.controlsEnabled = input.readBoolean();
				controller.shopX = input.readInt();
				controller.shopY = input.readInt();
				controller.step = input.readInt();
				controller.phase = input.readInt();
				boolean hasSpawnList;
				// Reading false restores a null array, mirroring the presence flag written in
				// saveGame.
				if (hasSpawnList = input.readBoolean()) {
					// The stored length is used to fill the existing dialogueSpeakers array, which is
					// not reallocated; the array already held by the controller must be at least this
					// long.
					int spawnListLength = input.readInt();
					for (int i = 0; i < spawnListLength; i++) {
						controller.dialogueSpeakers[i] = input.readInt();
					}
				} else {
					controller.dialogueSpeakers = null;
				}
				controller.savedCameraX = input.readInt();
				controller.savedCameraY = input.readInt();
				controller.timer = input.readInt();
				controller.exitX = input.readInt();
				controller.exitY = input.readInt();
				controller.pillarX = input.readInt();
				controller.pillarY = input.readInt();
				controller.triggerX = input.readInt();
				controller.triggerY = input.readInt();
				controller.cameraFixed = input.readBoolean();
				controller.gateOpen = input.readBoolean();
				controller.gateX = input.readInt();
				controller.gateY = input.readInt();
				boolean hasDialogText;
				// Same presence-flag pattern as the spawn list; the text is read only when the
				// flag is true.
				if (hasDialogText = input.readBoolean()) {
					controller.bubble = input.readUTF();
				} else {
					controller.bubble = null;
				}
				// prevY is set to the loaded y so both start equal after a load.
				hero.prevY = hero.y;
				input.close();
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		loaded = true;
	}
}
