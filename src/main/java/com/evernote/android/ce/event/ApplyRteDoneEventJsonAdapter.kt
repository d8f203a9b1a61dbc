/*
 * Converts ApplyRteDoneEvent to and from JSON with Moshi. Every property is nullable, so fromJson
 * reads each known key through a nullable adapter, leaves absent keys null and skips unknown ones.
 * It then calls the constructor directly, with no missing-property check or default mask. toJson
 * writes the four keys in a fixed order, passing each value, null or not, to the matching adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class ApplyRteDoneEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApplyRteDoneEvent>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("applyRteSuccess", "message", "yDocLocal", "yDocRemote")
    /**
     * javaObjectType gives the boxed Boolean, so the adapter can return null for a JSON null or a
     * missing value.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "applyRteSuccess")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): ApplyRteDoneEvent {
        // Each property starts null, so a key absent from the JSON yields null in the event.
        var yDocRemote: String? = null
        reader.beginObject()
        var applyRteSuccess: Boolean? = null
        var message: String? = null
        var yDocLocal: String? = null
        while (reader.hasNext()) {
            val index: Int = reader.selectName(this.options)
            when (index) {
                -1 -> {
                    // Skipping the value as well as the name keeps the reader positioned on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    applyRteSuccess = this.nullableBooleanAdapter.fromJson(reader)
                }
                1 -> {
                    message = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    yDocLocal = this.nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    yDocRemote = this.nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // If a key repeats in the JSON, the last value read wins, since each branch simply
        // overwrites its variable.
        val event: ApplyRteDoneEvent = ApplyRteDoneEvent(applyRteSuccess, message, yDocLocal, yDocRemote)
        return event
    }

    override fun toJson(writer: JsonWriter, value: ApplyRteDoneEvent?) {
        // A null event is rejected; wrap the adapter with nullSafe() to write null.
        val event: ApplyRteDoneEvent = Objects.requireNonNull<ApplyRteDoneEvent>(
            value,
            "value was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("applyRteSuccess")
        this.nullableBooleanAdapter.toJson(writer, event.applyRteSuccess)
        writer.name("message")
        this.nullableStringAdapter.toJson(writer, event.message)
        writer.name("yDocLocal")
        this.nullableStringAdapter.toJson(writer, event.yDocLocal)
        writer.name("yDocRemote")
        this.nullableStringAdapter.toJson(writer, event.yDocRemote)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApplyRteDoneEvent)"
    }
}
