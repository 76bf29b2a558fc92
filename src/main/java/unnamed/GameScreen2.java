/*
 * Runs the in-game screen of a 240 by 320 game. It loads stage resources one step per call,
 * advances the world each frame, draws it and routes key presses, all keyed on the inherited
 * nextState value. onExit serves as the per-frame update: in state 0 it drives loadNextStep, in
 * state 1 it updates every entity list and the player, and in state 9 it plays the death rise
 * before the revive choice. render draws the tile map and then a layer for the current state, such
 * as the talk box, the inventory, the menus or the shop, while onKey moves between these states.
 * The inventory's item slots double as the store that useItem, clearUnit, queueUnit and
 * hasUnitWithState read and change, and the menus need the pixel buffers that load step 13 builds.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class GameScreen2
        extends GameScreen {
    /**
     * Counts frames in the talk state. render increments it in state 7 and enterTalkState zeroes
     * it. drawTalkBox shows the speaker icon while tick % 10 <= 5, which is 6 frames out of every
     * 10.
     */
    public int        tick;
    /**
     * Advanced once per shop render. shopTick / 2 % 3 picks one of three frames of the eddy strip,
     * so each frame holds for two renders.
     */
    public int        shopTick;
    public InventoryScreen inventory;
    /**
     * Holds ItemDrop objects. getEntity casts from here, and onExit calls collect on each one by
     * index during play.
     */
    public Vector itemDrops;
    /**
     * Holds Turret objects. useItem places a turret only while this Vector is empty.
     */
    public Vector turrets;
    public Vector effects;
    /**
     * Sound-menu selection, wrapped to 0 or 1. Key -5 applies 0 as music on and 1 as music off.
     */
    private int        soundIndex;
    /**
     * System-menu selection, wrapped to 0..3. Each step moves the highlight down by 30 pixels.
     */
    private int        optionIndex;
    /**
     * Set by item 8 after it stores the position in savedX and savedY; onEnter clears it.
     */
    public boolean returning;
    /**
     * Frame count of the hint arrow, advanced each time the four-argument drawDialog draws it.
     */
    public int animFrame;
    /**
     * Holds Drop objects. They are the first list updated in the play-state loop of onExit.
     */
    public Vector drops;
    public MusicPlayer       musicPlayer;
    /**
     * Frames since the talk box opened. While it is below 10, drawTalkBox runs the opening
     * animation.
     */
    private int              endTick;
    private Image            playMenuImage;
    public Image             talkImage;
    public Image             flyImage;
    public Image             talkSmallImage;
    public Image             bgroundImage;
    public Image             gameRimImage;
    public Image             mapImage;
    public Image             hpImage;
    public Image             npcImage;
    public Image             npc1Image;
    public Image             npc2Image;
    public Image             playerImage;
    public Image             propImage;
    public Image             hitPlayerImage;
    public Image             hitCapImage;
    public Image             hitShoesImage;
    public Image             blastImage;
    public Image             shoesImage;
    public Image             capImage;
    public Image             needleImage;
    public Image             shopImage;
    public Image             shopEddyImage;
    public Image             shopDoorImage;
    public Image             doorImage;
    public Image             bossDoorImage;
    public Image             transparentImage;
    public Image             deathImage;
    public Image             bossImage;
    public Image             bossHandImage;
    public Image             bossHpImage;
    public Image             bossO2Image;
    public Image             boss2Image;
    public Image             boss2HandImage;
    public Image             arkImage;
    public Image             faceImage;
    public Image             infoRimImage;
    public Image             soilImage;
    public Image             oreImage;
    public Image             kjPropImage;
    public Image             arrowImage;
    public Image             sweatImage;
    public Random            random;
    public String            heroName;
    public String            captiveName;
    public int               gold;
    public MapRenderer       tileMap;
    public Hero          player;
    public int               bgroundWidth;
    public int               dialogWidth;
    public int               dialogX;
    public int               dialogY;
    /**
     * Set only after the death rise ends with no stored revive item. render then shows the yes/no
     * panel, and onKey accepts a choice only after that.
     */
    private boolean          showRevivePrompt;
    /**
     * Position stored by item 8 before it moves the player to the shop. It is kept apart from
     * player.savedX and player.savedY, which damagePlayer stores for revivePlayer.
     */
    public int               savedX;
    public int               savedY;
    public boolean           gaugeHintsShown = false;
    /**
     * Text of the arrow hint. showDialog sets it and the four-argument drawDialog draws it.
     */
    private String           arrowHintText = "";
    private int              dialogColor;
    /**
     * Full-screen 240 by 320 overlay drawn under both menus. It is built in load step 13, so that
     * step must have run before either menu is drawn.
     */
    private int[]            screenBuffer = null;
    /**
     * The 240 by 21 strip behind the hint text at the bottom of the screen, built in load step 13.
     */
    private int[]            dialogBuffer = null;
    /**
     * The 160 by 200 panel of the sound menu, built on its first draw.
     */
    private int[]            panelBuffer = null;
    /**
     * A 100-pixel gradient line shared by both menus; whichever menu is drawn first fills it.
     */
    private int[]            lineBuffer = null;
    /**
     * The 100 by 120 backdrop of the system menu, built on its first draw.
     */
    private int[]            menuBuffer = null;
    /**
     * The 100 by 22 highlight bar of the system menu.
     */
    private int[]            selectorBuffer = null;
    /**
     * A gradient bar 140 pixels wide, built in load step 13 and drawn behind the sound menu's
     * chosen option.
     */
    private int[]            hpBarBuffer = null;
    /**
     * Drives only the arrow hint. The confirmation dialog uses the inherited dialogVisible flag
     * instead.
     */
    private boolean          dialogActive = false;
    // The step of the resource loading that loadNextStep runs next; onEnter starts it again at 0.
    private int              loadStep;
    /**
     * onEnter runs before the controller, map, hero, inventory and music player are created. It
     * only resets counters and Vectors, so this order works. Any code added to onEnter that
     * touches those objects would find them null on first construction.
     */
    public GameScreen2(GameCanvas context) {
        super(context);
        onEnter();
        taskChecker = new StageController(context);
        tileMap = new MapRenderer(this);
        player = new Hero(this);
        inventory = new InventoryScreen(this, context);
        musicPlayer = new MusicPlayer();
        musicPlayer.resetVolume(100);
    }

    /**
     * Lowers hp. Once hp reaches zero or below, it sets pose 8 and state 9, zeroes the rise
     * counter that onExit advances, and stores the death spot in player.savedX and player.savedY
     * for revivePlayer. Another call while hp stays at or below zero repeats all of this and
     * restarts the rise.
     */
    public final void damagePlayer(double amount) {
        player.hp -= amount;
        if(player.hp <= 0.0) {
            player.setPose((short)8);//死亡
            blinkCounter = 0;
            nextState = 9;
            showRevivePrompt = false;
            player.savedX = player.x;
            player.savedY = player.y;
        }

    }

    /**
     * Shows the arrow hint with the given text and color and stores the position and width. It
     * turns the controller's tutorial flag off until hideArrowHint turns it back on.
     */
    public final void showDialog(int dialogX, int dialogY, int dialogWidth, String text, int color) {
        dialogActive = true;
        this.dialogX = dialogX;
        this.dialogY = dialogY;
        this.dialogWidth = dialogWidth;
        arrowHintText = text;
        dialogColor = color;
        taskChecker.tutorial = false;
    }

    /**
     * Hides the hint and sets the controller's tutorial flag again.
     */
    public final void hideArrowHint()     {
        dialogActive = false;
        taskChecker.tutorial = true;
    }
    /**
     * Draws the arrow at world position x, y less the scroll offsets, then the bottom strip and
     * the centered text, but only while the hint is active.
     */
    public final void drawDialog(int x,int y,int transform,Graphics g) {
        if(dialogActive) {
            int
                    width = arrowImage.getWidth(),
                    height = arrowImage.getHeight();
            // The arrow steps to a new phase every 3 calls and cycles through 4 phases. Each phase
            // starts the source region a third of the image further right and narrows it by the
            // same amount. With a 90-pixel image, phase 1 starts at x 30 with width 60.
            int sourceY = animFrame / 3 % 4 * width / 3;
            g.drawRegion(arrowImage, sourceY, 0, width - sourceY, height, transform, x - frameCounter, y - slideOffset, 0);
            animFrame++;
            // Covers rows 299 to 319, the bottom 21 rows of the screen; processAlpha true blends
            // the strip over the scene.
            g.drawRGB(dialogBuffer, 0, 240, 0, 299, 240, 21, true);
            g.setColor(dialogColor);
            g.setFont(smallFont);
            g.drawString(arrowHintText, 120 - smallFont.stringWidth(arrowHintText) / 2, 311 - smallFont.getHeight() / 2, 0);
        }

    }
    /**
     * Resets the per-run state. It seeds a new Random from the clock, zeroes the counters and
     * gold, and sets loadStep to 0 so loading starts over. The new empty Vectors drop every entity
     * from the previous run.
     */
    public final void onEnter() {
        random = new Random(System.currentTimeMillis());
        returning = false;
        animationFrames = 0;
        loadStep = 0;
        showRevivePrompt = false;
        soundIndex = 0;
        optionIndex = 0;
        returning = false;
        gold = 0;
        tick = 0;
        endTick = 0;
        shopTick = 0;
        animFrame = 0;
        dialogActive = false;
        gaugeHintsShown = false;
        arrowHintText = "";
        itemDrops = new Vector();
        turrets = new Vector();
        effects = new Vector();
        drops = new Vector();
    }
    // Loads the resources step by step, one step per call.
    public final void loadNextStep() {
        // Each call runs one case and then advances loadStep, so the loading screen can be drawn
        // between steps. Step 0 returns after its own increment and skips the shared one at the
        // end.
        switch(loadStep) {
            case 0:
                // Only stages 0 to 2 load the arrow and info-frame images used by the hint.
                switch(stage) {
                    case 0://第0关，第1关，第2关
                    case 1:
                    case 2:
                        arrowImage = loadImage("/jiantou.png");
                        infoRimImage = loadImage("/infoRim.png");
                        break;
                    default:
                        break;
                }
                // Picks the map and boss images by stage; stages not listed load no map here. For
                // example, stage 9 loads map3 and the second boss's body, hand and hp images.
                switch(stage) {
                    case 0://第0关，第1关，第2关，第3关，第4关，第7关，第10关，第14关
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 10:
                    case 14:
                        mapImage = loadImage("/map1.png");
                        bossImage = loadImage("/boss1.png");
                        bossHandImage = loadImage("/boss1Hand.png");
                        bossHpImage = loadImage("/bosshp.png");
                        loadStep++;
                        return;
                    case 5://第5关，第6关，第8关
                    case 6:
                    case 8:
                        mapImage = loadImage("/map2.png");
                        loadStep++;
                        return;
                    case 9://第9关，第11关，第12关，第15关
                    case 11:
                    case 12:
                    case 15:
                        boss2HandImage = loadImage("/boss2Hand.png");
                        mapImage = loadImage("/map3.png");
                        boss2Image = loadImage("/boss2.png");
                        bossHpImage = loadImage("/bosshp.png");
                        loadStep++;
                        return;
                    default:
                        loadStep++;
                        return;
                }
            case 1:
                playerImage = loadImage("/player.png");
                gameRimImage = loadImage("/gameRim.png");
                deathImage = loadImage("/death.png");
                break;
            case 2:
                capImage = loadImage("/cap.png");
                hpImage = loadImage("/hp.png");
                bossDoorImage = loadImage("/bossDoor.png");
                break;
            case 3:
                shoesImage = loadImage("/shoes.png");
                doorImage = loadImage("/door.png");
                transparentImage = loadImage("/touming.png");
                break;
            case 4:
                hitPlayerImage = loadImage("/hitPlayer.png");
                blastImage = loadImage("/blast.png");
                bossO2Image = loadImage("/bossO2.png");
                break;
            case 5:
                hitCapImage = loadImage("/hitCap.png");
                kjPropImage = loadImage("/kjProp.png");
                sweatImage = loadImage("/sweat.png");
                break;
            case 6:
                hitShoesImage = loadImage("/hitShoes.png");
                npc1Image = loadImage("/npc1.png");
                talkSmallImage = loadImage("/talkSmall.png");
                break;
            case 7:
                propImage = loadImage("/prop.png");
                npc2Image = loadImage("/npc2.png");
                // Loaded here for every stage because the shop on stages 6 and 14 draws this
                // image, and step 0 loads it only for stages 9, 11, 12 and 15.
                boss2HandImage = loadImage("/boss2Hand.png");
                break;
            case 8:
                faceImage = loadImage("/face.png");
                arkImage = loadImage("/ark.png");
                playMenuImage = loadImage("/playMenu.png");
                break;
            case 9:
                flyImage = loadImage("/fly.png");
                talkImage = loadImage("/talk.png");
                break;
            case 10:
                soilImage = loadImage("/soil.png");
                needleImage = loadImage("/aiguille.png");
                break;
            case 11:
                oreImage = loadImage("/ore.png");
                npcImage = loadImage("/npc.png");
                break;
            case 12:
                bgroundImage = loadImage("/bground.png");
                shopImage = loadImage("/shop.png");
                shopDoorImage = loadImage("/shopDoor.png");
                shopEddyImage = loadImage("/shopEddy.png");
                // The background width is cached once so later code need not query the image.
                bgroundWidth = bgroundImage.getWidth();
                break;
            case 13:
                // The null checks keep each buffer from being rebuilt when loading runs again
                // after onEnter. One constant ARGB value fills every pixel.
                if(screenBuffer == null) {
                    // 76800 is 240 * 320, one value per screen pixel.
                    screenBuffer = new int[76800];
                    for(int index = 0; index < screenBuffer.length; index++) {
                        screenBuffer[index] = -1879048192;
                    }
                }
                if(hpBarBuffer == null) {
                    hpBarBuffer = new int[4200];
                    for(int index = 0; index < hpBarBuffer.length; index++) {
                        // Rows are 140 pixels. Up to column 70 the value rises by 33554432 per
                        // column, which adds 2 to the top, alpha, byte; after that it falls by the
                        // same step. Column 70 wraps past the int range to -1660944385, which is
                        // the else branch's base, so column 71 sits one step below the peak. The
                        // bar is therefore most opaque in the middle.
                        if(index % 140 <= 70) {
                            hpBarBuffer[index] = 285212671 + index % 140 * 33554432;
                        }
                        else {
                            hpBarBuffer[index] = -1660944385 - (index % 140 - 70) * 33554432;
                        }
                    }
                }
                if(dialogBuffer == null) {
                    // 5040 is 240 * 21, the strip size that drawDialog draws.
                    dialogBuffer = new int[5040];
                    for(int index = 0; index < dialogBuffer.length; index++) {
                        dialogBuffer[index] = -1879048192;
                    }
                }
                // The initialized flag keeps inventory.init() to a single call even if this step
                // runs again after a reload.
                if(!inventory.loaded) {
                    inventory.loadAssets();
                    inventory.loaded = true;
                }
                // falls through
            case 14:
                // This flag also gates onKey: on stage 7, when it is false, any key leaves for
                // scene 12.
                soundEnabled = gameData.loadInfoFlag();
                // The track of the stage loaded, also after a boss stage was left for the menu.
                musicPlayer.playBgm(stage == 10 || stage == 11 ? "/boss.mid" : "/bg.mid");
                paused = true;
                context.startTransition(1, true, 2);
                break;
            default:
                break;
        }
        // The shared increment for steps 1 to 14. Any larger value reaches the default case, which
        // loads nothing.
        loadStep++;
    }
    /**
     * Casts the element of itemDrops at index; the index must be below the Vector's size.
     */
    public final ItemDrop getEntity(int index) {
        return (ItemDrop) itemDrops.elementAt(index);
    }
    // After reloadScene's onEnter: loads the stage's map and boss images, the first loading step.
    public final void update() {
        loadNextStep();
    }
    // Back in play where the player died, with full hp and oxygen: the revive book or a paid revive.
    public final void revivePlayer() {
        // Returns to pose 0 and state 1 with full hp and gauge and hitTimer set to 40. The player
        // then moves back to the spot that damagePlayer stored.
        player.setPose((short)0);
        nextState = 1;
        player.hp = player.maxHp;
        player.gauge = player.gaugeMax;
        player.hitTimer = 40;
        player.x = player.savedX;
        player.y = player.savedY;
    }
    // Drawn over the map and its entities: the task line and the bag-full popup.
    public final void drawEntities(Graphics g) {
        drawTaskHint(g);
        drawBagFull(g);
    }
    /**
     * Draws a white rounded box of the given width and 30 pixels high, centered on x, with the
     * talk image under it. The image's bottom edge rests on y less the scroll offset.
     */
    public final void drawBubble(Graphics g, int x, int y, int width, int height) {
        int
                imageWidth = talkImage.getWidth(),
                imageHeight = talkImage.getHeight();
        g.setColor(-1);
        g.fillRoundRect(x - frameCounter - width / 2, y - 30 - imageHeight - slideOffset, width, 30, 10, 10);
        g.setColor(0);
        g.drawRoundRect(x - frameCounter - width / 2, y - 30 - imageHeight - slideOffset, width, 30, 10, 10);
        drawImageClipped(talkImage, 0, 0, imageWidth, imageHeight, x - frameCounter - imageWidth / 2, y - imageHeight - slideOffset, g);
    }
    private void drawTalkBox(Graphics g) {
        // Each render in state 7 advances endTick once, so the opening animation lasts 9 frames.
        endTick++;
        if(endTick < 10) {
            // The clip widens by 24 pixels per frame around x 120, so the box opens from the
            // center. At endTick 5 the clip starts at x 60 and is 120 wide.
            g.setClip(120 - endTick * 12, 220, endTick * 24, 100);
            g.setColor(11184725);
            g.fillRoundRect(0, 240, 239, 80, 10, 10);
            g.setColor(0);
            g.drawRoundRect(0, 240, 239, 80, 10, 10);
            g.drawRoundRect(2, 242, 235, 76, 8, 8);
            g.setColor(11316913);
            g.drawRoundRect(1, 241, 237, 78, 9, 9);
            return;
        }
        // After the opening, a small name panel at the top left sits above the full-width text
        // box.
        g.setColor(6926572);
        g.fillRoundRect(5, 215, 65, 50, 8, 8);
        g.setColor(0);
        g.drawRoundRect(5, 215, 65, 50, 8, 8);
        g.drawRoundRect(7, 217, 61, 46, 6, 6);
        g.setColor(13099254);
        g.drawRoundRect(6, 216, 63, 48, 7, 7);
        g.setColor(11184725);
        g.fillRoundRect(0, 240, 239, 80, 10, 10);
        g.setColor(0);
        g.drawRoundRect(0, 240, 239, 80, 10, 10);
        g.drawRoundRect(2, 242, 235, 76, 8, 8);
        g.setColor(11316913);
        g.drawRoundRect(1, 241, 237, 78, 9, 9);
        // The key icon is drawn on 16 frames out of every 20, so it blinks.
        if(endTick % 20 <= 15) {
            g.setColor(-1);
            g.fillRoundRect(210, 295, 20, 20, 5, 5);
            g.setColor(0);
            g.drawRoundRect(210, 295, 20, 20, 5, 5);
            g.drawRoundRect(212, 297, 16, 16, 4, 4);
            g.setColor(11316913);
            g.drawRoundRect(211, 296, 18, 18, 4, 4);
            g.setColor(0);
            Turret.drawOutlinedText(g, "5", 216, 306, 0, -1, smallFont);
        }
        Graphics g2 = g;
        GameScreen2 self = this;
        // Speaker lines are drawn only when the controller has both trigger zones and a dialogue.
        if(taskChecker.triggerZones != null && self.taskChecker.dialogue != null) {
            // These offsets lift the icon by the player height plus its own height. They shift it
            // right by an eighth of the player width, less half the icon width.
            int offsetY = self.player.playerHeight + self.talkSmallImage.getHeight();
            int offsetX = self.player.playerWidth / 8 - self.talkSmallImage.getWidth() / 2;
            int speakerX = 0;
            int speakerY = 0;
            String speakerName = null;
            // The speaker entry for the controller's current step chooses who talks. Speaker 0
            // uses the first trigger zone's position and a fixed name; speaker 1 uses the second
            // zone and captiveName; speaker 2 uses the player and heroName. Both names are passed
            // through truncateText with limit 60.
            switch(self.taskChecker.dialogueSpeakers[self.taskChecker.step]) {
                case 0:
                    speakerX = self.taskChecker.triggerZones[0][0];
                    speakerY = self.taskChecker.triggerZones[0][1];
                    speakerName = "\u535a\u58eb";
                    break;
                case 1:
                    speakerX = self.taskChecker.triggerZones[1][0];
                    speakerY = self.taskChecker.triggerZones[1][1];
                    speakerName = truncateText(self.captiveName, 60);
                    break;
                case 2:
                    speakerX = self.player.x;
                    speakerY = self.player.y;
                    speakerName = truncateText(self.heroName, 60);
                    break;
                default:
                    break;
            }

            if(self.tick % 10 <= 5) {
                drawImageClipped(self.talkSmallImage, 0, 0, self.talkSmallImage.getWidth(), self.talkSmallImage.getHeight(), speakerX + offsetX - frameCounter, speakerY - offsetY - slideOffset, g2);
            }

            String line = self.taskChecker.dialogue[self.taskChecker.step];
            g2.setFont(smallFont);
            g2.setColor(0);
            // When the line for the current step is null, no name and no text are drawn, leaving
            // only the box.
            if(line != null) {
                Turret.drawOutlinedText(g2, speakerName, 36 - smallFont.stringWidth(speakerName) / 2, 231, 0, 16742400, smallFont);
                g2.setColor(0);
                // The dialogue body uses a bold, large, proportional font, wrapped to 230 pixels
                // starting at x 4.
                Font font = Font.getFont(32, 1, 8);
                drawWrappedText(line, 4, 245 + font.getHeight() / 2, 230, font, g2);
            }

        }
    }
    /**
     * The guard keeps a repeat call during talk from restarting the opening animation and the
     * blink timing.
     */
    public final void enterTalkState() {
        if(nextState != 7) {
            endTick = 0;
            tick = 0;
            nextState = 7;
            player.setPose((short)0);
        }
    }
    /**
     * Every state except loading first draws the tile map, then the layer for its state. The
     * inherited confirmation dialog is drawn last, over everything.
     */
    public final void render(Graphics g) {
        if(nextState!=0) {
            tileMap.render(g);
        }
        switch(nextState) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                // Anchor 33 is HCENTER plus BOTTOM, so the text is centered on x 120 with its
                // bottom at y 160.
                g.drawString("\u52a0\u8f7d\u4e2d...", 120, 160, 33);
                break;
            case 1://允许绘制菜单的条件：未展示对话框
                // The two halves of playMenuImage go to the bottom-left and bottom-right corners,
                // hidden while a dialog shows.
                if(!dialogVisible) {
                    int
                            width = playMenuImage.getWidth(),
                            height = playMenuImage.getHeight();
                    drawImageClipped(playMenuImage, 0, 0, width / 2, height, 0, 320 - height, g);
                    drawImageClipped(playMenuImage, width / 2, 0, width / 2, height, 240 - width / 2, 320 - height, g);
                }
                break;
            case 2:
                g.setClip(0, 0, 240, 320);
                switch(stage) {
                    case 3://第3关
                        GameScreen2 self = this;
                        // On stage 3, draws the first frame of a 5 by 3 sheet at the controller's
                        // pillar position, then a mirrored copy (transform 2) 30 pixels to the
                        // right.
                        g.drawRegion(self.npc2Image, 0, 0, self.npc2Image.getWidth() / 5, self.npc2Image.getHeight() / 3, 0, self.taskChecker.pillarX - frameCounter, self.taskChecker.pillarY - slideOffset - self.npc2Image.getHeight() / 3, 0);
                        g.drawRegion(self.npc2Image, 0, 0, self.npc2Image.getWidth() / 5, self.npc2Image.getHeight() / 3, 2, self.taskChecker.pillarX - frameCounter + 30, self.taskChecker.pillarY - slideOffset - self.npc2Image.getHeight() / 3, 0);
                        break;
                    default:
                        break;
                }
                // Black bands above y 85 and below y 240 frame the scene, with a white line along
                // each inner edge.
                if(stage == 3 || showHint) {//showHint显示胜利标志
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 85);
                    g.fillRect(0, 240, 240, 100);
                    g.setColor(-1);
                    g.drawLine(0, 85, 240, 85);
                    g.drawLine(0, 240, 240, 240);
                }

                if(showHint) {
                    // captiveName is joined into the middle of the win message.
                    String message = "\u606d\u559c\u4f60\u6551\u51fa" + captiveName + "\u83b7\u5f97\u80dc\u5229\uff01";
                    g.setClip(0, 0, 240, 320);
                    Turret.drawOutlinedText(g, message, 120 - largeFont.stringWidth(message) / 2, 50, 4480504, 16711908, largeFont);
                    Turret.drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", 120 - smallFont.stringWidth("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355") / 2, 260, 0, -1, smallFont);
                }
                drawMessage(g);
                break;
            case 4:
                inventory.paint(g);
                break;
            case 5:
                drawSystemMenu(g);
                break;
            case 6:
                drawSoundMenu(g);
                break;
            case 7:
                tick++;
                drawTalkBox(g);
                break;
            case 8:
                drawTransition(g);
                break;
            case 9:
                // The panel stays hidden during the rise; onExit sets the flag only after frame
                // 30.
                if(showRevivePrompt) {
                    g.setColor(-1);
                    g.fillRoundRect(0, 120, 240, 50, 10, 10);
                    g.setColor(0);
                    g.drawRoundRect(0, 120, 240, 50, 10, 10);
                    g.drawRoundRect(2, 122, 236, 46, 9, 9);
                    g.setColor(0);
                    g.drawString("\u662f\u5426\u539f\u5730\u590d\u6d3b?", 120 - smallFont.stringWidth("\u662f\u5426\u539f\u5730\u590d\u6d3b") / 2, 135 - smallFont.getHeight() / 2, 0);
                    Turret.drawOutlinedText(g, "\u221a", 30, 160, 217345, 7117261, smallFont);
                    Turret.drawOutlinedText(g, "\u00d7", 200, 160, 14028045, 7117261, smallFont);
                }
                break;
            case 12:
                // Shop stages 14 and 6. The eddy strip sits 36 pixels right of the shop image and
                // 23 pixels higher. Two hand frames, picked by the parity of the controller timer,
                // are drawn rotated at the shop's left and right edges.
                if(stage == 14 || stage == 6) {
                    //商店
                    Graphics g4 = g;
                    GameScreen2 self = this;
                    shopTick++;
                    drawImageClipped(self.shopEddyImage, self.shopTick / 2 % 3 * self.shopEddyImage.getWidth() / 3, 0, self.shopEddyImage.getWidth() / 3, self.shopEddyImage.getHeight(), self.taskChecker.shopX - frameCounter + 36, self.taskChecker.shopY - self.shopImage.getHeight() - slideOffset + 1 + self.tileMap.offsetY - 23, g4);
                    drawImageClipped(self.shopImage, 0, 0, self.shopImage.getWidth(), self.shopImage.getHeight(), self.taskChecker.shopX - frameCounter, self.taskChecker.shopY - self.shopImage.getHeight() - slideOffset + 1 + self.tileMap.offsetY, g4);
                    g4.drawRegion(self.boss2HandImage, 48, self.taskChecker.timer % 2 * self.boss2HandImage.getHeight() / 2, self.boss2HandImage.getWidth() - 48, self.boss2HandImage.getHeight() / 2, 5, self.taskChecker.shopX - frameCounter, self.taskChecker.shopY - slideOffset + 1, 0);
                    g4.drawRegion(self.boss2HandImage, 48, self.taskChecker.timer % 2 * self.boss2HandImage.getHeight() / 2, self.boss2HandImage.getWidth() - 48, self.boss2HandImage.getHeight() / 2, 5, self.taskChecker.shopX - frameCounter + self.shopImage.getWidth() - self.boss2HandImage.getHeight() / 2, self.taskChecker.shopY - slideOffset + 1, 0);
                }
                break;
            default:
                break;
        }
        if(dialogVisible) {
            drawDialog(g);
        }
    }

    /**
     * Returns false as soon as a slot whose type is not 7 has itemId -1, the value clearUnit
     * writes into an emptied slot. An empty slot list returns true.
     */
    public final boolean hasNoActiveUnits() {
        for(int index = 0; index < inventory.itemSlots.size(); index++) {
            PaymentCodes slot;
            if((slot = (PaymentCodes)inventory.itemSlots.elementAt(index)).type != 7 && slot.itemId == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the first slot of type 0 with one item 4 of type 9 and returns. When no such slot
     * exists, it sets animationFrames to 30 instead.
     */
    public final void queueUnit(int index, int amount) {
        for(int queueIndex = 0; queueIndex < inventory.itemSlots.size(); queueIndex++) {
            PaymentCodes slot;
            if((slot = (PaymentCodes)inventory.itemSlots.elementAt(queueIndex)).type == 0 && slot.type != 7) {
                slot.type = 9;
                slot.itemId = 4;
                slot.count = 1;
                return;
            }
        }
        animationFrames = 30;
    }
    /**
     * Dims the whole screen, then draws the panel at 40, 60, the highlight behind the chosen
     * option and a separator at y 160. It needs screenBuffer and hpBarBuffer from load step 13.
     */
    private void drawSoundMenu(Graphics g) {
        if(panelBuffer == null) {
            panelBuffer = new int[32000];
            for(int index = 0; index < panelBuffer.length; index++) {
                panelBuffer[index] = 1077367020;
            }
        }
        // Built here only if drawSystemMenu has not built it first. The two builders use slightly
        // different constants, so whichever menu opens first decides the stored values.
        if(lineBuffer == null) {
            lineBuffer = new int[100];
            for(int index = 0; index < lineBuffer.length; index++) {
                if(index <= 50) {
                    lineBuffer[index] = 268435458 + index * 83886082;
                }
                else {
                    lineBuffer[index] = 167772262 - (index - 50) * 83886082;
                }
            }
        }
        g.drawRGB(screenBuffer, 0, 240, 0, 0, 240, 320, true);
        g.drawRGB(panelBuffer, 0, 160, 40, 60, 160, 200, true);
        // soundIndex 0 puts the 20-pixel bar at y 130, behind the first label at 138. Index 1 puts
        // it at y 170, behind the second label at 178.
        g.drawRGB(hpBarBuffer, 0, 140, 50, 130 + soundIndex * 40, 140, 20, true);
        g.drawRGB(lineBuffer, 0, 100, 70, 160, 100, 1, true);
        g.setColor(9471);
        g.drawRect(40, 60, 160, 200);
        g.setColor(10595830);
        g.drawRect(41, 61, 158, 198);
        g.setColor(7041956);
        g.drawRect(42, 62, 156, 196);
        Turret.drawOutlinedText(g, "\u5f00", 112, 138, 16165642, 0, smallFont);
        Turret.drawOutlinedText(g, "\u5173", 112, 178, 16165642, 0, smallFont);
        Turret.drawOutlinedText(g, "\u97f3\u4e50\u8bbe\u7f6e", 120 - largeFont.stringWidth("\u97f3\u4e50\u8bbe\u7f6e") / 2, 90, 16165642, 228095, largeFont);
        Turret.drawOutlinedText(g, "OK", 112, 260, 16165642, 228095, smallFont);
    }
    /**
     * Lays out four options 30 pixels apart: labels at 115, 145, 175 and 205, separators at 130,
     * 160 and 190. The 22-pixel highlight sits at 105 + optionIndex * 30, so option 2 puts it at y
     * 165.
     */
    private void drawSystemMenu(Graphics g) {
        if(menuBuffer == null) {
            menuBuffer = new int[12000];
            for(int index = 0; index < menuBuffer.length; index++) {
                menuBuffer[index] = 1610612736;
            }
        }
        if(selectorBuffer == null) {
            selectorBuffer = new int[2200];
            for(int index = 0; index < selectorBuffer.length; index++) {
                // Rows are 100 pixels. Up to column 50 the top byte rises by 3 per column, then it
                // falls, using the same int wrap as hpBarBuffer: column 50 lands on -1761607681.
                if(index % 100 <= 50) {
                    selectorBuffer[index] = 16777215 + 50331648 * (index % 100);
                }
                else {
                    selectorBuffer[index] = -1761607681 - (index % 100 - 50) * 50331648;
                }
            }
        }
        if(lineBuffer == null) {
            lineBuffer = new int[100];
            for(int index = 0; index < lineBuffer.length; index++) {
                if(index <= 50) {
                    lineBuffer[index] = 268435456 + index * 83886080;
                }
                else {
                    lineBuffer[index] = 167772160 - (index - 50) * 83886080;
                }
            }
        }
        // Uses the same full-screen dim as the sound menu, which relies on load step 13.
        g.drawRGB(screenBuffer, 0, 240, 0, 0, 240, 320, true);
        g.drawRGB(menuBuffer, 0, 100, 70, 100, 100, 120, true);
        g.drawRGB(selectorBuffer, 0, 100, 70, 105 + optionIndex * 30, 100, 22, true);
        for(int index = 1; index <= 3; index++) {
            g.drawRGB(lineBuffer, 0, 100, 70, 100 + index * 30, 100, 1, true);
        }
        g.setColor(5329749);
        g.drawRect(70, 100, 100, 120);
        g.setColor(6317159);
        g.drawRect(72, 102, 96, 116);
        Turret.drawOutlinedText(g, "\u4fdd\u5b58", 120 - smallFont.stringWidth("\u4fdd\u5b58") / 2, 115, -1, 16223291, smallFont);
        Turret.drawOutlinedText(g, "\u8bbe\u7f6e", 120 - smallFont.stringWidth("\u8bbe\u7f6e") / 2, 145, -1, 16223291, smallFont);
        Turret.drawOutlinedText(g, "\u5e2e\u52a9", 120 - smallFont.stringWidth("\u5e2e\u52a9") / 2, 175, -1, 16223291, smallFont);
        Turret.drawOutlinedText(g, "\u4e3b\u83dc\u5355", 120 - smallFont.stringWidth("\u4e3b\u83dc\u5355") / 2, 205, -1, 16223291, smallFont);
        Turret.drawOutlinedText(g, "\u221a", 0, 320 - smallFont.getHeight() / 2, 217345, 7117261, smallFont);
        Turret.drawOutlinedText(g, "\u00d7", 240 - smallFont.stringWidth("\u00d7"), 320 - smallFont.getHeight() / 2, 14028045, 7117261, smallFont);
    }

    /**
     * Serves as the per-frame update. Music resumes in state 1 and pauses in any other state, and
     * the stage controller updates unless the player is in state 8. While no confirmation dialog
     * shows, the state picks the work, and the shown hp and gauge then ease toward their real
     * values.
     */
    public final void onExit() {
        if(nextState == 1) {
            musicPlayer.resumeMusic();
        }
        else {
            musicPlayer.pauseMusic();
        }
        if(player.state != 8) {
            taskChecker.update(this);
        }
        if(!dialogVisible) {
            switch(nextState) {
                case 0:
                    // Loading advances one step per frame while the state is 0.
                    loadNextStep();
                    break;
                case 1:
                    // The lists update in this order: drops, item drops, effects, turrets, then
                    // the player. Each element receives its own index in its list.
                    for(int index = 0; index < drops.size(); index++) {
                        Drop drop;
                        (drop = (Drop)drops.elementAt(index)).collect(index);
                    }
                    for(int index = 0; index < itemDrops.size(); index++) {
                        getEntity(index).collect(this, index);
                    }
                    for(int index = 0; index < effects.size(); index++) {
                        Actor actor;
                        (actor = (Actor)effects.elementAt(index)).update(index);
                    }
                    for(int index = 0; index < turrets.size(); index++) {
                        Turret turret;
                        (turret = (Turret)turrets.elementAt(index)).update(index);
                    }
                    player.update();
                    break;
                case 9:
                    // The player rises 2 pixels per frame for 30 frames, 60 in all. Frames 1 to 10
                    // also move 2 left and frames 11 to 20 move 2 right, so x ends where it began.
                    blinkCounter++;
                    if(blinkCounter <= 10) {
                        player.y -= 2;
                        player.x -= 2;
                    }
                    else if(blinkCounter <= 20) {
                        player.y -= 2;
                        player.x += 2;
                    }
                    else if(blinkCounter <= 30) {
                        player.y -= 2;
                    }
                    else if(hasUnitWithState(11)) {
                        revivePlayer();
                        clearUnit(11);
                    }
                    else {
                        showRevivePrompt = true;
                    }
                    // The view keeps the player 100 pixels from the left, clamped between 0 and
                    // the map width less 240; a map 40 tiles wide, 1200 pixels, stops at 960.
                    // Vertically the player sits 160 below the top, and the clamp applies only at
                    // the bottom edge.
                    if((frameCounter = player.x - 100) <= 0) {
                        frameCounter = 0;
                    }
                    else if(frameCounter >= tileMap.tiles[0].length * 30 - 240) {
                        frameCounter = tileMap.tiles[0].length * 30 - 240;
                    }
                    if((slideOffset = player.y - 160) >= tileMap.tiles.length * 30 - 320) {
                        slideOffset = tileMap.tiles.length * 30 - 320;
                    }
                    break;
                default:
                    break;
            }
            GameScreen2 self;
            // Shown hp climbs by 5% of maxHp per frame but drops by only 1 per frame. With maxHp
            // 200, a heal from 50 to 100 shows in 5 frames, while a fall from 100 to 50 takes 50
            // frames.
            if((self = this).player.displayHp < self.player.hp) {
                self.player.displayHp += self.player.maxHp * 5.0 / 100.0;
                if(self.player.displayHp >= self.player.hp) {
                    self.player.displayHp = self.player.hp;
                }
            }
            if(self.player.displayHp > self.player.hp) {
                self.player.displayHp -= 1.0;
                if(self.player.displayHp < self.player.hp) {
                    self.player.displayHp = self.player.hp;
                }
            }
            // The gauge follows the same rule, using gaugeMax.
            if(self.player.displayGauge < self.player.gauge) {
                self.player.displayGauge += self.player.gaugeMax * 5.0 / 100.0;
                if(self.player.displayGauge > self.player.gauge) {
                    self.player.displayGauge = self.player.gauge;
                }
            }
            if(self.player.displayGauge > self.player.gauge) {
                self.player.displayGauge -= 1.0;
                if(self.player.displayGauge < self.player.gauge) {
                    self.player.displayGauge = self.player.gauge;
                }
            }
        }
    }

    /**
     * Returns true when a slot of type 9 holds an itemId equal to the argument; the death rise
     * checks it with 11.
     */
    public final boolean hasUnitWithState(int index) {
        for(int unitIndex = 0; unitIndex < inventory.itemSlots.size(); unitIndex++) {
            PaymentCodes slot;
            if((slot = (PaymentCodes)inventory.itemSlots.elementAt(unitIndex)).type == 9 && slot.itemId == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first quick slot set to 4, or -1 when none is.
     */
    public final int findBoxIndex(int boxIndex) {
        for(int index = 0; index < inventory.quickSlots.length; index++) {
            if(inventory.quickSlots[index] == 4) {
                return index;
            }
        }
        return -1;
    }
    /**
     * Each case applies an item and calls clearUnit only when it succeeds. A failed placement, or
     * a blocked stage, leaves the item in the inventory.
     */
    public final void useItem(int index) {
        switch(index) {
            case 1:
                // Sets hp to the fixed value 100.0.
                player.hp = 100.0;
                clearUnit(index);
                return;
            case 2:
                // Example: a gauge of 150 with gaugeMax 200 rises to 250 and is capped at 200.
                player.gauge += 100.0;
                if(player.gauge > player.gaugeMax) {
                    player.gauge = player.gaugeMax;
                }
                clearUnit(index);
                return;
            case 3:
                player.gauge = player.gaugeMax;
                clearUnit(index);
                return;
            case 4:
            case 5:
                // A turret is placed only while none exists, the player can stand at the spot, y
                // is not negative and the player's state is 0 or 1.
                if(turrets.isEmpty() && player.canStandAt(player.x, player.y) && player.y >= 0 && (player.state == 1 || player.state == 0)) {
                    turrets.addElement(new Turret(player.x, player.y, index, this));
                    clearUnit(index);
                    return;
                }
                break;
            case 6:
                // Items 6, 7 and 8 do nothing on stages 10 and 11.
                if(stage != 10 && stage != 11) {
                    // Needs tile 1 at the player's cell and a row above the last one, so the
                    // turret fits one tile lower. With the player at y 95, row 3 is checked and
                    // the turret goes to y 125.
                    if(turrets.isEmpty() && player.canStandAt(player.x, player.y) && player.y > 0 && player.y < tileMap.tiles.length * 30 - 30 && (player.state == 1 || player.state == 0) && tileMap.tiles[player.y / 30][player.x / 30] == 1) {
                        turrets.addElement(new Turret(player.x, player.y + 30, index, this));
                        clearUnit(index);
                        return;
                    }
                    break;
                }
                break;
            case 7:
                if(stage != 10 && stage != 11) {
                    // Moves the player to the top of the map, 90 pixels right of the shop, and
                    // sets the scroll so the player is 120 pixels from the left. slideOffset
                    // becomes 0 - 200 = -200.
                    player.y = 0;
                    player.x = taskChecker.shopX + 90;
                    frameCounter = player.x - 240 / 2;
                    slideOffset = player.y - 160 * 5 / 4;
                    clearUnit(index);
                    return;
                }
                break;
            case 8:
                if(stage != 10 && stage != 11) {
                    // Makes the same move as item 7, but first stores the current spot in savedX
                    // and savedY and sets returning.
                    savedX = player.x;
                    savedY = player.y;
                    player.y = 0;
                    player.x = taskChecker.shopX + 90;
                    frameCounter = player.x - 240 / 2;
                    slideOffset = player.y - 160 * 5 / 4;
                    returning = true;
                    clearUnit(index);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empties the first slot holding that itemId, whatever its type; only one slot is cleared per
     * call.
     */
    public final void clearUnit(int index) {
        for(int unitIndex = 0; unitIndex < inventory.itemSlots.size(); unitIndex++) {
            PaymentCodes slot;
            if((slot = (PaymentCodes)inventory.itemSlots.elementAt(unitIndex)).itemId == index) {
                slot.type = 0;
                slot.itemId = -1;
                slot.count = 0;
                return;
            }
        }
    }
    /**
     * Every path except the stage 7 exit ends by passing the key to the controller's onKeyPressed.
     */
    public final void onKey(int key) {
        // When the flag loaded in step 14 is false on stage 7, any key sends play to scene 12 with
        // Settings.state 2.
        if(stage == 7 && !soundEnabled) {
            context.changeScene(12, 1, true, 2);
            Settings.active = false;
            Settings.state = 2;
            context.reloadScene();
            return;
        }
        GameScreen2 self = this;
        if(dialogVisible) {
            // Matches the exact text that system-menu option 0 passes to showDialog when a record
            // already exists. Key -7 closes the dialog, keys -6 and -5 close it and save, and any
            // other dialog ignores keys here.
            if(self.dialogText.equals("\u662f\u5426\u8986\u76d6\u539f\u6709\u8bb0\u5f55?")) {
                switch(key) {
                    case -7:
                        self.hideDialog();
                        break;
                    case -6:
                    case -5:
                        self.hideDialog();
                        gameData.saveGame();
                        break;
                    default:
                        break;
                }
            }
        }
        else {
            switch(nextState) {
                case 1:
                    // The hero gets every key first, so the keys handled below also reach it.
                    self.player.handleKey(key);
                    switch(key) {
                        case -7:
                            // Opens the inventory transition with the inventory cursor and scroll
                            // reset to 0.
                            self.context.startTransition(4, true, 0);	self.inventory.row = 0; self.inventory.col = 0;	self.inventory.scrollRow = 0; self.resetFlags();
                            break;
                        case -6:
                            nextState = 5;
                            self.optionIndex = 0;
                            self.resetFlags();
                            break;
                        // quick-bar slot keys
                        case 55:
                            // Keys 55, 57, 58 and 59 use quick slots 0 to 3, but only when the
                            // slot is set and the inventory still counts that item.
                            if(self.inventory.quickSlots[0] != 0 && self.inventory.countItems(self.inventory.quickSlots[0]) != 0) {
                                self.useItem(self.inventory.quickSlots[0]);
                            }
                            break;
                        case 57:
                            if(self.inventory.quickSlots[1] != 0 && self.inventory.countItems(self.inventory.quickSlots[1]) != 0) {
                                self.useItem(self.inventory.quickSlots[1]);
                            }
                            break;
                        case 58:
                            if(self.inventory.quickSlots[2] != 0 && self.inventory.countItems(self.inventory.quickSlots[2]) != 0) {
                                self.useItem(self.inventory.quickSlots[2]);
                            }
                            break;
                        case 59:
                            if(self.inventory.quickSlots[3] != 0 && self.inventory.countItems(self.inventory.quickSlots[3]) != 0) {
                                self.useItem(self.inventory.quickSlots[3]);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    self.inventory.handleKey(key);
                    break;
                case 5:
                    switch(key) {
                        case -7:
                            nextState = 1;
                            break;
                        case -6:
                        case -5:
                            switch(self.optionIndex) {
                                case 0://保存游戏指令
                                    // With no stored record it saves at once; otherwise it asks
                                    // through the confirmation that the dialog branch above
                                    // handles. Play resumes in either case.
                                    if(gameData.getRecordCount() == 0) {
                                        gameData.saveGame();
                                    }
                                    else {
                                        self.showDialog("\u662f\u5426\u8986\u76d6\u539f\u6709\u8bb0\u5f55?");
                                    }
                                    nextState = 1;
                                    break;
                                case 1:
                                    nextState = 6;
                                    break;
                                case 2:
                                    // Options 2 and 3 switch to scenes 2 and 1 and reload.
                                    self.context.changeScene(2, 1, true, 2);
                                    self.context.reloadScene();
                                    break;
                                case 3:
                                    self.context.changeScene(1, 1, true, 2);
                                    self.context.reloadScene();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Key -4 also opens the sound menu, but only from option 1.
                        case -4:
                            if(self.optionIndex == 1) {
                                nextState = 6;
                            }
                            break;
                        // Key -2 moves the highlight down, wrapping from 3 to 0; key -1 moves it
                        // up, wrapping from 0 to 3.
                        case -2:
                            self.optionIndex++;
                            if(self.optionIndex > 3) {
                                self.optionIndex = 0;
                            }
                            break;
                        case -1:
                            self.optionIndex--;
                            if(self.optionIndex < 0) {
                                self.optionIndex = 3;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch(key) {
                        case -5:
                            // Index 0 turns music on and resumes it; index 1 pauses it and then
                            // turns it off. Either choice returns to play.
                            if(self.soundIndex == 0) {
                                self.musicPlayer.musicEnabled = true;
                                self.musicPlayer.resumeMusic();
                            }
                            else {
                                self.musicPlayer.pauseMusic();
                                self.musicPlayer.musicEnabled = false;
                            }
                            nextState = 1;
                            break;
                        case -2:
                            self.soundIndex++;
                            if(self.soundIndex > 1) {
                                self.soundIndex = 0;
                            }
                            break;
                        case -1:
                            self.soundIndex--;
                            if(self.soundIndex < 0) {
                                self.soundIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 9:
                    // Keys act only once the rise has passed frame 30 and the prompt is up. Key -6
                    // goes to scene 12 with Settings.state 1, and key -7 goes to scene 1.
                    if(self.showRevivePrompt && self.blinkCounter > 30) {
                        if(key == -6) {//重生
                            self.context.changeScene(12, 1, true, 2);
                            Settings.active = false;
                            Settings.state = 1;
                            self.context.reloadScene();
                            break;
                        }
                        if(key == -7) {
                            self.context.changeScene(1, 1, true, 2);
                            self.context.reloadScene();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        taskChecker.onKeyPressed(key, this);
    }

    /**
     * Key releases reach the hero only during play, state 1.
     */
    public final void onKeyReleased(int key) {
        switch(nextState) {
            case 0:
                return;
            case 1:
                player.onKeyReleased(key);
                break;
            default:
                break;
        }
    }
}
