/*
 * A Dagger factory that opens the private FirebaseRemoteConfigFile shared preferences from the
 * provided context on each get call.
 */
package com.evernote.android.experiment

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesProvider(private val contextProvider: javax.inject.Provider<Context>) : dagger.internal.Factory<SharedPreferences> {
    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        val instance = context.getSharedPreferences("FirebaseRemoteConfigFile", Context.MODE_PRIVATE)
        return instance
    }
}
