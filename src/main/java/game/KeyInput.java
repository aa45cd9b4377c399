package game;

import java.util.Vector;

// Queues key events from the UI thread for the game thread.
public final class KeyInput {

    private final String[] keyGroups;

    private final Vector<int[]> events = new Vector<>();

    public boolean hasPending;

    // State of the last event taken: 0 pressed, 1 released.
    public int state;

    // The keypad map holds the groups of keys 0..9, * and #, separated by '^'.
    public KeyInput(String keyMap) {
        keyGroups = GameCanvas.splitLines(keyMap, '^');
    }

    public void press(int keyCode) {
        queue((byte) 0, keyCode);
    }

    public void release(int keyCode) {
        queue((byte) 1, keyCode);
    }

    private void queue(byte state, int keyCode) {
        char key;
        switch (keyCode) {
            case -6:
                key = '\0';
                break;
            case -7:
                key = '\u0001';
                break;
            case -5:
                key = '\u0002';
                break;
            case -3:
                key = '\u0003';
                break;
            case -4:
                key = '\u0004';
                break;
            case -1:
                key = '\u0005';
                break;
            case -2:
                key = '\u0006';
                break;
            default:
                int group;
                if (keyCode >= '0' && keyCode <= '9') {
                    group = keyCode - '0';
                } else if (keyCode == '*') {
                    group = 10;
                } else if (keyCode == '#') {
                    group = 11;
                } else {
                    return;
                }
                // The key itself closes its group.
                String keys = keyGroups[group];
                key = keys.charAt(keys.length() - 1);
                break;
        }
        enqueue(state, key);
    }

    public synchronized void enqueue(byte state, char key) {
        events.addElement(new int[] {state, key});
        hasPending = true;
    }

    // Takes the oldest event and sets state.
    public synchronized char nextChar() {
        int[] event = events.elementAt(0);
        events.removeElementAt(0);
        hasPending = !events.isEmpty();
        state = event[0];
        return (char) event[1];
    }

    public synchronized void reset() {
        events.removeAllElements();
        hasPending = false;
    }
}
