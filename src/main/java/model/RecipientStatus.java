package model;

/**
 * Whether a shared notebook shows in the recipient's list.
 */
public enum RecipientStatus {
    NOT_IN_MY_LIST(1);

    private final int value;

    RecipientStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static RecipientStatus findByValue(int value) {
        for (RecipientStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
