/*
 * Cuts frames from one horizontal strip, frame n at x = n * frameWidth with the strip's full
 * height, and plays them by the frame lists in animations. One position is shared by all
 * animations, so switching animation keeps the old place unless reset() is called.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A strip of frames of equal width with several animations, each a sequence of frame numbers.
// Positions are layout units.
public class Sprite {

    private final Image strip;

    private final int frameWidth;

    private final int[][] animations;

    // Position in the current animation.
    private int position;

    public Sprite(Image strip, int frameWidth, int[][] animations) {
        this.strip = strip;
        this.frameWidth = frameWidth;
        this.animations = animations;
    }

    // Draws the current frame of an animation, then advances it.
    public void drawAnimation(Graphics g, int anim, int x, int y, int flags, boolean loop) {
        int[] frames = animations[anim];
        if (loop) {
            // With loop the position wraps to the start; without it, min holds it on the last
            // frame, so for {1, 2} successive calls draw 1, 2, 2, 2.
            position %= frames.length;
        }
        draw(g, frames[Math.min(position, frames.length - 1)], x, y, flags);
        step(anim);
    }

    public void draw(Graphics g, int frame, int x, int y, int flags) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        GameCanvas.drawImageClipped(g, strip, x, y, frame * frameWidth, 0, frameWidth, strip.getHeight(), flags);
        // Restoring the saved clip keeps whatever clip drawImageClipped sets from cutting off
        // later drawing.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Advances the animation; true when it has ended.
    public boolean step(int anim) {
        position++;
        return position >= animations[anim].length;
    }

    public void reset() {
        position = 0;
    }
}
