/*
 * Carries a single task guid. Equality and hashing depend only on that guid, so two events with
 * the same guid behave as the same map key.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetTaskInfoEvent(
    val guid: String
) : CeEvent() {

    override fun equals(other: Any?): Boolean =
        this === other || other is GetTaskInfoEvent &&
                guid == other.guid

    override fun hashCode(): Int {
        var result = guid.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetTaskInfoEvent(guid=$guid)"
    }


}
