/*
 * The IdentityUtil that forAccount returns when the account is not logged in. Every override first
 * logs a warning when WARN logging is enabled. Each then returns a fixed null, false, zero or
 * empty result, and methods without a result do nothing further. Through the base helpers this
 * means getNameOrDefault yields its default, isBlocked reports false, and findNameForUserId
 * returns null.
 */
package com.evernote.messaging

import android.util.Log
import android.util.SparseArray
import app.account.ContactType
import io.reactivex.Single
import app.log2.LogRouter

class NoOpIdentityUtil : IdentityUtil() {

    /**
     * Emits an empty SparseArray at once, so no requested ID ever finds a name.
     */
    override fun getNamesForUserIds(userIds: Set<Int>): Single<SparseArray<String>> {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return Single.just(SparseArray<String>())
    }

    /**
     * Returning null makes getNameOrDefault fall back to its default and makes searchNameOrUnknown
     * return null rather than the unknown-user text.
     */
    override fun searchName(search: ContactSearch, defaultName: String?): String? {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return null
    }

    /**
     * Returns the shared EMPTY result, with no names and an unnamed count of 0, even when
     * includeUnnamed is set.
     */
    override fun searchContacts(contacts: List<ChatParticipant>, nameType: NameFormat, includeUnnamed: Boolean): NameSearchResult {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return NameSearchResult.EMPTY
    }

    override fun findName(search: ContactSearch?): String? {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return null
    }

    /**
     * Together with isContactAllowed, every contact is reported as neither blocked nor allowed.
     */
    override fun isContactBlocked(contactId: String, contactType: ContactType): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isContactAllowed(contactId: String, contactType: ContactType): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * The base isBlocked delegates here, so no user is ever reported as blocked.
     */
    override fun isContactPresent(userId: Int): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isContactHidden(userId: Int): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun getLastUpdated(userId: Int): Long {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return 0L
    }

    override fun isReady(): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun clearCache() {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun refreshContacts() {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun syncContacts() {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun loadContacts(contacts: List<ChatParticipant>, keepExisting: Boolean, notifyListeners: Boolean, nameType: NameFormat) {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    override fun invalidateCache() {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Returns 0, which getNameOrDefault treats as no user and answers with the default without
     * searching.
     */
    override fun toUserId(botId: Long): Int {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return 0
    }

    override fun updateBlockedState(userId: Int, blocked: Boolean): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun setBlocked(userId: Int, blocked: Boolean) {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Returns 0 whatever the sizes or contents of the two lists.
     */
    override fun updateBlockedStatuses(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return 0
    }

    override fun updateAvatar(image: ByteArray): Boolean {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * Declared to throw but only logs, so callers' exception handling is never triggered.
     */
    @Throws(Exception::class)
    override fun addContact(fullName: String, category: String) {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Emits an empty name instead of an error, so subscribers always receive a value.
     */
    override fun getCurrentUserName(): Single<String> {
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, null, "Called on no-op identity util")
        }
        return Single.just("")
    }
}
