/*
 * Immutable settings built only through ConfigBuilder: the setters chain and change only the
 * builder, and build copies their values into final fields.
 */
package config;

/**
 * The start-up configuration that the Application builds before anything else runs: logging, strict checks,
 * developer mode and where to find the application context.
 */
public final class Config {

    private final boolean loggingEnabled;
    private final boolean strict;
    private final boolean devMode;
    private final ContextProvider contextProvider;

    /**
     * Copies the builder once; later setter calls on the same builder leave this Config unchanged.
     */
    private Config(ConfigBuilder builder) {
        loggingEnabled = builder.loggingEnabled;
        strict = builder.strict;
        devMode = builder.devMode;
        contextProvider = builder.contextProvider;
    }

    /**
     * The builder can be reused, and each build call makes a new Config.
     */
    public static final class ConfigBuilder {
        private boolean loggingEnabled;
        private boolean strict;
        private boolean devMode;
        private ContextProvider contextProvider;

        public ConfigBuilder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public ConfigBuilder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public ConfigBuilder setDevMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        public ConfigBuilder setContextProvider(ContextProvider contextProvider) {
            this.contextProvider = contextProvider;
            return this;
        }

        /**
         * The context provider is the one required value: without it build throws
         * IllegalStateException, while logging, strict and devMode default to false when never
         * set.
         */
        public Config build() {
            if (contextProvider == null) {
                throw new IllegalStateException("A context provider is required");
            }
            return new Config(this);
        }
    }
}
