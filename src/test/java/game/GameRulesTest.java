package game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameRulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        // The session keeps its data in the phone's record store.
        Phone.start();
    }

    @Test
    public void ticketCountStaysWithinItsSteps() {
        GameSession session = new GameSession(null);
        session.adjustByKey('4');
        session.adjustByKey('\u0003');
        session.adjustUp();
        session.adjustUp();
        assertEquals(18, session.getTicketCount());
        session.adjustByKey('6');
        assertEquals(14, session.getTicketCount());
        for (int j = 0; j < 4; j++) {
            session.adjustDown();
        }
        assertEquals(6, session.getTicketCount());
        session.adjustByKey('\u0005');
        assertEquals(6, session.getTicketCount());
    }

    @Test
    public void rowsWrapAndTheBlankRowKeepsItsText() {
        GameSession session = new GameSession(null);
        assertFalse(session.canConfirm());
        session.moveByKey('2');
        assertEquals(10, session.selection);
        session.nextStep();
        assertEquals(0, session.selection);
        session.prevStep();
        session.moveByKey('\u0006');
        assertEquals(0, session.selection);
        session.moveByKey('8');
        assertTrue(session.canConfirm());
        session.setText("Cake");
        assertEquals("Cake", session.label(1));
    }

    @Test
    public void ticketsTakeAndDropRowsAndOnlyCountedTicketsPlay() {
        GameSession session = new GameSession(null);
        session.moveByKey('8');
        session.choose(2);
        session.choose(17);
        assertEquals(1, session.choiceAt(2));
        session.prepareChoices();
        assertEquals(0, session.choiceIndex);
        assertEquals(1, session.remaining());
        session.choose(2);
        assertEquals(-1, session.choiceAt(2));
        assertEquals(0, session.remaining());
    }

    @Test
    public void aBlankEndsTheGameLostAndDrawingEveryPrizeWinsIt() {
        GameSession session = sessionWithRows(new int[] {1, 0, 2});
        assertEquals(2, session.totalCount);
        assertEquals(1, session.pickResult());
        assertFalse(session.finished);
        assertEquals(0, session.pickResult());
        assertEquals(1, session.mistakes);
        assertTrue(session.finished);
        assertFalse(session.success);

        session = sessionWithRows(new int[] {1, 2});
        session.pickResult();
        assertEquals(2, session.pickResult());
        assertEquals(2, session.solvedCount());
        assertTrue(session.finished);
        assertTrue(session.success);
    }

    @Test
    public void shakingMixesOnlyTheTicketsLeftInTheBox() {
        GameSession session = sessionWithRows(new int[] {1, 2, 3, 4, 5, 6});
        assertEquals(1, session.pickResult());
        boolean[] seen = new boolean[7];
        for (int j = 0; j < 5; j++) {
            session.startRound();
            seen[session.pickResult()] = true;
        }
        assertFalse(seen[1]);
        assertTrue(session.success);
    }

    // A session whose first tickets hold these rows, its box in order and its game started.
    private static GameSession sessionWithRows(int[] rows) {
        GameSession session = new GameSession(null);
        for (int j = 0; j < rows.length; j++) {
            session.selection = (byte) rows[j];
            session.choose(j);
        }
        session.prepareChoices();
        session.clear();
        return session;
    }
}
