/*
 * Measures, wraps and draws text in white with one proportional bold device font. layout splits
 * text into index ranges, drawWrapped stacks those ranges in a box, and drawLine turns an anchor
 * into a top-left point before drawing.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Lays out and draws text in pixels. No glyph art exists: the device's font draws it.
public final class BitmapFont {

    private static final int COLOR = 0xFFFFFF;

    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public int lineHeight = font.getHeight();

    public int lineSpacing = 2;

    public int measure(char[] text) {
        return font.charsWidth(text, 0, text.length);
    }

    // Breaks the text into lines no wider than width, at '\n' and between words.
    // Each line is {first char, end char}; a word wider than width stands alone on its line.
    public short[][] layout(char[] text, int width) {
        // Ranges are stored as short, so text must stay under 32768 characters. start is the first
        // char of the open line and end the last space in it; end == start means no space yet.
        Vector<short[]> lines = new Vector<>();
        int start = 0;
        int end = 0;
        int i = 0;
        while (i <= text.length) {
            // An empty text still yields one line {0, 0}, and a trailing '\n' adds an empty last
            // line.
            if (i == text.length || text[i] == '\n') {
                lines.addElement(new short[] {(short) start, (short) i});
                start = i + 1;
                end = start;
            } else if (text[i] == ' ') {
                end = i;
            } else if (end > start && font.charsWidth(text, start, i + 1 - start) > width) {
                // The word does not fit: break at the last space.
                lines.addElement(new short[] {(short) start, (short) end});
                start = end + 1;
                end = start;
                // i is not advanced, so the same char is checked again on the new line; with end
                // reset to start, a word wider than width is never split. For "one two three" at
                // the width of "one two", the 't' of "three" breaks off {0, 7}.
                continue;
            }
            i++;
        }
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    // Draws one line; answers its width.
    public int draw(Graphics g, char[] text, int x, int y, int anchor) {
        int width = measure(text);
        drawLine(g, text, 0, text.length, x, y, width, anchor);
        return width;
    }

    private void drawLine(Graphics g, char[] text, int start, int end, int x, int y, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        g.setColor(COLOR);
        g.drawChars(text, start, end - start, x, y, Graphics.LEFT | Graphics.TOP);
    }

    // Lays out the text and places its lines in the box (LEFT/HCENTER, TOP/VCENTER).
    public short[][] drawWrapped(Graphics g, char[] text, int x, int y, int width, int height, int anchor) {
        short[][] lines = layout(text, width);
        int step = lineHeight + lineSpacing;
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            // The block is lines * step minus the spacing after the last line: 3 lines of height
            // 16 with spacing 2 in a 100-high box start (100 - 54 + 2) / 2 = 24 below y.
            top += (height - lines.length * step + lineSpacing) / 2;
        }
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left += width / 2;
        }
        for (int j = 0; j < lines.length; j++) {
            int start = lines[j][0];
            int end = lines[j][1];
            drawLine(g, text, start, end, left, top + j * step, font.charsWidth(text, start, end - start),
                    anchor & Graphics.HCENTER);
        }
        return lines;
    }

    public void drawBox(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        drawWrapped(g, text.toCharArray(), x, y, width, height, anchor);
    }
}
