/*
 * GmsClient that connects to the Google sign-in service and holds the sign-in options its
 * operations use. The constructor settles the options once, default or given, with the scopes from
 * the client settings added. The sign-in intent and the sign-out and revoke operations all read
 * those options. createServiceInterface wraps the bound service so operations can call it.
 */
package signin;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.Iterator;

/**
 * A {@link GmsClient} for the {@link DefaultSignInApi}.
 */
public final class SignInClient extends GmsClient {

    /**
     * Set once in the constructor and never null.
     */
    private final GoogleSignInOptions options;

    public SignInClient(
            final Context context,
            final Looper looper,
            final ClientSettings clientSettings,
            final GoogleSignInOptions options,
            final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 91, clientSettings, connectionCallbacks, connectionFailedListener);

        // With null options, default options from an empty builder are used.
        GoogleSignInOptions signInOptions = options == null
                ? new GoogleSignInOptions.Builder().build()
                : options;

        // merge the scopes requested in the client settings into the options
        if (!clientSettings.getAllRequestedScopes().isEmpty()) {
            Iterator<Scope> allScopes = clientSettings.getAllRequestedScopes().iterator();
            GoogleSignInOptions.Builder scopeBuilder = new GoogleSignInOptions.Builder(signInOptions);

            while (allScopes.hasNext()) {
                scopeBuilder.requestScopes(allScopes.next());
            }

            signInOptions = scopeBuilder.build();
        }

        this.options = signInOptions;
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor used in createServiceInterface for the local-interface lookup.
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    public final GoogleSignInOptions getOptions() {
        return this.options;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final Intent getSignInIntent() {
        // Uses the merged options, the same ones DefaultSignInApi reads through getOptions.
        return SignInUtils.buildSignInIntent(getContext(), this.options);
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // No binder yields no service interface.
        if (iBinder == null) {
            return null;
        } else {
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
            // If the binder is in the same process, the local ISignInService is returned directly;
            // otherwise calls go through a SignInServiceProxy.
            return iInterface instanceof ISignInService
                    ? (ISignInService) iInterface
                    : new SignInServiceProxy(iBinder);
        }
    }
}
