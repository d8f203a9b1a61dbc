package app.account;

/**
 * What a recipient may do with a shared note or notebook.
 */
public enum SharePrivilege {
    READ_NOTE(0),
    MODIFY_NOTE(1),
    FULL_ACCESS(2),
    READ_NOTEBOOK_PLUS_ACTIVITY(4),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(5);

    private final int value;

    SharePrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static SharePrivilege findByValue(int value) {
        for (SharePrivilege constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
