package app.account;

/**
 * The kind of notice a subscription carries.
 */
public enum NoticeType {
    ;

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static NoticeType findByValue(int value) {
        for (NoticeType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
