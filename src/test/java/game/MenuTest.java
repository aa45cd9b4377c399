/*
 * Starts the MIDlet with properties from a JAD file and walks the main menu by keys and touch. It
 * covers wrapping rows, press, drag and release, the language setting, scrolling on help and
 * about, the setup knob slowing down, and the more-games link. The steps run in order, each from
 * the screen the one before it left.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import z.playw.template.Mid;

public class MenuTest {

    @Test
    public void menusKeysTouchScrollingKnobsAndTheLink() throws Exception {
        // Gathers every message text the emulator shows, so the final assertion can search them
        // for the link.
        final Vector<String> messages = new Vector<>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        start("--propertiesjad", "src/test/resources/link.jad");
        waitFor(1);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        key(FIRE);
        assertEquals(4, screen());

        // Play, Settings, More games, Help, About, Exit: up and down wrap.
        Menu main = menu();
        assertEquals(6, main.size());
        // UP from row 0 wraps to row 5, and '8' moves down from 5 back to 0.
        key(UP);
        assertEquals(5, main.selected);
        key('8');
        assertEquals(0, main.selected);

        // A press highlights a row, the release opens it; a drag does not open it.
        int rowY = main.startY + main.spacing;
        press(500, rowY + main.spacing);
        assertEquals(2, main.selected);
        for (int j = 0; j < 10; j++) {
            Mid.canvas.pointerDragged(GameCanvas.toPixelX(500), GameCanvas.toPixelY(rowY + main.spacing) - j);
        }
        Mid.canvas.pointerReleased(GameCanvas.toPixelX(500), GameCanvas.toPixelY(rowY + main.spacing) - 10);
        settle();
        assertSame(main, menu());
        tap(500, rowY);
        assertEquals(GameCanvas.texts[2], menu().name);

        // Settings > Language > Español reloads the texts, keeps the choice and reopens Settings.
        key(FIRE);
        key(DOWN);
        // FIRE opens Language, DOWN moves to its second row and '5' selects it, which gives
        // languageIndex 1.
        key('5');
        assertEquals(1, Mid.languageIndex);
        assertEquals("Ajustes", GameCanvas.texts[2]);
        assertEquals("Ajustes", menu().name);
        key(RIGHT_SOFT);
        assertEquals("MainMenu", menu().name);

        // Help scrolls with the keys and stops at both ends.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(5, screen());
        key(UP);
        assertEquals(0, field("scrollY"));
        // Thirty DOWN presses go past the end, so scrollY must stop at scrollMax and grow no
        // further.
        for (int j = 0; j < 30; j++) {
            key(DOWN);
        }
        int end = (Integer) field("scrollMax");
        assertTrue(end > 0);
        assertEquals(end, field("scrollY"));
        key(RIGHT_SOFT);
        assertEquals(4, screen());

        // About scrolls with its arrow areas.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(6, screen());
        int textY = (Integer) field("textY");
        int textHeight = (Integer) field("textHeight");
        // A tap 50 below the text scrolls down by 40. Two taps above it bring scrollY back to 0
        // and no lower.
        tap(500, textY + textHeight + 50);
        assertEquals(40, field("scrollY"));
        tap(500, textY - 50);
        tap(500, textY - 50);
        assertEquals(0, field("scrollY"));
        key(RIGHT_SOFT);

        // The setup knobs turn with left and right and slow down to a stop.
        key(FIRE);
        assertEquals(20, screen());
        key(LEFT);
        // After 1.5 s the speed must have fallen to 0, and 200 ms later the angle must not have
        // moved.
        assertTrue((Integer) field("pickerSpeed") > 0);
        Thread.sleep(1500);
        assertEquals(0, field("pickerSpeed"));
        int angle = (Integer) field("pickerAngle");
        assertTrue(angle > 0);
        Thread.sleep(200);
        assertEquals(angle, field("pickerAngle"));
        key(RIGHT_SOFT);
        assertEquals(4, screen());

        // More games: its left softkey hands the address to the phone.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(7, screen());
        // The game loop then ends and lets its resources go: nothing is painted after it.
        Mid.canvas.keyPressed(LEFT_SOFT);
        Thread.sleep(300);
        assertFalse(GameCanvas.runFlag);
        assertTrue(messages.toString().contains("http://localhost:8080/games"));
    }
}
