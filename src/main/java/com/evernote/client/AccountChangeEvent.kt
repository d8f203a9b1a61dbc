/*
 * Carries the account that became current, which may be null, and whether the UI should refresh.
 * Two events are equal when both fields match, with accounts compared by Account.equals.
 */
package com.evernote.client

class AccountChangeEvent(val account: Account?, val shouldRefreshUi: Boolean) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is AccountChangeEvent -> false
            account != other.account -> false
            shouldRefreshUi != other.shouldRefreshUi -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // On a null account, Kotlin's nullable hashCode gives 0, so two null-account events with
        // the same flag hash alike, just as they are equal.
        var result = account.hashCode()
        result = 31 * result + (if (shouldRefreshUi) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AppAccountChangedEvent(currentAccount=$account, shouldRefreshUI=$shouldRefreshUi)"
    }
}
