package config;

/**
 * Holds the start-up configuration once the Application has built it.
 */
public final class Bootstrap {

    private static volatile Config config;

    private Bootstrap() {
    }

    public static void init(Config value) {
        config = value;
    }
}
