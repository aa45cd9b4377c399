package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import z.playw.template.Mid;

// The game: a draw of tickets. The player writes prizes in rows 1 to 10 of the list (row 0 is the
// blank), sets how many tickets there are and puts a row on each ticket. A game draws the tickets
// from the box one by one: each prize drawn is solved, and the first blank ends the game lost;
// drawing every prize wins it. What the player entered is kept for later sessions.
public final class GameSession {

    private static final String STORE = "game";

    private static final int ROWS = 11;

    private static final int MIN_TICKETS = 6;

    private static final int MAX_TICKETS = 18;

    // The knob circle is laid out for 6, 10, 14 and 18 tickets.
    private static final int TICKET_STEP = 4;

    private int ticketCount = MIN_TICKETS;

    private final String[] labels = new String[ROWS];

    // The row on each ticket; 0 is the blank.
    private final byte[] tickets = new byte[MAX_TICKETS];

    // The tickets in the box, in drawing order; the first drawnCount of them are drawn.
    private final byte[] box = new byte[MAX_TICKETS];

    private int drawnCount;

    private int solved;

    private final Random random = new Random();

    // The ticket last touched on the list screen.
    public int choiceIndex;

    // The current row of the list.
    public byte selection;

    public int mistakes;

    public int totalCount;

    public boolean finished;

    public boolean success;

    public GameSession(GameCanvas canvas) {
        for (int j = 1; j < ROWS; j++) {
            labels[j] = "";
        }
        load();
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public void adjustUp() {
        ticketCount = Math.min(ticketCount + TICKET_STEP, MAX_TICKETS);
    }

    public void adjustDown() {
        ticketCount = Math.max(ticketCount - TICKET_STEP, MIN_TICKETS);
    }

    // Left and right turn the count like the touch areas on their side.
    public void adjustByKey(char key) {
        if (key == '\u0003' || key == '4') {
            adjustUp();
        } else if (key == '\u0004' || key == '6') {
            adjustDown();
        }
    }

    public void prepareChoices() {
        if (choiceIndex >= ticketCount) {
            choiceIndex = 0;
        }
        prepare();
    }

    public int choiceCount() {
        return ticketCount;
    }

    // Puts the current row on a ticket, or takes it off again.
    public void choose(int ticket) {
        choiceIndex = ticket;
        tickets[ticket] = tickets[ticket] == selection ? 0 : selection;
    }

    // The image of the row on a ticket, or -1 for a blank.
    public int choiceAt(int ticket) {
        return tickets[ticket] == 0 ? -1 : tickets[ticket];
    }

    public String label(int row) {
        return row == 0 ? GameCanvas.texts[42] : labels[row];
    }

    // The touch area by the list's up arrow.
    public void nextStep() {
        moveSelection(1);
    }

    // The touch area by the list's down arrow.
    public void prevStep() {
        moveSelection(ROWS - 1);
    }

    public void moveByKey(char key) {
        if (key == '\u0005' || key == '2') {
            moveSelection(ROWS - 1);
        } else if (key == '\u0006' || key == '8') {
            moveSelection(1);
        }
    }

    private void moveSelection(int step) {
        selection = (byte) ((selection + step) % ROWS);
    }

    // The blank row keeps its text.
    public boolean canConfirm() {
        return selection != 0;
    }

    public void setText(String text) {
        labels[selection] = text;
    }

    // The prizes still in the box.
    public int remaining() {
        int count = 0;
        for (int j = drawnCount; j < ticketCount; j++) {
            if (tickets[box[j]] != 0) {
                count++;
            }
        }
        return count;
    }

    // Puts every ticket back into the box, in order.
    public void prepare() {
        for (int j = 0; j < MAX_TICKETS; j++) {
            box[j] = (byte) j;
        }
        drawnCount = 0;
    }

    // Mixes the box for a new game.
    public void begin() {
        startRound();
    }

    // Starts a game with the tickets in the box.
    public void clear() {
        solved = 0;
        mistakes = 0;
        finished = false;
        success = false;
        totalCount = remaining();
    }

    // Shakes the box: mixes the tickets not drawn yet.
    public void startRound() {
        for (int j = ticketCount - 1; j > drawnCount; j--) {
            int k = drawnCount + random.nextInt(j - drawnCount + 1);
            byte ticket = box[j];
            box[j] = box[k];
            box[k] = ticket;
        }
    }

    // Draws the next ticket from the box; answers its row, 0 for the blank.
    public byte pickResult() {
        byte row = tickets[box[drawnCount++]];
        if (row == 0) {
            mistakes++;
        } else {
            solved++;
        }
        finished = mistakes > 0 || remaining() == 0;
        success = finished && mistakes == 0;
        return row;
    }

    public int solvedCount() {
        return solved;
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(ticketCount);
            for (int j = 1; j < ROWS; j++) {
                out.writeUTF(labels[j]);
            }
            out.write(tickets);
            Mid.writeRecord(STORE, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load() {
        try {
            byte[] data = Mid.readRecord(STORE);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                ticketCount = in.readInt();
                for (int j = 1; j < ROWS; j++) {
                    labels[j] = in.readUTF();
                }
                in.readFully(tickets);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
