package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import main.GameCanvas;

/**
 * Purchase screen (scene 12). Settings.state is what is bought: 0 gold, from the shop; 1 a
 * revive, after death; 2 the full game, on stage 7 while not activated. √ sends the SMS order
 * that PaymentCodes.createOrder builds; only a sent order gives anything. × goes back.
 */
public final class GameState extends GameScreen {
	/** 商品、资费(元)与动作ID，按 Settings.state 排列；厂商、游戏与机型ID是编造的 */
	private static final String[] names = { "充值100000金币", "原地复活", "激活完整版" };
	private static final String[] prices = { "2", "2", "4" };
	private static final String[] optIds = { "03", "02", "01" };

	public GameState(GameCanvas gameCanvas) {
		super(gameCanvas);
	}
	public final void update() {
	}
	public final void onEnter() {
	}
	public final void render(Graphics g) {
		// Settings.state must be 0, 1 or 2: it indexes names, prices and optIds alike, and any
		// other value throws here.
		String name = names[Settings.state];
		String price = "资费" + prices[Settings.state] + "元";
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(7117261);
		g.fillRoundRect(20, 110, 200, 100, 10, 10);
		g.setColor(3421230);
		g.drawRoundRect(20, 110, 200, 100, 10, 10);
		g.drawRoundRect(22, 112, 196, 96, 8, 8);
		g.setColor(0);
		g.setFont(smallFont);
		g.drawString(name, 120 - smallFont.stringWidth(name) / 2, 130 - smallFont.getHeight() / 2, 0);
		g.drawString(price, 120 - smallFont.stringWidth(price) / 2, 150 - smallFont.getHeight() / 2, 0);
		// Settings.active is set only by a failed send, so the refusal line shows from the next
		// frame on, and the screen stays for a retry.
		if (Settings.active) {
			Turret.drawOutlinedText(g, "购买失败,未付费!", 120 - smallFont.stringWidth("购买失败,未付费!") / 2, 170, 0xFFFFFF, 0xD60D0D, smallFont);
		}
		Turret.drawOutlinedText(g, "√", 70 - smallFont.stringWidth("√") / 2, 195, 217345, 7117261, smallFont);
		Turret.drawOutlinedText(g, "×", 170 - smallFont.stringWidth("×") / 2, 195, 14028045, 7117261, smallFont);
	}
	public final void onExit() {
	}
	public final void onKey(int keyCode) {
		// Either key confirms (√); -7 is ×.
		if (keyCode == -6 || keyCode == -5) {
			// Nothing is given unless every message went out.
			if (!send()) {
				Settings.active = true;
				return;
			}
			GameScreen2 world = context.worldScene;
			switch (Settings.state) {
			case 0:
				world.player.gold += 100000;
				// Gold was bought from the shop, so the player goes back to scene 10; a revive
				// returns to play.
				context.changeScene(10, 1, true, 2);
				break;
			case 1:
				world.revivePlayer();
				context.changeScene(5, 1, true, 2);
				break;
			case 2:
				soundEnabled = true;
				gameData.saveInfoFlag();
				// Back to the world in the sub-state changeScene saved on the way in.
				context.changeScene(5, menuIndex, true, 2);
				break;
			}
		} else if (keyCode == -7) {
			// Only the shop purchase returns to the shop; a refused revive or activation ends in
			// the main menu with the scene reloaded.
			if (Settings.state == 0) {
				context.changeScene(10, 1, true, 2);
			} else {
				context.changeScene(1, 1, true, 2);
				context.reloadScene();
			}
		}
	}

	/**
	 * Sends every message of the order. False when any part fails: the order is unpaid.
	 */
	private boolean send() {
		try {
			// Any exception counts as unpaid, whether from building the order, opening the
			// connection or a send.
			ItemInfo order = PaymentCodes.createOrder("101", "202", optIds[Settings.state], "001", prices[Settings.state]);
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + order.getPath());
			try {
				for (int i = 0; i < order.getCount(); i++) {
					TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
					message.setPayloadText(order.getText());
					connection.send(message);
				}
			} finally {
				// Closed even when a send throws; the exception still reaches the outer catch.
				connection.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
