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

public final class SaveManager {

	public RecordStore store;

	public String storeName = "rsName";

	public String infoStoreName = "info";

	private Hero hero;

	private MapRenderer map;

	public boolean loaded;

	private GameCanvas canvas;

	public SaveManager(GameCanvas gameCanvas) {
		storeName = "rsName";
		infoStoreName = "info";

		canvas = gameCanvas;
		loaded = false;
	}

	public static RecordStore openStore(String name) {
		// Record store names longer than 32 characters are rejected by the platform, so they are
		// refused here without trying.
		if (name.length() > 32) {
			return null;
		}
		try {
			RecordStore rs;
			// Opening with createIfNecessary true means a missing store is created empty, so
			// readers see zero records rather than an error.
			return rs = RecordStore.openRecordStore(name, true);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns 0 when the store cannot be opened; the store is left open after counting.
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

	public final void saveGame() {
		store = openStore(storeName);
		if (store != null) {
			hero = canvas.worldScene.player;
			map = canvas.worldScene.mapRenderer;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			try {
				// Field order here is the file format: loadGame reads the same fields in the same
				// order and with the same widths, so any change must be mirrored there.
				data.writeInt(unnamed.GameScreen.stage);
				data.writeInt(unnamed.GameScreen.frameCounter);
				data.writeInt(unnamed.GameScreen.slideOffset);
				data.writeInt(map.tiles.length);
				data.writeInt(map.tiles[0].length);
				for (int i = 0; i < map.tiles.length; i++) {
					data.write(map.tiles[i]);
				}
				data.writeUTF(canvas.worldScene.playerName);
				data.writeUTF(canvas.worldScene.playerTitle);
				data.writeInt(hero.level);
				data.writeInt(hero.exp);
				data.writeDouble(hero.x);
				data.writeDouble(hero.y);
				data.writeInt(hero.facing);
				data.writeInt(hero.state);
				data.writeInt(hero.attackPower);
				data.writeDouble(hero.speedX);
				data.writeDouble(hero.speedY);
				data.writeInt(hero.jumpCount);
				// weapon is written as a short, two bytes; loadGame reads it back with readShort.
				data.writeShort(hero.weapon);
				data.writeInt(hero.gold);
				data.writeInt(hero.hp);
				data.writeInt(hero.maxHp);
				data.writeInt(hero.mana);
				data.writeBoolean(canvas.worldScene.questDone);
				data.writeInt(canvas.worldScene.gold);
				data.writeInt(canvas.worldScene.kills);
				// Each list is prefixed by its element count so the reader knows how many
				// fixed-size entries follow.
				data.writeInt(canvas.worldScene.itemDrops.size());
				for (int i = 0; i < canvas.worldScene.itemDrops.size(); i++) {
					ItemDrop itemDrop = (ItemDrop) canvas.worldScene.itemDrops.elementAt(i);
					data.writeInt(itemDrop.x);
					data.writeInt(itemDrop.y);
					data.writeInt(itemDrop.type);
					data.writeInt(itemDrop.amount);
					data.writeInt(itemDrop.timer);
				}
				data.writeInt(canvas.worldScene.turrets.size());
				for (int i = 0; i < canvas.worldScene.turrets.size(); i++) {
					Turret turret = (Turret) canvas.worldScene.turrets.elementAt(i);
					data.writeInt(turret.x);
					data.writeInt(turret.y);
					data.writeInt(turret.type);
					data.writeInt(turret.hp);
					data.writeInt(turret.cooldown);
					data.writeInt(turret.direction);
					data.writeBoolean(turret.active);
				}
				data.writeInt(canvas.worldScene.actors.size());
				for (int i = 0; i < canvas.worldScene.actors.size(); i++) {
					Actor actor = (Actor) canvas.worldScene.actors.elementAt(i);
					data.writeInt(actor.x);
					data.writeInt(actor.y);
					data.writeInt(actor.type);
					data.writeInt(actor.hp);
					data.writeInt(actor.maxHp);
					data.writeInt(actor.state);
					data.writeInt(actor.direction);
					data.writeInt(actor.frame);
					data.writeInt(actor.speed);
					data.writeInt(actor.attack);
					data.writeInt(actor.defense);
					data.writeInt(actor.timer);
					data.writeInt(actor.targetX);
					data.writeInt(actor.targetY);
					data.writeInt(actor.reward);
				}
				data.writeInt(canvas.worldScene.drops.size());
				for (int i = 0; i < canvas.worldScene.drops.size(); i++) {
					Drop drop = (Drop) canvas.worldScene.drops.elementAt(i);
					data.writeInt(drop.x);
					data.writeInt(drop.y);
					data.writeInt(drop.type);
					data.writeInt(drop.value);
					data.writeInt(drop.frame);
					data.writeInt(drop.timer);
				}
				InventoryScreen inventory = canvas.worldScene.inventory;
				for (int i = 0; i < inventory.slots.size(); i++) {
					ItemSlot slot = (ItemSlot) inventory.slots.elementAt(i);
					data.writeInt(slot.itemId);
					data.writeInt(slot.count);
					data.writeInt(slot.grade);
				}
				data.writeInt(inventory.quickBar[0]);
				data.writeInt(inventory.quickBar[1]);
				data.writeInt(inventory.quickBar[2]);
				data.writeInt(inventory.quickBar[3]);
				data.writeInt(inventory.equipped[0]);
				data.writeInt(inventory.equipped[1]);
				data.writeInt(inventory.equipped[2]);
				data.writeInt(inventory.hotkeys[0]);
				data.writeInt(inventory.hotkeys[1]);
				data.writeInt(inventory.hotkeys[2]);
				unnamed.StageController controller = canvas.worldScene.stageController;
				data.writeBoolean(controller.active);
				data.writeBoolean(controller.paused);
				data.writeBoolean(controller.cleared);
				data.writeInt(controller.stageId);
				data.writeInt(controller.waveIndex);
				data.writeInt(controller.waveTimer);
				data.writeInt(controller.enemyCount);
				// A boolean flag precedes optional values so null can be restored; false means no
				// length or elements follow.
				if (controller.spawnList != null) {
					data.writeBoolean(true);
					data.writeInt(controller.spawnList.length);
					for (int i = 0; i < controller.spawnList.length; i++) {
						data.writeInt(controller.spawnList[i]);
					}
				} else {
					data.writeBoolean(false);
				}
				data.writeInt(controller.spawnTimer);
				data.writeInt(controller.spawnIndex);
				data.writeInt(controller.killCount);
				data.writeInt(controller.targetKills);
				data.writeInt(controller.bonus);
				data.writeInt(controller.timeLimit);
				data.writeInt(controller.elapsed);
				data.writeInt(controller.eventId);
				data.writeInt(controller.eventStep);
				data.writeBoolean(controller.bossSpawned);
				data.writeBoolean(controller.bossDefeated);
				data.writeInt(controller.dialogIndex);
				data.writeInt(controller.dialogStep);
				// The same presence flag guards dialogText, since writeUTF cannot take null.
				if (controller.dialogText != null) {
					data.writeBoolean(true);
					data.writeUTF(controller.dialogText);
				} else {
					data.writeBoolean(false);
				}
				byte[] bs = bytes.toByteArray();
				// The whole snapshot is serialized before touching the store, so an exception
				// while writing fields leaves the previous record unchanged.
				if (store.getNumRecords() == 0) {
					store.addRecord(bs, 0, bs.length);
				} else {
					// The save always lives in record 1; a store is expected to hold a single
					// record, added the first time and overwritten afterwards.
					store.setRecord(1, bs, 0, bs.length);
				}
				data.close();
				// The store is closed only on success; after an exception it stays open and the
				// next call reopens it.
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Besides returning the flag, this stores it into GameScreen.soundEnabled; an empty or missing
	 * info store returns false and leaves the setting untouched.
	 */
	public final boolean loadInfoFlag() {
		store = openStore(infoStoreName);
		try {
			if (store != null && store.getNumRecords() != 0) {
				// The enumeration is unordered with no filter; with the single record this file
				// keeps, nextRecord yields that record.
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
	 * Writes one boolean into record 1 of the info store, creating the record on first use.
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
	 * Unlike loadInfoFlag, this only returns the stored flag and does not change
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

	public final void loadGame() {
		store = openStore(storeName);
		if (store != null) {
			// loadStage runs once before reading and again after GameScreen.stage is restored, so
			// the second call sees the saved stage number.
			canvas.worldScene.stageController.loadStage(canvas.worldScene);
			try {
				hero = canvas.worldScene.player;
				map = canvas.worldScene.mapRenderer;
				RecordEnumeration enumeration;
				byte[] bs = (enumeration = store.enumerateRecords(null, null, true)).nextRecord();
				DataInputStream input;
				unnamed.GameScreen.stage = (input = new DataInputStream(new ByteArrayInputStream(bs))).readInt();
				canvas.worldScene.stageController.loadStage(canvas.worldScene);
				unnamed.GameScreen.frameCounter = input.readInt();
				unnamed.GameScreen.slideOffset = input.readInt();
				// The row count is evaluated before the column count, matching the write order of
				// tiles.length then tiles[0].length; a saved map with zero rows cannot be written,
				// since tiles[0] would throw.
				map.tiles = new byte[input.readInt()][input.readInt()];
				for (int i = 0; i < map.tiles.length; i++) {
					// read(byte[]) may return fewer bytes than the row length; only readFully
					// guarantees the whole row is consumed.
					input.read(map.tiles[i]);
				}
				canvas.worldScene.playerName = input.readUTF();
				canvas.worldScene.playerTitle = input.readUTF();
				hero.level = input.readInt();
				hero.exp = input.readInt();
				hero.x = input.readDouble();
				hero.y = input.readDouble();
				hero.facing = input.readInt();
				hero.state = input.readInt();
				hero.attackPower = input.readInt();
				hero.speedX = input.readDouble();
				hero.speedY = input.readDouble();
				hero.jumpCount = input.readInt();
				hero.weapon = input.readShort();
				hero.gold = input.readInt();
				hero.hp = input.readInt();
				hero.maxHp = input.readInt();
				hero.mana = input.readInt();
				canvas.worldScene.questDone = input.readBoolean();
				canvas.worldScene.gold = input.readInt();
				canvas.worldScene.kills = input.readInt();
				int itemDropCount = input.readInt();
				// Each list is replaced with a fresh Vector, so entities present before loading
				// are discarded rather than merged.
				canvas.worldScene.itemDrops = new Vector<>();
				for (int i = 0; i < itemDropCount; i++) {
					// Placeholders are built with zero arguments and then overwritten field by
					// field from the stream.
					canvas.worldScene.itemDrops.addElement(new ItemDrop(0, 0, 0));
					ItemDrop itemDrop;
					(itemDrop = (ItemDrop) canvas.worldScene.itemDrops.elementAt(i)).x = input.readInt();
					itemDrop.y = input.readInt();
					itemDrop.type = input.readInt();
					itemDrop.amount = input.readInt();
					itemDrop.timer = input.readInt();
				}
				int turretCount = input.readInt();
				canvas.worldScene.turrets = new Vector<>();
				for (int i = 0; i < turretCount; i++) {
					canvas.worldScene.turrets.addElement(new Turret(0, 0, 0, canvas.worldScene));
					Turret turret;
					(turret = (Turret) canvas.worldScene.turrets.elementAt(i)).x = input.readInt();
					turret.y = input.readInt();
					turret.type = input.readInt();
					turret.hp = input.readInt();
					turret.cooldown = input.readInt();
					turret.direction = input.readInt();
					turret.active = input.readBoolean();
				}
				int actorCount = input.readInt();
				canvas.worldScene.actors = new Vector<>();
				for (int i = 0; i < actorCount; i++) {
					canvas.worldScene.actors.addElement(new Actor(0, 0, 0, canvas.worldScene, 0));
					Actor actor;
					(actor = (Actor) canvas.worldScene.actors.elementAt(i)).x = input.readInt();
					actor.y = input.readInt();
					actor.type = input.readInt();
					actor.hp = input.readInt();
					actor.maxHp = input.readInt();
					actor.state = input.readInt();
					actor.direction = input.readInt();
					actor.frame = input.readInt();
					actor.speed = input.readInt();
					actor.attack = input.readInt();
					actor.defense = input.readInt();
					actor.timer = input.readInt();
					actor.targetX = input.readInt();
					actor.targetY = input.readInt();
					actor.reward = input.readInt();
				}
				int dropCount = input.readInt();
				canvas.worldScene.drops = new Vector<>();
				for (int i = 0; i < dropCount; i++) {
					canvas.worldScene.drops.addElement(new Drop(0, 0, canvas.worldScene, 0));
					Drop drop;
					(drop = (Drop) canvas.worldScene.drops.elementAt(i)).x = input.readInt();
					drop.y = input.readInt();
					drop.type = input.readInt();
					drop.value = input.readInt();
					drop.frame = input.readInt();
					drop.timer = input.readInt();
				}
				InventoryScreen inventory = canvas.worldScene.inventory;
				// The read loop runs exactly 36 times, while saveGame writes every element of
				// inventory.slots; the two counts must match or every later field is read from the
				// wrong offset.
				for (int i = 0; i < 36; i++) {
					ItemSlot slot;
					(slot = (ItemSlot) inventory.slots.elementAt(i)).itemId = input.readInt();
					slot.count = input.readInt();
					slot.grade = input.readInt();
				}
				inventory.quickBar[0] = input.readInt();
				inventory.quickBar[1] = input.readInt();
				inventory.quickBar[2] = input.readInt();
				inventory.quickBar[3] = input.readInt();
				inventory.equipped[0] = input.readInt();
				inventory.equipped[1] = input.readInt();
				inventory.equipped[2] = input.readInt();
				inventory.hotkeys[0] = input.readInt();
				inventory.hotkeys[1] = input.readInt();
				inventory.hotkeys[2] = input.readInt();
				unnamed.StageController controller;
				(controller = canvas.worldScene.stageController).active = input.readBoolean();
				controller.paused = input.readBoolean();
				controller.cleared = input.readBoolean();
				controller.stageId = input.readInt();
				controller.waveIndex = input.readInt();
				controller.waveTimer = input.readInt();
				controller.enemyCount = input.readInt();
				boolean hasSpawnList;
				if (hasSpawnList = input.readBoolean()) {
					// The stored length is used to fill the existing spawnList array, which is not
					// reallocated; the array already held by the controller must be at least this
					// long.
					int spawnListLength = input.readInt();
					for (int i = 0; i < spawnListLength; i++) {
						controller.spawnList[i] = input.readInt();
					}
				} else {
					controller.spawnList = null;
				}
				controller.spawnTimer = input.readInt();
				controller.spawnIndex = input.readInt();
				controller.killCount = input.readInt();
				controller.targetKills = input.readInt();
				controller.bonus = input.readInt();
				controller.timeLimit = input.readInt();
				controller.elapsed = input.readInt();
				controller.eventId = input.readInt();
				controller.eventStep = input.readInt();
				controller.bossSpawned = input.readBoolean();
				controller.bossDefeated = input.readBoolean();
				controller.dialogIndex = input.readInt();
				controller.dialogStep = input.readInt();
				boolean hasDialogText;
				if (hasDialogText = input.readBoolean()) {
					controller.dialogText = input.readUTF();
				} else {
					controller.dialogText = null;
				}
				// savedExp is set to the loaded exp so both start equal after a load.
				hero.savedExp = hero.exp;
				input.close();
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// loaded becomes true even when the store could not be opened or reading failed part way,
		// so it does not indicate a successful restore.
		loaded = true;
	}
}
