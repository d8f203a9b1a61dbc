package app.account;

/**
 * The premium state of a user's account, as the service gives it.
 */
public enum PremiumStatus {
    NONE(0);

    private final int value;

    PremiumStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
