package com.evernote.ui

/**
 * What a confirm or reload dialog keeps: the screen that asked, and the arguments to run its
 * action again with.
 */
internal class DialogStateHolder(
    val fragment: Host,
    val source: String?,
    val target: String?,
    val selection: List<String>?,
    val label: String?,
    val copy: Boolean,
    val linked: Boolean,
    val business: Boolean,
    val finishAfter: Boolean
) {
    /** The screen that shows the dialog. */
    interface Host {
        fun onConfirmed(confirmed: Boolean)

        fun retryAction(source: String?, target: String?, selection: List<String>?, label: String?, copy: Boolean,
                        linked: Boolean, business: Boolean, finishAfter: Boolean)
    }
}
