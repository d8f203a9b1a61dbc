/*
 * Clears the stored Drive auth token for a connection using the separate application context, then
 * calls setGoogleAccountName on that connection.
 */
package com.evernote.note.composer;

import android.content.Context;

class CleanupCallback extends DriveHelper.DriveActionBase {

    final Context appContext;
    final DriveHelper.DriveConnection serviceType;

    CleanupCallback(
            Context context,
            DriveHelper.DriveCallback callback,
            Context appc,
            DriveHelper.DriveConnection st) {
        super(context, callback);
        appContext = appc;
        serviceType = st;
    }

    @Override
    public int takeAction(com.google.android.gms.common.api.GoogleApiClient googleApiClient) {
        // The finally block runs setGoogleAccountName even if clearing throws; 0 is returned only
        // on success.
        try {
            DriveHelper.clearAuthToken(appContext, serviceType);
        } finally {
            serviceType.setGoogleAccountName();
        }
        return 0;
    }
}
