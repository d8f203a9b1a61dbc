package signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

import auth.SignInKeys;

/**
 * Base class for all sign-in operations.
 */
abstract class SignInBaseOperation<R extends Result> extends BaseImplementation.ApiMethodImpl<R, SignInClient> {

    /**
     * Default constructor.
     *
     * @param googleApiClient
     *         A google API client
     */
    public SignInBaseOperation(GoogleApiClient googleApiClient) {
        // Binds every operation to SignInKeys.apiKey, so it runs against the SignInClient
        // registered under that key.
        super(SignInKeys.apiKey, googleApiClient);
    }
}
