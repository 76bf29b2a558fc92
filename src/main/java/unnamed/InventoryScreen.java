/*
 * Runs a 240x320 bag screen. It holds the inventory state: 36 bag slots in a six-wide grid, four
 * quick slots, three equipment slots and three ore slots. It paints that state with the player's
 * stats and turns key codes into cursor moves, menu choices and equipment or quick-slot changes.
 * The mode field ties handleKey and paint together: mode 0 moves a cursor over the grid, mode 1
 * shows a three-entry pop-up for the selected slot, and mode 2 picks one of the four quick slots.
 * The constructor calls reset so the arrays exist at once, but loadAssets must run before paint,
 * because paint draws with the images and ARGB tables it builds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class InventoryScreen
{
   /**
    * Owning screen: paint reads the player's stats through canvas.player, and handleKey writes
    * equipment stats back into the same object.
    */
   private GameScreen2 canvas;
   private Image bagBack;
   public Image propImage;
   private Image barImage;
   private Image bagRim;
   public Image numberImage;
   private Image oreImage;
   /**
    * A 27x27 block (729 = 27*27) of black at alpha 0x90, drawn over a quick slot whose item no
    * longer appears in the bag.
    */
   public int[] shadeArgb = null;
   public boolean loaded;
   /**
    * 0 means the cursor is on the bag grid, 1 means the pop-up menu is open for the selected slot,
    * and 2 means a quick slot is being chosen; paint and handleKey both switch on it.
    */
   public int mode;
   private int[] bagBack_argb = null;
   /**
    * Always 36 PaymentCodes, six per row, so a slot's index is row*6+col; this class changes
    * elements in place and never resizes the vector.
    */
   public Vector itemSlots = null;
   /**
    * Each entry is 0 when empty, otherwise an item id; paint skips the zeros, and the mode-2
    * confirm keeps any id in at most one entry.
    */
   public int[] quickSlots = null;
   /**
    * Worn items for categories 3, 4 and 5 in that order, with -1 meaning nothing is worn.
    */
   public int[] equipSlots = null;
   /**
    * paint draws entry 0, 1 or 2 only when it holds 9, 10 or 11 respectively, and uses that value
    * as the ore frame.
    */
   public int[] oreSlots = null;
   private int[] highlightArgb = null;
   private int[] selectArgb = null;
   /**
    * Pop-up entry 0..2; it wraps in both directions.
    */
   public int selectedMenuItem;
   public int col;
   /**
    * Absolute bag row 0..5, not the screen row; the screen row is row+scrollRow.
    */
   public int row;
   /**
    * Quick-slot index 0..3, used only in mode 2.
    */
   private int subSlot;
   /**
    * Ranges from 0 down to -3, so that bag row r is painted at screen row r+scrollRow.
    */
   public int scrollRow;
   public int cellW;
   public int cellH;
   /**
    * Full width of ore.png, refreshed on each paint; one ore frame is oreW/12 wide.
    */
   private int oreW;
   /**
    * Frame counter that drives the cursor blink; it only advances while paint runs in mode 0 or 2.
    */
   private int eqFrame;
   private GameCanvas sceneManager;
   
   public InventoryScreen(GameScreen2 canvas_, GameCanvas manager) {
      this.canvas = canvas_;
      this.sceneManager = manager;
      this.reset();
   }
   
   /**
    * Loads the images and builds the ARGB tables. cellW and cellH are the size of the whole
    * prop.png strip, and paint treats that strip as 27 frames, so one icon is cellW/27 wide. The
    * tables are built only while still null, so a repeat call keeps them but reloads every image.
    */
   public final void loadAssets() {
      this.bagBack = GameScreen2.loadImage("/bagBack.png");
      this.bagRim = GameScreen2.loadImage("/bagRim2.png");
      this.propImage = GameScreen2.loadImage("/prop.png");
      this.numberImage = GameScreen2.loadImage("/num.png");
      this.cellW = this.propImage.getWidth();
      this.cellH = this.propImage.getHeight();
      this.bagBack_argb = new int[5600];
      this.barImage = GameScreen2.loadImage("/bar.png");
      this.oreImage = GameScreen2.loadImage("/ore.png");
      for (int i = 0; i < this.bagBack_argb.length; ++i) {
         this.bagBack_argb[i] = -1610612736;
      }
      // 70 white pixels whose alpha rises by 4 per pixel, from 0x04 at index 0 to 0x90 at index
      // 35, then falls by 4 to 0x08 at index 69; paint draws it as a 70x1 divider line.
      if (this.highlightArgb == null) {
         this.highlightArgb = new int[70];
         for (int n2 = 0; n2 < this.highlightArgb.length; ++n2) {
            if (n2 % 70 <= 35) {
               this.highlightArgb[n2] = 83886079 + 67108864 * (n2 % 70);
            }
            else {
               this.highlightArgb[n2] = -1862270977 - (n2 % 70 - 35) * 67108864;
            }
         }
      }
      // 68 columns by 17 rows (1156) with one RGB value in every pixel; alpha depends only on the
      // column n%68, rising from 0x04 to 0x8C at column 34 and falling to 0x08 at column 67. paint
      // draws it as the band behind the chosen menu entry.
      if (this.selectArgb == null) {
         this.selectArgb = new int[1156];
         for (int n = 0; n < this.selectArgb.length; ++n) {
            if (n % 68 <= 34) {
               this.selectArgb[n] = 67417599 + 67108864 * (n % 68);
            }
            else {
               this.selectArgb[n] = -1945848321 - (n % 68 - 34) * 67108864;
            }
         }
      }
      if (this.shadeArgb == null) {
         this.shadeArgb = new int[729];
         for (int n4 = 0; n4 < this.shadeArgb.length; ++n4) {
            this.shadeArgb[n4] = -1879048192;
         }
      }
      // reset clears this flag again, so the flag shows whether assets were loaded since the last
      // reset.
      this.loaded = true;
   }
   
   /**
    * Returns every cursor, mode and slot array to its starting state. Quick and ore slots start at
    * 0, equipment at -1, and bag rows 0–2 (indices 0..17) and rows 3–5 (18..35) each get their own
    * initial PaymentCodes.
    */
   public final void reset() {
      this.row = 0;
      this.col = 0;
      this.scrollRow = 0;
      this.selectedMenuItem = 0;
      this.mode = 0;
      this.loaded = false;
      this.quickSlots = new int[4];
      this.equipSlots = new int[3];
      // Both locals alias the same array, so the three stores leave every equipment slot at -1,
      // the empty marker that the equip code checks for.
      final int[] equipSlots = this.equipSlots;
      final int[] equipSlots2 = this.equipSlots;
      this.equipSlots[2] = -1;
      equipSlots2[1] = -1;
      equipSlots[0] = -1;
      this.oreSlots = new int[3];
      this.itemSlots = new Vector(36);
      for (int i = 0; i < 36; ++i) {
         if (i > 17) {
            this.itemSlots.addElement(new PaymentCodes(7, 27, 0));
         }
         else {
            this.itemSlots.addElement(new PaymentCodes(0, -1, 0));
         }
      }
      this.eqFrame = 0;
   }
   
   // Category of the item under the cursor; 8 when the slot holds no item
   private int getCategory() {
      final PaymentCodes itemSlot;
      // Only type-9 slots count as items. The categories match how handleKey treats them: 1 can be
      // used or put on the quick bar, 2 only put on the quick bar, and 3, 4 and 5 go to equipment
      // slots 0, 1 and 2.
      if ((itemSlot = (PaymentCodes)this.itemSlots.elementAt(this.row * 6 + this.col)).type == 9) {
         switch (itemSlot.itemId) {
            case 0: {
               return 0;
            }
            case 1:
            case 2:
            case 3:
            case 7:
            case 8: {
               return 1;
            }
            case 4:
            case 5:
            case 6: {
               return 2;
            }
            case 9:
            case 10:
            case 11: {
               return 6;
            }
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
               return 3;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21: {
               return 4;
            }
            case 22:
            case 23:
            case 24:
            case 25:
            case 26: {
               return 5;
            }
            case 27: {
               return 7;
            }
            default: {
               return 0;
            }
         }
      }
      else {
         return 8;
      }
   }
   
   /**
    * Counts matching slots, not their count fields, so one slot holding a stack of five adds just
    * 1; paint shades a quick slot when this returns 0.
    */
   public final int countItems(final int n) {
      int n2 = 0;
      for (int i = 0; i < this.itemSlots.size(); ++i) {
         final PaymentCodes itemSlot;
         if ((itemSlot = (PaymentCodes)this.itemSlots.elementAt(i)).type == 9 && itemSlot.itemId == n) {
            ++n2;
         }
      }
      return n2;
   }
   
   public final void paint(final Graphics graphics) {
      GameScreen2.drawImageClipped(this.bagBack, 0, 0, 240, 320, 0, 0, graphics);
      final Graphics graphics2 = graphics;
      final InventoryScreen inventoryScreen = this;
      graphics2.setColor(-1);
      // numberImage holds ten digit glyphs, so n is one digit's width; each maximum is drawn four
      // digit widths to the right of its current value.
      final int n = inventoryScreen.numberImage.getWidth() / 10;
      Turret.drawNumber(inventoryScreen.numberImage, (int)inventoryScreen.canvas.player.gauge, 79, 41, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, (int)inventoryScreen.canvas.player.gaugeMax, 79 + n * 4, 41, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, (int)inventoryScreen.canvas.player.hp, 79, 57, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, (int)inventoryScreen.canvas.player.maxHp, 79 + n * 4, 57, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, inventoryScreen.canvas.player.attack, 91, 74, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, inventoryScreen.canvas.player.toolPower, 91, 92, graphics2);
      Turret.drawNumber(inventoryScreen.numberImage, inventoryScreen.canvas.player.armor, 91, 107, graphics2);
      final Graphics graphics3 = graphics;
      final InventoryScreen inventoryScreen2 = this;
      graphics3.setClip(0, 0, 240, 320);
      // Each icon is drawn by shifting the whole prop strip left by (id-1) frames inside a clip
      // one frame wide; for example, id 3 moves the strip two frames left so that the third frame
      // shows.
      for (int i = 0; i < 4; ++i) {
         if (inventoryScreen2.quickSlots[i] != 0) {
            graphics3.setClip(65 + i * 42, 130, inventoryScreen2.cellW / 27, inventoryScreen2.cellH);
            graphics3.drawImage(inventoryScreen2.propImage, 65 + i * 42 - (inventoryScreen2.quickSlots[i] - 1) * inventoryScreen2.cellW / 27, 130, 0);
            if (inventoryScreen2.countItems(inventoryScreen2.quickSlots[i]) <= 0) {
               graphics3.drawRGB(inventoryScreen2.shadeArgb, 0, 27, 64 + i * 42, 130, 27, 27, true);
            }
         }
      }
      final Graphics graphics4 = graphics;
      final InventoryScreen inventoryScreen3 = this;
      // An empty slot (-1) gives frame -2, which places the strip two frames to the right of the
      // clip, so nothing shows in that slot.
      graphics4.setClip(203, 31, inventoryScreen3.cellW / 27, inventoryScreen3.cellH);
      graphics4.drawImage(inventoryScreen3.propImage, 203 - (inventoryScreen3.equipSlots[0] - 1) * inventoryScreen3.cellW / 27, 31, 0);
      graphics4.setClip(203, 65, inventoryScreen3.cellW / 27, inventoryScreen3.cellH);
      graphics4.drawImage(inventoryScreen3.propImage, 203 - (inventoryScreen3.equipSlots[1] - 1) * inventoryScreen3.cellW / 27, 65, 0);
      graphics4.setClip(203, 98, inventoryScreen3.cellW / 27, inventoryScreen3.cellH);
      graphics4.drawImage(inventoryScreen3.propImage, 203 - (inventoryScreen3.equipSlots[2] - 1) * inventoryScreen3.cellW / 27, 98, 0);
      // ore.png holds 12 frames, and ore frames are 0-based: value 9 selects the tenth frame.
      final int n2 = inventoryScreen3.oreImage.getWidth() / 12;
      final int height = inventoryScreen3.oreImage.getHeight();
      if (inventoryScreen3.oreSlots[0] == 9) {
         GameScreen2.drawImageClipped(inventoryScreen3.oreImage, inventoryScreen3.oreSlots[0] * n2, 0, n2, height, 9, 30, graphics4);
      }
      if (inventoryScreen3.oreSlots[1] == 10) {
         GameScreen2.drawImageClipped(inventoryScreen3.oreImage, inventoryScreen3.oreSlots[1] * n2, 0, n2, height, 9, 62, graphics4);
      }
      if (inventoryScreen3.oreSlots[2] == 11) {
         GameScreen2.drawImageClipped(inventoryScreen3.oreImage, inventoryScreen3.oreSlots[2] * n2, 0, n2, height, 9, 96, graphics4);
      }
      graphics.setClip(0, 0, 240, 320);
      // The scroll bar moves 20 px per scrolled row: y is 179 at scrollRow 0 and 239 at -3.
      graphics.drawImage(barImage, 227, 179 - scrollRow * 20, 0);
      oreW = oreImage.getWidth();
      oreImage.getHeight();
      for (int j = 0; j < itemSlots.size(); ++j) {
         // This passes only when j/6+scrollRow is 0, 1 or 2 (172+2*35 = 242 < 265, but 3*35 gives
         // 277), so three bag rows show at once; at scrollRow -2, rows 2..4 (indices 12..29) are
         // drawn.
         if (172 + (j / 6 + scrollRow) * 35 >= 172 && 172 + (j / 6 + scrollRow) * 35 < 265) {
            final PaymentCodes itemSlot = (PaymentCodes)itemSlots.elementAt(j);
            graphics.setClip(11 + j % 6 * 37, 172 + (j / 6 + scrollRow) * 36, cellW / 27, cellH);
            // Types 9 and 7 use 1-based prop frames. Type 8 uses a 0-based ore frame plus its
            // count, still clipped to one prop-frame width.
            if (itemSlot.type == 9 || itemSlot.type == 7) {
               graphics.setClip(11 + j % 6 * 37, 172 + (j / 6 + scrollRow) * 36, cellW / 27, cellH);
               graphics.drawImage(propImage, 11 + j % 6 * 37 - (itemSlot.itemId - 1) * cellW / 27, 172 + (j / 6 + scrollRow) * 36, 0);
            }
            else if (itemSlot.type == 8) {
               graphics.drawImage(oreImage, 11 + j % 6 * 37 - itemSlot.itemId * oreW / 12, 172 + (j / 6 + scrollRow) * 36, 0);
            }
            if (itemSlot.type == 8) {
               Turret.drawNumber(numberImage, itemSlot.count, 11 + j % 6 * 37, 172 + (j / 6 + scrollRow) * 36, graphics);
            }
         }
      }
      Turret.drawNumber(numberImage, canvas.player.gold, 65, 283, graphics);
      graphics.setClip(0, 0, 240, 320);
      switch (mode) {
         case 0: {
            // eqFrame%10 <= 7 keeps the rim visible for 8 of every 10 painted frames.
            if (eqFrame++ % 10 <= 7) {
               graphics.drawImage(bagRim, 8 + col * 37, 169 + (row + scrollRow) * 36, 0);
            }
            break;
         }
         case 1: {
            graphics.drawImage(bagRim, 8 + col * 37, 169 + (row + scrollRow) * 36, 0);
            // The 70x80 pop-up is centred on x = col*37+26 and then clamped. Col 5 gives 211, and
            // 211+35 >= 240, so x becomes 170 and the right edge meets 240. Col 0 gives 26-35 <=
            // 0, so x becomes 0. Col 2 gives 100-35 = 65. The y value is the cell's top minus 80,
            // so the box sits just above the cell.
            final int n3 = this.col * 37 + 26;
            final int n4 = 172 + (this.row + this.scrollRow) * 36;
            int n5 = n3;
            final Graphics graphics5 = graphics;
            final InventoryScreen inventoryScreen4 = this;
            final int n6 = n4 - 80;
            if (n5 + 35 >= 240) {
               n5 = 170;
            }
            else if (n5 - 35 <= 0) {
               n5 = 0;
            }
            else {
               n5 -= 35;
            }
            graphics5.setColor(7894641);
            graphics5.fillRect(n5, n6, 70, 80);
            graphics5.setColor(3421230);
            graphics5.drawRect(n5, n6, 70, 80);
            graphics5.drawRect(n5 + 2, n6 + 2, 66, 76);
            graphics5.setColor(12434618);
            graphics5.drawRect(n5 + 1, n6 + 1, 68, 78);
            // Divider lines at 26 and 52 px below the top separate the three 26-px entries.
            for (int k = 1; k <= 2; ++k) {
               graphics5.drawRGB(inventoryScreen4.highlightArgb, 0, 70, n5, n6 + k * 26, 70, 1, true);
            }
            // The band follows the chosen entry: entry 2 puts it at n6+57.
            graphics5.drawRGB(inventoryScreen4.selectArgb, 0, 68, n5, n6 + 5 + inventoryScreen4.selectedMenuItem * 26, 68, 17, true);
            // The first label uses colour 5724246 for categories 2, 6 and 8, and 16042884 for all
            // others.
            if (inventoryScreen4.getCategory() != 2 && inventoryScreen4.getCategory() != 6 && inventoryScreen4.getCategory() != 8) {
               Turret.drawOutlinedText(graphics5, "\u4f7f\u7528", n5 + 35 - GameScreen2.smallFont.stringWidth("\u4f7f\u7528") / 2, n6 + 13, 0, 16042884, GameScreen2.smallFont);
            }
            else {
               Turret.drawOutlinedText(graphics5, "\u4f7f\u7528", n5 + 35 - GameScreen2.smallFont.stringWidth("\u4f7f\u7528") / 2, n6 + 13, 0, 5724246, GameScreen2.smallFont);
            }
            // The second label uses 16042884 only for categories 1 and 2, the same categories
            // handleKey accepts for that entry; the third label is always 16042884.
            if (inventoryScreen4.getCategory() != 1 && inventoryScreen4.getCategory() != 2) {
               Turret.drawOutlinedText(graphics5, "\u5feb\u6377\u680f", n5 + 35 - GameScreen2.smallFont.stringWidth("\u5feb\u6377\u680f") / 2, n6 + 40, 0, 5724246, GameScreen2.smallFont);
            }
            else {
               Turret.drawOutlinedText(graphics5, "\u5feb\u6377\u680f", n5 + 35 - GameScreen2.smallFont.stringWidth("\u5feb\u6377\u680f") / 2, n6 + 40, 0, 16042884, GameScreen2.smallFont);
            }
            Turret.drawOutlinedText(graphics5, "\u5220\u9664", n5 + 35 - GameScreen2.smallFont.stringWidth("\u5220\u9664") / 2, n6 + 67, 0, 16042884, GameScreen2.smallFont);
            break;
         }
         case 2: {
            // Previews the selected bag item's icon inside quick slot subSlot before it is
            // confirmed, using the same frame shift as the quick-slot loop.
            graphics.setClip(65 + subSlot * 42, 130, cellW / 27, cellH);
            final int n7 = ((PaymentCodes)itemSlots.elementAt(row * 6 + col)).itemId;
            graphics.drawImage(propImage, 65 + subSlot * 42 - (n7 - 1) * cellW / 27, 130, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bagRim, 8 + col * 37, 169 + (row + scrollRow) * 36, 0);
            // The blinking rim marks the quick slot being chosen, while the bag cursor stays
            // steady.
            if (eqFrame++ % 10 <= 7) {
               graphics.drawImage(bagRim, 62 + subSlot * 42, 127, 0);
            }
            break;
         }
         default: {
            break;
         }
      }
      graphics.setClip(0, 0, 240, 320);
      final Graphics graphics6 = graphics;
      final InventoryScreen inventoryScreen5 = this;
      String leftLabel = "";
      String rightLabel = "";
      // Soft-key captions depend on mode, and both are blank while the pop-up is open.
      if (inventoryScreen5.mode == 2) {
         leftLabel = "\u786e\u5b9a";
         rightLabel = "\u53d6\u6d88";
      }
      else if (inventoryScreen5.mode == 1) {
         leftLabel = "";
         rightLabel = "";
      }
      else if (inventoryScreen5.mode == 0) {
         leftLabel = "\u9009\u62e9";
         rightLabel = "\u5173\u95ed";
      }
      Turret.drawOutlinedText(graphics6, leftLabel, 15, 310, -1, 16223291, GameScreen2.smallFont);
      // The right caption is right-aligned 15 px from the screen edge.
      Turret.drawOutlinedText(graphics6, rightLabel, 240 - GameScreen2.smallFont.stringWidth(rightLabel) - 15, 310, -1, 16223291, GameScreen2.smallFont);
   }
   
   /**
    * Key codes -1/-2 move up or down, -3/-4 move left or right, and -5/-6 confirm, with their
    * effect depending on mode. -7 closes the screen through the scene manager in mode 0 and backs
    * out to mode 0 in modes 1 and 2.
    */
   public final void handleKey(final int n) {
      switch (this.mode) {
         case 0: {
            switch (n) {
               case -4: {
                  // -4 and -3 move the column right and left, clamped to 0..5.
                  if (++this.col < 5) {
                    return;
                  }
                  this.col = 5;
                  return;
               }
               case -3: {
                  if (--this.col <= 0) {
                    this.col = 0;
                    return;
                  }
                  return;
               }
               case -1: {
                  // The scroll is adjusted before the row is clamped. Starting from row 5 at
                  // scrollRow -3, pressing up gives row 4 (no scroll), then rows 3, 2 and 1 at
                  // scrollRow -2, -1 and 0, so the cursor stays on screen row 1 until row 0.
                  --this.row;
                  if (this.row < 4 && this.scrollRow < 0) {
                    ++this.scrollRow;
                  }
                  if (this.row > 0) {
                    return;
                  }
                  this.row = 0;
                  return;
               }
               case -2: {
                  // Going down, row 2 brings scrollRow -1, row 3 brings -2 and row 4 brings -3;
                  // row 5 keeps -3, so the cursor reaches screen row 2.
                  ++this.row;
                  if (this.row > 1 && this.scrollRow > -3) {
                    --this.scrollRow;
                  }
                  if (this.row <= 5) {
                    return;
                  }
                  this.row = 5;
                  return;
               }
               case -5:
               case -6: {
                  final PaymentCodes itemSlot;
                  // The menu opens only for a slot that is not category 0, not type 7 or 0, and
                  // has a nonzero count; a non-item slot (category 8) passes the first test and is
                  // then judged by type and count.
                  if (this.getCategory() != 0 && (itemSlot = (PaymentCodes)this.itemSlots.elementAt(this.row * 6 + this.col)).type != 7 && itemSlot.count != 0 && itemSlot.type != 0) {
                     this.mode = 1;
                     this.selectedMenuItem = 0;
                     return;
                  }
                  return;
               }
               case -7: {
                  this.sceneManager.startTransition(1, true, 0);
                  return;
               }
               default: {
                  return;
               }
            }
         }
         case 2: {
            switch (n) {
               // Cancel: the break falls through to mode = 0 with no change to the quick slots.
               case -7: {
                  break;
               }
               case -3: {
                  if (--this.subSlot < 0) {
                    this.subSlot = 0;
                    return;
                  }
                  return;
               }
               case -4: {
                  if (++this.subSlot <= 3) {
                    return;
                  }
                  this.subSlot = 3;
                  return;
               }
               case -5:
               case -6: {
                  // Any quick slot already holding this id is cleared before the store, so an id
                  // sits in one slot at most; for example, id 5 in slot 0 assigned to slot 2
                  // leaves slot 0 at 0 and slot 2 at 5.
                  final PaymentCodes itemSlot2 = (PaymentCodes)this.itemSlots.elementAt(this.row * 6 + this.col);
                  for (int i = 0; i < 4; ++i) {
                     if (this.quickSlots[i] == itemSlot2.itemId) {
                        this.quickSlots[i] = 0;
                     }
                  }
                  this.quickSlots[this.subSlot] = itemSlot2.itemId;
                  break;
               }
               default: {
                  return;
               }
            }
            this.mode = 0;
            return;
         }
         case 1: {
            switch (n) {
               case -1: {
                  if (--this.selectedMenuItem < 0) {
                    this.selectedMenuItem = 2;
                    return;
                  }
                  return;
               }
               case -2: {
                  if (++this.selectedMenuItem <= 2) {
                    return;
                  }
                  this.selectedMenuItem = 0;
                  return;
               }
               case -7: {
                  this.mode = 0;
                  return;
               }
               case -5:
               case -6: {
                  switch (this.selectedMenuItem) {
                     case 0: {
                        // Only categories 1, 3, 4 and 5 act here; any other category breaks out to
                        // the final return with the menu still open.
                        if (this.getCategory() != 1 && this.getCategory() != 3 && this.getCategory() != 4 && this.getCategory() != 5) {
                           break;
                        }
                        final PaymentCodes itemSlot2 = (PaymentCodes)this.itemSlots.elementAt(this.row * 6 + this.col);
                        // Equipping swaps items: the previously worn id moves into this bag slot,
                        // and if nothing was worn (-1) the slot is emptied with id -1. For
                        // example, wearing 12 and equipping 14 leaves equipSlots[0] = 14, capFrame
                        // 2, the bag slot holding 12, armor from getItemInfo(14)[1] and maxHp 100
                        // + getItemInfo(14)[0].
                        if (this.getCategory() == 3) {
                           final int n2 = this.equipSlots[0];
                           this.equipSlots[0] = itemSlot2.itemId;
                           this.canvas.player.capFrame = itemSlot2.itemId - 12;
                           if (n2 == -1) {
                              itemSlot2.count = 0;
                              itemSlot2.type = 0;
                           }
                           itemSlot2.itemId = n2;
                           this.canvas.player.armor = Hero.getItemInfo(this.equipSlots[0])[1];
                           this.canvas.player.maxHp = 100 + Hero.getItemInfo(this.equipSlots[0])[0];
                        }
                        else if (this.getCategory() == 4) {
                           final int n3 = this.equipSlots[1];
                           this.equipSlots[1] = itemSlot2.itemId;
                           // Weapon ids 17..21 give weaponIndex 1..5, and attack becomes 1 plus
                           // the new weapon's first info value.
                           this.canvas.player.weaponIndex = itemSlot2.itemId - 16;
                           if (n3 == -1) {
                              itemSlot2.count = 0;
                              itemSlot2.type = 0;
                           }
                           itemSlot2.itemId = n3;
                           this.canvas.player.attack = 1 + Hero.getItemInfo(this.equipSlots[1])[0];
                        }
                        else if (this.getCategory() == 5) {
                           final int n4 = this.equipSlots[2];
                           this.equipSlots[2] = itemSlot2.itemId;
                           // Shoe ids 22..26 give shoesFrame 0..4, and toolPower becomes 7 plus
                           // the new pair's first info value.
                           this.canvas.player.shoesFrame = itemSlot2.itemId - 22;
                           if (n4 == -1) {
                              itemSlot2.count = 0;
                              itemSlot2.type = 0;
                           }
                           itemSlot2.itemId = n4;
                           this.canvas.player.toolPower = 7 + Hero.getItemInfo(this.equipSlots[2])[0];
                        }
                        else {
                           // Category 1 is passed to the canvas; this slot is not changed here.
                           this.canvas.useItem(itemSlot2.itemId);
                        }
                        this.mode = 0;
                        return;
                     }
                     case 1: {
                        // Only categories 1 and 2 move on to quick-slot selection; others keep the
                        // menu open.
                        if (this.getCategory() != 1 && this.getCategory() != 2) {
                           return;
                        }
                        this.mode = 2;
                        // preselect the first empty quick slot, else the first one
                        for (int i = 0; i < 4; ++i) {
                           if (this.quickSlots[i] == 0) {
                              this.subSlot = i;
                              break;
                           }
                           if (i == 3) {
                              this.subSlot = 0;
                              break;
                           }
                        }
                        return;
                     }
                     case 2: {
                        final PaymentCodes itemSlot4;
                        (itemSlot4 = (PaymentCodes)this.itemSlots.elementAt(this.row * 6 + this.col)).itemId = -1;
                        itemSlot4.count = 0;
                        itemSlot4.type = 0;
                        this.mode = 0;
                        return;
                     }
                  }
                  return;
               }
               default: {
                  return;
               }
            }
         }
      }
   }
}
