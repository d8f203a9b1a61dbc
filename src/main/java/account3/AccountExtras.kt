package account3

import android.content.Intent
import android.os.Bundle

fun Intent.getAccount(accountManager: AccountRegistry): Account? {
    val id = getIntExtra("EXTRA_ACCOUNT_ID", 0)
    return findAccountById(id, accountManager)
}

fun Bundle.getAccount(accountManager: AccountRegistry): Account? {
    val id = getInt("EXTRA_ACCOUNT_ID", 0)
    return findAccountById(id, accountManager)
}

private fun findAccountById(id: Int, accountManager: AccountRegistry): Account? {
    if (id != 0) {
        for (account in accountManager.getAccounts()) {
            if (account.id == id) {
                return account
            }
        }
    }
    return null
}

/**
 * Key value helper to put account data to extras.
 * @param bundle [Bundle] to be filled.
 * @param account [Account] to be stored.
 */
fun putToExtras(bundle: Bundle, account: Account?) {
    account?.let {
        bundle.putInt("EXTRA_ACCOUNT_ID", it.id)
    } ?: bundle.remove("EXTRA_ACCOUNT_ID")
}
