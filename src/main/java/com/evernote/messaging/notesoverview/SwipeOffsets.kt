/*
 * Supplies fixed offsets converted to pixels: 25 dp at the top and minus 60 dp at the bottom.
 */
package com.evernote.messaging.notesoverview

import com.evernote.ui.SharedWithMeAction as SearchBar
import com.evernote.ui.helper.NetworkUtils

class SwipeOffsets internal constructor() : SearchBar.OffsetProvider {

    override fun getTopOffset() = NetworkUtils.dpToPx(25f)

    override fun getBottomOffset() = -NetworkUtils.dpToPx(60f)
}
