/*
 * Shows a pause message and a 返回 label; key -7 returns to the scene and sub-state that changeScene
 * saved before pausing.
 */
package unnamed;

import main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class PauseScene extends GameScreen {
	public PauseScene(GameCanvas gameCanvas) {
		super(gameCanvas);
	}
	public final void update() {
	}
	public final void onEnter() {
		paused = true;
	}
	public final void render(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFDE00);
		g.setFont(smallFont);
		// Centred horizontally with its bottom edge on the screen's middle row; the label below is
		// right-aligned 3 pixels from the edge.
		g.drawString("游戏暂停中...", 120 - (smallFont.stringWidth("游戏暂停中...") / 2),
				160 - smallFont.getHeight(), 0);
		currentChatId = "返回";
		g.setClip(0, 0, 240, 320);
		g.setColor(0x1149FF);
		g.drawString(currentChatId, 240 - smallFont.stringWidth(currentChatId) - 3,
				320 - smallFont.getHeight(), 0);
	}
	public final void onExit() {
	}
	public final void onKey(int keyCode) {
		if (keyCode == -7) {
			context.changeScene(selectedIndex, menuIndex, true, 2);
		}
	}
}
