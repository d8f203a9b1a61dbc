package com.evernote.messaging.notesoverview

import com.evernote.ui.OffsetHelper
import com.evernote.ui.helper.Utils

/**
 * Swipe offsets in pixels: +25dp open, -60dp close.
 */
class SwipeOffsets internal constructor() : OffsetHelper.OffsetProvider {

    override fun getOpenOffset() = Utils.dpToPx(25f)

    override fun getCloseOffset() = -Utils.dpToPx(60f)
}
