package enums;

/**
 * The shared helpers of the enums that the app keeps as plain ints: the constants of such an enum
 * are 1, 2, 3, ... in declaration order, so a constant's ordinal is its value less one, and the
 * values of an enum of n constants are 1 to n. Switch tables are indexed by that ordinal.
 */
public final class ActivationResult {

    private ActivationResult() {
    }

    /** The values 1 to count of an int enum with count constants. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of an int-enum constant. */
    public static int ordinal(int value) {
        return value - 1;
    }

    // The callers name the ordinal differently, after the enum they index.
    public static int fromCode(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    /** Whether two int-enum constants are the same constant. */
    public static boolean isSame(int value, int other) {
        return value == other;
    }
}
