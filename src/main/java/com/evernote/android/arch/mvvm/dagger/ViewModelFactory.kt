package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Provides instances of various ViewModels from the given map of providers, keyed by ViewModel class.
 */
class ViewModelFactory(
    private val viewModelsMap: @JvmSuppressWildcards Map<Class<out ViewModel>, Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * Looks up by the exact class; a subclass or interface key does not match.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val provider = viewModelsMap[modelClass]
                ?: throw IllegalArgumentException("Unknown model class $modelClass, did you forget to add the module?")
        // Unchecked cast, valid only if the map binds each class to a provider of that same type.
        return provider.get() as T
    }
}
