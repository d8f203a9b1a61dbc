package app.promo;

/**
 * When a promotion may show.
 */
public enum TsdTiming {
    IMMEDIATELY(1),
    SUITABLE(2),
    BEFORE_FLE(3),
    AFTER_FLE(4),
    NOTE_CLOSE(5);

    private final int value;

    TsdTiming(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static TsdTiming findByValue(int value) {
        for (TsdTiming constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
