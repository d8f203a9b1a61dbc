/*
 * Supplies a new ForegroundActivityTracker on every get(), built from whatever Application the
 * injected Provider returns at that moment.
 */
package com.evernote.util

import android.app.Application
import di.provider.Factory
import javax.inject.Provider

class ApplicationProvider(private val applicationProvider: Provider<Application>) : Factory<ForegroundActivityTracker> {
    override fun get(): ForegroundActivityTracker {
        return ForegroundActivityTracker(applicationProvider.get())
    }
}
