package app.message;

/**
 * The kind of change made to a message thread.
 */
public enum ChangeType {
    MESSAGE_THREAD_RENAMED(1),
    PARTICIPANT_ADDED(2);

    private final int value;

    ChangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static ChangeType findByValue(int value) {
        for (ChangeType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
