/*
 * Plays the frames of a strip one by one and holds only the current frame index: update steps it,
 * and drawAt passes it to Sprite.draw with no animation table. A new Animation starts at frame 0,
 * so call restart(true) before playing backwards.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A single sequence through all frames of a strip, played forwards or backwards.
public final class Animation extends Sprite {

    private final int frameCount;

    private int frame;

    public Animation(Image strip, int frameWidth) {
        super(strip, frameWidth, null);
        // Integer division drops a partial last frame; a 30-pixel strip with 10-pixel frames has
        // 3.
        frameCount = strip.getWidth() / frameWidth;
    }

    // Goes back to the first frame of the direction.
    public void restart(boolean reverse) {
        frame = reverse ? frameCount - 1 : 0;
    }

    // Advances one frame; true when the sequence has ended (and starts again when it loops).
    public boolean update(boolean loop, boolean reverse) {
        frame += reverse ? -1 : 1;
        if (frame >= 0 && frame < frameCount) {
            return false;
        }
        if (loop) {
            restart(reverse);
        } else {
            // Without looping the index stays on the last frame, so every later update again
            // returns true.
            frame = reverse ? 0 : frameCount - 1;
        }
        return true;
    }

    public void drawAt(Graphics g, int x, int y, int anchor) {
        draw(g, frame, x, y, anchor);
    }
}
