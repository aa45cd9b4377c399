/*
 * Static helpers that start the MIDlet without a window, send key and pointer events straight to
 * the canvas, and wait until the game thread has taken them. They also read GameCanvas private
 * fields by reflection on Mid.canvas. start must run first, because every other helper goes
 * through Mid.canvas.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import z.playw.template.Mid;

// Runs the MIDlet in MicroEmulator without a window and works its canvas as a user would.
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start(String... extra) throws Exception {
        // Saved data is kept in memory, and with the system class loader the MIDlet's static
        // fields are the same ones the tests read. The display is 360 by 640.
        String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "360", "640"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "z.playw.template.Mid";
        Headless.main(all);
        // Polls at most 100 times at 50 ms, about 5 s, and returns without failing if the canvas
        // never appears.
        for (int i = 0; i < 100 && Mid.canvas == null; i++) {
            Thread.sleep(50);
        }
    }

    // Starts the MIDlet and chooses English: the main menu is then shown.
    static void startInMenu() throws Exception {
        start();
        waitFor(1);
        key(FIRE);
        key(LEFT_SOFT);
        key(FIRE);
        assertEquals(4, screen());
    }

    static void key(int keyCode) throws Exception {
        Mid.canvas.keyPressed(keyCode);
        Mid.canvas.keyReleased(keyCode);
        settle();
    }

    // x and y in layout units.
    static void tap(int x, int y) throws Exception {
        press(x, y);
        Mid.canvas.pointerReleased(GameCanvas.toPixelX(x), GameCanvas.toPixelY(y));
        settle();
    }

    static void press(int x, int y) throws Exception {
        Mid.canvas.pointerPressed(GameCanvas.toPixelX(x), GameCanvas.toPixelY(y));
        settle();
    }

    // Waits until the game thread has taken every event, then paints the screen.
    static void settle() throws Exception {
        // This loop has no time limit and spins until both queues are empty. The 200 ms sleep
        // after it lets the game thread act on the last event.
        while (GameCanvas.keyInput.hasPending || GameCanvas.pointerInput.hasPending) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        paint();
    }

    static Image paint() {
        // Painting into a 360 by 640 image runs the paint code off screen; callers get the image
        // back.
        Image image = Image.createImage(360, 640);
        Mid.canvas.paint(image.getGraphics());
        return image;
    }

    static void waitFor(int screen) throws Exception {
        // Waits up to 300 times at 50 ms, about 15 s, before the assertion fails.
        for (int i = 0; i < 300 && screen() != screen; i++) {
            Thread.sleep(50);
        }
        assertEquals(screen, screen());
        paint();
    }

    static int screen() throws Exception {
        return ((Byte) field("screenId")).intValue();
    }

    static Menu menu() throws Exception {
        return (Menu) field("currentMenu");
    }

    static GameSession session() throws Exception {
        return (GameSession) field("session");
    }

    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Mid.canvas);
    }
}
