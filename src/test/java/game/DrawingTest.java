/*
 * Checks text layout, text placement and frame stepping against the emulator's font and images,
 * which Phone.start() sets up once for the class.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawingTest {

    @BeforeClass
    public static void phone() throws Exception {
        // The device's font and images come from the emulator.
        Phone.start();
    }

    @Test
    public void linesBreakAtNewlinesAndBetweenWords() {
        BitmapFont font = new BitmapFont();
        char[] text = "one two three\nfour".toCharArray();
        // The width fits "one two" exactly, so "three" cannot join that line and layout must break
        // between words.
        int width = font.measure("one two".toCharArray());
        assertTrue(width > font.measure("one".toCharArray()));
        short[][] lines = font.layout(text, width);
        assertEquals(3, lines.length);
        assertEquals("one two", new String(text, lines[0][0], lines[0][1] - lines[0][0]));
        assertEquals("three", new String(text, lines[1][0], lines[1][1] - lines[1][0]));
        assertEquals("four", new String(text, lines[2][0], lines[2][1] - lines[2][0]));
        // A word with no space is never broken, so even at width 1 it stays one line.
        assertEquals(1, font.layout("unbreakable".toCharArray(), 1).length);
    }

    @Test
    public void wrappedTextIsPlacedInItsBox() {
        BitmapFont font = new BitmapFont();
        Image image = Image.createImage(200, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 200);
        font.drawWrapped(g, "ii".toCharArray(), 0, 0, 200, 200, Graphics.HCENTER | Graphics.VCENTER);
        int[] pixels = new int[200 * 200];
        image.getRGB(pixels, 0, 200, 0, 0, 200, 200);
        int left = 200, top = 200, right = 0, bottom = 0;
        for (int j = 0; j < pixels.length; j++) {
            if ((pixels[j] & 0xFFFFFF) != 0) {
                left = Math.min(left, j % 200);
                right = Math.max(right, j % 200);
                top = Math.min(top, j / 200);
                bottom = Math.max(bottom, j / 200);
            }
        }
        assertTrue(Math.abs(left + right - 200) <= 4);
        // Horizontal centring is checked within 4 pixels; the ink of "ii" is shorter than the
        // line, so a full lineHeight of vertical slack is allowed.
        assertTrue(Math.abs(top + bottom - 200) <= font.lineHeight);
    }

    @Test
    public void animationsEndAfterTheirLastFrame() {
        // 3 frames: frames 1 and 2 return false, the third step clamps at frame 2 and returns
        // true, and so does every later step.
        Animation forwards = new Animation(Image.createImage(30, 10), 10);
        assertFalse(forwards.update(false, false));
        assertFalse(forwards.update(false, false));
        assertTrue(forwards.update(false, false));
        assertTrue(forwards.update(false, false));
        forwards.restart(true);
        assertFalse(forwards.update(true, true));
        assertFalse(forwards.update(true, true));
        // restart(true) starts at frame 2; looping backwards steps to 1 and 0, then -1 wraps to 2
        // and reports the end.
        assertTrue(forwards.update(true, true));

        Sprite sprite = new Sprite(Image.createImage(30, 10), 10, new int[][] {{0}, {1, 2}});
        Graphics g = Image.createImage(50, 50).getGraphics();
        sprite.drawAnimation(g, 1, 0, 0, 0, false);
        // drawAnimation drew frame 1 and moved to position 1, so this step reaches 2, the sequence
        // length.
        assertTrue(sprite.step(1));
        sprite.drawAnimation(g, 1, 0, 0, 0, false);
        sprite.reset();
        assertFalse(sprite.step(1));
        // The clip still spans the whole 50-pixel image, so draw restored it.
        assertEquals(50, g.getClipWidth());
    }
}
