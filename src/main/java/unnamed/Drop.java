/*
 * A pickup left where an enemy dies. collect is called each frame with the drop's index in
 * world.drops. When the player touches the drop, it grants an inventory item or 500 score, then
 * lingers for 40 more calls and removes itself. result holds the granted item id, or 0 when only
 * score or nothing was given.
 */
package unnamed;

public final class Drop {
    int x, y, age, state, rangeWidth, rangeHeight, result, itemType;
    GameScreen2 world;

    public Drop(int x, int y, GameScreen2 world, int itemType) {
        this.x = x;
        this.y = y;
        this.world = world;
        this.itemType = itemType;
        this.age = 0;
        this.state = 0;
    }

    /**
     * index must be this drop's position in world.drops, since it removes itself there.
     */
    public final void collect(int index) {
        // In state 0 the pickup box spans x to x + rangeWidth and rangeHeight up from y. It is
        // tested against the player's box, a quarter of playerWidth wide and playerHeight tall.
        switch (this.state) {
            case 0:
                int px = this.world.player.x;
                int py = this.world.player.y;
                int pw = this.world.player.playerWidth / 4;
                int ph = this.world.player.playerHeight;
                if (px + pw >= this.x && px <= this.x + this.rangeWidth
                        && py >= this.y - this.rangeHeight && py - ph <= this.y) {
                    // If hasNoActiveUnits() is false, the item goes into the first empty slot
                    // (type 0, itemId -1, count 0). If it is true, only 500 score is added. Either
                    // way state becomes 1, so the drop pays out once.
                    if (!this.world.hasNoActiveUnits()) {
                        this.state = 1;
                        for (int i = 0; i < this.world.inventory.itemSlots.size(); i++) {
                            PaymentCodes slot = (PaymentCodes) this.world.inventory.itemSlots.elementAt(i);
                            if (slot.type == 0 && slot.itemId == -1 && slot.count == 0) {
                                // Types 1 to 8 and 10 keep their number as itemId, and 9 maps to
                                // 11. Any other type, such as 0 or 11 to 29 from a random enemy
                                // drop, adds 500 score and leaves the slot empty.
                                switch (this.itemType) {
                                    case 1: slot.itemId = 1; slot.count = 1; break;
                                    case 2: slot.itemId = 2; slot.count = 1; break;
                                    case 3: slot.itemId = 3; slot.count = 1; break;
                                    case 4: slot.itemId = 4; slot.count = 1; break;
                                    case 5: slot.itemId = 5; slot.count = 1; break;
                                    case 6: slot.itemId = 6; slot.count = 1; break;
                                    case 7: slot.itemId = 7; slot.count = 1; break;
                                    case 8: slot.itemId = 8; slot.count = 1; break;
                                    case 9: slot.itemId = 11; slot.count = 1; break;
                                    case 10: slot.itemId = 10; slot.count = 1; break;
                                    default:
                                        this.world.player.score += 500;
                                        this.result = 0; return;
                                }
                                // Setting type 9 means this slot no longer matches the empty-slot
                                // test on later pickups.
                                slot.type = 9;
                                this.result = slot.itemId;
                                return;
                            }
                        }
                        // If no slot is empty, the drop is still consumed, nothing is granted, and
                        // result is 0.
                        this.result = 0;
                    } else {
                        this.state = 1;
                        this.world.player.score += 500;
                        this.result = 0;
                    }
                }
                break;
            case 1:
                // The drop is removed on the 41st call after pickup, when age first exceeds 40.
                this.age++;
                if (this.age > 40) {
                    this.world.drops.removeElementAt(index);
                }
        }
    }
}
