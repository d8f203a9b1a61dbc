package search;

/**
 * Where a search looks.
 */
public enum SearchScope {
    PERSONAL(1),
    BUSINESS(2);

    private final int value;

    SearchScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static SearchScope findByValue(int value) {
        for (SearchScope constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
