/*
 * Keeps an in-memory set of shortcut keys for one account, each built from the item type's value,
 * an underscore and the item name, and filled by refresh() from one provider query. refresh()
 * loads only on its first call, after clear(), or when forced, and every read and write holds
 * mLock.
 */
package com.evernote.util

import com.evernote.android.room.types.ItemType
import com.evernote.client.Account
import com.evernote.publicinterface.ProviderUris

/**
 * Local cache of shortcuts for an account.
 */
class ShortcutCache(private var account: Account?) : ShortcutUtil() {
    private val mLock = Any()
    /**
     * getShortcuts() and shortcutKeys hand out this live map and its key view, so clear() empties
     * what callers hold, while refresh() swaps in a new map and leaves earlier references with the
     * old entries.
     */
    private var mCache: MutableMap<String, Boolean> = HashMap()
    private var loaded = false
    override fun clear() {
        synchronized(mLock) {
            mCache.clear()
            loaded = false
        }
    }

    /**
     * 获取收藏的名字列表，key为类型+"_"+item name
     */
    override fun getShortcuts(): MutableMap<String, Boolean> {
        synchronized(mLock) { return mCache }
    }

    override val shortcutKeys: Set<String>
        get() {
            synchronized(mLock) { return mCache.keys }
        }

    override fun refresh(force: Boolean) {
        synchronized(mLock) {
            if (!loaded || force) {
                mCache = HashMap()
                val dataProvider = account!!.dataProvider
                // A null cursor still marks the cache loaded with no entries; columns 0, 1 and 2
                // are read as type, remote id and alias.
                dataProvider.query(ProviderUris.ShortcutUris.cacheUri, null, null, null, null).use { shortcuts ->
                    if (shortcuts != null) {
                        if (shortcuts.moveToFirst()) {
                            do {
                                val typeString = shortcuts.getString(0)
                                val type = ItemType.findByValue(typeString)
                                val remoteId = shortcuts.getString(1)
                                val alias = shortcuts.getString(2)

                                if (type != null) {
                                    // Notebooks with a non-blank alias are keyed by the alias and
                                    // all other types by the remote id; rows whose type is not
                                    // found are skipped.
                                    val itemName: String?
                                    itemName = if (!alias.isNullOrBlank() && type == ItemType.NOTEBOOK) {
                                        alias
                                    } else {
                                        remoteId
                                    }
                                    val key = type.value + "_" + itemName
                                    mCache[key] = true
                                }
                            } while (shortcuts.moveToNext())
                        }
                    }
                }
                loaded = true
            }
        }
    }
}
