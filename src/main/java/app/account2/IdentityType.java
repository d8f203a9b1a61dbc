package app.account2;

/**
 * The kind of identifier that names a user.
 */
public enum IdentityType {
    EVERNOTE_USERID(1),
    EMAIL(2),
    PHONE_NUMBER(3),
    USERNAME(4),
    IDENTITYID(5);

    private final int value;

    IdentityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static IdentityType findByValue(int value) {
        for (IdentityType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
