/*
 * Resolves numeric user IDs and contact searches into display names, and answers blocked, hidden
 * and allowed checks for contacts. Subclasses supply the lookups, and forAccount chooses
 * IdentityManager for a logged-in account and NoOpIdentityUtil otherwise. The concrete helpers
 * here wrap the abstract lookups: they build a ContactSearch from the decimal user ID with type
 * EVERNOTE, or pass blocked-state calls straight through. Each instance reads the app context and
 * a plural formatter when it is constructed. The static formatName and joinNames turn raw names
 * into display strings, using the localized unknown-user and "and" texts.
 */
package com.evernote.messaging

import android.content.ContentResolver
import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.util.OfflineSearchUtil
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.account.Contact2
import app.account.ContactType
import io.reactivex.Single
import logging.Logger2
import java.util.Collections

/**
 * Util class for resolving user IDs into names, handling chat participants, and managing blocked status.
 */
abstract class IdentityUtil {

    /**
     * Mutable search key whose query and type both default to null; the ID-based helpers below
     * fill query with the user ID as text.
     */
    open class ContactSearch @JvmOverloads constructor(
            @JvmField var query: String? = null,
            @JvmField var contactType: ContactType? = null)

    /**
     * Builds a participant from a plain display string by wrapping a fresh Contact2 that has only
     * its name set.
     */
    open class NamedContact(name: String) : ChatParticipant(Contact2().apply {
        setName(name)
    })

    /**
     * Holds the resolved names plus a count of participants left without a name; EMPTY shares one
     * immutable empty list with a count of 0.
     */
    class NameSearchResult(@JvmField val names: List<String>, @JvmField val unnamedCount: Int) {
        companion object {
            @JvmField
            val EMPTY = NameSearchResult(Collections.emptyList(), 0)
        }
    }

    enum class NameFormat {
        FULL,
        FIRST,
        LAST,
        FIRST_AND_INITIAL
    }

    /**
     * Read at construction, so the app context must already exist when any subclass is created.
     */
    @JvmField
    protected val context = Evernote.getAppContext()
    @JvmField
    protected val plurals: PluralFormatter

    /**
     * Runs after the context initializer because property initializers and init blocks execute in
     * declaration order; moving it above context would pass null to ComponentLocator.
     */
    init {
        plurals = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
    }

    abstract fun getNamesForUserIds(userIds: Set<Int>): Single<SparseArray<String>>

    abstract fun getCurrentUserName(): Single<String>

    /**
     * Name for the user ID, or null if none is found.
     */
    fun getNameOrNull(userId: Int) = getNameOrDefault(userId, null)

    /**
     * Name for the user ID, or [defaultName] if none is found.
     */
    fun getNameOrDefault(userId: Int, defaultName: String?) : String? {
        // IDs of zero or below return the default at once without searching, so a 0 from toUserId
        // never reaches searchName.
        if (userId <= 0) {
            return defaultName
        }
        val search = ContactSearch(userId.toString(), ContactType.EVERNOTE)
        val name = searchName(search, defaultName)
        // An empty result is also replaced by defaultName, just like null.
        return if (!TextUtils.isEmpty(name)) name else defaultName
    }

    /**
     * Unlike getNameOrDefault, this applies no check for IDs of zero or below and passes every ID
     * on to findName.
     */
    fun findNameForUserId(userId: Int): String? {
        return findName(ContactSearch(userId.toString(), ContactType.EVERNOTE))
    }

    abstract fun searchName(search: ContactSearch, defaultName: String?): String?

    abstract fun searchContacts(contacts: List<ChatParticipant>, nameType: NameFormat, includeUnnamed: Boolean): NameSearchResult

    /**
     * Passes the localized unknown-user text as the default; whether it is returned depends on the
     * subclass's searchName.
     */
    fun searchNameOrUnknown(search: ContactSearch): String? = searchName(search, context.getString(R.string.unknown_evernote_user))

    abstract fun findName(search: ContactSearch?): String?

    /**
     * Resource URI of the default avatar image
     */
    fun getDefaultAvatarUri() = ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" + context.packageName +
            "/" + R.drawable.ic_list_avatar

    abstract fun isContactBlocked(contactId: String, contactType: ContactType): Boolean

    abstract fun isContactAllowed(contactId: String, contactType: ContactType): Boolean

    abstract fun isContactPresent(userId: Int): Boolean

    abstract fun isContactHidden(userId: Int): Boolean

    abstract fun getLastUpdated(userId: Int): Long

    abstract fun isReady() : Boolean

    abstract fun refreshContacts()

    abstract fun clearCache()

    abstract fun syncContacts()

    abstract fun loadContacts(contacts: List<ChatParticipant>, keepExisting : Boolean, notifyListeners: Boolean, nameType: NameFormat)
    abstract fun invalidateCache()
    abstract fun toUserId(botId: Long) : Int
    abstract fun updateBlockedState(userId: Int, blocked: Boolean): Boolean
    abstract fun setBlocked(userId: Int, blocked: Boolean)
    abstract fun updateBlockedStatuses(userIdList: List<Int>, blockedList: List<Boolean>): Int

    /** Whether the user is blocked (isContactPresent reads the blocked cache). */
    fun isBlocked(userId: Int): Boolean = isContactPresent(userId)

    fun setUserBlocked(userId: Int, blocked: Boolean) = setBlocked(userId, blocked)

    fun setBlockedStates(userIdList: List<Int>, blockedList: List<Boolean>): Int =
        updateBlockedStatuses(userIdList, blockedList)
    abstract fun updateAvatar(image: ByteArray): Boolean
    @Throws(Exception::class)
    abstract fun addContact(fullName: String, category: String)

    companion object {
        @JvmField
        protected val logger = Logger2(IdentityUtil::class.java.simpleName, null)

        // Checks the login state only at call time and returns a new instance on each call, so
        // callers must ask again after login or logout.
        @JvmStatic
        fun forAccount(account: Account): IdentityUtil =
                if (account.isLoggedIn) {
                    IdentityManager(account)
                } else {
                    NoOpIdentityUtil()
                }

        @JvmStatic
        fun formatName(name: String?, nameFormat: NameFormat) : String {
            // orEmpty gives a non-null working copy; null or empty names are replaced by the
            // unknown-user text below, whatever the format.
            var result = name.orEmpty()

            if (TextUtils.isEmpty(name)) {
                result = Evernote.getAppContext().getString(R.string.unknown_evernote_user)
            } else if (nameFormat != NameFormat.FULL) {
                // For one-word names without spaces split() still returns an array with one entry, so no need to check for additional cases here
                val parts = result.split(" ").dropLastWhile { it.isEmpty() }
                // FULL never reaches this when, so the else branch only satisfies exhaustiveness.
                when (nameFormat) {
                    IdentityUtil.NameFormat.FIRST -> {
                        // One-word names such as "Cher" keep their full text for FIRST, LAST and
                        // FIRST_AND_INITIAL alike; dropLastWhile keeps a trailing space from
                        // producing a second part.
                        if (parts.size > 1) {
                            result = parts[0]
                        }
                    }

                    IdentityUtil.NameFormat.LAST -> {
                        if (parts.size > 1) {
                            // Keeps everything after the first space, so "Mary Ann Smith" becomes
                            // "Ann Smith" rather than only "Smith".
                            result = result.substring(result.indexOf(" ") + 1)
                        }
                    }

                    IdentityUtil.NameFormat.FIRST_AND_INITIAL -> {
                        // Don't do on CJK names
                        if (!OfflineSearchUtil.containsCjk(result) && parts.size > 1) {
                            // "Mary Ann Smith" becomes "Mary A."; names that contain CJK
                            // characters keep their full text.
                            result = parts[0] + " " + parts[1].substring(0, 1) + "."
                        }
                    }

                    else -> { }
                }
            }

            return result
        }

        // Joins names as "A, B and C" and adds an "others" plural for empty entries. For example,
        // ["Ann", "", "Bob"] gives "Ann, Bob", then " and " plus the plural with N=1. An empty
        // list gives an empty string.
        @JvmStatic
        fun joinNames(context: Context, nameList: List<String>) : String {
            val builder = StringBuilder()
            var count = nameList.size
            var succeeded = false
            var numUnset = 0
            for (n in 0 until count) {
                val last = n == count - 1
                val sep = when {
                    // " and " is used only before the last entry, and only when no empty entry has
                    // been seen. Otherwise the "and" goes before the others text at the end.
                    succeeded && last && numUnset == 0 -> " ${Evernote.getAppContext().getString(R.string.and)} "
                    succeeded -> ", "
                    else -> ""
                }

                if (!TextUtils.isEmpty(nameList[n])) {
                    builder.append(sep).append(nameList[n])
                    succeeded = true
                } else {
                    numUnset++
                }
            }

            if (numUnset > 0) {
                // When every entry is empty, no name was written, so the output is only the plural
                // text, with no leading " and ".
                if (count > numUnset) {
                    val prefix = " ${context.getString(R.string.and)} "
                    builder.append(prefix)
                }
                // The formatter is looked up on every call, and its "N" placeholder receives the
                // number of empty entries.
                builder.append(ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter().format(R.string.plural_others, "N", "$numUnset"))
            }

            return builder.toString()
        }
    }
}
