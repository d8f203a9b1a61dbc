package app.promo;

/**
 * The kind of marketing email.
 */
public enum MarkupTool {
    DESKTOP_UPSELL(1);

    private final int value;

    MarkupTool(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static MarkupTool findByValue(int value) {
        for (MarkupTool constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
