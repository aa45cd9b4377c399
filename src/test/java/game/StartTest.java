/*
 * Checks the language choice on first start, by keys and by touch, and that a second start reads
 * it back. It also checks the exit confirmation and that the language file reader keeps a last
 * line with no line break.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.template.Mid;

public class StartTest {

    @Test
    public void languageIsChosenShownKeptAndTheMidletExits() throws Exception {
        start();
        assertEquals(0, screen());
        waitFor(1);

        // Español by keys: screen 2 speaks it, then the logo screen, then the main menu.
        key(DOWN);
        key(FIRE);
        assertEquals(2, screen());
        assertEquals("Bienvenido", GameCanvas.texts[22]);
        key(RIGHT_SOFT);
        assertEquals(3, screen());
        tap(500, 500);
        assertEquals(4, screen());
        assertEquals("Jugar", menu().childAt(0).name);

        // A new start reads the language back; a tap in the language menu picks English.
        GameCanvas.runFlag = false;
        Thread.sleep(300);
        Mid.canvas = null;
        Mid.languageIndex = -1;
        Method startApp = Mid.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(Mid.instance);
        assertEquals(1, Mid.languageIndex);
        waitFor(1);
        // A tap near the top of the language menu picks English, the row that DOWN moved away from
        // before.
        tap(500, 100);
        assertEquals(2, screen());
        assertEquals("Welcome", GameCanvas.texts[22]);
        key(RIGHT_SOFT);
        tap(500, 500);
        assertEquals("Play", menu().childAt(0).name);

        // Exit asks first; its right softkey goes back, its left softkey ends the MIDlet.
        key(UP);
        key(FIRE);
        assertEquals(103, screen());
        key(RIGHT_SOFT);
        assertEquals(4, screen());
        key(UP);
        key(FIRE);
        key(LEFT_SOFT);
        assertFalse(GameCanvas.runFlag);
        // After the left softkey, the emulator no longer holds this MIDlet as its current one.
        assertNotSame(Mid.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void languageFileKeepsALastLineWithoutLineBreak() throws Exception {
        Method readLines = GameCanvas.class.getDeclaredMethod("readLines", String.class);
        readLines.setAccessible(true);
        assertArrayEquals(new String[] {"first", "last"}, (String[]) readLines.invoke(null, "lastline.dat"));
    }
}
