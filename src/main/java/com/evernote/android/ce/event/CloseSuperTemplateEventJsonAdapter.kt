/*
 * Reads and writes CloseSuperTemplateEvent, which carries no fields, as a JSON object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CloseSuperTemplateEventJsonAdapter(moshi: Moshi) : JsonAdapter<CloseSuperTemplateEvent>() {
    /**
     * With no names listed, selectName returns -1 for every key, so each key is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = "GeneratedJsonAdapter(CloseSuperTemplateEvent)"

    /**
     * Any object decodes to a new event, e.g. {"a":1} skips a and returns
     * CloseSuperTemplateEvent(); input that is not an object throws from beginObject.
     */
    override fun fromJson(reader: JsonReader): CloseSuperTemplateEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CloseSuperTemplateEvent()
    }

    /**
     * Always writes {} for a non-null value; null throws.
     */
    override fun toJson(writer: JsonWriter, value: CloseSuperTemplateEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.endObject()
    }
}
