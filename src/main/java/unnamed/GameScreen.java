/*
 * Abstract base for every screen drawn on a fixed 240x320 canvas, which subclasses complete by
 * implementing update, render, onEnter and onExit. The base class supplies shared drawing helpers
 * for wrapped text, a confirm dialog, a blinking message bar, scene-transition masks, task hints,
 * footers and clipped sprites. Screens pass control to one another through static fields: stage
 * picks what the helpers draw, and showMessage, clearMessage, drawMessage and drawTransition write
 * the nextState code. Building any screen also replaces the shared gameData with a new SaveManager
 * for that canvas.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

/**
 * Base screen for a fixed 240x320 canvas. The static fields are shared by every screen, so
 * constructing a new screen resets the shared pause flag for all of them.
 */
public  abstract class GameScreen {
	/**
	 * Fonts are resolved once when the class loads and are shared by every helper, and
	 * smallFontHeight caches the small font's line height.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);// 小字体
	public static final Font largeFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);// 大字体
	public static final int smallFontHeight = smallFont.getHeight();

	static {
		// 查询大字体行高（结果未使用）
		largeFont.getHeight();
	}

	public static int sceneId = 0;//当前场景
	public static int selectedIndex = 0;//列表选择索引
	/**
	 * Countdown read by drawBagFull: each call there decrements it and draws only while it was
	 * still positive, so setting it to 30 shows the banner for 30 frames.
	 */
	public int animationFrames;//特效动画
	public static int frameCounter = 0;

	public static int slideOffset = 0;//滑动偏移
	public GameCanvas context;//画布

	/**
	 * State code written by the message and transition helpers (1, 2 or 7); because it is static,
	 * a value set by one screen is seen by all screens.
	 */
	public static int nextState = 0;//下一个状态
	public static int menuIndex=0;//选项索引
	/**
	 * Set by showMessage, emptied by clearMessage and drawn by drawMessage.
	 */
	private String messageText;//提示框的文本
	public static int pendingAction = 0;

	public String dialogText; //对话框文本
	/**
	 * Post-incremented by drawMessage, drawTransition and drawTaskHint alike, so calling more than
	 * one of them per frame makes both the blink and the transition timer run faster.
	 */
	public int blinkCounter;//闪烁
	/**
	 * Static and reassigned in every constructor, so all screens use the SaveManager built by the
	 * most recently constructed screen.
	 */
	public static SaveManager gameData;//存储管理
	public boolean dialogVisible;


	String richText = null;
	String currentChatId = null;
	public StageController taskChecker; //任务控制器
	/** 已显示对话框 */
	public boolean dialogShown;
	/** 已显示详细面板 */
	public boolean promptShown;
	/** 已显示合成面板 */
	public boolean confirmShown;
	/** 已显示外部商店 */
	public boolean cancelShown;

	/** 是否点击购买道具按钮 */
	public boolean buttonPressed;
	/** 当前的关卡 */
	public static int stage;

	public static boolean soundEnabled = false;//是否开启音效

	public static int difficultyLevelIndex = 4;//难度索引

	public static boolean paused = false;//是否暂停
	public boolean showHint;//显示提示
	public boolean showTask; //显示任务栏

	public boolean waitingForInput; //等待输入

	public void onKey(final int n) {
	}

	public GameScreen(GameCanvas canvas) {
		new Random(System.currentTimeMillis());
		richText = null;
		buttonPressed = false;
		dialogShown = false;
		cancelShown = false;
		promptShown = false;
		confirmShown = false;
		waitingForInput = false;
		showTask = false;
		paused = false;
		showHint = false;

		this.messageText = "";

		this.dialogVisible = false;
		this.dialogText = "";

		this.context = canvas;

		// Made after context is assigned, because the SaveManager is built from this screen's
		// canvas.
		gameData = new SaveManager(this.context);
	}

	public abstract void update();

	public abstract void render(Graphics graphics);

	public abstract void onEnter();

	public abstract void onExit();

	/**
	 * 绘制换行文本
	 * @param text 文本内容
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param maxWidth 最大渲染宽度
	 * @param font 字体
	 * @param g 画布
	 */
	public static void drawWrappedText(String text,int x,int y,int maxWidth,Font font,Graphics g) {
		// Greedy wrap: each line grows one character at a time until the prefix text[start, i) is
		// wider than maxWidth, and then it ends at i-1, the last prefix that still fit. Empty text
		// draws one empty string and returns at once.
		g.setFont(font);
		int rows=font.getHeight();//行高
		int startIndex = 0; // 当前行起始字符索引
		int endIndex = 0; // 当前行结束字符索引
		int currentRow = 0; // 当前渲染的行号

		while (true) {
			for (int i = startIndex; i < text.length(); i++) {
				String temp = text.substring(startIndex, i);  // 当前尝试的字符串
				if (font.stringWidth(temp) > maxWidth) {
					endIndex = i - 1;//已经到达换行点的前一个字符
					break;
				}
				if (i == text.length() - 1) {
					endIndex = text.length();// 已经到达字符串末尾
				}
			}

			String line = text.substring(startIndex, endIndex); // 当前行的字符串
			// Anchor 0 is top-left, and subtracting half a line height centres the first line on
			// y: with a 12 px font and y=100, the rows are drawn at 94, 106 and 118.
			g.drawString(line , x, y + currentRow*rows-rows/2, 0);

			if (endIndex == text.length()) {
				return;
			}
			// The next line starts at the first character left off the line just drawn.
			startIndex=endIndex;
			currentRow++;
		}
	}


	/**
	 * 绘制换行描边文本，固定从(20,190)开始，每行最宽200像素；坐标与边距参数未使用
	 * @param text 文本内容
	 * @param font 字体
	 * @param g 画布
	 */
	public static  void drawWrappedTextBox(String text, int x, int y, int paddingX, int paddingY, int borderWidth, Font font, Graphics g) {
		// Uses the same greedy wrap as drawWrappedText, but draws each line outlined through
		// Turret.drawOutlinedText.
		g.setFont(font);
		int rows=font.getHeight();//行高
		int startIndex = 0; // 当前行起始字符索引
		int endIndex = 0; // 当前行结束字符索引
		int currentRow = 0; // 当前渲染的行号

		while (true) {
			for (int i = startIndex; i < text.length(); i++) {
				String temp = text.substring(startIndex, i);  // 当前尝试的字符串
				if (font.stringWidth(temp) > 200) {
					endIndex = i - 1;//已经到达换行点的前一个字符
					break;
				}
				if (i == text.length() - 1) {
					endIndex = text.length();// 已经到达字符串末尾
				}
			}

			String line = text.substring(startIndex, endIndex); // 当前行的字符串
			// Line k is drawn at x=20, y=190 + k*height - height/2 in colour 8224902 with outline
			// -1.
			Turret.drawOutlinedText(g,line,20 , 190 + currentRow*rows-rows/2, 8224902, -1,font);

			if (endIndex == text.length()) {
				return;
			}
			startIndex=endIndex;
			currentRow++;
		}
	}



	/**
	 * Only records the state, and drawDialog paints it on a later frame.
	 */
	public final void showDialog(String text) {
		this.dialogText = text;
		this.dialogVisible = true;
	}

	public final void hideDialog() {
		this.dialogText = "";
		this.dialogVisible = false;
	}

	/**
	 * The box is the text width plus 20 px, centred on x=120 between y=130 and y=190. For example,
	 * text 100 px wide gives a 120 px box from x=60 to x=180. The confirm and cancel marks sit 30
	 * px left and right of centre.
	 */
	public final void drawDialog(Graphics g) {
		int dialogWidth = smallFont.stringWidth(this.dialogText) + 20;
		// The clip is reset first so the box is never cut off by a clip left over from earlier
		// drawing.
		g.setClip(0, 0, 240, 320);
		g.setColor(7117261);
		g.fillRoundRect(120 - dialogWidth / 2, 130, dialogWidth, 60, 10, 10);

		g.setColor(3421230);
		g.drawRoundRect(120 - dialogWidth / 2, 130, dialogWidth, 60, 10, 10);
		// Three nested rounded rectangles (dark, white, dark) form a bevelled border.
		g.drawRoundRect(120 - dialogWidth / 2 + 2, 130 + 2, dialogWidth - 4, 60 - 4, 8, 8);
		g.setColor(0xFFFFFF);
		g.drawRoundRect(120 - dialogWidth / 2 + 1, 130 + 1, dialogWidth - 2, 60 - 2, 9, 9);
		g.setColor(0);
		g.drawString(this.dialogText, 120 - smallFont.stringWidth(this.dialogText) / 2, 130 + 15 - smallFont.getHeight() / 2, 0);
		Turret.drawOutlinedText(g,"√",90 - smallFont.stringWidth("√")/2,160 + smallFont.getHeight() / 2, 0x035101, 0x6C99CD, smallFont);
		Turret.drawOutlinedText(g,"×",150 - smallFont.stringWidth("×")/2,160 + smallFont.getHeight() / 2, 0xD60D0D, 0x6C99CD, smallFont);

	}



	public void onKeyReleased(int keyCode) {
	}

	/**
	 * Clears only the panel and input flags, leaving showTask, showHint, paused and the dialog
	 * state as they were.
	 */
	public final void resetFlags() {
		this.buttonPressed = false;
		this.dialogShown = false;
		this.cancelShown = false;
		this.promptShown = false;
		this.confirmShown = false;
		this.waitingForInput = false;
	}

	public final void showMessage(String message) {
		this.messageText = message;
		nextState = 2;
	}

	public final void clearMessage() {
		this.messageText = "";
		nextState = 1;
	}

	/**
	 * Sets nextState to 2 on every call, whatever the stage, but draws only for stages 0–2.
	 */
	public final void drawMessage(Graphics g) {
		nextState = 2;
		switch (stage) {
			case 0:
			case 1:
			case 2:
				g.setColor(0xffffff);
				g.fillRoundRect(0, 120, 240, 30, 10, 10);
				g.setColor(0);
				g.drawRoundRect(0, 120, 240, 30, 10, 10);
				g.drawRoundRect(2, 122, 240 - 4, 30 - 4, 9, 9);
				Turret.drawOutlinedText(g,this.messageText,120 - smallFont.stringWidth(this.messageText) / 2,120 + 15,0x000CFF,-1,smallFont);
				// Post-increment modulo 20 shows the badge while the remainder is 6–19, which is
				// 14 of every 20 frames.
				if (this.blinkCounter++ % 20 > 5) {
					int boxWidth = 20;
					int boxHeight = 20;
					int boxX = 240 - 30;
					int boxY = 120 + 5;
					Graphics graphics = g;
					g.setColor(0xffffff);
					graphics.setFont(smallFont);
					graphics.setColor(0xffffff);
					graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 5, 5);
					graphics.setColor(0);
					graphics.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 5, 5);
					graphics.drawRoundRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4, 4, 4);
					graphics.setColor(11316913);
					graphics.drawRoundRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2, 4, 4);
					graphics.setColor(0);
					Turret.drawOutlinedText(graphics,"5",240 - 20 - smallFont.stringWidth("5")/2,120 + 15,0X000000,-1,smallFont);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * 绘制场景切换时的遮幅，并在计时结束后设置下一个状态
	 */
	public final void drawTransition(Graphics g) {
		g.setClip(0, 0, 240, 320);

		if (stage ==3) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 85);
			g.fillRect(0, 320 * 3 / 4, 240, 320 / 4 + 20);

			g.setColor(-1);
			g.drawLine(0, 85, 240, 85);
			g.drawLine(0, 320 * 3 / 4, 240, 320 * 3 / 4);
		}

		if (slideOffset < -200) {
			slideOffset += 40;
			return;
		}

		// The post-increment passes 10 on the twelfth call when the counter starts at 0. The
		// counter is not reset here, so every later call sets nextState again.
		if (blinkCounter++ > 10) {
			if (stage ==3) {
				nextState = 2;
				return;
			}

			if (stage ==4 || stage ==5 || stage ==6 ||
					stage ==12 || stage ==13 || stage ==14 || stage ==15) {
				nextState = 7;
			} else {
				nextState = 1;
			}
		}


	}

	/**
	 * Draws the task text for stages 0–2, and an empty string for any other stage, until
	 * StageController reports the world scene complete. After that it blinks "任务完成!" on the same
	 * 14-of-20 rhythm as drawMessage.
	 */
	public final void drawTaskHint(Graphics g) {
		if (showTask) {
			g.setColor(0);
			String task="";
			switch (stage) {
				case 0:
					task="任务:开采煤矿2个!";
					break;
				case 1:
					task="任务:开采煤矿10个!";
					break;
				case 2:
					task="任务:消灭一只怪物!";
					break;
				default:
					break;
			}
			g.setFont(smallFont);
			if(!StageController.isStageComplete(context.worldScene)){
				g.setColor(0);
				g.drawString(task, 7, 50 - smallFont.getHeight() / 2, 0);
			}else {
				if(blinkCounter++ % 20 > 5){
					Turret.drawOutlinedText(g,"任务完成!",7,50,0x000000,0xFF0000,smallFont);
				}
			}

		}

	}

	/**
	 * Measures with smallFont whatever font is current. It finds the first prefix length i at
	 * which prefix+".." is too wide and keeps i-1 characters, so if "abc.." is the first to
	 * overflow, the result is "ab..".
	 */
	public static String truncateText(String s, int w) {
		if (smallFont.stringWidth(s) > w) {
			for (int i = 0; i < s.length(); i++) {
				if (smallFont.stringWidth(s.substring(0, i) + "..") > w) {
					return s.substring(0, i - 1) + "..";
				}
			}

		}
		return s;
	}

	/**
	 * Draws the text cut to 110 px at the fixed x=82 and the given y, with anchor 0.
	 */
	public final void drawCaption(String text, int row, int alignment, int y, Graphics g) {
		String truncatedText = truncateText(text, 110);
		int x = 82;
		g.drawString(truncatedText, x, y, 0);
	}

	/**
	 * Left text starts at x=0 and right text is right-aligned to x=240, both on y = 320 -
	 * height/2. A null string is skipped.
	 */
	public static void drawFooter(Graphics g, String leftText, String flag, String rightText) {

		int dotX = 0;

		int y = 320 - smallFont.getHeight()/2;

		if (leftText != null) {
			Turret.drawOutlinedText(g,leftText,dotX, y, 0x000000,0x1188DD,smallFont);
		}
		if (rightText != null) {
			Turret.drawOutlinedText(g,rightText,240 - smallFont.stringWidth(rightText), y, 0x000000,0x1188DD,smallFont);
		}
	}

	/**
	 * Shows the clipWidth x clipHeight region of img whose top-left is (clipX, clipY) at (destX,
	 * destY). For example, a 16x16 frame at (32,0) drawn at (100,50) clips to (100,50,16,16) and
	 * places the image at (68,50). The clip is restored to the full screen afterwards.
	 */
	public static void drawImageClipped(Image img, int clipX, int clipY, int clipWidth, int clipHeight, int destX, int destY, Graphics g) {
		if (img != null) {
			g.setClip(destX, destY, clipWidth, clipHeight);
			g.drawImage(img, destX - clipX, destY - clipY, 0);
			g.setClip(0, 0, 240, 320);
		}
	}

	public final void drawBagFull(Graphics g) {
		if (animationFrames-- > 0) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.fillRoundRect(20, 145, 200, 30, 10, 10);
			g.setColor(0);
			g.drawRoundRect(20, 145, 200, 30, 10, 10);
			g.drawRoundRect(20 + 2, 145 + 2, 200 - 4, 30 - 4, 8, 8);
			g.setColor(11250603);
			g.drawRoundRect(20 + 1, 145 + 1, 200 - 2, 30 - 2, 9, 9);
			Turret.drawOutlinedText(g,"背包已满!",120 - smallFont.stringWidth("背包已满!")/2, 160, 0X000000,0XFF9600,smallFont);
		}
	}

	/**
	 * Returns null after printing the stack trace when the resource can't be loaded, so callers
	 * must allow for null, as drawImageClipped does.
	 */
	public static Image loadImage(String imgname) {
		Image abridge = null;

		try {
			abridge = Image.createImage(imgname);
			return abridge;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
