/*
 * Keeps the added accounts in insertion order, each paired with its AccountDependencies, and picks
 * the active one from them.
 */
package account3

import app.account.resolve.AccountDependencies

class AccountRegistry {

    private var accounts: List<Account> = emptyList()
    private var components: Map<Account, AccountDependencies> = emptyMap()

    /**
     * A duplicate, judged by equals, is ignored, so the component given first stays.
     */
    fun addAccount(account: Account, component: AccountDependencies) {
        if (!accounts.contains(account)) {
            // Builds a new list, so a list returned earlier by getAccounts does not change.
            accounts += account
            components += account to component
        }
    }

    /**
     * Example: with accounts A, B (primary) and C, this returns B; if none is primary, it returns
     * A.
     */
    fun getActiveAccount(): Account? {

        if (accounts.isEmpty()) {
            return null
        }

        // Primary account or keep the first one
        return accounts.firstOrNull { it.isPrimary } ?: accounts[0]

    }

    fun getAccounts(): List<Account> {
        return accounts
    }

    fun getComponents(): Map<Account, AccountDependencies> {
        return components
    }

    /**
     * Does nothing when the account was never added.
     */
    fun removeAccount(account: Account) {
        accounts -= account
        components -= account
    }
}
