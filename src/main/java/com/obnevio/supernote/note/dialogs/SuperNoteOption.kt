package com.obnevio.supernote.note.dialogs

import app.composer.EditorCommands
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Superclass definition for SuperNote dialog options
 */
open class SuperNoteOption {
    /**
     * Arguments are fragment, editor commands, the triggering event and an optional tracking
     * callback taking an event name.
     */
    val optionClick: (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit
    val titleRes: Int
    val subtitle: String?
    public var checked: Boolean = false
    /**
     * OptionClickListener skips disabled options, and OptionsAdapter draws them in the dimmed
     * color.
     */
    public var enabled: Boolean = true

    /**
     * Initial constructor for passing in both string resource and the listener.
     */
    constructor(
        titleRes: Int, optionClick:
        (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit
    )
            : super() {
        this.titleRes = titleRes
        this.subtitle = null
        this.optionClick = optionClick
    }

    /**
     * Constructor for passing in both a subtitle text and the listener.
     */
    constructor(
        subTitle: String, optionClick:
        (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit
    )
            : super() {
        // -1 marks "no title resource"; OptionsAdapter shows the subtitle instead whenever it is
        // non-empty.
        this.titleRes = -1
        this.subtitle = subTitle
        this.optionClick = optionClick
    }

    /** Brings the option in line with the note's editing state before the dialog shows it. */
    open fun updateState(editing: Boolean) {}
}
