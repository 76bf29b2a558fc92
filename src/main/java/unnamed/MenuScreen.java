/*
 * Runs the main menu: four items cut from a sprite sheet, moved with wrap-around and chosen with a
 * confirm key to start a new game, load a save, switch to scene 2 or quit. update() checks the
 * record store to decide whether the first two slots show rows 0 and 1 or the same rows swapped.
 * onEnter() loads the images, render() draws the items plus a timed no-save message, and onKey()
 * acts on the choice. Loading spans two calls: onKey() clears gameData.loaded, sets nextState to
 * 11 and calls gameData.loadGame(), and onExit() switches to scene 5 only once gameData.loaded is
 * true. The new-game and load paths release the images and clear context.menuScreen.
 */
package unnamed;

import main.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 主菜单
 */
public final class MenuScreen extends GameScreen {

    /**
     * 菜单背景
     */
    private Image backgroundImage = null;

    /**
     * 菜单图片
     */
    private Image menuImage = null;

    /**
     * 菜单图片大小
     */
    private int itemWidth, itemHeight;

    /**
     * 菜单当前选中项
     */
    private int selectedIndex2;

    /**
     * 每个菜单项在菜单图片中对应的行
     */
    private int[] itemStates;

    /**
     * 提示信息
     */
    private String emptyRecordMessage;

    /**
     * 构造函数
     */
    public MenuScreen(GameCanvas context) {
        super(context);
    }

    /**
     * 主菜单初始化
     */
    public final void update() {
        // Slot i shows row itemStates[i] of menu.png, and the rows start in order 0..3.
        selectedIndex2 = 0;
        emptyRecordMessage = "提示:没有保存记录!!";
        itemStates = new int[] { 0, 1, 2, 3 };
        try {
// 打开存储
            gameData.store = RecordStore.openRecordStore(gameData.storeName, true);
            // Passing true to openRecordStore creates the store if it is missing, so a first run
            // sees zero records.
            if (gameData.store != null) {
                // When records exist, slot 0 shows row 1 and slot 1 shows row 0. onKey() treats
                // whichever slot shows row 0 as new game and the other as load.
                if (gameData.store.getNumRecords() == 0) {
// 没有记录,保持默认顺序
                    itemStates[0] = 0;
                    itemStates[1] = 1;
                } else {
// 有记录,交换前两项
                    itemStates[0] = 1;
                    itemStates[1] = 0;
                }
            }
        } catch (RecordStoreNotOpenException e) {
            // On either exception update() returns early; if the swap has not happened yet,
            // itemStates keeps its default order {0,1,2,3}.
            e.printStackTrace();
            return;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return;
        }
        // The store is closed once its records are counted; onKey() reopens it when the load item
        // is chosen.
        try {
// 关闭存储
            gameData.store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 准备主菜单
     */
    public final void onEnter() {
        backgroundImage = loadImage("/menuback.png");
        menuImage = loadImage("/menu.png");
        // menu.png has 2 columns and 4 rows, with normal items in the left half and highlighted
        // items in the right half, so each item is itemWidth/2 by itemHeight/4.
        itemWidth = menuImage.getWidth();
        itemHeight = menuImage.getHeight();
        // A blinkCounter of 0 or less hides the no-save message, so resetting it here starts the
        // menu without that message.
        blinkCounter = 0;
    }

    /**
     * 主菜单绘制
     */
    public final void render(Graphics g) {
// 绘制主菜单背景
        drawImageClipped(backgroundImage, 0, 0,
                         backgroundImage.getWidth(),
                         backgroundImage.getHeight(), 0, 0, g);
        // Slot i is drawn at x 75, y 155 + i*itemHeight/4. With a 160-pixel-tall sheet each row is
        // 40 pixels high, so slot 2 sits at y 235 and takes source row itemStates[2] = 2, which
        // starts at y 80.
        for (int i = 0; i < 4; i++) {
// 绘制主菜单项目
            drawImageClipped(menuImage, 0, (itemStates[i] * itemHeight) / 4,
                             itemWidth / 2, itemHeight / 4, 75,
                             155 + (i * itemHeight / 4), g);
            // The right-half highlighted image is drawn over the normal image of the selected
            // slot.
            if (i == selectedIndex2) {
// 绘制主菜单项目选中效果
                drawImageClipped(menuImage, itemWidth / 2,
                                 (itemStates[i] * itemHeight) / 4,
                                 itemWidth / 2, itemHeight / 4, 75,
                                 155 + (selectedIndex2 * itemHeight / 4), g);
            }
        }
        // blinkCounter drops by one on every render, so setting it to 40 shows the message for 40
        // frames; after that it keeps falling below zero and the message stays hidden.
        if (blinkCounter-- > 0) {
            Turret.drawOutlinedText(g, emptyRecordMessage, 120 -
                    smallFont.stringWidth(emptyRecordMessage) / 2,
                    320 - smallFont.getHeight() / 2, 0, 4670523, smallFont);
        }
    }

    /**
     * 释放主菜单相关资源
     */
    private void releaseResources() {
        // Drops the image and table references so they can be collected; render() reads the images
        // and onKey() reads itemStates, so neither may run afterwards.
        backgroundImage = null;
        menuImage = null;
        itemStates = null;
        emptyRecordMessage = null;
        System.gc();
    }

    /**
     * 离开场景处理
     */
    public final void onExit() {
        // Only state 11, a load in progress, does anything here.
        switch (nextState) {
            case 0: break;
            case 1: break;
            case 2: break;
            case 3: break;
            case 11:
                // onKey() cleared gameData.loaded before calling loadGame(), so this acts only
                // after the flag is true again. It then enters scene 5 and clears the flag for the
                // next load.
                if (gameData.loaded) {
                    context.changeScene(5, 0, true, 2);
                    releaseResources();
                    context.menuScreen = null;
                    gameData.loaded = false;
                }
                break;
        }

    }

    /**
     * 主菜单按键事件处理
     */
    public final void onKey(int key) {
        // As in the other screens, keys take effect only in state 1.
        switch (nextState) {
            case 0: break;
            case 1:
                switch (key) {
                    case -1: {
                        // Key -1 moves the selection up and wraps from 0 to 3.
                        selectedIndex2--;
                        if (selectedIndex2 < 0) {
                            selectedIndex2 = 3;
                            break;
                        }
                        break;
                    }
                    case -2: {
                        // Key -2 moves the selection down and wraps from 3 to 0.
                        selectedIndex2++;
                        if (selectedIndex2 > 3) {
                            selectedIndex2 = 0;
                            break;
                        }
                        break;
                    }
                    // Key -5 confirms the selected slot.
                    case -5: {
                        switch (selectedIndex2) {
                            case 0: {
                                // The slot showing row 0 starts a new game through scene 11 and
                                // releases the menu. The break leaves the slot switch, skipping
                                // the load code below.
                                if (itemStates[0] == 0) {
                                    context.changeScene(11, 1, true, 2);
                                    context.reloadScene();
                                    releaseResources();
                                    context.menuScreen = null;
                                    break;
                                }
                                try {
                                    // Otherwise this slot is the load item, and the store is
                                    // reopened to check for a save.
                                    gameData.store = RecordStore.openRecordStore(gameData.storeName, true);
                                    if (gameData.store != null) {
                                        if (gameData.store.getNumRecords() == 0) {
                                            // With no save, the no-save message shows for 40
                                            // renders and the menu stays open.
                                            blinkCounter = 40;
                                        } else {
                                            // loaded is cleared before loadGame() is called, so
                                            // onExit() waits for the flag to become true instead
                                            // of acting on an old true value.
                                            gameData.loaded = false;
                                            nextState = 11;
                                            gameData.loadGame();
                                        }
                                    }
                                } catch (RecordStoreNotOpenException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (RecordStoreException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    gameData.store.closeRecordStore();
                                } catch (RecordStoreNotOpenException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (RecordStoreException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                // This mirrors slot 0. When saves exist, update() puts row 0 here,
                                // so this slot starts a new game; otherwise it is the load slot
                                // and only shows the message.
                                if (itemStates[1] == 0) {
                                    context.changeScene(11, 1, true, 2);
                                    context.reloadScene();
                                    releaseResources();
                                    context.menuScreen = null;
                                    break;
                                }
                                try {
                                    gameData.store = RecordStore.openRecordStore(gameData.storeName, true);
                                    if (gameData.store != null) {
                                        if (gameData.store.getNumRecords() == 0) {
                                            blinkCounter = 40;
                                        } else {
                                            gameData.loaded = false;
                                            nextState = 11;
                                            gameData.loadGame();
                                        }
                                    }
                                } catch (RecordStoreNotOpenException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (RecordStoreException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    gameData.store.closeRecordStore();
                                } catch (RecordStoreNotOpenException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (RecordStoreException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            }
                            case 2: {
                                // Slot 2 switches to scene 2 without releasing the menu, so
                                // context.menuScreen still holds this instance.
                                context.changeScene(2, 1, true, 2);
                                context.reloadScene();
                                break;
                            }
                            case 3: {
                                // Slot 3 ends the application through the MIDlet.
                                context.midlet.notifyDestroyed();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }
}
