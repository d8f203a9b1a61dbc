/*
 * Moshi adapter for ShowFullscreenBackgroundEvent, which has no fields. Reading consumes one JSON
 * object, discards every name and value in it, and returns a new event. Writing always emits an
 * empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Objects

class ShowFullscreenBackgroundEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShowFullscreenBackgroundEvent>() {
    /**
     * No names are listed here, so selectName returns -1 for every key and each one is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): ShowFullscreenBackgroundEvent? {
        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.selectName(options) == -1) {
                reader.skipName()
                reader.skipValue()
            }
        }
        reader.endObject()
        return ShowFullscreenBackgroundEvent()
    }

    override fun toJson(writer: JsonWriter, value: ShowFullscreenBackgroundEvent?) {
        // A null value throws NullPointerException, so nullable values must go through nullSafe().
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ShowFullscreenBackgroundEvent)"
    }
}
