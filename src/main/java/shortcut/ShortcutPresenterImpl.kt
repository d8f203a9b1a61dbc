/*
 * Loads the current account's shortcuts through a ShortcutCursorList, builds one ShortcutItem per
 * entry of groupByStack, and reports the result to ShortcutView. The view gets onEmpty for a
 * non-positive user id or no groups, and onLoaded with the full list otherwise. If loadCursor
 * returns false, neither callback fires. Notebook items also ask the account's note provider
 * helper to refresh counts while the list is built. onDone closes the cursor helper created by
 * loadShortcuts.
 */
package shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.android.room.types.ItemType
import com.evernote.ui.helper.ShortcutCursorList
import com.evernote.util.Global
import com.obnevio.oldEverTask.R

class ShortcutPresenterImpl(private val context: Context,
                            private val listener: ShortcutView) : ShortcutPresenter {

    /**
     * Created only inside loadShortcuts, after the user-id check, and closed by onDone.
     */
    private lateinit var mHelper: ShortcutCursorList

    fun loadShortcuts() {
        val account = Global.accountManager().account
        val session = account.info()
        // Returning here leaves mHelper uninitialized, which is why onDone checks isInitialized.
        if (session.userId <= 0) {
            listener.onEmpty()
            return
        }

        // The second argument is 1 for a limited account and 0 otherwise.
        mHelper = ShortcutCursorList(account, if (account.isLimited) 1 else 0)
        if (mHelper.loadCursor()) {
            val stacks = mHelper.groupByStack()

            if (stacks.isEmpty()) {
                listener.onEmpty()
                return
            }

            // Every per-item read uses the group's position, so each item reflects the first row
            // of its group.
            val items = arrayListOf<ShortcutItem>().apply {
                stacks.forEach {
                    val item = ShortcutItem()
                    item.intent = mHelper.getShortcutIntent(it.position)
                    item.name = mHelper.getGuid(it.position)
                    item.type = mHelper.getShortcutType(it.position)
                    val linkedNotebookRestrictions = mHelper.getLinkedNotebookRestrictions(it.position)
                    val noteRestrictions = mHelper.getNoteRestrictions(it.position)
                    item.updateCount = mHelper.getBusinessId(it.position)
                    item.url = item.intent?.dataString

                    // A null type or any type not listed gets 0, meaning no icon resource.
                    item.iconResId = when (item.type) {
                        ItemType.TAG -> R.drawable.redesign_vd_shortcut_tag
                        ItemType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
                        ItemType.STACK -> R.mipmap.ic_notebook_group
                        ItemType.NOTE -> R.drawable.redesign_vd_shortcut_note
                        ItemType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
                        ItemType.TRASH, ItemType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
                        else -> 0
                    }

                    mHelper.getInt(it.position, 12)
                    item.subtitle = mHelper.getString(it.position, 10)

                    val sharingStatus = mHelper.getSharingStatus(it.position)

                    item.guid = mHelper.getNotebookGuid(it.position)
                    // Titles come in order: trash types use string resources; otherwise an
                    // ungrouped entry (groupCount 0) uses getKey and a grouped one uses getGuid.
                    if (item.type === ItemType.TRASH) {
                        item.title = context.getString(R.string.trash)
                    } else if (item.type === ItemType.BUSINESS_TRASH) {
                        item.title = context.getString(R.string.business_trash)
                    } else {
                        if (it.groupCount == 0) {
                            item.title = mHelper.getKey(it.position)
                        } else {
                            item.title = mHelper.getGuid(it.position)
                        }
                    }

                    if (item.type === ItemType.NOTEBOOK || item.type === ItemType.TAG || item.type === ItemType.SAVED_SEARCH) {

                    }
                    val bizNotebookName = mHelper.getString(it.position, 9)

                    // An empty or null title falls back to a format filled with the column-9 name.
                    // This happens only for NOTE and TAG types and only when that name is
                    // non-null; other types keep the empty title.
                    if (TextUtils.isEmpty(item.title)) {

                        var resActionTitleFormat: String? = null

                        // Set the action title for linked notebook
                        if (item.type === ItemType.NOTE) {
                            resActionTitleFormat = context.getString(R.string.shortcut_to_note_from_linked_nb)
                        } else if (item.type === ItemType.TAG) {
                            resActionTitleFormat = context.getString(R.string.shortcut_to_tag_from_linked_nb)
                        }

                        if (resActionTitleFormat != null && bizNotebookName != null) {
                            item.title = String.format(resActionTitleFormat, bizNotebookName)
                        }
                    }

                    item.isLinked = mHelper.isLinked(it.position)
                    // The notebook guid column holds the linked notebook's guid for linked rows.
                    item.linkedNotebookGuid = if (item.isLinked) mHelper.getNotebookGuid(it.position) else null
                    // notebook shortcuts are handed to the account's note provider helper
                    if (item.type === ItemType.NOTEBOOK) {
                        if (item.isLinked) {
                            // A linked notebook with a positive business id first syncs its share
                            // name, then refreshes its count with flag true; one with updateCount
                            // 0 or less gets no call. An unlinked notebook always refreshes with
                            // flag false.
                            if (item.updateCount > 0) {
                                Global.accountManager().account.noteProviderHelper.syncShareName(item.guid, true)
                                Global.accountManager().account.noteProviderHelper.refreshNoteCount(item.guid, true)
                            }
                        } else {
                            Global.accountManager().account.noteProviderHelper.refreshNoteCount(item.guid, false)
                        }
                    }

                    add(item)
                }

            }

            // Delivered once, after all groups are converted, so the view never sees a partial
            // list.
            listener.onLoaded(items)
        }
    }

    override fun onDone() {
        // Without this guard, close on an unset lateinit would throw
        // UninitializedPropertyAccessException after an early return in loadShortcuts.
        if (::mHelper.isInitialized) mHelper.close()
    }
}
