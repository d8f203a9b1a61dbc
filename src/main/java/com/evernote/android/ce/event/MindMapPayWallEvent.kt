/*
 * Carries an optional paywall type. Equality compares type alone, and a null type hashes to 0
 * through Kotlin's nullable hashCode.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MindMapPayWallEvent(
    val type: String?
) : CeEvent() {

    override fun equals(other: Any?): Boolean =
            this === other || other is MindMapPayWallEvent && type == other.type

    override fun hashCode(): Int {
        return this.type.hashCode()
    }

    override fun toString(): String {
        return "MindMapPayWallEvent(type=$type)"
    }


}
