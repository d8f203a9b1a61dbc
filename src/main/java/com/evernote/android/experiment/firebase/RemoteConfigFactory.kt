/*
 * A Dagger factory that initializes Firebase for the provided context and returns the default
 * remote config instance, with developer mode switched on for DEV releases.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import release.ReleaseType

/**
 * Access to firebase.
 */
class RemoteConfigFactory(
    private val contextProvider: javax.inject.Provider<Context>,
    private val releaseTypeProvider: javax.inject.Provider<ReleaseType>
) : dagger.internal.Factory<FirebaseRemoteConfig> {

    override fun get(): FirebaseRemoteConfig {
        val context = contextProvider.get()
        val releaseType = releaseTypeProvider.get()
        // Firebase has to be initialized for the context before the remote config is used.
        if (FirebaseApp.initializeApp(context) == null) {
            // Fails fast when initialization yields no app, before getInstance is reached.
            throw IllegalArgumentException("Required value was null.".toString())
        }

        val instance = FirebaseRemoteConfig.getInstance()
        // Developer mode is what refresh checks to cut the cache expiration to 30 seconds.
        if (releaseType === ReleaseType.DEV) {
            val builder = FirebaseRemoteConfigSettings.Builder()
            builder.setDeveloperModeEnabled(true)
            instance.setConfigSettings(builder.build())
        }
        return instance
    }
}
