/*
 * Requests audio wave data for an item identified by hash, url and reference, with an Int count.
 * equals compares all four properties, and hashCode folds them in the same order with multiplier
 * 31, so equal events always hash equally.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetAudioWaveDataEvent(
    val hash: String,
    val url: String,
    val reference: String,
    val count: Int
) : CeEvent() {

    override fun equals(other: Any?): Boolean =
        this === other || other is GetAudioWaveDataEvent &&
                hash == other.hash &&
                url == other.url &&
                reference == other.reference &&
                count == other.count

    override fun hashCode(): Int {
        var result = hash.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + reference.hashCode()
        result = 31 * result + count.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetAudioWaveDataEvent(hash=$hash, url=$url, reference=$reference, count=$count)"
    }

}
