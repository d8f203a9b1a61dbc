/*
 * Adapts a GoogleApiClient.ConnectionCallbacks to the BaseGmsClient callback interface by passing
 * each event to the wrapped delegate.
 */
package app.connection;

import android.os.Bundle;

import androidx.annotation.Nullable;

final class ConnectionCallbackForwarder implements com.google.android.gms.common.internal.BaseGmsClient.BaseConnectionCallbacks {

    private final com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks delegate;

    ConnectionCallbackForwarder(com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        // The incoming bundle is dropped, and the delegate always receives null.
        delegate.onConnected(null);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        delegate.onConnectionSuspended(cause);
    }
}
