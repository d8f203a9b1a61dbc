/*
 * Gives access to one shared AccountRegistry and app-start receiver registration.
 */
package account3

import com.evernote.android.account.AccountAppStartedReceiver

interface AccountRegistryHolder {
    val accountRegistry: AccountRegistry
    fun registerAppStartedReceiver(receiver: AccountAppStartedReceiver)
}
