/*
 * Finds the dependency set for the account a screen belongs to. An activity reads the account from
 * its launching intent, and a fragment reads it from its arguments. The chosen account then keys
 * into the registry's component map.
 */
package app.account.resolve

import account3.Account
import account3.getAccount
import account3.AccountRegistry
import android.app.Activity
import androidx.fragment.app.Fragment
import component.ActivityProvider
import component.FragmentProvider

class AccountResolver(
    private val accountManager: AccountRegistry
) : ActivityProvider<AccountDependencies>, FragmentProvider<AccountDependencies> {

    override fun provide(activity: Activity): AccountDependencies? {
        val account = activity
            .intent
            ?.let { it.getAccount(accountManager) }
            ?: findSingleAccount()

        return account?.let { accountManager.getComponents()[it] }
    }

    override fun provide(fragment: Fragment): AccountDependencies? {
        val account = fragment
            .arguments
            ?.let { it.getAccount(accountManager) }
            ?: findSingleAccount()

        return account?.let { accountManager.getComponents()[it] }
    }

    private fun findSingleAccount(): Account? {
        val list = accountManager.getAccounts()

        return if (list.size == 1) {
            list[0]
        } else {
            null
        }
    }
}
