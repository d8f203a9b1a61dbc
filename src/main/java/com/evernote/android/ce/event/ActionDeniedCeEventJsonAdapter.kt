/*
 * Reads and writes ActionDeniedCeEvent as a JSON object with the keys readOnly and version, using
 * Moshi adapters for a Boolean and a String. Both fields are required. An explicit null fails
 * while its value is being read, and an absent key fails once the object is closed. Unknown keys
 * are skipped, and writing emits both keys in order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionDeniedCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<ActionDeniedCeEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("readOnly", "version")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "readOnly")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "version")

    override fun toString(): String = "GeneratedJsonAdapter(ActionDeniedCeEvent)"

    override fun fromJson(reader: JsonReader): ActionDeniedCeEvent {
        // Kept nullable until the end so that a missing key is detected. Example:
        // {"readOnly":false} throws missingProperty for version.
        var readOnly: Boolean? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> readOnly = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("readOnly", "readOnly", reader)
                1 -> version = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("version", "version", reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ActionDeniedCeEvent(
                readOnly = readOnly ?: throw Util.missingProperty("readOnly", "readOnly", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader)
        )
    }

    override fun toJson(writer: JsonWriter, event: ActionDeniedCeEvent?) {
        // A null event is rejected rather than written as JSON null.
        if (event == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("readOnly")
        booleanAdapter.toJson(writer, event.readOnly)
        writer.name("version")
        stringAdapter.toJson(writer, event.version)
        writer.endObject()
    }
}
