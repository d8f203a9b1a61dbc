package api.types;

/**
 * Where an in-app message shows.
 */
public enum Placement {
    BANNER(1),
    FULLSCREEN(2),
    CARD(3);

    private final int value;

    Placement(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static Placement findByValue(int value) {
        for (Placement constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
