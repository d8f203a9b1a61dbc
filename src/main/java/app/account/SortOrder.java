package app.account;

/**
 * The order in which the service returns the notes of a search, by its wire value.
 */
public enum SortOrder {
    UPDATED(2);

    private final int value;

    SortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
