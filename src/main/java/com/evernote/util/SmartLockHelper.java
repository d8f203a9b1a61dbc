/*
 * Saves a credential to Smart Lock through the Credentials API. The given Runnable runs once the
 * save is settled: after a success, after a failure with no resolution, or when sending a
 * resolution fails. It does not run when a resolution starts in the activity; the activity then
 * gets the result under resolutionRequestCode.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.evernote.client.Account;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import logging.Logger2;

public class SmartLockHelper {

    protected static final Logger2 LOG = Logger2.forClass(SmartLockHelper.class);

    public static void saveCredentialToSmartLock(final Account account, @NonNull GoogleApiClient gac, @NonNull final Activity activity, final int resolutionRequestCode,
                                                 @NonNull Credential newCred, @NonNull final Runnable runnable) {
        // When the save feature is off for this account, the Runnable runs at once on the calling
        // thread, and no save is attempted.
        if (!Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.SMART_LOCK_SAVE, account)) {
            LOG.info("saveInSmartLock(): SAVE: Save feature not available, just run runnable", null);
            runnable.run();
            return;
        }
        // The result arrives later in this callback, so on every other path the Runnable runs from
        // inside the callback, not before this method returns.
        Auth.CredentialsApi.save(gac, newCred).setResultCallback(
                new ResultCallback() {

                    @Override
                    public void onResult(@NonNull Result result) {
                        // The result of a save is read as a Status.
                        Status status = (Status) result;
                        if (status.isSuccess()) {
                            LOG.info("saveInSmartLock(): SAVE: OK", null);
                            runnable.run();
                        } else {
                            if (status.hasResolution()) {
                                // Try to resolve the save request. This will prompt the user if
                                // the credential is new.
                                LOG.info("saveInSmartLock(): SAVE: Attempt resolution " + status.getStatusMessage(), null);
                                try {
                                    // The Runnable is not run here. What happens next depends on
                                    // how the activity handles resolutionRequestCode.
                                    status.startResolutionForResult(activity, resolutionRequestCode);
                                } catch (IntentSender.SendIntentException e) {
                                    // Could not resolve the request
                                    LOG.error("saveInSmartLock(): SAVE: Failed to send resolution.", e);
                                    runnable.run();
                                }
                            } else {
                                // Request has no resolution
                                LOG.info("saveInSmartLock(): SAVE: No resolution for " + status.getStatusMessage(), null);
                                runnable.run();
                            }
                        }
                    }
                });
    }
}
