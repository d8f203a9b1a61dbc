package app.account2;

/**
 * What the service knows of a sign-in identifier.
 */
public enum IdentityStatus {
    PHONE_NUMBER(1),
    VIRTUAL_PHONE(2),
    NOT_FOUND_PHONE(3),
    NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(4),
    NOT_FOUND_USERNAME(5);

    private final int value;

    IdentityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static IdentityStatus findByValue(int value) {
        for (IdentityStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
