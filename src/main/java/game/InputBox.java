/*
 * Shows a full-screen text editor over the canvas as soon as it is built. Either command copies
 * the typed text into text, puts the canvas back and then calls onInputConfirm.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Edits a text; OK or Cancel shows the canvas again and tells it which was chosen.
public final class InputBox extends TextBox implements CommandListener {

    private final Display display;

    private final GameCanvas canvas;

    private final Command ok = new Command("OK", Command.OK, 1);

    // The typed text, set when the box is closed.
    public String text;

    public InputBox(Display display, GameCanvas canvas, String text) {
        // Input is capped at 100 characters of any kind.
        super(GameCanvas.texts[14], text, 100, TextField.ANY);
        this.display = display;
        this.canvas = canvas;
        addCommand(ok);
        addCommand(new Command("Cancel", Command.CANCEL, 1));
        setCommandListener(this);
        display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        text = getString();
        display.setCurrent(canvas);
        // Only the ok command counts as confirm; Cancel and any other command pass false.
        canvas.onInputConfirm(command == ok);
    }
}
