/*
 * Reads and writes CopyEvent, which carries no fields, as a JSON object. fromJson accepts any
 * object by skipping every member, and toJson always writes {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class CopyEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CopyEvent>() {
    /**
     * With no names listed, selectName returns -1 for every member, so the when below only ever
     * skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): CopyEvent {
        reader.beginObject()
        // Every name and value is consumed so that endObject finds the object closed.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The result is a fresh CopyEvent whatever the object contained, so {"a":1} and {} produce
        // the same result.
        return CopyEvent()
    }

    override fun toJson(writer: JsonWriter,
            value: CopyEvent?) {
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CopyEvent)"
}
