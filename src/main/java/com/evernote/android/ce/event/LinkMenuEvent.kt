/*
 * Carries a link href. Equality and hashCode depend only on href, so events for the same link
 * compare equal.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LinkMenuEvent(
        val href: String
) : CeEvent() {

    override fun equals(other: Any?): Boolean =
            this === other || other is LinkMenuEvent && href == other.href


    override fun hashCode(): Int {
        return this.href.hashCode()
    }

    override fun toString(): String {
        return "LinkMenuEvent(href=$href)"
    }


}
