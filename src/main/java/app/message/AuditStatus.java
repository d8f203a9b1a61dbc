package app.message;

/**
 * A message's review status.
 */
public enum AuditStatus {
    ;

    private final int value;

    AuditStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static AuditStatus findByValue(int value) {
        for (AuditStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
