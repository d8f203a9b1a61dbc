/*
 * Credential options whose builder can force the save dialog; instances come only from
 * Builder.build through the private constructor.
 */
package credential;

import com.google.android.gms.auth.api.Auth;

public final class CredentialRequestOptions extends Auth.AuthCredentialsOptions  {

    // Builds a default instance once when the class is loaded.
    static {
        new Builder().build();
    }

    private CredentialRequestOptions(Builder builder) {
        super(builder);
    }

    public static final class Builder extends Auth.AuthCredentialsOptions.Builder {

        public final Builder setAutoSignIn() {
            // Only calls forceEnableSaveDialog and returns the builder for chaining.
            forceEnableSaveDialog();
            return this;
        }

        public final CredentialRequestOptions build() {
            return new CredentialRequestOptions(this);
        }
    }

}
