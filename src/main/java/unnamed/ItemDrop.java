/*
 * Advances one dropped item a frame at a time. collect lets it fall to ground, tests whether the
 * player touches it, then stores it or removes it. Kinds 9 to 11 are ores that fill an ore slot
 * and vanish at once. Other kinds stack up to five in itemSlots, add points and linger 30 frames
 * before removal.
 */
package unnamed;

public final class ItemDrop {
	int x;
	int y;
	int kind;
	int state;
	int ticks;
	public ItemDrop(int type, int posX, int posY) {
		this.kind = type;
		this.x = posX;
		this.y = posY;
		this.state = 0;
	}
	private int getPoints() {
		int pts = 0;
		switch (kind) {
		case 0:
			pts = 50;
			break;
		case 1:
			pts = 100;
			break;
		case 2:
			pts = 150;
			break;
		case 3:
			pts = 250;
			break;
		case 4:
			pts = 400;
			break;
		case 5:
			pts = 800;
			break;
		case 6:
			pts = 1500;
			break;
		case 7:
			pts = 2500;
			break;
		case 8:
			pts = 5000;
			break;
		case 9:
		case 10:
		case 11:
			pts = 10000;
			break;
		}
		return pts;
	}
	/**
	 * State 0 lies on the ground waiting; state 1 is collected and removed after 30 more frames.
	 * Index must be this drop's position in game.itemDrops.
	 */
	public final void collect(GameScreen2 game, int index) {
		if (state == 0) {
			// 悬空时向下落，最多 25 像素
			if (!game.player.isSolid(x, y - 30) && !game.player.isSolid(x, y)) {
				int i;
				for (i = 0; i < 25; i++) {
					y++; 
					if (game.player.isSolid(x, y)) {

						break;
					}
				}
			}
			// Ores never count ticks, so only other kinds expire, removed after 200 frames on the
			// ground.
			if (ticks < 200) {
				if (kind == 9 || kind == 10 || kind == 11) {

				} else {
					ticks++;
				}
				int px = game.player.x, py = game.player.y;
				// A 15 by 15 box from (x+5, y-25) is tested against a player box a quarter of
				// playerWidth wide and 30 tall, ending at the player's y.
				int drx = x + 5, dry = y - 25, spriteWidth = game.player.playerWidth / 4;
				if (drx + 15 >= px && drx <= px + spriteWidth && dry + 15 >= py - 30
						&& dry <= py) {
					switch (this.kind) {
					case 9:
						game.inventory.oreSlots[0] = this.kind;
						game.player.say("获得钛了！");
						game.itemDrops.removeElementAt(index);
						break;
					case 10:
						game.inventory.oreSlots[1] = this.kind;
						game.player.say("获得硒了！");
						game.itemDrops.removeElementAt(index);
						break;
					case 11:
						game.inventory.oreSlots[2] = this.kind;
						game.player.say("获得镭了！");
						game.itemDrops.removeElementAt(index);
						break;
					default: {
						boolean slotFound = false;
						// An existing stack of the same kind below five is filled first; only then
						// is an empty slot not of type 7 claimed.
						for (int j = 0; j < game.inventory.itemSlots.size(); j++) {
							PaymentCodes entry = (PaymentCodes) (game.inventory.itemSlots.elementAt(j));
							if (entry.type == 8 && entry.itemId == this.kind && entry.count < 5) {
								slotFound = true;
								entry.count++;
								state = 1;
								ticks = 0;
								game.player.score += getPoints();
								break;
							}
						}
						if (!slotFound) {
							for (int j = 0; j < game.inventory.itemSlots.size(); j++) {
								PaymentCodes entry = (PaymentCodes) (game.inventory.itemSlots.elementAt(j));
								if (entry.type != 7 && entry.itemId <= 0 && entry.count <= 0) {
									slotFound = true;
									entry.type = 8;
									entry.itemId = this.kind;
									entry.count = 1;
									state = 1;
									ticks = 0;
									game.player.score += getPoints();
									break;
								}
							}
							// With no room the drop stays in state 0, so this message repeats on
							// every frame the player overlaps it.
							if (!slotFound) {
								game.player.say("背包满了！");
							}
						}
						break;
					}
					}
				}
			} else {
				if (kind == 9 || kind == 10 || kind == 11) {
					return;
				}
				game.itemDrops.removeElementAt(index);
			}
		} else if (state == 1) {
			if (ticks < 30) {
				ticks++;
			} else {
				game.itemDrops.removeElementAt(index);
			}
		}
	}
}
