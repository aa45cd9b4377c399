/*
 * Drives one game from the main menu through setup, the prize list, two rounds and the pause menu.
 * The Phone helpers send the keys and taps, and the canvas's private state is read by reflection.
 * Each block starts on the screen and selection that the block before it left, so the blocks can't
 * be reordered or run alone.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import z.playw.template.Mid;

public class GameTest {

    @Test
    public void setupListRoundsAndPause() throws Exception {
        startInMenu();

        // Setup: the count turns within its bounds by keys and touch; the right softkey leaves.
        key(FIRE);
        assertEquals(20, screen());
        assertEquals(6, session().getTicketCount());
        // RIGHT leaves the count at 6. LEFT and a tap at x 100 each add 4 (6, 10, 14), and a tap
        // at x 900 takes 4 off again (14 to 10).
        key(RIGHT);
        assertEquals(6, session().getTicketCount());
        key(LEFT);
        assertEquals(10, session().getTicketCount());
        tap(100, 600);
        assertEquals(14, session().getTicketCount());
        tap(900, 600);
        assertEquals(10, session().getTicketCount());
        key(RIGHT_SOFT);
        assertEquals(4, screen());
        key(FIRE);
        key(LEFT_SOFT);
        assertEquals(21, screen());
        assertEquals(6, session().choiceCount());

        // Nothing on a ticket yet: text 46, and a tap goes back to the list.
        key(LEFT_SOFT);
        assertEquals(36, screen());
        tap(500, 500);
        assertEquals(21, screen());

        // Rows wrap at 11, by keys and by the areas by the arrows.
        key(UP);
        assertEquals(10, session().selection);
        tap(500, 550);
        assertEquals(0, session().selection);
        key(FIRE);
        assertEquals(21, screen());
        // Two DOWN presses go from 0 to 2, so the tap at y 850 steps back to 1, the row edited
        // next.
        key(DOWN);
        key(DOWN);
        tap(500, 950 - 100);
        assertEquals(1, session().selection);

        // The middle softkey edits the row: OK keeps the text with its spaces collapsed, Cancel leaves it.
        tap(500, 950);
        answer("  Big   prize ", true);
        assertEquals("Big prize", session().label(1));
        key(FIRE);
        answer("Other", false);
        assertEquals("Big prize", session().label(1));

        // A touch puts the row on a ticket.
        tap(500 - 50 * 3, 344);
        assertEquals(1, session().choiceAt(0));
        assertEquals(-1, session().choiceAt(1));

        // The round starts and keeps what was entered for a later session.
        key(LEFT_SOFT);
        waitFor(30);
        key(LEFT_SOFT);
        assertEquals(31, screen());
        // A fresh GameSession reads the stored values back. The record store is in memory, so they
        // last only for this JVM run.
        GameSession later = new GameSession(Mid.canvas);
        assertEquals("Big prize", later.label(1));
        assertEquals(1, later.choiceAt(0));

        // The prize on the first ticket of the box is drawn and the game is won.
        assertEquals(1, session().totalCount);
        assertEquals(0, session().solvedCount());
        // With one ticket in the box, the draw can only give row 1, the prize entered above, so
        // resultIndex is 1.
        tap(500, 500);
        assertEquals(32, screen());
        waitFor(34);
        assertEquals(1, ((Byte) field("resultIndex")).intValue());
        assertEquals(1, session().solvedCount());
        key(LEFT_SOFT);
        assertEquals(35, screen());
        assertTrue(session().success);

        // Play again: the box is mixed, so the draw may be the blank; the end shows the outcome.
        key(LEFT_SOFT);
        assertEquals(30, screen());
        key(LEFT_SOFT);
        key(RIGHT_SOFT);
        key(FIRE);
        waitFor(34);
        // A resultIndex other than 0 counts as a prize, and the end screen's success flag must
        // agree with it.
        boolean prize = ((Byte) field("resultIndex")).intValue() != 0;
        key(LEFT_SOFT);
        assertEquals(35, screen());
        assertEquals(prize, session().success);

        // The pause menu: resume, help and back, restart; leaving the app pauses; quit asks first.
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        assertEquals(101, screen());
        key(FIRE);
        assertEquals(31, screen());
        Mid.canvas.hideNotify();
        settle();
        assertEquals(101, screen());
        // Row 2 of the pause menu opens help on screen 102. The selection is kept, so one more
        // DOWN reaches row 3, which restarts on screen 30.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(102, screen());
        key(RIGHT_SOFT);
        assertEquals(101, screen());
        key(DOWN);
        key(FIRE);
        assertEquals(30, screen());
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        key(UP);
        key(FIRE);
        assertEquals(104, screen());
        key(RIGHT_SOFT);
        assertEquals(101, screen());
        key(UP);
        key(FIRE);
        key(LEFT_SOFT);
        waitFor(4);
    }

    // Types into the text box on screen and chooses OK or Cancel.
    private static void answer(String text, boolean ok) throws Exception {
        assertEquals(22, screen());
        InputBox box = (InputBox) Mid.display.getCurrent();
        box.setString(text);
        // The box's own OK command is read from its private field so that commandAction gets that
        // same object. Cancel is a new CANCEL command, and the later label check shows it changes
        // nothing.
        Field field = InputBox.class.getDeclaredField("ok");
        field.setAccessible(true);
        box.commandAction(ok ? (Command) field.get(box) : new Command("Cancel", Command.CANCEL, 1), box);
        settle();
        assertEquals(21, screen());
        assertSame(Mid.canvas, Mid.display.getCurrent());
    }
}
