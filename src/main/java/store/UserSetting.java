package store;

/**
 * A per-user setting kept by the service, written with the note store's setUserSetting.
 */
public enum UserSetting {
    RECEIVE_REMINDER_EMAIL(1);

    private final int value;

    UserSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static UserSetting findByValue(int value) {
        for (UserSetting constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
