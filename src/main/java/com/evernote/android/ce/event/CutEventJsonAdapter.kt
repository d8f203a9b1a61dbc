/*
 * Reads and writes CutEvent, which has no fields, as a JSON object. Reading accepts any object and
 * discards its contents, and writing always produces an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class CutEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CutEvent>() {

    /**
     * With no names listed, selectName returns -1 for every key, so every entry is skipped; for
     * example, {"a":1} yields a plain CutEvent().
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of()


    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CutEvent {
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
        return CutEvent()
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CutEvent?) {
        if (value === null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CutEvent").append(')')
    }
}
