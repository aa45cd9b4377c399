package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class InputRulesTest {

    @Test
    public void menuKeysWrapOpenAndGoBack() {
        Menu menu = new Menu("m", null, new String[] {"a", "b", "c"});
        menu.child("b").addItems(new String[] {"x"});
        assertSame(menu, menu.child("b").parent);
        assertEquals("x", menu.child("b").childAt(0).name);
        assertEquals(0, menu.keyIndex('\u0005'));
        assertEquals(2, menu.selected);
        assertEquals(0, menu.keyIndex('8'));
        assertEquals(0, menu.selected);
        assertEquals(1, menu.keyIndex('\0'));
        assertEquals(1, menu.keyIndex('5'));
        assertEquals(2, menu.keyIndex('\u0001'));
        assertEquals(-1, menu.keyIndex('4'));
        assertEquals(0, menu.selected);
    }

    @Test
    public void fixedPointMaths() {
        assertEquals(1 << 15, MathUtil.parse("0.5"));
        assertEquals(-3, MathUtil.toInt(MathUtil.parse("-2.5")));
        assertEquals(MathUtil.fromInt(6), MathUtil.mul(MathUtil.fromInt(4), MathUtil.parse("1.5")));
        assertEquals(0, MathUtil.toInt(MathUtil.mul(MathUtil.fromInt(100), MathUtil.sin(MathUtil.PI))));
        assertEquals(-100, Math.round(MathUtil.mul(MathUtil.fromInt(100), MathUtil.cos(MathUtil.PI)) / 65536f));
        assertEquals(100, Math.round(MathUtil.mul(MathUtil.fromInt(100), MathUtil.sin(MathUtil.PI / 2)) / 65536f));
    }

    @Test
    public void keysAreQueuedInOrderAsTheCanvasReadsThem() {
        KeyInput keys = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
        keys.press(-6);
        keys.release(-6);
        keys.press('6');
        keys.press('#');
        keys.press(-100);
        keys.enqueue((byte) 0, '\u0002');
        char[] expected = {'\0', '\0', '6', '#', '\u0002'};
        int[] states = {0, 1, 0, 0, 0};
        for (int j = 0; j < expected.length; j++) {
            assertTrue(keys.hasPending);
            assertEquals(expected[j], keys.nextChar());
            assertEquals(states[j], keys.state);
        }
        assertFalse(keys.hasPending);
        keys.press(-1);
        keys.reset();
        assertFalse(keys.hasPending);
    }

    @Test
    public void pointerEventsAreQueuedInOrder() {
        PointerInput pointer = new PointerInput();
        pointer.press(1, 2);
        pointer.drag(3, 4);
        pointer.release(5, 6);
        for (int j = 0; j < 3; j++) {
            pointer.consume();
            assertEquals(new int[] {0, 2, 1}[j], pointer.state);
            assertEquals(1 + 2 * j, pointer.pointerX);
            assertEquals(2 + 2 * j, pointer.pointerY);
        }
        assertFalse(pointer.hasPending);
    }
}
