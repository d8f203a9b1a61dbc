package app.message;

/**
 * A mark the service puts on a message.
 */
public enum SpecialTag {
    ;

    private final int value;

    SpecialTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static SpecialTag findByValue(int value) {
        for (SpecialTag constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
