/*
 * Works out once, on the first read of `availability`, whether Google Play Services can be used on
 * this device, and keeps that answer for the life of the checker. A result that asks for a
 * services update counts as UPDATE_REQUIRED only when `hasPlayStore` finds the store able to open
 * the services page. Without the store, that result is treated like any other failure, as
 * UNAVAILABLE.
 */
package com.evernote.android.firebase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.log2.LogRouter

class PlayServicesChecker(private val context: Context, private val googleApiAvailability: GoogleApiAvailability) {

    /**
     * The check and both log lines run only on the first access; Kotlin's default `lazy` is
     * synchronized, so concurrent first reads still compute it a single time.
     */
    private val lazyAvailability: PlayServicesChecker.Availability by lazy {
        val googleServices = googleApiAvailability.isGooglePlayServicesAvailable(context)
        val availability = when (googleServices) {
            ConnectionResult.SUCCESS -> {
                Availability.AVAILABLE
            }
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                // An update can only be installed through the store, so without it a required
                // update is reported as unavailable.
                if (hasPlayStore()) {
                    Availability.UPDATE_REQUIRED
                } else {
                    if (LogRouter.isLoggable(Log.WARN, null)) {
                        LogRouter.log(Log.WARN, null, null, "Cannot update Google Service although an update is required")
                    }
                    Availability.UNAVAILABLE
                }
            }
            else -> Availability.UNAVAILABLE
        }

        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "Google Play Services availability: $availability")
        }
        availability
    }

    val availability: Availability
        get() = lazyAvailability

    /**
     * True when at least one default-category activity in the store package can handle a VIEW
     * intent for the Play Services details page.
     */
    fun hasPlayStore(): Boolean =
        context.packageManager
            .queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")).setPackage("com.android.vending"),
                PackageManager.MATCH_DEFAULT_ONLY
            )
            .isNotEmpty()

    /**
     * `supported` is true only for AVAILABLE, so a device needing an update still reports false.
     */
    enum class Availability(val supported: Boolean) {

        AVAILABLE(true),

        UPDATE_REQUIRED(false),

        UNAVAILABLE(false)
    }
}
