/*
 * A mutable holder for one shortcut row, filled field by field by ShortcutPresenterImpl and passed
 * to ShortcutView.
 */
package shortcut

import android.content.Intent
import androidx.annotation.DrawableRes
import com.evernote.android.room.types.ItemType

class ShortcutItem {
    @DrawableRes
    var iconResId: Int = 0
    var url: String? = null
    var name: String? = null
    /**
     * Filled from the helper's business id; on linked notebooks a positive value triggers a
     * share-name sync.
     */
    var updateCount: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var type: ItemType? = null
    var intent: Intent? = null
    var isLinked: Boolean = false
    var guid: String? = null
    /** For an item in a linked notebook: that notebook's guid. */
    var linkedNotebookGuid: String? = null
    var isSelected: Boolean = false
}
