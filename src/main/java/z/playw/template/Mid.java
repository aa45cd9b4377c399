/*
 * Starts and stops the program and keeps small records in the device's record stores. The first
 * startApp reads the Link-URL and Info-URL properties, loads the saved language, creates the
 * canvas, shows it and runs it on a new thread; later calls only show the canvas again. destroyApp
 * clears GameCanvas.runFlag.
 */
package z.playw.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import game.GameCanvas;

public class Mid extends MIDlet {

    private static final String SETTINGS_STORE = "settings";

    public static Mid instance;

    public static Display display;

    public static GameCanvas canvas;

    // The keypad map holds the Spanish letter, so both languages are kept.
    public static String[] languageNames = {"English", "Espa\u00f1ol"};

    public static String[] languageCodes = {"en", "es"};

    // -1 until a language was chosen.
    public static int languageIndex = -1;

    public static boolean linkEnabled;

    public static String linkUrl;

    public static String infoUrl;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            display = Display.getDisplay(this);
            linkUrl = getAppProperty("Link-URL");
            // linkEnabled tells only whether the Link-URL property is present.
            linkEnabled = linkUrl != null;
            infoUrl = getAppProperty("Info-URL");
            languageIndex = loadSettings();
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.runFlag = false;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // Keeps the chosen language for the next start.
    public static void saveSettings() {
        try {
            // The index is kept as one byte: -1 is stored as 0xFF and read back as -1 through the
            // signed byte.
            writeRecord(SETTINGS_STORE, new byte[] {(byte) languageIndex});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes data as record 1 of the named record store.
    public static void writeRecord(String name, byte[] data) throws RecordStoreException {
        // The first addRecord in a new store gets record ID 1, which later writes overwrite with
        // setRecord.
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    // Reads record 1 of the named record store, or null while it has none.
    public static byte[] readRecord(String name) throws RecordStoreException {
        // Opening with create set makes an empty store when none exists, so a first read answers
        // null instead of failing.
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
        store.closeRecordStore();
        return data;
    }

    private static int loadSettings() {
        try {
            byte[] data = readRecord(SETTINGS_STORE);
            return data == null ? -1 : data[0];
        } catch (Exception e) {
            // Any failure while reading the settings counts as no language chosen yet.
            return -1;
        }
    }
}
