package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.template.Mid;

public final class GameCanvas extends Canvas implements Runnable {

    // Touch areas, 11 ints each: x, y, width, height, command, enabled and five extra values.
    public static int[] buttonSlots = new int[15 * 11];
    public static int[] selectedSlot = new int[11];

    private byte screenId = -1;
    private byte previousScreenId = -1;

    // Animation phase of the reveal screen.
    private int revealPhase;

    // Screen to return to when the pause menu is closed.
    private byte pendingScreenId;

    private Menu currentMenu;

    private GameSession session;

    public InputBox inputBox;

    private byte resultIndex;

    private int pickerAngle;
    private int pickerSpeed;
    private final int pickerFriction = MathUtil.parse("0.028");

    // Texts of the current language, one per line of the language file.
    public static String[] texts;

    private Resources resources = Resources.get();

    private int frameCounter;

    private int scrollY;

    private int scrollMin;

    private int scrollMax;

    private boolean scrollable = false;

    private int textX, textY, textWidth, textHeight;

    public int textShift = 0;

    // Game time in milliseconds, advanced by one tick per update.
    public static long millis;

    public static KeyInput keyInput;

    public static PointerInput pointerInput;

    public static boolean runFlag;

    public static boolean doPaint;

    // Total real time measured by the main loop.
    public static long totalTime;

    // Time of the last measurement.
    public static long lastTime;

    // Time not yet consumed by update ticks.
    public static int extraTime;

    public static int lastPointerY;

    public static int dragCount;

    static {
        selectedSlot[4] = -1;
        for (int i = 0; i < buttonSlots.length; i++) {
            buttonSlots[i] = -1;
        }
        millis = 0L;
        keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
        pointerInput = new PointerInput();
        runFlag = false;
        doPaint = false;
        totalTime = 0L;
        lastPointerY = 0;
        dragCount = 0;
    }

    public GameCanvas() {
        setFullScreen(true);

        setScreen((byte) 0);

        resources.load();
    }

    private void setFullScreen(boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
    }

    private void setScreen(byte screen) {
        previousScreenId = screenId;
        screenId = screen;
        buildScreen(screen);
    }

    // Creates the menus and touch areas of a screen.
    private void buildScreen(byte screen) {
        currentMenu = null;
        clearSlots();
        int flags;
        int leftCommand;
        int middleCommand;
        int rightCommand;
        switch (screen) {

            case 1:
                {
                    currentMenu = new Menu(null, null, Mid.languageNames);
                    int count = currentMenu.size();
                    int spacing = 668 / count;
                    currentMenu.layout(166, spacing);
                    for (int j = 0; j < count; j++) {
                        addSlot(toPixelX(0), toPixelY(166 + j * spacing - spacing / 2),
                                toPixelX(1000), toPixelY(spacing),
                                32 + j, 1, -1, -1, -1, -1, 2);
                    }
                    return;
                }

            case 2:
                flags = 0x110000;
                leftCommand = 9;
                middleCommand = -1;
                rightCommand = 10;
                break;

            case 3:
                addSlot(toPixelX(0), toPixelY(0),
                        toPixelX(1000), toPixelY(1000),
                        38, 1, -1, -1, -1, -1, 2);
                return;

            case 4:
                {
                    String[] items;

                    if (Mid.linkEnabled) {
                        items = new String[6];
                        items[0] = texts[1];
                        items[1] = texts[2];
                        items[2] = texts[8];
                        items[3] = texts[6];
                        items[4] = texts[7];
                        items[5] = texts[9];
                    } else {
                        items = new String[5];
                        items[0] = texts[1];
                        items[1] = texts[2];
                        items[2] = texts[6];
                        items[3] = texts[7];
                        items[4] = texts[9];
                    }

                    currentMenu = new Menu("MainMenu", null, items);
                    Menu child = currentMenu.child(texts[2]);
                    child.addItems(new String[]
                            {
                                    texts[3]
                            });

                    Menu languages = child.child(texts[3]);
                    languages.addItems(Mid.languageNames);

                    layoutMenu(currentMenu);
                    layoutMenu(child);
                    layoutMenu(languages);

                    int top = currentMenu.startY;
                    int spacing = currentMenu.spacing;

                    for (int j = 0; j < currentMenu.size(); j++) {
                        addSlot(toPixelX(0), toPixelY(top + j * spacing - spacing / 2),
                                toPixelX(1000), toPixelY(spacing),
                                39 + j, 1, -1, -1, -1, -1, 2);
                    }
                    return;
                }

            case 5:
            case 102:
                layoutText(texts[48]);
                scrollY = 0;
                addSlot(toPixelX(0), toPixelY(textY - 100),
                        toPixelX(1000), toPixelY(100),
                        49, 1, -1, -1, -1, -1, 2);
                addSlot(toPixelX(0), toPixelY(textY + textHeight),
                        toPixelX(1000), toPixelY(100),
                        50, 1, -1, -1, -1, -1, 2);
                flags = 0x100;
                leftCommand = -1;
                middleCommand = -1;
                rightCommand = 48;
                break;

            case 6:
                layoutText(texts[23]);
                scrollY = 0;
                addSlot(toPixelX(0), toPixelY(textY - 100),
                        toPixelX(1000), toPixelY(100),
                        49, 1, -1, -1, -1, -1, 2);
                addSlot(toPixelX(0), toPixelY(textY + textHeight),
                        toPixelX(1000), toPixelY(100),
                        50, 1, -1, -1, -1, -1, 2);
                flags = 0x100;
                leftCommand = -1;
                middleCommand = -1;
                rightCommand = 48;
                break;

            case 7:
                flags = 0x110;
                leftCommand = 46;
                middleCommand = -1;
                rightCommand = 47;
                break;

            case 20:
                addSlot(toPixelX(0), toPixelY(550), toPixelX(200), toPixelY(100),
                        51, 1, -1, -1, -1, -1, 2);
                addSlot(toPixelX(800), toPixelY(550), toPixelX(200), toPixelY(100),
                        52, 1, -1, -1, -1, -1, 2);
                flags = 0x110;
                leftCommand = 53;
                middleCommand = -1;
                rightCommand = 54;
                break;

            case 21:
                {
                    session.prepareChoices();
                    int count = session.choiceCount();
                    int buttonWidth = fromPixelX(resources.buttonImages[0].getWidth());
                    for (int j = 0; j < count; j++) {
                        int left = 500 - buttonWidth * (count / 2) + buttonWidth * j;
                        addSlot(toPixelX(left - buttonWidth / 2), toPixelY(334), toPixelX(buttonWidth),
                                resources.buttonImages[0].getHeight(),
                                76 + j, 1, -1, -1, -1, -1, 2);
                    }
                    int rowHeight = fromPixelY(resources.font.lineSpacing + resources.font.lineHeight) * 2;
                    int rowCount = 200 / rowHeight;
                    addSlot(toPixelX(0), toPixelY(500), toPixelX(1000), toPixelY(100),
                            74, 1, -1, -1, -1, -1, 2);
                    addSlot(toPixelX(0), toPixelY(600 + rowHeight * rowCount), toPixelX(1000), toPixelY(100),
                            75, 1, -1, -1, -1, -1, 2);
                    flags = 0x1110;
                    leftCommand = 55;
                    middleCommand = 57;
                    rightCommand = 56;
                    break;
                }

            case 22:
                openInputBox(session.label(session.selection));
                return;

            case 30:
                flags = 0x110;
                leftCommand = 58;
                middleCommand = -1;
                rightCommand = 59;
                break;

            case 31:
                frameCounter = 0;
                addBoxSlots();
                return;

            case 32:
                frameCounter = 0;
                resources.panel.restart(true);
                addPickSlots();
                return;

            case 33:
                frameCounter = 0;
                addRevealSlots();
                return;

            case 34:
                flags = 0x10;
                leftCommand = 65;
                middleCommand = -1;
                rightCommand = -1;
                break;

            case 35:
                flags = 0x110;
                leftCommand = 66;
                middleCommand = -1;
                rightCommand = 67;
                break;

            case 36:
                addSlot(toPixelX(0), toPixelY(0),
                        toPixelX(1000), toPixelY(1000),
                        94, 1, -1, -1, -1, -1, 2);
                return;

            case 101:
                {
                    String[] items = new String[4];
                    items[0] = texts[10];
                    items[1] = texts[11];
                    items[2] = texts[6];
                    items[3] = texts[12];

                    currentMenu = new Menu("PauseMenu", null, items);

                    int count = currentMenu.size();
                    int lineHeight = 90;

                    int panelY = 180 + (fromPixelY(resources.titleBar.getHeight()) - count * lineHeight) / 2;
                    currentMenu.layout(panelY, lineHeight);

                    for (int j = 0; j < currentMenu.size(); j++) {
                        addSlot(toPixelX(0), toPixelY(panelY + j * lineHeight - lineHeight / 2),
                                toPixelX(1000), toPixelY(lineHeight),
                                68 + j, 1, -1, -1, -1, -1, 2);
                    }
                    return;
                }

            case 103:
            case 104:
                flags = 0x110;
                leftCommand = 60;
                middleCommand = -1;
                rightCommand = 61;
                break;

            default:
                return;
        }
        addSoftkeySlots(flags, leftCommand, middleCommand, rightCommand);
    }

    private void layoutMenu(Menu menu) {
        int controlHeight = fromPixelY(resources.bottomBar.getHeight());
        int panelHeight = resources.titleBar.getHeight();
        int panelTop = (1000 - controlHeight) / 2 - fromPixelY(panelHeight / 2);
        int menuHeight = menu.size() * 85;
        int startY = panelTop + (fromPixelY(panelHeight) - menuHeight) / 2 + 42;
        menu.layout(startY, 85);
    }

    // Adds the touch areas of the softkey bar for the given softkey flags.
    private static void addSoftkeySlots(int flags, int leftCommand, int middleCommand, int rightCommand) {
        boolean hasLeft = (flags & 1) > 0 || (flags & 0x10) > 0 || (flags & 0x10000) > 0;
        if (hasLeft) {
            addSlot(toPixelX(0), toPixelY(900), toPixelX(333), toPixelY(100), leftCommand, 1, -1, -1, -1, -1, 2);
        }
        if ((flags & 0x1000) > 0) {
            addSlot(toPixelX(333), toPixelY(900), toPixelX(333), toPixelY(100), middleCommand, 1, -1, -1, -1, -1, 2);
        }
        if ((flags & 0x100) > 0 || (flags & 0x100000) > 0) {
            addSlot(toPixelX(666), toPixelY(900), toPixelX(333), toPixelY(100), rightCommand, 1, -1, -1, -1, -1, 2);
        }
    }

    private void addPickSlots() {
        addSoftkeySlots(0x10, 62, -1, -1);
    }

    private void addBoxSlots() {
        addSlot(toPixelX(0), toPixelY(0), toPixelX(1000), toPixelY(900), 64, 1, -1, -1, -1, -1, 2);
        addSoftkeySlots(0x110, 62, -1, 63);
    }

    private void addRevealSlots() {
        addSoftkeySlots(0x10, 62, -1, -1);
    }

    private void openInputBox(String text) {
        inputBox = new InputBox(Mid.display, this, text);
    }

    public final void onInputConfirm(boolean confirmed) {
        if (confirmed) {
            String text = inputBox.text.trim();
            text = collapseSpaces(text);
            text = text.replace('\n', ' ');
            session.setText(text);
            session.save();
        }
        setScreen((byte) 21);
    }

    private static String collapseSpaces(String text) {
        int i = 0;
        while (i < text.length() - 1) {
            if (text.charAt(i) == ' ' && text.charAt(i + 1) == ' ') {
                text = text.substring(0, i) + text.substring(i + 1);
                i--;
            }
            i++;
        }
        return text;
    }

    // Layout coordinates run from 0 to 1000 on both axes of the 360x640 screen.
    private static int fromPixelX(int pixel) {
        return pixel * 1000 / 360;
    }

    private static int fromPixelY(int pixel) {
        return pixel * 1000 / 640;
    }

    public static int toPixelX(int unit) {
        return unit * 360 / 1000;
    }

    public static int toPixelY(int unit) {
        return unit * 640 / 1000;
    }

    private void drawSplash(Graphics g) {
        clearScreen(g, 0);
        if (millis < 3000L) {
            drawImageAt(g, resources.splashDay, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawImageAt(g, resources.splashNight, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawMenuItems(Graphics g) {
        clearScreen(g, 0);
        int count = currentMenu.size();
        int top = currentMenu.startY;
        int spacing = currentMenu.spacing;

        for (int j = 0; j < count; j++) {
            if (j == currentMenu.selected) {
                resources.font.measure(currentMenu.childAt(j).name.toCharArray());
                drawImageAt(g, resources.highlight, 500, top + j * spacing, Graphics.HCENTER | Graphics.VCENTER);
            }
            drawText(g, resources.font, currentMenu.childAt(j).name, 500, top + j * spacing,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawHelpScreen(Graphics g) {
        clearScreen(g, 0);
        drawText(g, resources.font, texts[22], 500, 50,
                Graphics.HCENTER | Graphics.TOP);
        drawTextWrapped(g, resources.font, texts[15], 50, 250, 900, 650,
                Graphics.HCENTER | Graphics.TOP);
        drawSoftkeys(g, 0x110000);
    }

    private void drawLoadingDots(Graphics g) {
        clearScreen(g, 0);
        frameCounter++;
        frameCounter %= 12;

        g.setColor(0xDDDDDDDD);

        for (int j = 0; j < 4; j++) {
            fillRectScaled(g, 425 + 40 * j, 485, 30, 30);
        }

        g.setColor(0x33FF33);
        fillRectScaled(g, 425 + 40 * (frameCounter / 3), 485, 30, 30);
    }

    private void drawTitledPanel(Graphics g, String title) {
        drawImageAt(g, resources.panelFrame, 500, 245, Graphics.HCENTER | Graphics.VCENTER);
        drawText(g, resources.font, title, 10, 245, Graphics.LEFT | Graphics.VCENTER);
    }

    private void drawWhiteScreen(Graphics g) {
        g.setColor(-1);
        fillRectScaled(g, 0, 0, 1000, 1000);
        drawImageAt(g, resources.logo, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
        resources.backdrop.drawAnimation(g, 0, 500, 900, 0, true);
    }

    private void drawMainMenu(Graphics g) {
        int controlHeight = fromPixelY(resources.bottomBar.getHeight());
        int panelHeight = resources.titleBar.getHeight();
        int panelTop = (1000 - controlHeight) / 2 - fromPixelY(panelHeight / 2);

        drawBackdrop(g);
        drawImageAt(g, resources.titleBar, 500, panelTop, Graphics.HCENTER | Graphics.TOP);
        drawMenuList(g);

        if (currentMenu == null || !currentMenu.name.equals("MainMenu")) {
            drawSoftkeys(g, 0x100);
        }
    }

    private void drawPauseMenu(Graphics g) {
        drawBackdrop(g);
        drawImageAt(g, resources.titleBar, 500, 180, Graphics.HCENTER | Graphics.TOP);
        drawMenuList(g);
    }

    private void drawMessage(Graphics g) {
        clearScreen(g, 0);
        drawTextWrapped(g, resources.font, texts[51], 10, 166, 980, 666, Graphics.HCENTER | Graphics.VCENTER);
        drawSoftkeys(g, 0x110);
    }

    private void layoutText(String text) {
        textX = 10;
        textY = 200;
        textWidth = 980;
        textHeight = 600;

        short[][] lines = resources.font.layout(text.toCharArray(), toPixelX(textWidth));
        scrollMin = 0;

        int fullHeight = fromPixelY((resources.font.lineHeight + resources.font.lineSpacing) *
                lines.length);
        scrollMax = fullHeight - textHeight;
        scrollable = fullHeight > textHeight;
    }

    private void drawTextPanel(Graphics g, String title, String body) {
        resetClip(g);
        drawBackdrop(g);
        drawImageAt(g, resources.panelFrame, 500, 60, Graphics.HCENTER | Graphics.VCENTER);
        drawText(g, resources.font, title, 500, 60, Graphics.HCENTER | Graphics.VCENTER);

        setClipRect(g, textX, textY, textWidth, textHeight);
        drawTextWrapped(g, resources.font, body, textX, textY - scrollY, textWidth, 300000, Graphics.HCENTER | Graphics.TOP);
        resetClip(g);
        drawSoftkeys(g, 0x100);

        if (scrollable) {
            if (scrollY != scrollMin) {
                int cyclePhase = frameCounter % 10;
                drawImageAt(g, resources.arrowUp, 500, textY - 20 - cyclePhase, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (scrollY != scrollMax) {
                int cyclePhase = frameCounter % 10;
                drawImageAt(g, resources.arrowDown, 500, textY + textHeight + 20 + cyclePhase, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    private void drawConfirm(Graphics g) {
        resetClip(g);
        drawBackdrop(g);
        drawTextWrapped(g, resources.font, texts[45], 50, 250, 900, 650, Graphics.HCENTER | Graphics.TOP);
        drawSoftkeys(g, 0x110);
    }

    private void drawMenuList(Graphics g) {
        int count = currentMenu.size();
        int spacing = currentMenu.spacing;
        int top = currentMenu.startY;

        for (int j = 0; j < count; j++) {
            drawImageAt(g, resources.bullet, 500, top + j * spacing, Graphics.HCENTER | Graphics.VCENTER);
            String label = currentMenu.childAt(j).name;
            if (currentMenu.childAt(j).value != null) {
                label = label + ": " + currentMenu.childAt(j).value;
            }
            if (j == currentMenu.selected) {
                drawImageAt(g, resources.highlight, 500, top + j * spacing, Graphics.HCENTER | Graphics.VCENTER);
            }
            drawText(g, resources.font, label, 500, top + j * spacing, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawSetup(Graphics g) {
        drawBackdrop(g);
        drawTitledPanel(g, texts[13]);
        drawText(g, resources.font, "" + session.getTicketCount(), 80, 333, Graphics.HCENTER | Graphics.VCENTER);
        drawPicker(g, 500, 600, session.getTicketCount(), pickerAngle);

        int cyclePhase = frameCounter % 10;
        drawImageAt(g, resources.sideArrowLeft, 20 + cyclePhase, 600, Graphics.LEFT | Graphics.VCENTER);
        drawImageAt(g, resources.sideArrowRight, 980 - cyclePhase, 600, Graphics.RIGHT | Graphics.VCENTER);
        drawSoftkeys(g, 0x110);
    }

    // Draws the knobs in a circle around the center, turned by the given angle.
    private void drawPicker(Graphics g, int x, int y, int count, int angle) {
        int radius = 35;
        if (count == 10) radius = 56;
        if (count == 14) radius = 78;
        if (count == 18) radius = 100;

        drawImageAt(g, resources.spinnerBack, x, y, Graphics.HCENTER | Graphics.VCENTER);

        for (int j = 0; j < count; j++) {
            int offsetX = circleX(radius, angle + j * MathUtil.PI * 2 / count);
            int offsetY = circleY(radius, angle + j * MathUtil.PI * 2 / count);
            g.drawImage(resources.sliderKnob, toPixelX(x) + offsetX,
                    toPixelY(y) + offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawList(Graphics g) {
        drawBackdrop(g);

        int count = session.choiceCount();
        for (int i = 0; i < count; i++) {
            int buttonWidth = fromPixelX(resources.buttonImages[0].getWidth());
            int left = 500 - buttonWidth * (count / 2) + buttonWidth * i;
            int row = session.choiceAt(i);
            if (i == session.choiceIndex) {
                drawImageAt(g, resources.arrowDown, left, 334, Graphics.HCENTER | Graphics.BOTTOM);
            }
            drawImageAt(g, resources.buttonImages[0], left, 334, Graphics.HCENTER | Graphics.TOP);
            if (row >= 0) {
                drawImageAt(g, resources.buttonImages[row], left, 334, Graphics.HCENTER | Graphics.TOP);
            }
        }

        int rowHeight = fromPixelY(resources.font.lineSpacing + resources.font.lineHeight);
        int listRowHeight = rowHeight * 2;
        int stepY = 600;
        int rowCount = 200 / listRowHeight;

        int cyclePhase = frameCounter % 10;
        drawImageAt(g, resources.arrowUp, 500, 600 - cyclePhase, Graphics.HCENTER | Graphics.BOTTOM);

        // The list of 11 rows wraps around the current row.
        byte currentIndex = session.selection;
        for (int j2 = 0; j2 < rowCount; j2++) {
            int rowIndex = currentIndex - rowCount / 2 + j2;
            if (rowIndex < 0) {
                rowIndex += 11;
            } else if (rowIndex > 10) {
                rowIndex -= 11;
            }

            if (rowIndex == currentIndex) {
                drawImageAt(g, resources.cursor, 500, stepY + listRowHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            String rowLabel = session.label(rowIndex);

            drawTextWrapped(g, resources.font, (rowIndex + 1) + "", 100, stepY, 100, listRowHeight,
                    Graphics.HCENTER | Graphics.VCENTER);

            if (rowIndex == currentIndex) {
                int maxVisibleWidth = 700;
                int textW = fromPixelX(resources.font.measure(rowLabel.toCharArray()));

                if (textW > maxVisibleWidth) {
                    // Too long: scroll the label as a ticker.
                    setClipRect(g, 200, stepY, maxVisibleWidth, listRowHeight);
                    drawTextWrapped(g, resources.font, rowLabel, 200 + textShift + textW + 150,
                            stepY, 999999, listRowHeight, Graphics.LEFT | Graphics.VCENTER);

                    drawTextWrapped(g, resources.font, rowLabel, 200 + textShift, stepY, 999999,
                            listRowHeight, Graphics.LEFT | Graphics.VCENTER);

                    textShift -= 8;
                    if (textShift < -textW) {
                        textShift = 0;
                    }
                    resetClip(g);
                } else {
                    drawTextWrapped(g, resources.font, rowLabel, 200, stepY, 999999, listRowHeight,
                            Graphics.LEFT | Graphics.VCENTER);
                }
            } else {
                setClipRect(g, 200, stepY, 700, listRowHeight);
                drawTextWrapped(g, resources.font, rowLabel, 200, stepY, 999999, listRowHeight,
                        Graphics.LEFT | Graphics.VCENTER);
                resetClip(g);
            }

            stepY += listRowHeight;
        }

        cyclePhase = frameCounter % 10;
        drawImageAt(g, resources.arrowDown, 500, stepY + cyclePhase, Graphics.HCENTER | Graphics.TOP);

        drawTitledPanel(g, texts[14]);

        drawSoftkeys(g, session.canConfirm()
                ? 0x1110
                : 0x110);
    }

    private void drawListMessage(Graphics g) {
        drawList(g);

        drawTranslucentPanel(g, 0, 214, 360, 213);

        drawTextWrapped(g, resources.font, texts[46], 10, fromPixelY(216),
                980, fromPixelY(209), Graphics.HCENTER | Graphics.VCENTER);
        drawSoftkeys(g, 0x10);
    }

    private void drawTitleScreen(Graphics g) {
        clearScreen(g, 0);
        drawText(g, resources.font, texts[34], 500, 125, Graphics.HCENTER | Graphics.VCENTER);
        drawImageAt(g, resources.emblem, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
        drawSoftkeys(g, 0x11);
    }

    private void drawBoxScreen(Graphics g) {
        drawBackdrop(g);
        drawSoftkeys(g, 0x1);
        if (frameCounter > 0) {
            resources.coins.drawAnimation(g, 2, 700, 120, 0, true);
        } else {
            resources.coins.draw(g, 0, 700, 120, 0);
        }
        resources.backdrop.drawAnimation(g, 0, 200, 400, 0, true);
        drawImageAt(g, resources.backIcon, 0, 10, Graphics.LEFT | Graphics.TOP);
        drawImageAt(g, resources.menuIcon, 990, 990, Graphics.RIGHT | Graphics.BOTTOM);
        drawCounter(g);
    }

    private void drawPickScreen(Graphics g) {
        drawBackdrop(g);
        drawSoftkeys(g, 0x1);
        resources.coins.draw(g, 0, 700, 120, 0);
        resources.panel.drawAt(g, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
        drawImageAt(g, resources.backIcon, 500, 990, Graphics.HCENTER | Graphics.BOTTOM);
        drawCounter(g);
    }

    private void drawRevealScreen(Graphics g) {
        drawBackdrop(g);
        resetClip(g);
        drawSoftkeys(g, 0x1);

        if (revealPhase == 0) {
            if (session.mistakes != 0) {
                resources.coins.drawAnimation(g, 1, 700, 120, 0, false);
                return;
            }
            resources.coins.drawAnimation(g, 3, 700, 120, 0, false);
            return;
        }
        if (revealPhase == 1) {
            resources.coins.draw(g, 0, 700, 120, 0);
            if (session.mistakes != 0) {
                resources.spinner.drawAt(g, 700, 140, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    // Translucent dark panel with white lines at the top and bottom; coordinates in pixels.
    private static void drawTranslucentPanel(Graphics g, int x, int y, int width, int height) {
        resetClip(g);
        int[] pixels = new int[width * height];
        for (int j = 0; j < pixels.length; j++) {
            pixels[j] = 0xCC0B0B29;
        }
        try {
            g.drawRGB(pixels, 0, width, x, y, width, height, true);
        } catch (Exception e) {
            g.setColor(0x0B0B29);
            g.fillRect(x, y, width, height);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, 1);
        g.fillRect(x, y + height, width, 1);
    }

    private void drawResultPanel(Graphics g) {
        drawBackdrop(g);
        resetClip(g);
        drawSoftkeys(g, 0x10);
        resources.coins.draw(g, 0, 700, 120, 0);
        drawTranslucentPanel(g, 0, 320, 360, 256);
        resetClip(g);

        if (resultIndex == 0) {
            drawTextWrapped(g, resources.font, texts[42], 10, fromPixelY(320),
                    980, fromPixelY(256), Graphics.HCENTER | Graphics.VCENTER);
            return;
        }

        drawImageAt(g, resources.resultTitle, 500, 250, Graphics.HCENTER | Graphics.VCENTER);
        if (resultIndex >= 2 && resultIndex <= 5) {
            drawImageAt(g, resources.chapterImages[resultIndex - 2],
                    500, 250, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawImageAt(g, resources.chapterDefault, 500,
                    250, Graphics.HCENTER | Graphics.VCENTER);
        }
        drawTextWrapped(g, resources.font, session.label(resultIndex), 10, fromPixelY(320),
                980, fromPixelY(256), Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawEndScreen(Graphics g) {
        clearScreen(g, 0);
        if (session.success) {
            drawTextWrapped(g, resources.font, texts[37], 20, 100, 960, 500, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawTextWrapped(g, resources.font, texts[38], 20, 100, 960, 500, Graphics.HCENTER | Graphics.VCENTER);
        }
        drawText(g, resources.font, texts[39], 500, 600,
                Graphics.HCENTER | Graphics.TOP);
        drawSoftkeys(g, 0x110);
    }

    private void drawCounter(Graphics g) {
        drawImageAt(g, resources.timerIcon, 490, 995, Graphics.RIGHT | Graphics.BOTTOM);
        drawText(g, resources.font, session.solvedCount() + "/" + session.totalCount, 510, 995,
                Graphics.LEFT | Graphics.BOTTOM);
    }

    private void drawBackdrop(Graphics g) {
        resetClip(g);
        g.setColor(0);
        fillRectScaled(g, 0, 0, 1000, 1000);
        drawImageAt(g, resources.background, 500, 500, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Draws the softkey bar; each flag bit shows one softkey image.
    private void drawSoftkeys(Graphics g, int flags) {
        resetClip(g);
        drawImageAt(g, resources.bottomBar, 500, 1000, Graphics.HCENTER | Graphics.BOTTOM);
        if ((flags & 0x1) > 0) {
            if (screenId == 30) {
                drawImageAt(g, resources.leftSoftkey, 990, 990, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                drawImageAt(g, resources.leftSoftkey, 10, 990, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        if ((flags & 0x10) > 0) {
            drawImageAt(g, resources.backKey, 10, 990, Graphics.LEFT | Graphics.BOTTOM);
        }
        if ((flags & 0x1000) > 0) {
            drawImageAt(g, resources.selectKey, 500, 990, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((flags & 0x100) > 0) {
            drawImageAt(g, resources.rightKey, 990, 990, Graphics.RIGHT | Graphics.BOTTOM);
        }
        if ((flags & 0x10000) > 0) {
            drawImageAt(g, resources.helpKey, 10, 990, Graphics.LEFT | Graphics.BOTTOM);
        }
        if ((flags & 0x100000) > 0) {
            drawImageAt(g, resources.menuKey, 990, 990, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public final void paint(Graphics g) {
        drawFrame(g);
    }

    private void drawFrame(Graphics g) {
        if (getWidth() != 360) {
            // Unsupported screen size: only show a message.
            int screenWidth = getWidth();
            int screenHeight = getHeight();
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, 1000, 1000);

            if (texts == null) {
                if (Mid.languageIndex == -1) {
                    Mid.languageIndex = 0;
                    loadLanguage(Mid.languageIndex, false);
                    Mid.languageIndex = -1;
                } else {
                    loadLanguage(Mid.languageIndex, false);
                }
            }

            resources.font.drawBox(g, texts[47],
                    10, 0, screenWidth - 20, screenHeight, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }

        switch (screenId) {
            case 0:
                drawSplash(g);
                break;

            case 1:
                drawMenuItems(g);
                break;

            case 2:
                drawHelpScreen(g);
                break;

            case 3:
                drawWhiteScreen(g);
                break;

            case 4:
                drawMainMenu(g);
                break;

            case 5:
            case 102:
                drawTextPanel(g, texts[6], texts[48]);
                break;

            case 6:
                drawTextPanel(g, texts[7], texts[23]);
                break;

            case 7:
                drawMessage(g);
                break;

            case 20:
                drawSetup(g);
                break;

            case 21:
                drawList(g);
                break;

            case 30:
                drawTitleScreen(g);
                break;

            case 31:
                drawBoxScreen(g);
                break;

            case 32:
                drawPickScreen(g);
                break;

            case 33:
                drawRevealScreen(g);
                break;

            case 34:
                drawResultPanel(g);
                break;

            case 35:
                drawEndScreen(g);
                break;

            case 36:
                drawListMessage(g);
                break;

            case 100:
                drawLoadingDots(g);
                break;

            case 101:
                drawPauseMenu(g);
                break;

            case 103:
            case 104:
                drawConfirm(g);
                break;

            default:
                break;
        }
    }

    public final void hideNotify() {
        keyInput.reset();
        switch (screenId) {
            case 31:
            case 32:
            case 33:
                pauseGame();
                break;
            default:
                break;
        }
    }

    public final void showNotify() {
    }

    // One update tick of 80 ms.
    private void updateGame() {
        if (getWidth() != 360) {
            return;
        }

        millis += 80L;

        processPointer();
        processKeys();

        switch (screenId) {
            case 0:
                if (millis > 6000L) {
                    resources.loadPlayAssets();
                    resources.loadMenuAssets();
                    setScreen((byte) 100);
                }
                return;

            case 5:
            case 6:
            case 21:
            case 102:
                frameCounter += 2;
                if (frameCounter > 10) {
                    frameCounter = 0;
                }
                return;

            case 20:
                pickerAngle += pickerSpeed;
                pickerSpeed -= pickerFriction;
                if (pickerSpeed <= 0) {
                    pickerSpeed = 0;
                }
                frameCounter += 2;
                if (frameCounter > 10) {
                    frameCounter = 0;
                }
                return;

            case 31:
                frameCounter--;
                if (frameCounter < 0) {
                    frameCounter = 0;
                }
                return;

            case 32:
                if (resources.panel.update(false, true)) {
                    resultIndex = session.pickResult();
                    setScreen((byte) 33);
                }
                return;

            case 33:
                if (revealPhase == 0) {
                    if (resources.coins.step(1)) {
                        resources.coins.reset();
                        revealPhase++;
                    }
                    return;
                }

                if (revealPhase == 1) {
                    boolean finished;
                    if (session.mistakes != 0) {
                        finished = resources.spinner.update(false, false);
                    } else {
                        finished = frameCounter++ > 10;
                    }

                    if (finished) {
                        frameCounter = 0;
                        revealPhase = 0;
                        resources.spinner.restart(false);
                        setScreen((byte) 34);
                    }
                }
                return;

            case 100:
                if (resources.pendingCommand == 100) {
                    resources.pendingCommand = 0;
                    switch (previousScreenId) {
                        case 0:
                            setScreen((byte) 1);
                            break;

                        case 21:
                            setScreen((byte) 30);
                            break;

                        case 30:
                        case 35:
                        case 104:
                            setScreen((byte) 4);
                            break;

                        default:
                            return;
                    }
                }
                return;

            default:
                return;
        }
    }

    public final void run() {
        try {
            keyInput.reset();
            pointerInput.reset();
            lastTime = System.currentTimeMillis();
            extraTime = 0;
            runFlag = true;
            while (runFlag) {
                doPaint = false;
                int elapsed = (int) (extraTime + measureElapsed());
                for (extraTime = elapsed; extraTime >= 80 && runFlag; extraTime -= 80) {
                    doPaint = true;
                    updateGame();
                }
                if (doPaint) {
                    repaint();
                    serviceRepaints();
                }
                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            keyInput.reset();
            pointerInput.reset();
            resources.releaseAll();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void handleMainMenu(Menu item) {
        if (item.name.equals(texts[1])) {
            session = new GameSession(this);
            setScreen((byte) 20);
        } else if (item.parent != null &&
                item.parent.name.equals(texts[3])) {
            // A language was picked: load it and reopen the submenu.
            loadLanguage(currentMenu.selected, true);
            setScreen((byte) 4);
            openSubMenu(1);
        } else if (item.name.equals(texts[8])) {
            setScreen((byte) 7);
        } else if (item.name.equals(texts[6])) {
            setScreen((byte) 5);
        } else if (item.name.equals(texts[7])) {
            setScreen((byte) 6);
        } else if (item.name.equals(texts[9])) {
            setScreen((byte) 103);
        }
    }

    private void restoreScreen() {
        currentMenu = null;
        screenId = pendingScreenId;
        clearSlots();
        switch (screenId) {
            case 31:
                addBoxSlots();
                break;

            case 32:
                addPickSlots();
                break;

            case 33:
                addRevealSlots();
                break;

            default:
                break;
        }
    }

    private void handlePauseMenu(Menu item) {
        if (item.name.equals(texts[10])) {
            restoreScreen();
        } else if (item.name.equals(texts[11])) {
            setScreen((byte) 30);
        } else if (item.name.equals(texts[6])) {
            screenId = 102;
            buildScreen((byte) 102);
        } else if (item.name.equals(texts[12])) {
            setScreen((byte) 104);
        }
    }

    private void spinPicker(int speed) {
        pickerAngle = 0;
        pickerSpeed = speed;
    }

    private void pauseGame() {
        pendingScreenId = screenId;
        setScreen((byte) 101);
    }

    private void startGame() {
        loadLanguage(currentMenu.selected, true);
        setScreen((byte) 2);
    }

    private void resumeGame() {
        setScreen((byte) 3);
    }

    private void continueGame() {
        setScreen((byte) 3);
    }

    private void closeLogo() {
        resources.logo = null;
        setScreen((byte) 4);
    }

    private void openSubMenu(int index) {
        currentMenu = currentMenu.childAt(index);
        clearSlots();
        if (currentMenu != null) {
            int top = currentMenu.startY;
            int spacing = currentMenu.spacing;
            for (int j = 0; j < currentMenu.size(); j++) {
                addSlot(toPixelX(0), toPixelY(top + j * spacing - spacing / 2),
                        toPixelX(1000), toPixelY(spacing),
                        39 + j, 1, -1, -1, -1, -1, 2);
            }
            addSoftkeySlots(0x100, -1, -1, 45);
        }
    }

    private void activateMenuItem() {
        Menu selected = currentMenu.childAt(currentMenu.selected);
        if (selected.size() > 0) {
            openSubMenu(currentMenu.selected);
            return;
        }
        if (screenId == 4) {
            handleMainMenu(selected);
        } else if (screenId == 101) {
            handlePauseMenu(selected);
        }
    }

    private void backMenu() {
        if (currentMenu.parent != null) {
            currentMenu = currentMenu.parent;
            clearSlots();
            if (currentMenu != null) {
                int top = currentMenu.startY;
                int spacing = currentMenu.spacing;
                for (int j = 0; j < currentMenu.size(); j++) {
                    addSlot(toPixelX(0), toPixelY(top + j * spacing - spacing / 2),
                            toPixelX(1000), toPixelY(spacing),
                            39 + j, 1, -1, -1, -1, -1, 2);
                }
                if (!currentMenu.name.equals("MainMenu")) {
                    addSoftkeySlots(0x100, -1, -1, 45);
                }
            }
        }
        if (screenId == 101) {
            restoreScreen();
        }
    }

    private void openMoreGames() {
        try {
            openPlatformUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMenu() {
        setScreen((byte) 4);
    }

    private void goBack() {
        if (screenId == 102) {
            screenId = 101;
            buildScreen(screenId);
            return;
        }
        setScreen((byte) 4);
    }

    private void openList() {
        setScreen((byte) 21);
    }

    private void resetSession() {
        session = null;
        setScreen((byte) 4);
    }

    private void openRounds() {
        if (session.remaining() <= 0) {
            setScreen((byte) 36);
        } else {
            resources.releaseAll();
            resources.loadRoundAssets();
            setScreen((byte) 100);
        }
    }

    private void backToSetup() {
        setScreen((byte) 20);
    }

    private void confirmChoice() {
        if (session.canConfirm()) {
            setScreen((byte) 22);
        }
    }

    private void backToList() {
        setScreen((byte) 21);
    }

    private void scrollUp() {
        if (scrollable) {
            scrollY -= 40;
            if (scrollY < scrollMin) {
                scrollY = scrollMin;
            }
        }
    }

    private void scrollDown() {
        if (scrollable) {
            scrollY += 40;
            if (scrollY > scrollMax) {
                scrollY = scrollMax;
            }
        }
    }

    private void saveAndStart() {
        session.save();
        session.clear();
        setScreen((byte) 31);
    }

    private void leaveGame() {
        resources.unloadPlayAssets();
        resources.loadMenuAssets();
        setScreen((byte) 100);
    }

    private void confirmQuit() {
        if (screenId == 103) {
            runFlag = false;
            Mid.instance.exit();
        } else if (screenId == 104) {
            resources.unloadPlayAssets();
            resources.loadMenuAssets();
            setScreen((byte) 100);
        }
    }

    private void cancelQuit() {
        if (screenId == 103) {
            setScreen((byte) 4);
        } else if (screenId == 104) {
            setScreen((byte) 101);
        }
    }

    private void shakeBox() {
        frameCounter = 20;
        session.startRound();
    }

    private void pickTicket() {
        setScreen((byte) 32);
    }

    private void leaveResult() {
        if (session.finished) {
            setScreen((byte) 35);
        } else {
            setScreen((byte) 31);
        }
    }

    private void playAgain() {
        session.prepare();
        session.begin();
        setScreen((byte) 30);
    }

    private void declinePlayAgain() {
        resources.unloadPlayAssets();
        resources.loadMenuAssets();
        setScreen((byte) 100);
    }

    private void handleKey(char key) {
        int index = 0;
        if (currentMenu != null) {
            index = currentMenu.keyIndex(key);
        }
        switch (screenId) {
            case 1:
                if (index == 1) {
                    startGame();
                }
                break;

            case 2:
                if (key == '\0') {
                    resumeGame();
                }
                if (key == '\u0001') {
                    continueGame();
                }
                break;

            case 3:
                if (key == '\u0002' || key == '5') {
                    closeLogo();
                }
                break;

            case 4:
            case 101:
                if (index == 1) {
                    activateMenuItem();
                } else if (index == 2) {
                    backMenu();
                }
                break;

            case 5:
            case 6:
            case 102:
                if (key == '\u0005' || key == '2') {
                    scrollUp();
                } else if (key == '\u0006' || key == '8') {
                    scrollDown();
                } else if (key == '\u0001') {
                    goBack();
                }
                break;

            case 7:
                if (key == '\0') {
                    openMoreGames();
                } else if (key == '\u0001') {
                    openMenu();
                }
                break;

            case 20:
                session.adjustByKey(key);
                if (key == '\u0003' || key == '4' || key == '\u0004' || key == '6') {
                    spinPicker(MathUtil.parse("0.18"));
                }
                if (key == '\0' || key == '\u0002' || key == '5') {
                    openList();
                } else if (key == '\u0001') {
                    resetSession();
                }
                break;

            case 21:
                session.moveByKey(key);
                if (key == '\0') {
                    openRounds();
                } else if (key == '\u0001') {
                    backToSetup();
                } else if (key == '\u0002' || key == '5') {
                    confirmChoice();
                }
                break;

            case 30:
                if (key == '\0') {
                    saveAndStart();
                } else if (key == '\u0001') {
                    leaveGame();
                }
                break;

            case 31:
                if (key == '\0') {
                    pauseGame();
                } else if (key == '\u0001') {
                    shakeBox();
                } else if (key == '\u0002' || key == '5') {
                    pickTicket();
                }
                break;

            case 32:
            case 33:
                if (key == '\0') {
                    pauseGame();
                }
                break;

            case 34:
                if (key == '\0') {
                    leaveResult();
                }
                break;

            case 35:
                if (key == '\0') {
                    playAgain();
                } else if (key == '\u0001') {
                    declinePlayAgain();
                }
                break;

            case 36:
                if (key == '\0' || key == '\u0002' || key == '5') {
                    backToList();
                }
                break;

            case 103:
            case 104:
                if (key == '\0') {
                    confirmQuit();
                } else if (key == '\u0001') {
                    cancelQuit();
                }
                break;

            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        keyInput.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyInput.release(keyCode);
    }

    private void processKeys() {
        if (keyInput == null) {
            return;
        }
        while (keyInput.hasPending) {
            char key = keyInput.nextChar();
            switch (keyInput.state) {
                case 0:
                    handleKey(key);
                    keyInput.state = -100;
                    break;
                case 1:
                    keyInput.state = -100;
                    break;
                default:
                    break;
            }
        }
    }

    private static long measureElapsed() {
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        lastTime = now;

        totalTime += delta;

        // A long gap means the application was suspended.
        if (delta > 4000L) {
            Mid.canvas.hideNotify();
            Mid.canvas.showNotify();
        }

        if (delta < 160L) {
            return delta;
        }
        return 160L;
    }

    private static String replaceText(String source, String oldValue, String newValue) {
        if (source.length() == 0) {
            return source;
        }
        int oldLength = oldValue.length();
        if (oldLength == 0) {
            return source;
        }
        StringBuffer result = new StringBuffer();
        int i;
        while ((i = source.indexOf(oldValue)) != -1) {
            if (i != 0) {
                result.append(source.substring(0, i) + newValue);
            } else {
                result.append(newValue);
            }
            source = source.substring(i + oldLength);
        }
        result.append(source);
        return result.toString();
    }

    // Splits the text at each separator; empty parts become null.
    public static String[] splitLines(String text, char separator) {
        Vector<String> vec = new Vector<>();
        int start = 0;
        int end = text.indexOf(separator);
        while (end >= 0) {
            String substr = text.substring(start, end);
            if (substr.equals("")) {
                substr = null;
            }
            vec.addElement(substr);
            start = end + 1;
            end = text.indexOf(separator, start);
        }
        String last = text.substring(start, text.length());
        if (last.equals("")) {
            last = null;
        }
        vec.addElement(last);
        String[] arr = new String[vec.size()];
        for (int j = 0; j < arr.length; j++) {
            arr[j] = vec.elementAt(j);
        }
        return arr;
    }

    private static void setClipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(toPixelX(x), toPixelY(y), toPixelX(width), toPixelY(height));
    }

    private static void resetClip(Graphics g) {
        g.setClip(0, 0, 360, 640);
    }

    private static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, toPixelX(x), toPixelY(y), anchor);
    }

    // Draws a part of the image starting at cropX/cropY; cropX, cropY and sizes are in pixels.
    public static void drawImageClipped(Graphics g, Image img, int x, int y,
                                        int cropX, int cropY, int cropWidth, int cropHeight, int anchor) {
        int left = toPixelX(x);
        int top = toPixelY(y);
        if (anchor == 0) {
            g.setClip(left, top, cropWidth, cropHeight);
            g.drawImage(img, left - cropX, top - cropY, anchor);
        } else {
            int clipWidth = cropWidth;
            if (clipWidth > img.getWidth()) {
                clipWidth = img.getWidth();
            }
            int clipHeight = cropHeight;
            if (clipHeight > img.getHeight()) {
                clipHeight = img.getHeight();
            }
            int drawX = left;
            int drawY = top;
            int drawW = clipWidth;
            int drawH = clipHeight;
            int originX = left - cropX;
            int originY = top - cropY;
            if (cropX > 0) {
                int limit = img.getWidth() - cropX;
                drawW = (limit > clipWidth) ? clipWidth : limit;
            }
            if (cropY > 0) {
                int limit = img.getHeight() - cropY;
                drawH = (limit > clipHeight) ? clipHeight : limit;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                drawX -= drawW;
                originX += img.getWidth() - drawW;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                drawX -= drawW >> 1;
                originX += (img.getWidth() >> 1) - (drawW >> 1);
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                drawY -= drawH;
                originY += img.getHeight() - drawH;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                drawY -= drawH >> 1;
                originY += (img.getHeight() >> 1) - (drawH >> 1);
            }
            g.setClip(drawX, drawY, drawW, drawH);
            g.drawImage(img, originX, originY, anchor);
        }
    }

    private static void fillRectScaled(Graphics g, int x, int y, int width, int height) {
        g.fillRect(toPixelX(x), toPixelY(y), toPixelX(width), toPixelY(height));
    }

    private static int drawText(Graphics g, BitmapFont font, String text, int x, int y, int anchor) {
        return font.draw(g, text.toCharArray(), toPixelX(x), toPixelY(y), anchor);
    }

    private static short[][] drawTextWrapped(Graphics g, BitmapFont font, String text, int x, int y,
                                             int width, int height, int anchor) {
        return font.drawWrapped(g, text.toCharArray(), toPixelX(x), toPixelY(y), toPixelX(width),
                toPixelY(height), anchor);
    }

    private static void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, 360, 640);
        g.setColor(color);
        g.fillRect(0, 0, 360, 640);
    }

    // Horizontal offset of a point on a circle, in fixed point math.
    private static int circleX(int radius, int angle) {
        int x = MathUtil.mul(MathUtil.fromInt(radius), MathUtil.cos(angle));
        return MathUtil.toInt(x);
    }

    // Vertical offset of a point on a circle, in fixed point math.
    private static int circleY(int radius, int angle) {
        int y = MathUtil.mul(MathUtil.fromInt(radius), MathUtil.sin(angle));
        return MathUtil.toInt(y);
    }

    private static void loadLanguage(int langIndex, boolean force) {
        if (force) {
            Mid.languageIndex = langIndex;
            Mid.saveSettings();
        }
        System.out.println("loadLangDataA:" + Mid.languageIndex);
        texts = readLines("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");

        if (Mid.infoUrl != null) {
            int i = texts[50].indexOf("$MGINFOURL");
            String s = Mid.infoUrl;

            texts[50] =
                    texts[50].substring(0, i) + " " +
                            s.substring(0, 14).toUpperCase() + " " + s.substring(14).toUpperCase();
        }
    }

    // Reads a UTF-8 text file as lines; "^" in a line stands for a line break.
    private static String[] readLines(String path) {
        try {
            byte[] raw = ArchiveReader.instance().read(path);
            Vector<String> lines = new Vector<>();
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
                if (b == '\n') {
                    lines.addElement(new String(out.toByteArray(), "UTF-8"));
                    out.reset();
                }
            }
            if (out.size() > 0) {
                lines.addElement(new String(out.toByteArray(), "UTF-8"));
            }
            String[] result = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                result[i] = lines.elementAt(i);
                if (result[i].endsWith("\r\n")) {
                    result[i] = result[i].substring(0, result[i].length() - 2);
                }
                result[i] = replaceText(result[i], "^", "\n");
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public final void pointerPressed(int x, int y) {
        pointerInput.press(x, y);
    }

    public final void pointerReleased(int x, int y) {
        pointerInput.release(x, y);
    }

    public final void pointerDragged(int x, int y) {
        pointerInput.drag(x, y);
    }

    private void selectSlot(int x, int y, boolean byDrag, byte eventType) {
        int slot = findSlot(x, y, byDrag, eventType);
        if (slot == -1) {
            return;
        }
        if (buttonSlots[slot + 5] == 1) {
            for (int j = 0; j < selectedSlot.length; j++) {
                selectedSlot[j] = buttonSlots[slot + j];
            }
        }
    }

    private static int findSlot(int x, int y, boolean byDrag, byte eventType) {
        int result = -1;
        int j = 0;
        while (j < buttonSlots.length && result == -1) {
            if (byDrag && eventType == 0) {
                result = (buttonSlots[j + 4] == 30) ? j : -1;
            } else if (byDrag && eventType == 1) {
                result = (buttonSlots[j + 4] == 31) ? j : -1;
            } else {
                boolean inX = x >= buttonSlots[j] && x < buttonSlots[j] + buttonSlots[j + 2];
                boolean inY = y >= buttonSlots[j + 1] && y < buttonSlots[j + 1] + buttonSlots[j + 3];
                boolean isTarget = buttonSlots[j + 4] != -1
                        && buttonSlots[j + 4] != 30
                        && buttonSlots[j + 4] != 31;
                result = (inX && inY && isTarget) ? j : -1;
            }
            j += 11;
        }
        return result;
    }

    private static boolean addSlot(int sx, int sy, int sw, int sh, int cmd, int v1, int v2, int v3, int v4, int v5, int v6) {
        boolean flag = false;
        for (int j = 0; j < buttonSlots.length && !flag; j += 11) {
            if (buttonSlots[j + 4] == -1) {
                flag = true;
                buttonSlots[j] = sx;
                buttonSlots[j + 1] = sy;
                buttonSlots[j + 2] = sw;
                buttonSlots[j + 3] = sh;
                buttonSlots[j + 4] = cmd;
                buttonSlots[j + 5] = v1;
                buttonSlots[j + 6] = v2;
                buttonSlots[j + 7] = v3;
                buttonSlots[j + 8] = v4;
                buttonSlots[j + 9] = v5;
                buttonSlots[j + 10] = v6;
            }
        }
        return flag;
    }

    private static void clearSlots() {
        for (int j = 0; j < buttonSlots.length; j++) {
            buttonSlots[j] = -1;
        }
    }

    // Runs the command of a touched area.
    private void dispatchCommand(int command) {
        if (command >= 76 && command <= 93) {
            session.choose(command - 76);
        }
        switch (command) {
            case 0:
                keyInput.enqueue((byte) 0, '\0');
                return;
            case 1:
                keyInput.enqueue((byte) 0, '\u0001');
                return;
            case 2:
                keyInput.enqueue((byte) 0, '\u0002');
                return;
            case 3:
                keyInput.enqueue((byte) 0, '\u0003');
                return;
            case 4:
                keyInput.enqueue((byte) 0, '\u0004');
                return;
            case 5:
                keyInput.enqueue((byte) 0, '\u0005');
                return;
            case 6:
                keyInput.enqueue((byte) 0, '\u0006');
                return;
            case 7:
                keyInput.enqueue((byte) 0, '\t');
                return;

            case 9:
                resumeGame();
                return;

            case 10:
                continueGame();
                return;

            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                startGame();
                return;

            case 38:
                closeLogo();
                return;

            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                activateMenuItem();
                return;

            case 45:
                backMenu();
                return;

            case 46:
                openMoreGames();
                return;

            case 47:
                openMenu();
                return;

            case 48:
                goBack();
                return;

            case 49:
                scrollUp();
                return;

            case 50:
                scrollDown();
                return;

            case 51:
                session.adjustUp();
                spinPicker(MathUtil.parse("0.18"));
                return;

            case 52:
                session.adjustDown();
                spinPicker(MathUtil.parse("0.18"));
                return;

            case 53:
                openList();
                return;

            case 54:
                resetSession();
                return;

            case 55:
                openRounds();
                return;

            case 56:
                backToSetup();
                return;

            case 57:
                confirmChoice();
                return;

            case 58:
                saveAndStart();
                return;

            case 59:
                leaveGame();
                return;

            case 60:
                confirmQuit();
                return;

            case 61:
                cancelQuit();
                return;

            case 62:
                pauseGame();
                return;

            case 63:
                shakeBox();
                return;

            case 64:
                pickTicket();
                return;

            case 65:
                leaveResult();
                return;

            case 66:
                playAgain();
                return;

            case 67:
                declinePlayAgain();
                return;

            case 73:
                return;

            case 74:
                session.nextStep();
                return;

            case 75:
                session.prevStep();
                break;

            case 94:
                backToList();
                return;

            default:
                break;
        }
    }

    private void processPointer() {
        if (pointerInput == null) {
            return;
        }
        while (pointerInput.hasPending) {
            pointerInput.consume();
            switch (pointerInput.state) {
                case 0:
                    // Pressed: only highlight the touched menu item.
                    selectSlot(pointerInput.pointerX, pointerInput.pointerY, false, (byte) 2);
                    selectMenuItem(selectedSlot[4]);
                    lastPointerY = pointerInput.pointerY;
                    pointerInput.pointerX = -1;
                    pointerInput.pointerY = -1;
                    continue;

                case 1:
                    // Released: a tap unless the pointer was dragged too long.
                    if (dragCount < 8) {
                        selectSlot(pointerInput.pointerX, pointerInput.pointerY, false, (byte) 2);
                        flushCommand();
                    }
                    pointerInput.state = -1;
                    lastPointerY = pointerInput.pointerY;
                    pointerInput.pointerX = -1;
                    pointerInput.pointerY = -1;
                    dragCount = 0;
                    continue;

                case 2:
                    selectSlot(pointerInput.pointerX, pointerInput.pointerY, false, (byte) 2);
                    selectMenuItem(selectedSlot[4]);
                    if (pointerInput.pointerY > lastPointerY) {
                        selectSlot(pointerInput.pointerX, pointerInput.pointerY, true, (byte) 1);
                    } else if (pointerInput.pointerY < lastPointerY) {
                        selectSlot(pointerInput.pointerX, pointerInput.pointerY, true, (byte) 0);
                    }
                    flushCommand();
                    pointerInput.state = -1;
                    lastPointerY = pointerInput.pointerY;
                    pointerInput.pointerX = -1;
                    pointerInput.pointerY = -1;
                    dragCount++;
                    continue;

                default:
                    continue;
            }
        }
    }

    private void selectMenuItem(int command) {
        if (command >= 32 && command <= 37) {
            currentMenu.selected = command - 32;
        }
        if (command >= 39 && command <= 44) {
            currentMenu.selected = command - 39;
        }
        if (command >= 68 && command <= 72) {
            currentMenu.selected = command - 68;
        }
        selectedSlot[4] = -1;
    }

    private void flushCommand() {
        if (selectedSlot[4] != -1) {
            int command = selectedSlot[4];
            selectedSlot[4] = -1;
            dispatchCommand(command);
        }
    }

    private static void openPlatformUrl() throws Exception {
        Mid.instance.platformRequest(Mid.linkUrl);
        runFlag = false;
    }
}
