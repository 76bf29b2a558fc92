/*
 * Lets the player name the male and female leads before the game starts. render draws both name
 * fields, with a blinking caret on the selected one. onKey moves the selection or opens a form
 * holding a text field. On -6 it checks that both names are non-empty, then switches to the world
 * scene and hands the names to it. commandAction handles the form's two commands: OK stores the
 * typed text into the selected name, and both commands put the game canvas back in full-screen
 * mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GameCanvas;

public final class NameScreen extends GameScreen implements CommandListener {
    private TextField nameField;
    private Form form;
    private Command backCommand;
    private Command okCommand;
    private Image background;
    private Image figureImage;
    private String maleName;
    private String femaleName;
    private String hint;
    private int selected; // 0=男, 1=女
    /**
     * Number of renders the empty-name warning stays visible. onKey sets it to 40.
     */
    private int errorTimer;

    /**
     * The form is built once here and reused each time onKey shows it. The two starting names act
     * as defaults that onKey treats specially.
     */
    public NameScreen(GameCanvas canvas) {
        super(canvas);
        this.maleName = "\u7a7a";    // "空"
        this.femaleName = "\u96ea";  // "雪"
        this.form = new Form("----\u59d3\u540d\u7f16\u8f91----");  // "----姓名编辑----"
        this.hint = "\u63d0\u793a:\u53ef\u4ee5\u901a\u8fc7\u7f16\u8f91\u529f\u80fd\u6765\u7f16\u8f91\u59d3\u540d";  // "提示:可以通过编辑功能来编辑姓名"
        // The text field accepts any input up to 20 characters.
        this.nameField = new TextField("\u8bf7\u8f93\u5165\u59d3\u540d:", "", 20, TextField.ANY);  // "请输入姓名:"
        this.okCommand = new Command("\u5b8c\u6210", Command.OK, 1);  // "完成"
        this.backCommand = new Command("\u8fd4\u56de", Command.EXIT, 1);  // "返回"
        this.form.append(this.nameField);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);
        this.errorTimer = 0;
    }

    public final void update() {
    }

    public final void onEnter() {
        this.background = loadImage("/bground.png");
        this.figureImage = loadImage("/manAndWoman.png");
    }

    /**
     * Draws three outlines in different shades around a 120 by 20 field at column 80 and row y,
     * then fills the field.
     */
    private static void drawNameBox(Graphics g, int x, int y) {
        g.setColor(0xceb8b8);
        g.drawRect(80, y, 120, 20);
        g.setColor(0xa27979);
        g.drawRect(79, y - 1, 122, 22);
        g.setColor(0x8e7e7e);
        g.drawRect(81, y + 1, 118, 18);
        g.setColor(0xdddddf);
        g.fillRect(80, y, 120, 20);
    }

    private void drawError(Graphics g) {
        // The post-decrement shows the warning on the current render and counts down, so
        // errorTimer 40 keeps it for 40 renders.
        if (errorTimer-- > 0) {
            g.setClip(0, 0, 240, 320);
            String msg = "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a!";  // "姓名不能为空!"
            Turret.drawOutlinedText(
                    g, msg, 120 - smallFont.stringWidth(msg) / 2, 240, 0, 0xFF0000, smallFont);
        }
    }

    /**
     * The select box is drawn over a name box: a green double outline and a white fill mark the
     * selected field.
     */
    private static void drawSelectBox(Graphics g, int x, int y) {
        g.setColor(0xa2f1ad);
        g.drawRect(78, y - 2, 124, 24);
        g.drawRect(80, y, 120, 20);
        g.setColor(0xffffff);
        g.fillRect(80, y, 120, 20);
    }

    public final void render(Graphics g) {
        drawImageClipped(background, 0, 0, background.getWidth(), background.getHeight(), 0, 0, g);
        String title = "\u8bf7\u8f93\u5165\u7537\u5973\u4e3b\u89d2\u59d3\u540d";  // "请输入男女主角姓名"
        Turret.drawOutlinedText(g, title, 120 - largeFont.stringWidth(title) / 2, 20, 0, 0xf6ab0a, largeFont);
        g.setClip(0, 0, 240, 320);
        drawImageClipped(figureImage, 0, 0, figureImage.getWidth(), figureImage.getHeight(), 20, 50, g);
        Turret.drawOutlinedText(g, "\u7537\u4e3b\u89d2:", 80, 62, 0, -1, smallFont);  // "男主角:"
        Turret.drawOutlinedText(g, "\u5973\u4e3b\u89d2:", 80, 113, 0, -1, smallFont);  // "女主角:"
        drawNameBox(g, 80, 75);
        drawNameBox(g, 80, 125);
        // The select box comes after both name boxes so it covers the selected one, and the names
        // are drawn last so neither box hides them.
        if (selected == 0) {
            drawSelectBox(g, 80, 75);
        } else {
            drawSelectBox(g, 80, 125);
        }
        smallFont.stringWidth(maleName);
        g.setColor(0, 0, 0);
        if (selected == 0) {
            // The caret shows while blinkCounter % 20 is 0 to 10, which is 11 of every 20 counts.
            if (blinkCounter % 20 <= 10) {
                // Text is cut to 110 px to fit the 120 px box starting at x 82. 85 is the vertical
                // middle of the box spanning rows 75 to 95.
                g.drawString(truncateText(maleName, 110) + "|", 82, 85 - smallFont.getHeight() / 2, 0);
            } else {
                g.drawString(truncateText(maleName, 110), 82, 85 - smallFont.getHeight() / 2, 0);
            }
            drawCaption(femaleName, 110, 82, 135 - smallFont.getHeight() / 2, g);
        } else {
            drawCaption(maleName, 110, 82, 85 - smallFont.getHeight() / 2, g);
            if (blinkCounter % 20 <= 10) {
                g.drawString(truncateText(femaleName, 110) + "|", 82, 135 - smallFont.getHeight() / 2, 0);
            } else {
                g.drawString(truncateText(femaleName, 110), 82, 135 - smallFont.getHeight() / 2, 0);
            }
        }
        drawWrappedTextBox(hint, 20, 190, 200, 0x7d8086, -1, smallFont, g);
        drawError(g);
        drawFooter(g, "\u8fdb\u5165\u6e38\u620f", null, "\u8fd4\u56de");  // "进入游戏", "返回"
    }

    public final void onExit() {
        // Advances blinkCounter, which render uses to blink the caret.
        blinkCounter++;
    }

    /**
     * Both commands return the display to the game canvas. Only OK keeps the edit.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            if (selected == 0) {
                // A cleared field stores an empty name, which the -6 check later rejects.
                maleName = nameField.getString();
            } else {
                femaleName = nameField.getString();
            }
            context.midlet.dis.setCurrent(context);
            context.midlet.gc.setFullScreenMode(true);
            return;
        }
        if (c == backCommand) {
            context.midlet.dis.setCurrent(context);
            context.midlet.gc.setFullScreenMode(true);
        }
    }

    public final void onKey(int key) {
        switch (key) {
            case -6:
                // Either name being empty shows the warning instead of starting.
                if (maleName.equals("") || femaleName.equals("")) {
                    errorTimer = 40;
                } else {
                    // stage is set to 0 just before loadStage runs on the world scene. The names
                    // are handed to the world scene after the stage is loaded.
                    context.changeScene(5, 0, true, 2);
                    context.currentScene().update();
                    GameScreen.stage = 0;
                    context.worldScene.taskChecker.loadStage(context.worldScene);
                    context.worldScene.heroName = maleName;
                    context.worldScene.captiveName = femaleName;
                    // Drops the images and this screen's reference from context and asks the
                    // runtime for a collection, since the screen is not shown again on this path.
                    background = null;
                    figureImage = null;
                    Runtime.getRuntime().gc();
                    context.nameScreen = null;
                }
                break;
            case -2:
                // -2 selects the female field and -1 the male field. Each only switches between 0
                // and 1.
                if (selected == 0) {
                    selected = 1;
                }
                break;
            case -1:
                if (selected == 1) {
                    selected = 0;
                }
                break;
            case -7:
                // Leaves for scene selectedIndex and reloads it.
                context.changeScene(selectedIndex, 1, true, 2);
                context.reloadScene();
                break;
            // 48 to 57 are the MIDP key codes for digits 0 to 9. Any of these keys, or -5, opens
            // the form prefilled with the selected name, or with an empty field if that name is
            // still its default.
            case -5:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                if (selected == 0) {
                    if (!maleName.equals("\u7a7a")) {  // "空"
                        nameField.setString(maleName);
                    } else {
                        nameField.setString("");
                    }
                } else if (!femaleName.equals("\u96ea")) {  // "雪"
                    nameField.setString(femaleName);
                } else {
                    nameField.setString("");
                }
                context.midlet.dis.setCurrent(form);
        }
    }
}
