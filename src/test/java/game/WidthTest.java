/*
 * On a 240 by 320 display the game stays on screen 0 and paints only the size message. The test
 * checks this by finding at least one white pixel.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import z.playw.template.Mid;

public class WidthTest {

    @Test
    public void aScreenNot360WideOnlyShowsTheSizeMessage() throws Exception {
        Phone.start("--resizableDevice", "240", "320");
        // Seven seconds give the game time to leave screen 0 if it would.
        Thread.sleep(7000);
        assertEquals(0, Phone.screen());
        Image image = Image.createImage(240, 320);
        Mid.canvas.paint(image.getGraphics());
        assertEquals("This game needs a screen 360 pixels wide.", GameCanvas.texts[47]);
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        boolean text = false;
        for (int j = 0; j < pixels.length; j++) {
            text |= (pixels[j] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue(text);
    }
}
