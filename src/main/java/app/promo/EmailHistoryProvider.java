package app.promo;

/**
 * The kind of source that related content comes from.
 */
public enum EmailHistoryProvider {
    ;

    private final int value;

    EmailHistoryProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static EmailHistoryProvider findByValue(int value) {
        for (EmailHistoryProvider constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
