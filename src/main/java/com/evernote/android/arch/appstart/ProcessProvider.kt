/*
 * Supplies the current AppProcess as a Dagger factory, preferring the value ProcessNameProvider
 * stored and asking the resolver only otherwise.
 */
package com.evernote.android.arch.appstart

import dagger.Lazy
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Provides the current [AppProcess], falling back to [CurrentProcessResolver] when [AppProcess.current] isn't set.
 */
class ProcessProvider(
    private val provider: Provider<CurrentProcessResolver>
) : Factory<AppProcess> {

    override fun get() = resolveProcess(DoubleCheck.lazy(provider))

    companion object {

        @JvmStatic
        fun resolveProcess(legacyProcessResolver: Lazy<CurrentProcessResolver>): AppProcess {
            // The resolver is wrapped lazily, so it is created only when current is null, and a
            // process it cannot resolve throws.
            return AppProcess.current
                ?: legacyProcessResolver.get().resolve()
                ?: throw IllegalStateException("The process cannot be null")
        }
    }
}
