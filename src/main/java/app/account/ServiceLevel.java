package app.account;

/**
 * An account's tier, in ascending order: the next tier up has the next value.
 */
public enum ServiceLevel {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5),
    PLUS_MINUS(6),
    FREE(7);

    private final int value;

    ServiceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static ServiceLevel findByValue(int value) {
        for (ServiceLevel constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
