/*
 * Runs a 240x320 full-screen game loop. A background thread runs the current scene's onExit step
 * and requests a repaint every 50 ms. paint renders that scene off-screen before copying it to the
 * display. Scenes come lazily from currentScene, keyed on the shared static GameScreen.sceneId.
 * startTransition and changeScene save the last frame so that doTransition can slide or fade from
 * it to the new one.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.HelpScreen;
import unnamed.LogoScene;
import unnamed.MenuScreen;
import unnamed.NameScreen;
import unnamed.PauseScene;
import unnamed.ShopScreen;

/**
 * Fixed 240x320 canvas with a 50 ms frame loop. GameScreen.sceneId selects the scene and
 * GameScreen.nextState selects its sub-state.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * 游戏基本数据
	 */
	protected boolean running;
	/**
	 * Cleared by hideNotify and set by startLoop and showNotify, while the loop thread reads it;
	 * volatile makes each change visible to that thread.
	 */
	private volatile boolean active;
	public MenuScreen menuScreen;
	public HelpScreen helpScreen;
	public GameScreen2 worldScene;
	public LogoScene logoScene;
	public NameScreen nameScreen;
	public ShopScreen shopScreen;
	private GameState infoScene;
	private PauseScene pauseScene;
	public GameMidlet midlet;
	/**
	 * frameImage is the only buffer copied to the screen; during a transition offImage receives
	 * the new scene, backImage holds the old frame, and doTransition composes both into
	 * frameImage.
	 */
	private Graphics frameGraphics;
	private Image frameImage;
	private Graphics offGraphics;
	private Image offImage;
	private Graphics backGraphics;
	private Image backImage;
	/**
	 * transitionType 0 or 1 is a slide and 2 or 3 a fade; fadeAlpha only ever changes by multiples
	 * of 0x33000000, so only its alpha byte is set.
	 */
	private int transitionType;
	private int transitionOffset;
	private boolean transitioning;
	private int fadeAlpha;
	private int[] pixelBuffer;
	private int frameCount;

	public GameCanvas() {
		this.frameCount = 0;
		this.worldScene = new GameScreen2(this);
		this.nameScreen = new NameScreen(this);
		this.frameImage = Image.createImage(240, 320);
		this.frameGraphics = frameImage.getGraphics();
		this.offImage = Image.createImage(240, 320);
		this.offGraphics = offImage.getGraphics();
		this.backImage = Image.createImage(240, 320);
		this.backGraphics = backImage.getGraphics();
		this.pixelBuffer = new int[240 * 320];
		Image.createImage(240, 320);
		setFullScreenMode(true);
	}

	protected final synchronized void paint(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// While transitioning, the scene draws into offImage and doTransition mixes it with the
		// saved frame; otherwise it draws straight into frameImage.
		if (transitioning) {
			offGraphics.fillRect(0, 0, 240, 320);
			offGraphics.setFont(GameScreen.smallFont);
			currentScene().render(offGraphics);
			doTransition(offImage, backImage, frameGraphics, transitionType);
		} else {
			frameGraphics.fillRect(0, 0, 240, 320);
			frameGraphics.setFont(GameScreen.smallFont);
			currentScene().render(frameGraphics);
		}
		graphics.drawImage(frameImage, 0, 0, 0);
		graphics.setColor(0xFF0000);
		graphics.setClip(0, 0, 500, 500);
		graphics.setColor(0x000000);
		graphics.fillRect(240, 0, 500, 500);
		graphics.fillRect(0, 320, 500, 500);
	}

	/**
	 * 0/1: 新画面从右/左滑入；2: 淡出到黑色后转为 3；3: 从黑色淡入
	 */
	private void doTransition(Image front, Image back, Graphics g, int type) {
		switch (type) {
		case 0:
			// Slide from the right: from 240 the offset drops by 30 to 210, 180 and so on,
			// reaching 0 in eight frames, and the following frame ends the transition; the old
			// frame stays one screen width to the left.
			if (transitionOffset > 0) {
				transitionOffset -= 30;
				if (transitionOffset <= 0) {
					transitionOffset = 0;
				}
			} else {
				transitioning = false;
			}
			g.drawImage(back, transitionOffset - back.getWidth(), 0, 0);
			g.drawImage(front, transitionOffset, 0, 0);
			break;
		case 1:
			if (transitionOffset < 0) {
				transitionOffset += 30;
				if (transitionOffset >= 0) {
					transitionOffset = 0;
				}
			} else {
				transitioning = false;
			}
			g.drawImage(back, transitionOffset + back.getWidth(), 0, 0);
			g.drawImage(front, transitionOffset, 0, 0);
			break;
		case 2:
		case 3: {
			// 每帧调整遮罩的透明度（alpha 步长 0x33）
			if (transitionType == 2) {
				fadeAlpha += 0x33000000;
				g.drawImage(back, 0, 0, 0);
			} else {
				fadeAlpha -= 0x33000000;
				g.drawImage(front, 0, 0, 0);
			}
			if (pixelBuffer != null) {
				for (int i = 0; i < pixelBuffer.length; i++) {
					pixelBuffer[i] = fadeAlpha;
				}
			}
			g.drawRGB(pixelBuffer, 0, 240, 0, 0, 240, 320, true);
			if (transitionType == 2) {
				if (fadeAlpha == 0xFF000000) {
					transitionType = 3;
				}
				break;
			}
			if (transitionType == 3 && fadeAlpha == 0) {
				transitioning = false;
			}
			break;
		}
		default:
			break;
		}
	}

	public final void startLoop() {
		running = true;
		active = true;
		new Thread(this).start();
	}

	public final void hideNotify() {
		if (worldScene != null) {
			worldScene.resetFlags();
			if (worldScene.musicPlayer.musicEnabled) {
				worldScene.musicPlayer.pauseMusic();
			}
		}
		active = false;
	}

	public final void showNotify() {
		if (worldScene != null) {
			worldScene.resetFlags();
			if (worldScene.musicPlayer.musicEnabled) {
				worldScene.musicPlayer.resumeMusic();
			}
		}
		active = true;
	}

	/**
	 * Maps keys by name: directions and select become -1 to -5, and digits 2, 4, 5, 6 and 8 act as
	 * up, left, select, right and down except in sub-state 11, where they keep their character
	 * codes; 4 gives -3 elsewhere but 52 there.
	 */
	private int translateKey(int keyCode) {
		int translated;
		String keyName = getKeyName(keyCode);
		if (keyName.equals("UP")) {
			translated = -1;
		} else if (keyName.equals("DOWN")) {
			translated = -2;
		} else if (keyName.equals("LEFT")) {
			translated = -3;
		} else if (keyName.equals("RIGHT")) {
			translated = -4;
		} else if (keyName.equals("SELECT")) {
			translated = -5;
		} else if (keyName.equals("0")) {
			translated = 48;
		} else if (keyName.equals("1")) {
			translated = 49;
		} else if (keyName.equals("2")) {
			if (GameScreen.nextState == 11) {
				translated = 50;
			} else {
				translated = -1;
			}
		} else if (keyName.equals("3")) {
			translated = 51;
		} else if (keyName.equals("4")) {
			if (GameScreen.nextState == 11) {
				translated = 52;
			} else {
				translated = -3;
			}
		} else if (keyName.equals("5")) {
			if (GameScreen.nextState == 11) {
				translated = 53;
			} else {
				translated = -5;
			}
		} else if (keyName.equals("6")) {
			if (GameScreen.nextState == 11) {
				translated = 54;
			} else {
				translated = -4;
			}
		} else if (keyName.equals("7")) {
			translated = 55;
		} else if (keyName.equals("8")) {
			if (GameScreen.nextState == 11) {
				translated = 56;
			} else {
				translated = -2;
			}
		} else if (keyName.equals("9")) {
			translated = 57;
		} else {
			translated = keyCode;
		}
		if (translated == 35) {
			translated = 59;
		} else if (translated == 42) {
			translated = 58;
		}
		return translated;
	}

	public final void startTransition(int newState, boolean animate, int type) {
		// The last shown frame goes into backImage before the state changes, giving doTransition
		// the old picture to move away.
		this.backGraphics.drawImage(this.frameImage, 0, 0, 0);
		GameScreen.nextState = newState;
		this.transitioning = animate;
		GameScreen.pendingAction = 0;
		this.transitionType = type;
		switch (this.transitionType) {
		case 0: {
			this.transitionOffset = 240;
			break;
		}
		case 1: {
			this.transitionOffset = -240;
			break;
		}
		case 2: {
			this.fadeAlpha = 0;
			break;
		}
		}
		// changeScene calls this before updating sceneId, so in that path the outgoing scene is
		// the one reset.
		currentScene().resetFlags();
	}

	public final void changeScene(int newScene, int newState, boolean animate,
			int type) {
		// Saves the outgoing scene and sub-state; PauseScene returns to them through selectedIndex
		// and menuIndex.
		GameScreen.selectedIndex = GameScreen.sceneId;
		GameScreen.menuIndex = GameScreen.nextState;
		startTransition(newState, animate, type);
		GameScreen.sceneId = newScene;
		GameScreen.pendingAction = 0;
	}

	public final void setSubState(int newState) {
		GameScreen.nextState = newState;
		GameScreen.pendingAction = 0;
		currentScene().resetFlags();
	}

	public final void reloadScene() {
		currentScene().onEnter();
		currentScene().update();
	}

	public final GameScreen currentScene() {
		// Scenes are built on first use and cached; sceneId must be a listed id, since any other
		// returns null and every caller here uses the result at once.
		switch (GameScreen.sceneId) {
		case 0: {
			if (logoScene == null) {
				logoScene = new LogoScene(this);
			}
			return logoScene;
		}
		case 1: {
			if (menuScreen == null) {
				menuScreen = new MenuScreen(this);
			}
			return menuScreen;
		}
		case 2: {
			if (helpScreen == null) {
				helpScreen = new HelpScreen(this);
			}
			return helpScreen;
		}

		case 5: {
			if (worldScene == null) {
				worldScene = new GameScreen2(this);
			}
			return worldScene;
		}
		case 6: {
			if (pauseScene == null) {
				pauseScene = new PauseScene(this);
			}
			return pauseScene;
		}

		case 10: {
			if (shopScreen == null) {
				shopScreen = new ShopScreen(this);
			}
			return shopScreen;
		}
		case 11: {
			if (nameScreen == null) {
				nameScreen = new NameScreen(this);
			}
			return nameScreen;
		}
		case 12: {
			if (infoScene == null) {
				infoScene = new GameState(this);
			}
			return infoScene;
		}

		default: {
			return null;
		}
		}
	}

	protected final void keyPressed(int keyCode) {
		if (!transitioning) {
			currentScene().onKey(translateKey(keyCode));
		}
	}

	protected final void keyReleased(int keyCode) {
		if (!transitioning) {
			currentScene().onKeyReleased(translateKey(keyCode));
		}
	}

	/**
	 * onExit is skipped while a transition animates; a frame taking 50 ms or more starts the next
	 * with no sleep.
	 */
	public final void run() {
		while (running) {
			if (active) {
				long start = System.currentTimeMillis();
				if (!transitioning) {
					currentScene().onExit();
				}
				repaint();
				this.frameCount++;
				long elapsed = System.currentTimeMillis() - start;

				if (elapsed < 50L) {
					try {
						Thread.sleep(50L - elapsed);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

}
