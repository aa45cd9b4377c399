/*
 * Holds one shared set of images, animations and the font, each image read by name from a PNG in
 * the JAR. Each loader fills one group of fields: load fills the splash images and font,
 * loadMenuAssets the menu screens, and loadPlayAssets the game screens. unloadPlayAssets and
 * releaseAll set fields back to null so they can be loaded again. Fields of a group that is not
 * loaded yet are null.
 */
package game;

import javax.microedition.lcdui.Image;

// The images, animations and font of every screen. The art is a blank placeholder of one flat colour.
public final class Resources {

    private static Resources instance;

    public static Resources get() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    // Set to 100 when a loading is done: the loading screen then moves on.
    public int pendingCommand;

    public BitmapFont font;

    public Image splashDay, splashNight;

    public Image logo, highlight, panelFrame, titleBar, bottomBar, arrowUp, arrowDown, bullet,
            sideArrowLeft, sideArrowRight, spinnerBack, sliderKnob, cursor, background,
            leftSoftkey, backKey, selectKey, rightKey, helpKey, menuKey;

    // 0 is the empty frame, 1..10 mark the rows of the list.
    public Image[] buttonImages;

    public Image emblem, resultTitle, chapterDefault, timerIcon, backIcon, menuIcon;

    public Image[] chapterImages;

    public Sprite coins, backdrop;

    public Animation panel, spinner;

    public void load() {
        splashDay = image("splashDay");
        splashNight = image("splashNight");
        font = new BitmapFont();
    }

    public void loadMenuAssets() {
        logo = image("logo");
        highlight = image("highlight");
        panelFrame = image("panelFrame");
        titleBar = image("titleBar");
        bottomBar = image("bottomBar");
        arrowUp = image("arrowUp");
        arrowDown = image("arrowDown");
        bullet = image("bullet");
        sideArrowLeft = image("sideArrowLeft");
        sideArrowRight = image("sideArrowRight");
        spinnerBack = image("spinnerBack");
        sliderKnob = image("sliderKnob");
        cursor = image("cursor");
        background = image("background");
        leftSoftkey = image("leftSoftkey");
        backKey = image("backKey");
        selectKey = image("selectKey");
        rightKey = image("rightKey");
        helpKey = image("helpKey");
        menuKey = image("menuKey");
        buttonImages = new Image[11];
        for (int j = 0; j < buttonImages.length; j++) {
            // Names run from button0 to button10.
            buttonImages[j] = image("button" + j);
        }
        // 80-pixel frames with one animation that cycles frames 0 to 3.
        backdrop = new Sprite(image("backdrop"), 80, new int[][] {{0, 1, 2, 3}});
        pendingCommand = 100;
    }

    public void loadPlayAssets() {
        emblem = image("emblem");
        resultTitle = image("resultTitle");
        chapterImages = new Image[4];
        for (int j = 0; j < chapterImages.length; j++) {
            chapterImages[j] = image("chapter" + j);
        }
        chapterDefault = image("chapterDefault");
        timerIcon = image("timerIcon");
        backIcon = image("backIcon");
        menuIcon = image("menuIcon");
        // Animations: 0 still, 1 a miss, 2 shaking, 3 a hit; a miss and a hit last as long.
        coins = new Sprite(image("coins"), 64, new int[][] {
                {0},
                {1, 2, 3, 4, 5, 6, 7, 5, 3, 1, 1, 1, 1, 1, 1, 1},
                {0, 1, 0, 2},
                {1, 2, 3, 4, 5, 6, 7, 6, 4, 2, 2, 2, 2, 2, 2, 2}});
        // The frame count comes from the strip width: 200-pixel frames for the panel, 48-pixel
        // frames for the spinner.
        panel = new Animation(image("panel"), 200);
        spinner = new Animation(image("spinner"), 48);
    }

    public void unloadPlayAssets() {
        // Only the play group is dropped; menu images, splash images and the font stay loaded.
        emblem = null;
        resultTitle = null;
        chapterImages = null;
        chapterDefault = null;
        timerIcon = null;
        backIcon = null;
        menuIcon = null;
        coins = null;
        panel = null;
        spinner = null;
    }

    // All that the round screens (30 to 36) and the pause screens (101 to 104) draw.
    public void loadRoundAssets() {
        // A new font is made here too, since releaseAll sets font to null.
        font = new BitmapFont();
        // Menu assets go last because loadMenuAssets ends by setting pendingCommand, so the
        // loading screen moves on only once the play assets are in as well.
        loadPlayAssets();
        loadMenuAssets();
    }

    public void releaseAll() {
        unloadPlayAssets();
        font = null;
        splashDay = null;
        splashNight = null;
        logo = null;
        highlight = null;
        panelFrame = null;
        titleBar = null;
        bottomBar = null;
        arrowUp = null;
        arrowDown = null;
        bullet = null;
        sideArrowLeft = null;
        sideArrowRight = null;
        spinnerBack = null;
        sliderKnob = null;
        cursor = null;
        background = null;
        leftSoftkey = null;
        backKey = null;
        selectKey = null;
        rightKey = null;
        helpKey = null;
        menuKey = null;
        buttonImages = null;
        backdrop = null;
    }

    private static Image image(String name) {
        try {
            byte[] data = ArchiveReader.instance().read(name + ".png");
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException("Cannot load " + name + ": " + e);
        }
    }
}
