package app.account2;

/**
 * The kind of business user.
 */
public enum BusinessUserType {
    ;

    private final int value;

    BusinessUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static BusinessUserType findByValue(int value) {
        for (BusinessUserType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
