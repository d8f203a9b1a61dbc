package com.evernote.android.experiment.firebase

import android.content.Context
import build.ReleaseType

/**
 * Access to firebase.
 */
class FirebaseConfigProvider(
    private val contextProvider: javax.inject.Provider<Context>,
    private val releaseTypeProvider: javax.inject.Provider<ReleaseType>
) : dagger.internal.Factory<ld.a_2> {

    override fun get(): ld.a_2 {
        val context = contextProvider.get()
        val releaseType = releaseTypeProvider.get()
        // Firebase has to be initialized for the context before the remote config is used.
        if (com.google.firebase.b_2.e(context) == null) {
            throw IllegalArgumentException("Required value was null.".toString())
        }

        val instance = ld.a_2.d()
        // Dev builds turn on developer mode, which the coordinator reads to use a 30 second
        // expiration.
        if (releaseType === ReleaseType.DEV) {
            val builder = ld.e_2.a_2()
            builder.b(true)
            instance.g(builder.a())
        }
        return instance
    }
}
