package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.Headless;

import z.playw.template.Mid;

public class WidthTest {

    @Test
    public void aScreenNot360WideOnlyShowsTheSizeMessage() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "z.playw.template.Mid"});
        Thread.sleep(7000);
        assertEquals(0, ((Byte) Phone.field("screenId")).intValue());
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        Mid.canvas.paint(image.getGraphics());
        assertEquals("This game needs a screen 360 pixels wide.", GameCanvas.texts[47]);
        int[] row = new int[240];
        boolean text = false;
        for (int y = 0; y < 320 && !text; y++) {
            image.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                text |= (row[x] & 0xFFFFFF) == 0xFFFFFF;
            }
        }
        assertTrue(text);
    }
}
