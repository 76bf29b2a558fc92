/*
 * Shows two logo images in turn on white, each faded in, then opens scene 1 and clears its cached
 * instance so its images can be collected.
 */
package unnamed;

import main.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScene extends GameScreen {
	private Image logo0Image;
	private Image logoImage;

	public LogoScene(GameCanvas gameCanvas) {
		super(gameCanvas);
		soundEnabled = gameData.readInfoFlag();
	}
	public final void update() {
	}
	public final void onEnter() {
		logo0Image = loadImage("/logo0.png");
		logoImage = loadImage("/logo.png");
		logoImage.getWidth();
		logoImage.getHeight();
	}
	public final void render(Graphics g) {
		switch (nextState) {
		case 0: {
			// Sub-state 0 loads the images on first render and starts the fade into the first
			// logo.
			onEnter();
			context.startTransition(14, true, 2);
			break;
		}
		case 14: {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(logo0Image, 120, 160, 3);
			break;
		}
		case 15: {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(logoImage, 120, 160, 3);

			break;
		}
		}
	}
	public final void onExit() {
		switch (nextState) {
		case 14: {
			// The counter passes 20 on its 22nd frame, so each logo holds 22 frames before the
			// next fade.
			if (blinkCounter++ > 20) {
				blinkCounter = 0;
				context.startTransition(15, true, 2);
			}
			break;
		}
		case 15: {
			if (blinkCounter++ > 20) {
				blinkCounter = 0;
				context.changeScene(1, 1, true, 2);
				context.reloadScene();
				logoImage = null;
				System.gc();
				context.logoScene = null;

			}
			break;
		}
		}
	}
}
