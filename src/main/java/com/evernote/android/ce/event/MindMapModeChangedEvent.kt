/*
 * Reports a mind map mode as a String. Equality and hashing use only mode, so events with the same
 * mode string compare equal.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MindMapModeChangedEvent(
        val mode: String
) : CeEvent() {

    override fun equals(other: Any?): Boolean =
            this === other || other is MindMapModeChangedEvent && mode == other.mode


    override fun hashCode(): Int {
        return this.mode.hashCode()
    }

    override fun toString(): String {
        return "MindMapModeChangedEvent(mode=$mode)"
    }


}
