/*
 * Runs the in-game shop: a scrolling two-column grid of 26 items to buy, a four-option menu panel
 * (buy, sell ores, my bag, leave), a list for selling ore, and popups for confirming a purchase or
 * reporting too little gold. The field nextState picks the mode (1 grid, 2 purchase question, 4
 * bag, 8 not enough gold, 10 ore list), and confirmMode lays the menu panel over any of them.
 * onKey changes these fields and the gold and bag slots held by context.worldScene, render draws
 * from the same fields, and onExit advances the blink counter and posts tutorial hints while stage
 * is 2. onEnter must run before render, because it loads every image and table that render reads
 * and that leaving the shop sets to null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class ShopScreen extends GameScreen {
   private Image backgroundImage;
   private Image propImage;
   private Image barImage;
   private Image rimImage;
   private Image oreListImage;
   private Image oreImage;
   /**
    * One row of 80 ARGB pixels, drawn as a thin separator band. It is built only while null, so
    * later entries reuse it.
    */
   private int[] gradientSmall = null;
   /**
    * 76 by 19 ARGB pixels (1444 = 76 * 19) with identical rows, drawn behind the highlighted menu
    * option.
    */
   private int[] gradientLarge = null;
   /**
    * Highlighted menu option, 0 to 3, wrapping at both ends.
    */
   private int subIndex;
   private int propWidth;
   private int propHeight;
   /**
    * Grid selection: column is 0 or 1, row is 0 to 12, and the item index is row * 2 + column.
    */
   private int column;
   private int row;
   /**
    * First visible grid row, 0 to 10. Three rows fit in the grid window.
    */
   private int scrollOffset;
   /**
    * While true, onKey sends every key to the menu panel instead of the current nextState.
    */
   private boolean confirmMode;
   /**
    * Holds the 26 shop item names, not ores. It is parallel to prices and itemDescriptions.
    */
   private String[] oreNames;
   private int[] prices;
   /**
    * Sale value for each ore kind 0 to 8, indexed by the itemId of a type-8 bag slot.
    */
   private int[] oreValues;
   private String[] itemDescriptions;

   public ShopScreen(GameCanvas canvas) {
      super(canvas);
      this.update();
   }

   /**
    * Resets the grid selection and closes the menu but leaves nextState alone. The constructor
    * relies on it for initial values.
    */
   public final void update() {
      this.scrollOffset = 0;
      this.row = 0;
      this.column = 0;
      this.subIndex = 0;
      this.confirmMode = false;
   }

   public final void onEnter() {
      this.backgroundImage = this.loadImage("/shopBack.png");
      this.oreImage = this.loadImage("/ore.png");
      this.rimImage = this.loadImage("/choiceRim.png");
      this.oreListImage = this.loadImage("/oreList.png");
      // The null check lets repeated entries reuse the arrays. Leaving through menu option 3 nulls
      // them, so they are rebuilt on the next entry.
      if(this.gradientSmall == null) {
         this.gradientSmall = new int[80];

         for(int i = 0; i < this.gradientSmall.length; ++i) {
            // 67108864 is 4 << 24, so each step changes only the top (alpha) byte by 4 and the low
            // 24 bits stay fixed. Alpha climbs from 4 at pixel 0 to 164 at pixel 40, then falls
            // back to 8 at pixel 79, so the band fades out toward both ends.
            if(i % 80 <= 40) {
               this.gradientSmall[i] = 83886079 + 67108864 * (i % 80);
            } else {
               this.gradientSmall[i] = -1526726657 - (i % 80 - 40) * 67108864;
            }
         }
      }

      if(this.gradientLarge == null) {
         this.gradientLarge = new int[1444];

         for(int i = 0; i < this.gradientLarge.length; ++i) {
            // Same ramp over 76 columns: alpha runs from 4 at column 0 up to 156 at column 38 and
            // back down to 8 at column 75. Taking i % 76 repeats it on all 19 rows.
            if(i % 76 <= 38) {
               this.gradientLarge[i] = 83871232 + 67108864 * (i % 76);
            } else {
               this.gradientLarge[i] = -1660959232 - (i % 76 - 38) * 67108864;
            }
         }
      }

      // 26 entries, which the grid shows as 13 rows of 2.
      this.oreNames = new String[]{"急救箱", "小氧气", "大氧气", "炸弹", "导弹", "炸弹包", "瞬移", "时空门", "包裹", "密门匙", "复活书", "安全盔", "进口盔", "品牌盔", "知名盔", "顶级盔", "强度钻", "金刚钻", "合金钻", "白金钻", "钛钻头", "氮气靴", "引力靴", "火焰靴", "音速靴", "太空靴"};
      this.itemDescriptions = new String[]{"恢复全部能量", "恢复100ML氧气", "恢复全部氧气", "可炸死敌人的炸弹", "威力更强的炸弹", "可以炸掉岩石哦", "随时能直接回到地面", "打开一个和地面连通的门", "增加一行包裹栏", "可以进入BOSS的房间", "可以复活一次", "增加100%的氧气和防御", "增加150%的氧气和防御", "增加200%的氧气和防御", "增加250%的氧气和防御", "增加400%的氧气和防御", "提升100%挖掘力", "提升150%挖掘力", "提升200%挖掘力", "提升250%挖掘力", "提升300%挖掘力", "提升100%的移动速度", "提升150%的移动速度", "提升180%的移动速度", "提升200%的移动速度", "提升250%的移动速度"};
      this.prices = new int[]{1000, 500, 2000, 100, 300, 2000, 20000, 40000, 10000, 250000, 10000, 5000, 20000, 50000, 150000, 300000, 5000, 20000, 100000, 200000, 350000, 2000, 10000, 80000, 150000, 300000};
      this.oreValues = new int[]{50, 100, 150, 250, 400, 800, 1500, 2500, 5000};
      // The prop image is a horizontal strip of 27 equal icons, and render cuts out one with
      // propWidth / 27.
      this.propImage = this.loadImage("/prop.png");
      this.propWidth = this.propImage.getWidth();
      this.propHeight = this.propImage.getHeight();
      this.barImage = this.loadImage("/bar.png");
      // Resets scrolling and selection, but confirmMode and subIndex keep their values.
      this.scrollOffset = 0;
      this.row = 0;
      this.column = 0;
      this.paused = true;
   }

   /**
    * Draws a fixed 80 by 100 box with separator bands at y 135, 160 and 185. The highlight band
    * moves 24 pixels per option from y 114, so subIndex 2 puts it at 162.
    */
   private void drawMenuPanel(Graphics graphics, int centerX, int centerY) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(2836844);
      graphics.fillRect(80, 110, 80, 100);
      graphics.drawRGB(this.gradientSmall, 0, 80, 82, 135, 80, 1, true);
      graphics.drawRGB(this.gradientSmall, 0, 80, 82, 160, 80, 1, true);
      graphics.drawRGB(this.gradientSmall, 0, 80, 82, 185, 80, 1, true);
      graphics.drawRGB(this.gradientLarge, 0, 76, 82, 114 + this.subIndex * 24, 76, 19, true);
      graphics.setColor(16777215);
      graphics.drawRect(82, 112, 76, 96);
      graphics.setColor(0);
      graphics.drawRect(80, 110, 80, 100);
      graphics.setColor(7961727);
      graphics.drawRect(81, 111, 78, 98);
      Turret.drawOutlinedText(graphics, "购       买", 120 - this.smallFont.stringWidth("购       买") / 2, 123, 0, 6863341, this.smallFont);
      Turret.drawOutlinedText(graphics, "销售矿物", 120 - this.smallFont.stringWidth("销售矿物") / 2, 148, 0, 6863341, this.smallFont);
      Turret.drawOutlinedText(graphics, "我的包裹", 120 - this.smallFont.stringWidth("我的包裹") / 2, 172, 0, 6863341, this.smallFont);
      Turret.drawOutlinedText(graphics, "离开商店", 120 - this.smallFont.stringWidth("离开商店") / 2, 197, 0, 6863341, this.smallFont);
   }

   /**
    * Writes the left label into richText and the right label into currentChatId, then draws the
    * left one at x 5 and the right one 3 pixels from the right edge.
    */
   private void drawSoftKeys(Graphics graphics) {
      if(this.confirmMode) {
         this.richText = "确定";
         this.currentChatId = "取消";
      } else if(this.nextState == 8) {
         this.richText = "";
         this.currentChatId = "";
      } else if(this.nextState == 9) {
         this.richText = "";
         this.currentChatId = "";
      } else if(this.nextState == 10) {
         if(this.dialogVisible) {
            this.richText = "";
            this.currentChatId = "";
         } else {
            this.richText = "出售";
            this.currentChatId = "返回";
         }
      } else if(this.nextState == 2) {
         this.richText = "";
         this.currentChatId = "";
      } else {
         // On the plain grid, -6 opens this menu and -7 goes to scene 12.
         this.richText = "菜单";
         this.currentChatId = "充值";
      }

      graphics.setClip(0, 0, 240, 320);
      Turret.drawOutlinedText(graphics, this.richText, 5, 320 - this.smallFont.getHeight() / 2, -1, 16223291, this.smallFont);
      Turret.drawOutlinedText(graphics, this.currentChatId, 240 - this.smallFont.stringWidth(this.currentChatId) - 3, 320 - this.smallFont.getHeight() / 2, -1, 16223291, this.smallFont);
   }

   public final void render(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      // Drawn first, so everything after it lies on top.
      this.drawImageClipped(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, graphics);
      // blinking selection frame
      if(this.blinkCounter % 10 <= 7) {
         // The frame steps 109 pixels per column and 46 per visible row, so row 5 with
         // scrollOffset 4 gives y 177. onExit advances blinkCounter only on the plain grid, and
         // the frame shows on 8 of every 10 counts.
         int rimX = 9 + this.column * 109;
         int rimY = 131 + 46 * (this.row - this.scrollOffset);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(this.rimImage, rimX, rimY, 0);
      }

      // Clips to the grid window so text and icons of partly scrolled rows stay inside it.
      graphics.setClip(14, 133, 206, 130);
      graphics.setFont(this.smallFont);

      // two-column item grid, only rows inside the visible area are drawn
      for(int itemRow = 0; itemRow < 13; ++itemRow) {
         for(int itemColumn = 0; itemColumn < 2; ++itemColumn) {
            // y = 137 + 46 * (row - scrollOffset) lands in 114..240 only for a difference of 0, 1
            // or 2. So scrollOffset 4 draws rows 4 to 6, which are items 8 to 13.
            if(137 + 46 * (itemRow - this.scrollOffset) >= 114 && 137 + 46 * (itemRow - this.scrollOffset) <= 240) {
               graphics.setColor(-1);
               graphics.drawString(this.oreNames[(itemRow << 1) + itemColumn], 45 + itemColumn * 109, 152 - this.smallFont.getHeight() + 46 * (itemRow - this.scrollOffset), 0);
               graphics.setColor(15911438);
               graphics.drawString("" + this.prices[(itemRow << 1) + itemColumn], 45 + itemColumn * 109, 150 + 46 * (itemRow - this.scrollOffset), 0);
               // Narrows the clip to one icon cell and shifts the strip left by index * icon width
               // so only this item's icon falls inside. With a 270-pixel strip, item 5 draws at an
               // offset of -50 in a 10-pixel cell.
               graphics.setClip(14 + itemColumn * 106, 137 + 46 * (itemRow - this.scrollOffset), this.propWidth / 27, this.propHeight);
               graphics.drawImage(this.propImage, 14 + itemColumn * 106 - this.propWidth / 27 * ((itemRow << 1) + itemColumn), 137 + 46 * (itemRow - this.scrollOffset), 0);
            }

            // Restores the grid clip after each cell, since the icon step narrowed it.
            graphics.setClip(14, 133, 206, 130);
         }
      }

      Turret.drawNumber(this.context.worldScene.inventory.numberImage, this.context.worldScene.player.gold, 56, 281, graphics);
      graphics.setClip(0, 0, 240, 320);
      // Maps scrollOffset 0..10 linearly onto y 140..140 + 117 - bar height. With a 17-pixel bar,
      // offset 5 gives 140 + 5 * 100 / 10 = 190. Multiplying before dividing keeps the
      // intermediate steps.
      this.drawImageClipped(this.barImage, 0, 0, this.barImage.getWidth(), this.barImage.getHeight(), 227, 140 + this.scrollOffset * (117 - this.barImage.getHeight()) / 10, graphics);
      // Drawn after the grid so the panel covers it.
      if(this.confirmMode) {
         this.drawMenuPanel(graphics, 120, 160);
      }

      this.drawBagFull(graphics);
      graphics.setFont(this.smallFont);
      graphics.setColor(1179903);
      // The header always shows the selected grid item's name and wrapped description, whatever
      // the mode.
      graphics.drawString("" + this.oreNames[(this.row << 1) + this.column], 20, 40, 0);
      graphics.setColor(0);
      this.drawWrappedText(this.itemDescriptions[(this.row << 1) + this.column], 20, 70, 100, this.smallFont, graphics);
      // Overlays for the current mode: 2 asks about the purchase, 4 paints the bag, 8 reports too
      // little gold, 10 shows the ore list.
      switch(this.nextState) {
      case 2:
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(7117261);
         graphics.fillRoundRect(60, 130, 120, 60, 10, 10);
         graphics.drawRGB(this.gradientSmall, 0, 80, 80, 160, 80, 1, true);
         graphics.setColor(3421230);
         graphics.drawRoundRect(60, 130, 120, 60, 10, 10);
         graphics.drawRoundRect(62, 132, 116, 56, 8, 8);
         graphics.setColor(-1);
         graphics.drawRoundRect(61, 131, 118, 58, 9, 9);
         graphics.setColor(0);
         graphics.drawString("购买" + this.oreNames[(this.row << 1) + this.column] + "?", 120 - this.smallFont.stringWidth("购买" + this.oreNames[(this.row << 1) + this.column] + "?") / 2, 145 - this.smallFont.getHeight() / 2, 0);
         Turret.drawOutlinedText(graphics, "√", 90 - this.smallFont.stringWidth("√") / 2, 160 + this.smallFont.getHeight() / 2, 217345, 7117261, this.smallFont);
         Turret.drawOutlinedText(graphics, "×", 150 - this.smallFont.stringWidth("×") / 2, 160 + this.smallFont.getHeight() / 2, 14028045, 7117261, this.smallFont);
         break;
      case 4:
         this.context.worldScene.inventory.paint(graphics);
         break;
      case 8:
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(7117261);
         graphics.fillRoundRect(30, 130, 180, 60, 10, 10);
         graphics.drawRGB(this.gradientSmall, 0, 80, 80, 160, 80, 1, true);
         graphics.setColor(3421230);
         graphics.drawRoundRect(30, 130, 180, 60, 10, 10);
         graphics.drawRoundRect(32, 132, 176, 56, 8, 8);
         graphics.setColor(-1);
         graphics.drawRoundRect(31, 131, 178, 58, 9, 9);
         graphics.setColor(0);
         graphics.drawString("金钱不足,是否充值?", 120 - this.smallFont.stringWidth("金钱不足,是否充值?") / 2, 145 - this.smallFont.getHeight() / 2, 0);
         Turret.drawOutlinedText(graphics, "√", 90 - this.smallFont.stringWidth("√") / 2, 160 + this.smallFont.getHeight() / 2, 217345, 7117261, this.smallFont);
         Turret.drawOutlinedText(graphics, "×", 150 - this.smallFont.stringWidth("×") / 2, 160 + this.smallFont.getHeight() / 2, 14028045, 7117261, this.smallFont);
         break;
      case 10:
         this.drawOreList(graphics);
         break;
      default:
         break;
      }

      // Draws the hint that onExit posts to worldScene during the tutorial stage.
      if(this.stage == 2) {
         this.context.worldScene.drawDialog(this.context.worldScene.dialogX, this.context.worldScene.dialogY, this.context.worldScene.dialogWidth, graphics);
      }

      // Soft-key labels are skipped in states 0, 3 and 4.
      if(this.nextState != 0 && this.nextState != 4 && this.nextState != 3) {
         this.drawSoftKeys(graphics);
      }

      // Drawn last, so this screen's own dialog is above everything else.
      if(this.dialogVisible) {
         this.drawDialog(graphics);
      }

   }

   // lists every carried ore kind with unit value, amount and subtotal
   private void drawOreList(Graphics graphics) {
      this.drawImageClipped(this.oreListImage, 0, 0, this.oreListImage.getWidth(), this.oreListImage.getHeight(), 0, 0, graphics);
      // line counts only kinds with a nonzero amount, so drawn rows stack 21 pixels apart from y
      // 78 without gaps.
      int line = 0;
      int total = 0;
      Image digitImage = this.context.worldScene.inventory.numberImage;
      // The digit image holds ten equal glyphs side by side.
      int digitWidth = digitImage.getWidth() / 10;

      for(int ore = 0; ore < 9; ++ore) {
         // Holds the unit value, the amount carried and the subtotal.
         int[] values = new int[3];
         values[0] = this.oreValues[ore];

         // Adds up every type-8 slot with this itemId, so a kind spread over several slots shows
         // as one row.
         for(int i = 0; i < this.context.worldScene.inventory.itemSlots.size(); ++i) {
            PaymentCodes slot = (PaymentCodes)this.context.worldScene.inventory.itemSlots.elementAt(i);
            if(slot.type == 8 && slot.itemId == ore) {
               values[1] += slot.count;
            }
         }

         values[2] = values[1] * values[0];
         if(values[1] != 0) {
            // The ore sheet is cut into 12 equal frames, and frame number ore is shown.
            this.drawImageClipped(this.oreImage, ore * this.oreImage.getWidth() / 12, 0, this.oreImage.getWidth() / 12, this.oreImage.getHeight(), 16, line * 21 + 78 - this.oreImage.getHeight() / 2, graphics);
            // Centres each number on x 81, 127 or 186 by subtracting half its width: 250 with
            // 8-pixel digits starts at 81 - 12 = 69.
            Turret.drawNumber(digitImage, values[0], 81 - ("" + values[0]).length() * digitWidth / 2, line * 21 + 78 - digitImage.getHeight() / 2, graphics);
            Turret.drawNumber(digitImage, values[1], 127 - ("" + values[1]).length() * digitWidth / 2, line * 21 + 78 - digitImage.getHeight() / 2, graphics);
            Turret.drawNumber(digitImage, values[2], 186 - ("" + values[2]).length() * digitWidth / 2, line * 21 + 78 - digitImage.getHeight() / 2, graphics);
            total += values[2];
            ++line;
         }
      }

      // The total uses the same value times count over type-8 slots as the sale in onKey, for ore
      // ids 0 to 8.
      Turret.drawNumber(digitImage, total, 90, 279 - digitImage.getHeight() / 2, graphics);
   }

   public final void onExit() {
      // The blink counter runs only on the plain grid with the menu closed, so the selection frame
      // holds still in every other mode.
      if(this.nextState == 1 && !this.confirmMode) {
         ++this.blinkCounter;
      }

      // tutorial hints
      if(this.stage == 2) {
         // With a state-4 unit present, the hints lead through the bag: open the menu, choose
         // 我的包裹, select the bomb and set a shortcut position. Otherwise they lead through buying a
         // bomb or selling ore.
         if(this.context.worldScene.hasUnitWithState(4)) {
            if(this.nextState != 4) {
               if(!this.confirmMode) {
                  this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "左键进入菜单包裹", 16711680);
               } else if(this.subIndex == 2) {
                  this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键进入包裹", 16711680);
               } else {
                  this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "选择\"我的包裹\"", 16711680);
               }

            } else {
               GameScreen2 worldScene = this.context.worldScene;
               // The bag hints continue only while findBoxIndex(4) returns -1. Otherwise the arrow
               // hint is hidden.
               if(worldScene.findBoxIndex(4) == -1) {
                  // Bag slots are stored row-major with six per row, so row 1, column 2 is slot 8.
                  PaymentCodes selectedSlot = (PaymentCodes)worldScene.inventory.itemSlots.elementAt(worldScene.inventory.row * 6 + worldScene.inventory.col);
                  switch(worldScene.inventory.mode) {
                  case 0:
                     // itemId 4 is how a bought 炸弹 is stored: grid index 3 plus 1.
                     if(selectedSlot.itemId == 4) {
                        worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键操作道具", 16711680);
                     } else {
                        worldScene.showDialog(-50 + this.frameCounter, 0, 0, "请选择炸弹", 16711680);
                     }
                     break;
                  case 1:
                     if(selectedSlot.itemId == 4) {
                        if(worldScene.inventory.selectedMenuItem == 1) {
                           worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键选择快捷位置", 16711680);
                        } else {
                           worldScene.showDialog(-50 + this.frameCounter, 0, 0, "请选择\"快捷栏\"", 16711680);
                        }
                     }
                     break;
                  case 2:
                     if(selectedSlot.itemId == 4) {
                        worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键确认快捷位置", 16711680);
                     }
                  }
               } else {
                  worldScene.hideArrowHint();
               }

            }
         } else {
            if(this.nextState == 2) {
               this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "左键确认", 16711680);
            }

            if(this.nextState == 1) {
               if(!this.confirmMode) {
                  // With no gold, the hint points to selling ore first.
                  if(this.context.worldScene.player.gold <= 0) {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "进入菜单出售矿石", 16711680);
                  } else if((this.row << 1) + this.column != 3) {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "选择炸弹", 16711680);
                  } else {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键选择购买", 16711680);
                  }

               } else if(this.context.worldScene.player.gold <= 0) {
                  if(this.subIndex == 1) {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "按5键进入出售界面", 16711680);
                  } else {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "选择\"销售矿物\"", 16711680);
                  }

               } else if(this.subIndex == 0) {
                  this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "5键购买", 16711680);
               } else {
                  this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "选择\"购买\"", 16711680);
               }

            } else {
               if(this.nextState == 10) {
                  if(this.dialogVisible) {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "左键确认", 16711680);
                  } else {
                     this.context.worldScene.showDialog(-50 + this.frameCounter, 0, 0, "左键出售矿石", 16711680);
                  }

                  return;
               }

            }
         }
      }
   }

   /**
    * Menu keys are handled below when confirmMode is set. Otherwise the key is dispatched on
    * nextState.
    */
   public final void onKey(int keyCode) {
      if(!this.confirmMode) {
         switch(this.nextState) {
         case 1:
            switch(keyCode) {
            case -7:
               // The right soft key (labelled 充值) switches to scene 12 and clears Settings.active
               // and Settings.state before reloading the scene.
               this.context.changeScene(12, 1, true, 2);
               Settings.active = false;
               Settings.state = 0;
               this.context.reloadScene();
               return;
            case -6:
               this.confirmMode = true;
               this.subIndex = 0;
               break;
            case -5:
               // Gold must cover the price to reach the purchase question; state 2 does not check
               // it again before charging.
               if(this.context.worldScene.player.gold >= this.prices[(this.row << 1) + this.column]) {
                  this.nextState = 2;
               } else {
                  this.nextState = 8;
               }
               break;
            case -4:
               ++this.column;
               // column is clamped to 0..1 rather than wrapping.
               if(this.column > 0) {
                  this.column = 1;
               }
               break;
            case -3:
               --this.column;
               if(this.column <= 0) {
                  this.column = 0;
               }
               break;
            case -2:
               ++this.row;
               // Scrolls once the selection would reach the third visible row, keeping it on the
               // middle row except at the ends. Row 1→2 at scrollOffset 0 gives scrollOffset 1,
               // and row 12 is reached with scrollOffset capped at 10.
               if(this.row - this.scrollOffset == 2) {
                  ++this.scrollOffset;
                  if(this.scrollOffset >= 10) {
                     this.scrollOffset = 10;
                  }
               }

               if(this.row >= 12) {
                  this.row = 12;
               }
               break;
            case -1:
               --this.row;
               // Mirror of moving down: row 2→1 at scrollOffset 1 brings scrollOffset back to 0.
               if(this.row - this.scrollOffset == 0) {
                  --this.scrollOffset;
                  if(this.scrollOffset <= 0) {
                     this.scrollOffset = 0;
                  }
               }

               if(this.row <= 0) {
                  this.row = 0;
               }
               break;
            default:
               return;
            }
            break;
         case 2:
            switch(keyCode) {
            case -7:
               // Cancels the purchase without any charge.
               this.nextState = 1;
               return;
            case -6:
            case -5:
               // Item index 8 is not stored as an item. It turns up to six slots of type 7 into
               // empty slots (type 0, index -1). The price is charged once, whatever number were
               // converted, and not at all when none was left to convert.
               if((this.row << 1) + this.column == 8) {
                  // unlocks up to six locked bag slots
                  int unlocked = 0;

                  for(int i = 0; i < this.context.worldScene.inventory.itemSlots.size(); ++i) {
                     PaymentCodes slot = (PaymentCodes)this.context.worldScene.inventory.itemSlots.elementAt(i);
                     if(slot.type == 7) {
                        slot.type = 0;
                        slot.itemId = -1;
                        ++unlocked;
                        if(unlocked >= 6) {
                           break;
                        }
                     }
                  }

                  if(unlocked > 0) {
                     this.context.worldScene.player.gold -= this.prices[(this.row << 1) + this.column];
                  }
               } else {
                  int i = 0;

                  while(true) {
                     if(i >= this.context.worldScene.inventory.itemSlots.size()) {
                        // no free slot
                        this.animationFrames = 30;
                        break;
                     }

                     PaymentCodes slot = (PaymentCodes)this.context.worldScene.inventory.itemSlots.elementAt(i);
                     // Takes the first empty slot (type 0, itemId not above 0). The item is stored
                     // as type 9 with itemId = grid index + 1, so ids run 1 to 26. A second copy
                     // of an item takes another slot rather than stacking.
                     if(slot.type != 7 && slot.itemId <= 0 && slot.type == 0) {
                        slot.type = 9;
                        slot.itemId = (this.row << 1) + this.column + 1;
                        slot.count = 1;
                        this.context.worldScene.player.gold -= this.prices[(this.row << 1) + this.column];
                        break;
                     }

                     ++i;
                  }
               }

               // Returns to the grid whether or not the purchase went through.
               this.nextState = 1;
               break;
            default:
               return;
            }
            break;
         case 4:
            // In state 4 every key goes to the inventory.
            this.context.worldScene.inventory.handleKey(keyCode);
            return;
         case 8:
            // The left key (the √ side of the popup) opens scene 12; the right key returns to the
            // grid.
            if(keyCode == -6) {
               this.context.changeScene(12, 1, true, 2);
               this.context.reloadScene();
               Settings.active = false;
               Settings.state = 0;
               return;
            }

            if(keyCode == -7) {
               this.nextState = 1;
               return;
            }
            break;
         case 10:
            // The sale runs only while the shown dialog is exactly this question. Any other dialog
            // text falls through to the keys below.
            if(this.dialogVisible && this.dialogText.equals("确认售出所有矿石?")) {
               if(keyCode != -6 && keyCode != -5) {
                  if(keyCode == -7) {
                     this.hideDialog();
                     return;
                  }
                  break;
               }

               int earnings = 0;

               for(int i = 0; i < this.context.worldScene.inventory.itemSlots.size(); ++i) {
                  PaymentCodes slot = (PaymentCodes)this.context.worldScene.inventory.itemSlots.elementAt(i);
                  if(slot.type == 8) {
                     // Each ore slot is paid at oreValues[itemId] times its count, then emptied
                     // the same way a purchase expects (type 0, itemId -1), so the slot can be
                     // reused.
                     earnings += this.oreValues[slot.itemId] * slot.count;
                     slot.type = 0;
                     slot.itemId = -1;
                     slot.count = 0;
                  }
               }

               // Gold is added once, after every slot has been summed.
               this.context.worldScene.player.gold += earnings;
               this.hideDialog();
               return;
            }

            // The question appears only if some type-8 slot exists; with no ore the left key does
            // nothing.
            if(keyCode == -6) {
               boolean hasOre = false;

               for(int i = 0; i < this.context.worldScene.inventory.itemSlots.size(); ++i) {
                  PaymentCodes slot = (PaymentCodes)this.context.worldScene.inventory.itemSlots.elementAt(i);
                  if(slot.type == 8) {
                     hasOre = true;
                     break;
                  }
               }

               if(hasOre) {
                  this.showDialog("确认售出所有矿石?");
                  return;
               }
               break;
            }

            if(keyCode == -7) {
               // The right key leaves the ore list through a transition to state 1.
               this.context.startTransition(1, true, 0);
            }
            break;
         default:
            break;
         }
         return;
      }

      // Menu panel keys: -7 closes it, -6 or -5 runs the highlighted option, and -2 or -1 move the
      // highlight.
      switch(keyCode) {
      case -7:
         this.confirmMode = false;
         return;
      case -6:
      case -5:
         switch(this.subIndex) {
         case 0:
            // Same gold check as the fire key on the grid.
            if(this.context.worldScene.player.gold >= this.prices[(this.row << 1) + this.column]) {
               this.nextState = 2;
            } else {
               this.nextState = 8;
            }
            break;
         case 1:
            // Opens the ore list (state 10); option 2 opens the bag (state 4).
            this.context.startTransition(10, true, 1);
            break;
         case 2:
            this.context.startTransition(4, true, 1);
            break;
         case 3:
            // Leaving switches to scene 5 and drops every image and table along with
            // context.shopScreen. onEnter reloads them all, and its null checks rebuild both
            // gradients.
            this.context.changeScene(5, 1, true, 0);
            this.backgroundImage = null;
            this.propImage = null;
            this.barImage = null;
            this.rimImage = null;
            this.oreListImage = null;
            this.oreImage = null;
            this.gradientSmall = null;
            this.gradientLarge = null;
            this.oreNames = null;
            this.prices = null;
            this.oreValues = null;
            this.itemDescriptions = null;
            System.gc();
            this.context.shopScreen = null;
            break;
         default:
            break;
         }

         // The panel closes after any chosen option.
         this.confirmMode = false;
         break;
      case -2:
         // subIndex wraps, so moving down from 3 gives 0 and moving up from 0 gives 3.
         ++this.subIndex;
         if(this.subIndex > 3) {
            this.subIndex = 0;
            return;
         }
         break;
      case -1:
         --this.subIndex;
         if(this.subIndex < 0) {
            this.subIndex = 3;
            return;
         }
         break;
      default:
         break;
      }

   }
}
