/*
 * Runs a placed object through a timed two-state life and provides static drawing helpers. The
 * constructor picks damage from the type. Each update call advances a shared timer. Types 4 and 5
 * can damage the first overlapping eligible entry of world.effects during a short active window
 * and then remove themselves from world.turrets, while type 6 writes a tile into world.tileMap and
 * removes itself. The static helpers draw outlined text, digit strips and a small triangle, each
 * clipped to a 240 by 320 area.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Turret {
    /**
     * state is 0 while waiting and 1 once active; timer counts update calls and is reset to 0 when
     * state changes.
     */
    int state, timer, damage, x, y, slot, type;
    /**
     * Set after the first successful hit, so a type 4 or 5 object deals damage at most once.
     */
    boolean hit;
    GameScreen2 world;
    
    public Turret(int x, int y, int type, GameScreen2 world) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.type = type;
        // Any type other than 4, 5 or 6 keeps damage at its default of 0.
        if (type == 4) {damage = 50;}
        else if (type == 5) {damage = 150;}
        else if (type == 6) {damage = 300;}
        state = 0;
        hit = false;
    }
    
    // index is this turret's position in world.turrets, used to remove it when done
    public final void update(int index) {
        // Incrementing before the switch means the first active update sees timer 1. Trace: on the
        // 40th waiting call state becomes 1; hit checks then run at timer 1 to 11, and the object
        // is removed at timer 12.
        timer++;
        
        switch (state) {
            case 0:
                if (timer >= 40) {
                    state = 1;
                    timer = 0;
                }
            break;
            
            case 1:
                    switch (type){
                        case 4:
                        case 5:
                            if (timer < 12) {
                                if (!hit) {
                                    // The blast box spans x to x+rw horizontally and y-rh to y
                                    // vertically, with rw a quarter of the blast image width.
                                    int rw = world.blastImage.getWidth() / 4;
                                    int rh = world.blastImage.getHeight();
                                    for (int j = 0; j < world.effects.size(); j++) {
                                        Actor enemy = (Actor) world.effects.elementAt(j);
                                        // Only entries with state 0 and cooldown 0 can be hit; a
                                        // hit sets cooldown to 30, which makes that entry
                                        // ineligible here until its cooldown is back to 0.
                                        if (enemy.state == 0 && enemy.cooldown == 0) {
                                            switch (enemy.kind) {
                                                case 0:
                                                case 1:
                                                    int ew = world.npc1Image.getWidth() / 5;
                                                    int eh = world.npc1Image.getHeight() / 2;
                                                    // enemy.x is the left edge and enemy.y the bottom
                                                    // edge, and touching edges count as overlap; e.g.
                                                    // blast x=100 and enemy x=85 with ew=15 gives
                                                    // 85+15>=100, a horizontal overlap.
                                                    if (enemy.x + ew >= x && enemy.x <= x + rw && enemy.y >= y - rh && enemy.y - eh <= y) {
                                                        enemy.hp -= damage; enemy.cooldown = 30;
                                                        // A killed entry of kind 0 to 4 gets frame 2, while
                                                        // the kinds 5 and 6 cases below use frame 0.
                                                        if (enemy.hp <= 0) {enemy.frame = 2; enemy.state = 8;}
                                                        hit = true;
                                                        // Setting j to the size ends the scan after the
                                                        // first entry hit.
                                                        j = world.effects.size();
                                                    }
                                                break;
                                                
                                                case 2:
                                                case 3:
                                                case 4:
                                                    // Reuses ew and eh declared in case 0, which Java
                                                    // allows because all cases share one switch block
                                                    // scope.
                                                    ew = world.npc2Image.getWidth() / 5;
                                                    eh = world.npc2Image.getHeight() / 3;
                                                    if (enemy.x + ew >= x && enemy.x <= x + rw && enemy.y >= y - rh && enemy.y - eh <= y) {
                                                        enemy.hp -= damage; enemy.cooldown = 30;
                                                        if (enemy.hp <= 0) {enemy.frame = 2; enemy.state = 8;}
                                                        hit = true;
                                                        j = world.effects.size();
                                                    }
                                                break;
                                                
                                                case 5:
                                                    // Kinds 5 and 6 use the whole image as their hit
                                                    // box.
                                                    ew = world.bossImage.getWidth();
                                                    eh = world.bossImage.getHeight();
                                                    if (enemy.x + ew >= x && enemy.x <= x + rw && enemy.y >= y - rh && enemy.y - eh <= y) {
                                                        enemy.hp -= damage; enemy.cooldown = 30;
                                                        if (enemy.hp <= 0) {enemy.state = 8; enemy.frame = 0;}
                                                        hit = true;
                                                        j = world.effects.size();
                                                    }
                                                break;
                                            
                                                case 6:
                                                    ew = world.boss2Image.getWidth();
                                                    eh = world.boss2Image.getHeight();
                                                    if (enemy.x + ew >= x && enemy.x <= x + rw && enemy.y >= y - rh && enemy.y - eh <= y) {
                                                        enemy.hp -= damage; enemy.cooldown = 30;
                                                        if (enemy.hp <= 0) {enemy.state = 8; enemy.frame = 0;}
                                                        hit = true;
                                                        j = world.effects.size();
                                                    }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Removing by index assumes the caller passes this turret's
                                // current position in world.turrets and does not step past
                                // the next element.
                                world.turrets.removeElementAt(index);
                            }
                        break;
                        
                        case 6:
                            // Type 6 does no damage; after 12 active updates it stores tile 17 at
                            // row (y-30)/30, column x/30, e.g. x=95, y=150 gives row 4, column 3.
                            if (timer >= 12) {
                                world.tileMap.tiles[(y - 30) / 30][x / 30] = 17;
                                world.turrets.removeElementAt(index);
                            }
                        break;
                    }
            break;
        }
    }
    
    public Turret() {}
    
    /**
     * Draws the text in oc at twelve offsets (-1 to 2 horizontally, -1 to 1 vertically), then in
     * fc on top, which produces an outline; subtracting half the font height makes y the vertical
     * middle.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int oc, int fc, Font fnt) {
        g.setColor(oc); g.setFont(fnt);
        int cx, cy;
        int fh = fnt.getHeight();
        for (cx = -1; cx < 3; cx++) {
            for (cy = -1; cy < 2; cy++) {
                g.drawString(text, x + cx, y + cy - (fh / 2), 0);
            }
        }
        g.setColor(fc); g.drawString(text, x, y - (fh / 2), 0);
    }
    
    public static void drawNumber(Image number, int s, int x, int y, Graphics g) {
        // The image holds ten equal digit cells, 0 to 9 from left to right. For each character,
        // the clip shows one cell and the image is shifted left by digit*nw; e.g. s=305, nw=8,
        // x=10 clips the '3' to 10..17 and draws the image at -14. s is expected to be
        // non-negative, since each character is parsed as a digit.
        final int nw = number.getWidth() / 10;
        final int nh = number.getHeight();
        String m = "" + s;
        for (int i = 0; i < m.length(); i++) {
            g.setClip(x + (i * nw), y, nw, nh);
            g.drawImage(number, x + (i * nw) - (Integer.parseInt(m.substring(i, i+1)) * nw), y, 0);
        }
        // Restores the full clip so later drawing is not limited to the last digit cell.
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws five shrinking rows at columns 117 to 126 starting at row y; dir 0 puts the widest row
     * on top, pointing down, and any other dir points up.
     */
    public static void drawArrow(int x, int y, int dir, int ar_col, Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(ar_col);
        if (dir == 0) {
            g.drawLine(117, y, 126, y);
            g.drawLine(118, y + 1, 125, y + 1);
            g.drawLine(119, y + 2, 124, y + 2);
            g.drawLine(120, y + 3, 123, y + 3);
            g.drawLine(121, y + 4, 122, y + 4);
        } else {
            g.drawLine(117, y + 4, 126, y + 4);
            g.drawLine(118, y + 3, 125, y + 3);
            g.drawLine(119, y + 2, 124, y + 2);
            g.drawLine(120, y + 1, 123, y + 1);
            g.drawLine(121, y, 122, y);
        }
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * Negating Integer.MIN_VALUE overflows back to itself, so that input returns a negative value.
     */
    public static int abs(int a) {
        if (a < 0) {return -a;}
        else {return a;}
    }
    
}
