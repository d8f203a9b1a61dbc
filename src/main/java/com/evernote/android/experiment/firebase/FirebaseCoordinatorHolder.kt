/*
 * Exposes the FirebaseConfigCoordinator that UpgradeRefresh finds through ComponentLocator.
 */
package com.evernote.android.experiment.firebase

interface FirebaseCoordinatorHolder {
    val coordinator: FirebaseConfigCoordinator
}
