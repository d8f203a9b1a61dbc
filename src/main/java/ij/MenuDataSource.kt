package ij

import com.evernote.ui.skittles.NoteType

/**
 * The note types of the create-note menu, in menu order: a live view of NoteType.enabledValues()
 * for the current account, so the menu follows its OCR, library and mind map features.
 */
object MenuDataSource : AbstractList<NoteType>() {
    override val size: Int
        get() = NoteType.enabledValues().size

    override fun get(index: Int): NoteType = NoteType.enabledValues()[index]
}
