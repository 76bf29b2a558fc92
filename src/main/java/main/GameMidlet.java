package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * MIDlet entry point; owns one GameCanvas across pause and resume and clears it on destroy so the
 * loop thread ends.
 */
public class GameMidlet extends MIDlet {
	/**
	 * 游戏的画布层及显示层
	 */
	public GameCanvas gc;
	public Display dis;
	 
	protected void destroyApp(boolean unconditional) {
		gc.running = false;
		gc = null;
		notifyDestroyed();
	}  
 
	protected void pauseApp() {
		// The pause screen keeps the scene and sub-state to return to when its right soft key is
		// pressed; a pause while it shows keeps them.
		if (GameScreen.sceneId != 6) {
			gc.changeScene(6, 1, false, 0);
		}
		gc.hideNotify();
	}

	protected void startApp() {
		// A null canvas means first start; later calls only resume the existing canvas instead of
		// rebuilding it.
		if (gc == null) {
			gc = new GameCanvas();
			gc.changeScene(0, 0, true, 2);
			gc.midlet = this;
			gc.startLoop();
			dis = Display.getDisplay(this);
			dis.setCurrent(gc);
		} else {
			gc.showNotify();
		}
	}
}
