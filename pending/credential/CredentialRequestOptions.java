package credential;

public final class CredentialRequestOptions extends auth.CredentialRequestCore.Options  {

    // Builds a default instance once when the class is loaded.
    static {
        // Building an instance at class load runs the builder and constructor once; the result is
        // not kept.
        new Builder().build();
    }

    private CredentialRequestOptions(Builder builder) {
        super(builder);
    }

    public static final class Builder extends auth.CredentialRequestCore.Options.Builder {

        @Override
        public final Builder setAutoSignIn() {
            // Sets the flag on the builder; it is read when build passes this builder to the
            // parent constructor.
            autoSignIn = Boolean.TRUE;
            return this;
        }

        @Override
        public final CredentialRequestOptions build() {
            return new CredentialRequestOptions(this);
        }
    }

}
