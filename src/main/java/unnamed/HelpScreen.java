/*
 * Shows a paged help text over a background image. update() fills a translucent overlay buffer,
 * word-wraps the fixed help string into textLines and counts pages from how many small-font lines
 * fit in the text area. onEnter() loads the background, render() draws the current page, and
 * onKey() turns pages or leaves. render() reads background, pixelBuffer and the page fields, so
 * update() and onEnter() must both run before it. Leaving drops the large buffers and clears
 * context.helpScreen, so the canvas no longer holds this instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * 游戏帮助
 */
public final class HelpScreen extends GameScreen {

    /**
     * 背景图片
     */
    private Image background = null;

    /**
     * 半透明遮罩像素数组
     */
    private int[] pixelBuffer;

    /**
     * 文本
     */
    private String helpText;

    /**
     * 文本行
     */
    private String[] textLines;

    /**
     * 当前页
     */
    private int scrollIndex;

    /**
     * 页数
     */
    private int pageCount;

    /**
     * 每页显示行数
     */
    private int linesPerPage;

    /**
     * 文本宽度
     */
    private int textWidth;

    /**
     * 文本可显示区域高度
     */
    private int areaHeight;

    /**
     * 文本左边 x 坐标
     */
    private int lineHeight;

    /**
     * 顶位置坐标
     */
    private int topY;

    /**
     * 构造函数
     */
    public HelpScreen(GameCanvas context) {
        super(context);
    }

    /**
     * 帮助初始化
     */
    public final void update() {
        // Every pixel is 0x40000000, which is ARGB black with alpha 0x40, so drawRGB with alpha
        // processing darkens the 204x244 area behind the text instead of covering it.
        pixelBuffer = new int[204 * 244];
        for (int i = 0; i < pixelBuffer.length; i++) {
            pixelBuffer[i] = 0x40000000;
        }
        helpText = "游戏说明：" + '\n' +
                   "挖地小子的女友被地底的魔兽帝王抓走了，他必须到地底去救出他的女友！为了打败魔兽帝王必须要挖到三种特殊的矿石。" + '\n' +
                   "操作方法：" + '\n' +
                   "使用方向键往地下挖土。不停地开采矿物，把销售矿物所得的钱用来升级道具。使用快捷键7,9,*,#用道具。如果包裹满了你可以回到基地把矿物都卖掉，战斗方法可以参考，使用快捷键放置炸弹，炸弹爆炸需要等待数秒钟，所以判断好敌人的方向和速度！在BOSS战斗空间里面，你的氧气和炸弹能被加满。 " + '\n' +
                   "公司名称：" + '\n' +
                   "示例公司" + '\n' +
                   "客服电话：" + '\n' +
                   "000-0000000" + '\n' +
                   "客服Email：" + '\n' +
                   "service@studio.example";
        // textWidth is the wrap limit in pixels and areaHeight only sets how many lines fit on a
        // page; render() uses lineHeight as the left x of every line and topY as the y of the
        // first line.
        textWidth = 200;
        areaHeight = 240;
        lineHeight = 22;
        topY = 60;
        // For example, a 20-pixel small font gives 240 / 20 = 12 lines per page.
        linesPerPage = areaHeight / smallFontHeight;
        String msg = helpText;
        int mw = textWidth;
        int lines = linesPerPage;
        Font font = smallFont;
        scrollIndex = 0;
        int head = 0;
        Vector v = new Vector();
        // The indent is as wide as two characters. plus holds the indent owed by the line being
        // built: the full indent on a paragraph's first line and 0 on wrapped continuation lines.
        int defaultPlus = font.stringWidth("缩进");
        int plus = defaultPlus;
        for (int i = 0; i < msg.length(); i++) {
            // A newline ends a paragraph: the pending text is stored only if it is nonempty, and
            // the next line starts indented again.
            if (msg.charAt(i) == '\n') {
                if (msg.substring(head, i).length() > 0) {
                    String dd = msg.substring(head, i);
                    if (plus == defaultPlus) {
                        // A leading tab marks an indented first line; render() strips the tab and
                        // shifts that line right.
                        v.addElement('\t' + dd);
                    } else {
                        v.addElement(dd);
                    }
                }
                head = i + 1;
                plus = defaultPlus;
            } else if (font.stringWidth(msg.substring(head, i + 1)) + plus >
                       mw) {
                // Text from head through character i, plus the owed indent, would pass 200 pixels,
                // so the line ends before i, and character i starts an unindented continuation
                // line.
                String dd = msg.substring(head, i);
                if (plus == defaultPlus) {
                    v.addElement('\t' + dd);
                } else {
                    v.addElement(dd);
                }
                head = i;
                plus = 0;
            } else if (i == msg.length() - 1) {
                // No newline follows the last character, so this closes the line that is still
                // open.
                String dd = msg.substring(head, msg.length());
                if (plus == defaultPlus) {
                    v.addElement('\t' + dd);
                } else {
                    v.addElement(dd);
                }
            }
        }
        int s;
        // Pages round up: 25 lines at 12 per page give 25 / 12 = 2 full pages plus a partial one,
        // so pageCount is 3.
        if ((s = v.size()) % lines == 0) {
            pageCount = s / lines;
        } else {
            pageCount = s / lines + 1;
        }
        // The Vector is copied into a String array so render() can index lines directly.
        String[] miniData = new String[v.size()];
        for (int i = 0; i < miniData.length; i++) {
            miniData[i] = (String) v.elementAt(i);
        }
        textLines = miniData;
    }

    /**
     * 准备游戏帮助场景
     */
    public final void onEnter() {
        background = loadImage("/bground.png");
    }

    /**
     * 绘制帮助场景
     */
    public final void render(Graphics g) {
        // The clip is set to the full 240x320 screen so the whole background and footer can be
        // drawn.
        g.setClip(0, 0, 240, 320);
        drawImageClipped(background, 0, 0, background.getWidth(), background.getHeight(), 0, 0, g);
        Turret.drawOutlinedText(g, "游戏帮助", 120 - largeFont.stringWidth("游戏帮助") / 2,
            22, 0, 0xff8a00, largeFont);
        // The overlay is drawn after the background and before the text, so it dims only the
        // background.
        g.drawRGB(pixelBuffer, 0, 204, 18, 46, 204, 244, true);
        drawFooter(g, null, null, "返回");
        // 绘制当前页的文本行,以制表符开头的行需要缩进
        if (textLines != null) {
            g.setFont(smallFont);
            int indent = smallFont.stringWidth("缩进");
            int first = scrollIndex * linesPerPage;
            for (int i = first; i < first + linesPerPage && i < textLines.length; i++) {
                if (textLines[i] != null && textLines[i].length() > 0) {
                    String line;
                    int offset;
                    if (textLines[i].charAt(0) == '\t') {
                        line = textLines[i].substring(1, textLines[i].length());
                        offset = indent;
                    } else {
                        line = textLines[i];
                        offset = 0;
                    }
                    // A line containing a full-width colon counts as a heading and is drawn
                    // outlined at x = lineHeight without the indent. Other lines are drawn in
                    // black, shifted right if they were tab-marked and raised by half a font
                    // height.
                    if (textLines[i].indexOf("：") != -1) {
                        Turret.drawOutlinedText(g, line, lineHeight,
                            topY + (i - first) * smallFont.getHeight(), 9123571, -1, smallFont);
                    } else {
                        g.setColor(0);
                        g.drawString(line, lineHeight + offset,
                            topY + (i - first) * smallFont.getHeight() - smallFont.getHeight() / 2, 0);
                    }
                }
            }
        }
        // One arrow shows when an earlier page exists, the other when a later page exists.
        if (scrollIndex > 0) {
            Turret.drawArrow(117, 306, 1, 0, g);
        }
        if (scrollIndex < pageCount - 1) {
            Turret.drawArrow(117, 312, 0, 0, g);
        }
    }

    /**
     * 离开帮助场景
     */
    public final void onExit() {
    }

    /**
     * 游戏帮助按键事件处理
     */
    public final void onKey(int key) {
        // Keys take effect only while nextState is 1; in state 0 they are ignored.
        switch (nextState) {
            case 0:
                break;
            case 1:
                switch (key) {
                    // Key -1 goes back a page and key -2 goes forward, each clamped to
                    // 0..pageCount-1, so scrolling stops at the first and last pages.
                    case -1:
                        scrollIndex--;
                        if (scrollIndex < 0) {
                            scrollIndex = 0;
                        }
                        break;
                    case -2:
                        scrollIndex++;
                        if (scrollIndex > pageCount - 1) {
                            scrollIndex = pageCount - 1;
                        }
                        break;
                    case -7:
                        // Key -7 leaves help, passing selectedIndex to changeScene as the scene to
                        // switch to.
                        context.changeScene(selectedIndex, 1, true, 2);
                        // The world is not reloaded: that would clear its enemies and items.
                        if (sceneId != 5) context.reloadScene();
                        // The buffers and image are dropped and a collection is requested before
                        // the canvas's reference to this screen is cleared.
                        pixelBuffer = null;
                        helpText = null;
                        background = null;
                        System.gc();
                        context.helpScreen = null;
                        break;
                }
                break;
        }
    }
}
