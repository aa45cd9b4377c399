/*
 * Converts to and from 16.16 fixed point, multiplies, and takes sines through double arithmetic.
 */
package game;

// Fixed point numbers with 16 fraction bits; angles in fixed-point radians.
public final class MathUtil {

    private static final int ONE = 1 << 16;

    public static final int PI = parse("3.14159265");

    public static int parse(String value) {
        return (int) (Double.parseDouble(value) * ONE);
    }

    public static int fromInt(int value) {
        return value << 16;
    }

    public static int toInt(int value) {
        return value >> 16;
    }

    public static int mul(int a, int b) {
        // The long product keeps all fraction bits before the shift: mul(2 << 16, 1 << 15) is 1 <<
        // 16, that is 2 * 0.5 = 1.
        return (int) (((long) a * b) >> 16);
    }

    public static int sin(int angle) {
        return (int) (Math.sin((double) angle / ONE) * ONE);
    }

    public static int cos(int angle) {
        return (int) (Math.cos((double) angle / ONE) * ONE);
    }
}
