package app.search;

/**
 * A user setting the service stores.
 */
public enum DrawerLayoutHost {
    ;

    private final int value;

    DrawerLayoutHost(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static DrawerLayoutHost findByValue(int value) {
        for (DrawerLayoutHost constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
