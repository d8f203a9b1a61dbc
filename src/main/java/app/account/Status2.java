package app.account;

/**
 * A user's status in a business.
 */
public enum Status2 {
    ;

    private final int value;

    Status2(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static Status2 findByValue(int value) {
        for (Status2 constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
