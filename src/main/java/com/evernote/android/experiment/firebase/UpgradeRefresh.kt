package com.evernote.android.experiment.firebase

import android.content.Context
import component.ComponentLocator

/**
 * Forces the firebase config to refresh on upgrading the app.
 */
class UpgradeRefresh(private val context: Context) : Function0<Unit> {

    /**
     * Blocks the calling thread until the forced refresh completes.
     */
    override fun invoke() {
        val holder = ComponentLocator.find(context, FirebaseCoordinatorHolder::class.java)
        val coordinator = holder.coordinator
        // Waits on the refresh; failures are already mapped to false, so this does not throw for
        // them.
        coordinator.refresh(true).blockingGet()
    }
}
