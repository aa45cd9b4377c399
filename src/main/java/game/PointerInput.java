/*
 * Buffers press, release and drag events in arrival order. The UI thread queues them, and the game
 * thread takes them one at a time into state, pointerX and pointerY.
 */
package game;

import java.util.Vector;

// Queues pointer events from the UI thread for the game thread; coordinates in pixels.
public final class PointerInput {

    private final Vector<int[]> events = new Vector<>();

    public boolean hasPending;

    // State of the last event taken: 0 pressed, 1 released, 2 dragged.
    public int state;

    public int pointerX;

    public int pointerY;

    public void press(int x, int y) {
        queue(0, x, y);
    }

    public void release(int x, int y) {
        queue(1, x, y);
    }

    public void drag(int x, int y) {
        queue(2, x, y);
    }

    private synchronized void queue(int state, int x, int y) {
        events.addElement(new int[] {state, x, y});
        hasPending = true;
    }

    // Takes the oldest event into state, pointerX and pointerY.
    public synchronized void consume() {
        // Throws on an empty queue, so callers check hasPending before each call.
        int[] event = events.elementAt(0);
        events.removeElementAt(0);
        // hasPending stays true until the last queued event is taken.
        hasPending = !events.isEmpty();
        state = event[0];
        pointerX = event[1];
        pointerY = event[2];
    }

    public synchronized void reset() {
        events.removeAllElements();
        hasPending = false;
    }
}
