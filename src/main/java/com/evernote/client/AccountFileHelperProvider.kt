/*
 * Dagger factory that hands out the injected Account's local store as a FileHelper.
 */
package com.evernote.client

import com.evernote.provider.FileHelper

class AccountFileHelperProvider(private val accountProvider: javax.inject.Provider<Account>) : dagger.internal.Factory<FileHelper> {
    override fun get(): FileHelper {
        return accountProvider.get().localStore
    }
}
