package app.account;

/**
 * The provider of an OpenID credential.
 */
public enum ServiceProvider {
    GOOGLE(1);

    private final int value;

    ServiceProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The constant with that wire value, or null when there is none. */
    public static ServiceProvider findByValue(int value) {
        for (ServiceProvider constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
