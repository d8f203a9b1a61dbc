package app.account;

/**
 * The counter an item identifier names.
 */
public enum SyncCounter {
    LOG(1);

    private final int value;

    SyncCounter(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static SyncCounter findByValue(int value) {
        for (SyncCounter constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
