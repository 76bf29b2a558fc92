package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player, a miner 28 pixels wide and 30 high whose x is the left edge and y the feet, on the
 * 30-pixel tiles of game.tileMap.tiles. The keys GameScreen2 passes on in sub-state 1 are held
 * until released: left and right walk and drill sideways into the ground they meet, down drills
 * the tile under the feet, up flies. Nothing can be drilled upward or from the air.
 *
 * Tiles: 0 is open (sky, dug out), 18, 23 and 24 are open cave, 1 is rock and 13, 14 the pillar,
 * which cannot be drilled, 17 (rock broken by the bomb pack) and 41 to 48 (soil) are drilled, and
 * 65 to 76 are ore of kinds 0 to 11: drilling one leaves an ItemDrop of that kind in the hole.
 * Any other value is solid.
 *
 * State and pose share their numbers: 0 stand, 1 walk, 2 drill down, 3 drill left, 4 drill
 * right, 5 fly, 7 hit, 8 dead; state 6 is a fall, drawn with pose 0.
 */
public final class Hero {
    /**
     * The body spans x to x + 27 and y - 30 to y - 1; row y is the ground under the feet.
     */
    private static final int WIDTH = 28;
    private static final int HEIGHT = 30;
    private static final int FLY_SPEED = 6;
    /** The highest the feet may fly, two tiles above the surface. */
    private static final int CEILING = -60;
    private static final String NO_DIGGING = "你不能往头顶挖，也不能在空中挖";

    /**
     * Helmets 12-16 {max hp above 100, armor}, drills 17-21 {attack above 1}, boots 22-26
     * {toolPower above 7}: the shop's +100% to +400% for the helmets, +100% to +300% digging
     * over the bare drill's attack of 2, +100% to +250% speed over 7.
     */
    private static final int[][] ITEM_INFO = {
            {100, 2}, {150, 3}, {200, 4}, {250, 5}, {400, 8},
            {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0},
            {7, 0}, {11, 0}, {13, 0}, {14, 0}, {18, 0}};

    // The fields SaveManager keeps, in its order.
    public int x;
    public int y;
    public double hp;
    public double maxHp;
    /** Damage taken is scaled by (10 - armor) / 10; set by the helmet. */
    public int armor;
    public int state;
    /** Digging power, set by the drill; the time to drill a tile is divided by it. */
    public int attack;
    /** Oxygen, drained underground by StageController. */
    public double gauge;
    public double gaugeMax;
    /** Walking speed, set by the boots. */
    public int toolPower;
    public short pose;
    public int gold;
    /** Row of cap.png (helmet 12 is 0); -1 without a helmet. */
    public int capFrame;
    /** Frame of aiguille.png: 0 the bare drill, 1-5 drills 17-21. */
    public int weaponIndex;
    /** Row of shoes.png (boots 22 is 0); -1 without boots. */
    public int shoesFrame;

    public GameScreen2 game;
    /** y at the end of the last update; the camera moves with the player by y - prevY. */
    public int prevY;
    /** Where the player died, for a revive in place. */
    public int savedX;
    public int savedY;
    public double displayHp;
    public double displayGauge;
    public int score;
    /** Percentage applied to the walking speed. */
    public double speed = 100.0;
    public int velocityY;
    /** Frames left on the tile being drilled. */
    public int attackCooldown;
    /** Grace frames after a hit; no enemy hurts while it runs, and the sprite blinks. */
    public int hitTimer;
    /** Frames the speech bubble stays up, and its text. */
    public int dialogTimer;
    public String dialogText;
    public int animTick;
    /** Odd values hide the sprite for the frame. */
    public int frameTick;
    /** Walking frame, column 0 or 1 of the sheets. */
    public int bodyFrame;
    /** Facing right. */
    public boolean flipped;
    /** Tile values that are open; every other value is solid. The minimap colours them by depth. */
    public int[] walkableTiles = {0, 18, 23, 24};

    // Screen camera and image sizes, filled in by MapRenderer.
    public int cameraX;
    public int cameraY;
    public int playerWidth;
    public int playerHeight;
    public int capWidth;
    public int capHeight;
    public int shoesWidth;
    public int shoesHeight;
    public int needleFrameWidth;
    public int needleFrameHeight;
    public int faceWidth;
    public int faceHeight;

    /** The held down, left or right key, and whether up is held too. */
    private int heldKey;
    private boolean upHeld;

    public Hero(GameScreen2 game) {
        this.game = game;
        resetPosition();
    }

    /** The two stats InventoryScreen applies when an equipment id is worn; other ids give none. */
    public static int[] getItemInfo(int itemId) {
        if (itemId >= 12 && itemId <= 26) {
            // The shared row itself, not a copy, so writing into the result changes the table.
            return ITEM_INFO[itemId - 12];
        }
        // A fresh {0, 0} for any other id.
        return new int[2];
    }

    /** A fresh start: full gauges, no equipment, no money, standing still. */
    public final void resetPosition() {
        x = 200;
        y = 0;
        prevY = 0;
        maxHp = 100.0;
        hp = maxHp;
        gaugeMax = 100.0;
        gauge = gaugeMax;
        armor = 0;
        attack = 2;
        toolPower = 7;
        capFrame = -1;
        weaponIndex = 0;
        shoesFrame = -1;
        gold = 0;
        score = 0;
        hitTimer = 0;
        frameTick = 0;
        dialogTimer = 0;
        flipped = false;
        setPose((short) 0);
    }

    /** Sets pose and state together and stops every motion and held key. */
    public final void setPose(short pose) {
        this.pose = pose;
        state = pose;
        velocityY = 0;
        attackCooldown = 0;
        // A key still held is ignored until it is pressed again, since only handleKey sets
        // heldKey.
        heldKey = 0;
        upHeld = false;
    }

    public final void land() {
        // Unlike setPose, keeps the held keys and the drill countdown, so walking or drilling
        // resumes on landing.
        velocityY = 0;
        state = 0;
        pose = 0;
    }

    public final void say(String text) {
        dialogText = text;
        dialogTimer = 40;
    }

    /** Up under solid ground or down while flying repeats the doctor's rule in a bubble. */
    public final void handleKey(int key) {
        switch (key) {
            case -1:
                upHeld = true;
                // Warns only when standing with solid ground over both head corners; a one-tile
                // gap above lets move() slide and fly.
                if (blocked(y) && isSolid(x, y - HEIGHT - 1) && isSolid(x + WIDTH - 1, y - HEIGHT - 1)) {
                    say(NO_DIGGING);
                }
                break;
            case -2:
                // The key is kept even while flying, so drilling starts once the player lands.
                heldKey = key;
                if (state == 5) {
                    say(NO_DIGGING);
                }
                break;
            case -3:
            case -4:
                heldKey = key;
                break;
            default:
                break;
        }
    }

    public final void onKeyReleased(int key) {
        if (key == -1) {
            upHeld = false;
        } else if (key == heldKey) {
            heldKey = 0;
        }
    }

    /** Whether the point lies in a solid tile; above the map is open, beside and below it solid. */
    public final boolean isSolid(int px, int py) {
        byte[][] tiles = game.tileMap.tiles;
        // Checked before py < 0, so points beside the map stay solid even above it.
        if (px < 0 || px >= tiles[0].length * 30 || py >= tiles.length * 30) {
            return true;
        }
        if (py < 0) {
            return false;
        }
        int tile = tiles[py / 30][px / 30];
        for (int i = 0; i < walkableTiles.length; i++) {
            if (tile == walkableTiles[i]) {
                return false;
            }
        }
        return true;
    }

    /** Whether feet at (px, py) stand on something: solid at the point, open just above it. */
    public final boolean canStandAt(int px, int py) {
        return isSolid(px, py) && !isSolid(px, py - 1);
    }

    public final void update() {
        animTick++;
        if (dialogTimer > 0) {
            dialogTimer--;
        }
        if (hitTimer > 0) {
            hitTimer--;
            // frameTick counts only during the grace frames, so the blink stops with hitTimer.
            frameTick++;
        } else {
            frameTick = 0;
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        switch (state) {
            // A dead player neither falls nor moves the camera here.
            case 8:
                pose = 8;
                return;
            case 7:
                // Ten frames of stun out of the forty grace frames.
                if (hitTimer <= 30) {
                    state = 0;
                }
                break;
            case 2:
            case 3:
            case 4:
                // The countdown was lowered above, so a cooldown of n set by startDig ends on the
                // nth update after it.
                if (attackCooldown <= 0) {
                    finishDig();
                }
                break;
            default:
                move();
                break;
        }
        // Also runs while drilling: with nothing underfoot, a drill turns into a fall.
        moveVertically();
        pose = (short) (state == 6 ? 0 : state);
        follow();
        // Set after follow(), which needs the previous frame's y.
        prevY = y;
    }

    private void move() {
        boolean ground = blocked(y);
        // With toolPower 7 at 100%, 7 * 100 / 200 = 3.5 gives 3 pixels a frame; boots 22 (14) give
        // 7.
        int step = (int) (toolPower * speed / 200.0);
        if (upHeld) {
            // ground was measured before the slide; the headroom is tested again below at the new
            // x.
            if (ground && blocked(y - HEIGHT - 1)) {
                slideToOpening(y - HEIGHT - 1, step);
            }
            if (!ground || !blocked(y - HEIGHT - 1)) {
                state = 5;
            }
        } else if (state == 5) {
            // Letting go of up in flight starts a fall from rest.
            state = 6;
            velocityY = 0;
        }
        int dir = heldKey == -3 ? -1 : (heldKey == -4 ? 1 : 0);
        if (dir != 0) {
            flipped = dir > 0;
            for (int i = 0; i < step; i++) {
                int lead = dir < 0 ? x - 1 : x + WIDTH;
                // The head row and the foot row together touch every tile the 30-pixel body
                // overlaps, since it is exactly one tile high.
                if (isSolid(lead, y - HEIGHT) || isSolid(lead, y - 1)) {
                    // Only the tile at foot level is drilled, and only from the ground while
                    // standing or walking.
                    if (ground && state <= 1) {
                        startDig(lead, y - 1, dir < 0 ? 3 : 4);
                    }
                    break;
                }
                x += dir;
            }
        }
        // A drill started in the loop above has already left state 1, so it is not overwritten
        // here.
        if (ground && state <= 1) {
            state = dir != 0 ? 1 : 0;
            bodyFrame = animTick / 3 % 2;
            if (heldKey == -2) {
                // The tile under the middle of the body; startDig snaps x to that tile so the
                // player can sink into it.
                startDig(x + WIDTH / 2, y, 2);
                // Still standing means the tile could not be drilled; the player edges towards a
                // hole to drop into instead.
                if (state <= 1) {
                    slideToOpening(y, step);
                }
            }
        }
    }

    /**
     * Partly over or under an opening, on pixel row py, that is one tile wide, the player moves
     * up to step pixels towards it, so that he can fly up or drop into it.
     */
    private void slideToOpening(int py, int step) {
        // The tile under the left edge if it is open there, else the tile under the right edge.
        int col = !isSolid(x, py) ? x / 30 : (x + WIDTH - 1) / 30;
        if (!isSolid(col * 30, py)) {
            // x = col * 30 + 1 puts the 28-pixel body inside the tile; e.g. x 160 over an open
            // column 6 gives d = 181 - 160 = 21, clamped to step.
            int d = col * 30 + 1 - x;
            x += d > step ? step : (d < -step ? -step : d);
        }
    }

    private void moveVertically() {
        if (state == 5) {
            // At most 6 pixels a frame, one at a time, stopping at the ceiling or under solid
            // ground, so y never goes below -60.
            for (int i = 0; i < FLY_SPEED && y > CEILING && !blocked(y - HEIGHT - 1); i++) {
                y--;
            }
            velocityY = 0;
            return;
        }
        if (blocked(y)) {
            if (state == 6) {
                land();
            }
            velocityY = 0;
            return;
        }
        // Nothing underfoot: a stand, a walk or a drill turns into a fall.
        if (state != 7) {
            state = 6;
        }
        // Gravity adds 2 a frame up to 15; the pixel-by-pixel descent can never pass through a
        // floor.
        velocityY += 2;
        if (velocityY > 15) {
            velocityY = 15;
        }
        for (int i = 0; i < velocityY; i++) {
            y++;
            if (blocked(y)) {
                // A hit player lands without leaving state 7, so the stun runs its course.
                if (state == 6) {
                    land();
                }
                velocityY = 0;
                return;
            }
        }
    }

    /** Starts drilling the tile at pixel (px, py) in state 2, 3 or 4, if it can be drilled. */
    private void startDig(int px, int py, int digState) {
        int tile = tileAt(px, py);
        if (!isDiggable(tile)) {
            return;
        }
        if (digState == 2) {
            // Same snap as slideToOpening: the body fits inside the tile being drilled.
            x = px / 30 * 30 + 1;
        }
        state = digState;
        // Deeper ground, broken rock and the rarer ores are harder.
        int hardness = 1 + py / 30 / 60;
        if (tile == 17) {
            hardness++;
        } else if (tile >= 65) {
            // Ores 65 and 66 add 1, ores 75 and 76 add 6.
            hardness += 1 + (tile - 65) / 2;
        }
        // E.g. soil near the surface with the bare drill takes 1 * 20 / 2 = 10 frames, and with
        // attack 7 only 20 / 7 = 2.
        attackCooldown = hardness * 20 / attack;
        if (attackCooldown < 1) {
            attackCooldown = 1;
        }
    }

    /** Clears the tile that state 2, 3 or 4 drills (below, left of or right of the player). */
    private void finishDig() {
        // Recomputed from the current position, which a fall during the countdown may have
        // changed.
        int px = state == 2 ? x + WIDTH / 2 : (state == 3 ? x - 1 : x + WIDTH);
        int py = state == 2 ? y : y - 1;
        int tile = tileAt(px, py);
        // Checked again because the tile may have changed while it was being drilled.
        if (isDiggable(tile)) {
            int col = px / 30;
            int row = py / 30;
            game.tileMap.tiles[row][col] = 0;
            if (tile >= 65) {
                // The drop sits at the tile's left edge with its bottom on the tile's bottom row.
                game.itemDrops.addElement(new ItemDrop(tile - 65, col * 30, (row + 1) * 30));
            }
        }
        // Back to standing even when nothing was cleared.
        state = 0;
    }

    /** The tile at a pixel, or -1 outside the map. */
    private int tileAt(int px, int py) {
        byte[][] tiles = game.tileMap.tiles;
        // Unlike isSolid, above the map is -1 too, which isDiggable rejects.
        if (px < 0 || py < 0 || px >= tiles[0].length * 30 || py >= tiles.length * 30) {
            return -1;
        }
        return tiles[py / 30][px / 30];
    }

    private static boolean isDiggable(int tile) {
        return tile == 17 || (tile >= 41 && tile <= 48) || (tile >= 65 && tile <= 76);
    }

    /** Whether either side of the body meets a solid tile on pixel row py. */
    private boolean blocked(int py) {
        return isSolid(x, py) || isSolid(x + WIDTH - 1, py);
    }

    /**
     * Moves the camera with the player and eases it towards x - 100, y - 160, clamped to the map
     * as GameScreen2 does for the death drift.
     */
    private void follow() {
        byte[][] tiles = game.tileMap.tiles;
        int dy = y - prevY;
        // Jumps of a tile or more, such as a revive, are left to the easing instead of being
        // followed at once.
        if (dy > -30 && dy < 30) {
            // GameScreen.frameCounter holds the camera's x and GameScreen.slideOffset its y.
            GameScreen.slideOffset += dy;
        }
        GameScreen.frameCounter = ease(GameScreen.frameCounter, x - 100);
        GameScreen.slideOffset = ease(GameScreen.slideOffset, y - 160);
        // x is kept within 0 to the map width less 240; y is clamped only at the bottom, so the
        // camera can rise into the sky.
        if (GameScreen.frameCounter <= 0) {
            GameScreen.frameCounter = 0;
        } else if (GameScreen.frameCounter >= tiles[0].length * 30 - 240) {
            GameScreen.frameCounter = tiles[0].length * 30 - 240;
        }
        if (GameScreen.slideOffset >= tiles.length * 30 - 320) {
            GameScreen.slideOffset = tiles.length * 30 - 320;
        }
    }

    private static int ease(int from, int to) {
        int d = to - from;
        // A quarter of the gap plus one pixel, never past the target: from 0 towards 100 gives 26;
        // a gap of 1 closes at once.
        return from + d / 4 + (d > 0 ? 1 : (d < 0 ? -1 : 0));
    }

    /**
     * Draws column frame of the player, cap and shoe sheets (4 columns, the cap and shoes 5 rows)
     * at the player, mirrored when facing left, dy pixels lower. With parts 2 the legs stay on the
     * ground and only the top 24 rows move, as in pose 0.
     */
    public final void drawBody(Graphics g, int frame, int parts, int dy) {
        int transform = flipped ? 0 : 2;
        int left = x - cameraX;
        int top = y - cameraY - playerHeight;
        int w = playerWidth / 4;
        if (parts == 2) {
            drawCell(g, game.playerImage, frame * w, 24, w, playerHeight - 24, transform, left, top + 24);
            drawCell(g, game.playerImage, frame * w, 0, w, 24, transform, left, top + dy);
        } else {
            drawCell(g, game.playerImage, frame * w, 0, w, playerHeight, transform, left, top + dy);
        }
        drawCell(g, game.capImage, capWidth / 4 * frame, capHeight / 5 * capFrame,
                capWidth / 4, capHeight / 5, transform, left, top + dy);
        drawCell(g, game.shoesImage, shoesWidth / 4 * frame, shoesHeight / 5 * shoesFrame,
                shoesWidth / 4, shoesHeight / 5, transform,
                left, y - cameraY - shoesHeight / 5 + 1 + (parts == 2 ? 0 : dy));
    }

    /**
     * Draws the drill, frame weaponIndex of aiguille.png, which points down; transforms 5 and 6
     * turn it left and right. Pointing down its tip reaches dy below the feet; turned, it is
     * centred dy below the middle of the body. dx is from the player's left edge.
     */
    public final void drawHand(Graphics g, int transform, int dx, int dy) {
        int w = needleFrameWidth;
        int h = needleFrameHeight;
        int top = transform == 0 ? y - h + dy : y - playerHeight / 2 - w / 2 + dy;
        drawCell(g, game.needleImage, weaponIndex * w, 0, w, h, transform, x - cameraX + dx, top - cameraY);
    }

    /** A negative row (nothing worn) draws nothing. */
    private static void drawCell(Graphics g, Image image, int sx, int sy, int w, int h, int transform,
            int dx, int dy) {
        // With row -1, sy is negative, so nothing is worn; row 0 (helmet 12 or boots 22) is still
        // drawn.
        if (sy >= 0) {
            // Reset on every call so that a clip set by earlier drawing does not cut the sprite.
            g.setClip(0, 0, 240, 320);
            g.drawRegion(image, sx, sy, w, h, transform, dx, dy, 0);
        }
    }
}
