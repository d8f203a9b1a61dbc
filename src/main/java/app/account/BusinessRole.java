package app.account;

/**
 * A user's role in a business.
 */
public enum BusinessRole {
    NORMAL(1),
    ADMIN(2);

    private final int value;

    BusinessRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static BusinessRole findByValue(int value) {
        for (BusinessRole constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
