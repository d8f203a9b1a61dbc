package app.account;

/**
 * The kind of identifier a contact carries.
 */
public enum ContactType {
    EVERNOTE(1),
    SMS(2),
    FACEBOOK(3),
    EMAIL(4),
    TWITTER(5),
    LINKEDIN(6);

    private final int value;

    ContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static ContactType findByValue(int value) {
        for (ContactType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
