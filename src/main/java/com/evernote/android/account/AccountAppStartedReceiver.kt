/*
 * Hooks account handling into process start: on each start it registers itself with the account
 * registry, then adds the account resolver as both activity and fragment provider.
 */
package com.evernote.android.account

import android.content.Context
import account3.AccountRegistryHolder
import app.account.resolve.AccountResolver
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import component.ComponentLocator

class AccountAppStartedReceiver : ProcessStartedReceiver() {

    lateinit var accountInterceptor: AccountResolver

    override fun onProcessStarted(context: Context, process: AppProcess) {
        ComponentLocator.run {
            find(context, AccountRegistryHolder::class.java).registerAppStartedReceiver(this@AccountAppStartedReceiver)
            // accountInterceptor is lateinit and must be assigned before this point, or reading it
            // throws.
            addActivityProvider(accountInterceptor)
            addFragmentProvider(accountInterceptor)
        }
    }
}
