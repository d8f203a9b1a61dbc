/*
 * Defines the shortcut cache contract and picks an implementation per account: forAccount() builds
 * a new ShortcutCache for each active account and returns one shared no-op for inactive ones. The
 * no-op logs a warning on every call when WARN logging is enabled and returns fresh empty
 * collections, so its results never need a null check. sendShortcutsUpdated() broadcasts the
 * shortcuts-updated action through the application context.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.util.Log
import android.utils.sendEvernoteBroadcast
import com.evernote.client.Account
import com.evernote.client.SyncService
import app.log2.LogRouter

/**
 * Base class for dealing with shortcuts.
 */
abstract class ShortcutUtil {
    abstract fun clear()
    abstract val shortcutKeys: Set<String>?
    abstract fun getShortcuts(): Map<String, Boolean>?
    abstract fun refresh(force: Boolean)
    interface ShortcutListener {
        fun onShortcutsChanged()
    }

    companion object {
        /**
         * It keeps no state, so one instance serves every inactive account.
         */
        private val NO_OP: ShortcutUtil = object : ShortcutUtil() {
            override fun clear() {
                if (LogRouter.isLoggable(Log.WARN, null)) {
                    LogRouter.log(Log.WARN, null, null, "Called on no-op shortcut util")
                }
            }

            override fun getShortcuts(): Map<String, Boolean> {
                if (LogRouter.isLoggable(Log.WARN, null)) {
                    LogRouter.log(Log.WARN, null, null, "Called on no-op shortcut util")
                }
                return HashMap()
            }

            override val shortcutKeys: Set<String>
                get() {
                    if (LogRouter.isLoggable(Log.WARN, null)) {
                        LogRouter.log(Log.WARN, null, null, "Called on no-op shortcut util")
                    }
                    return HashSet()
                }

            override fun refresh(force: Boolean) {
                if (LogRouter.isLoggable(Log.WARN, null)) {
                    LogRouter.log(Log.WARN, null, null, "Called on no-op shortcut util")
                }
            }
        }

        /**
         * Returns a [ShortcutUtil] for the specified [Account].
         */
        @JvmStatic
        fun forAccount(account: Account): ShortcutUtil? {
            // Each call on an active account creates a separate ShortcutCache, so data loaded
            // through one returned object is not seen through another.
            return if (account.isActive) ShortcutCache(account) else NO_OP
        }

        @JvmStatic
        fun sendShortcutsUpdated(context: Context, shard: String?) {
            val updateIntent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
            context.applicationContext.sendEvernoteBroadcast(updateIntent)
            context.applicationContext
        }
    }
}
