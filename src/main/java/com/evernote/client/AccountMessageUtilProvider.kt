/*
 * Dagger factory that hands out the MessageUtil of whichever Account the account provider supplies
 * at the time of each get.
 */
package com.evernote.client

import com.evernote.messaging.MessageUtil

class AccountMessageUtilProvider(private val accountProvider: javax.inject.Provider<Account>) : dagger.internal.Factory<MessageUtil> {
    override fun get(): MessageUtil {
        return accountProvider.get().messageUtil
    }
}
