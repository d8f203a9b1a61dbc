/*
 * Moshi adapter for StartRecordAudioEvent, which carries no data. fromJson walks one object, drops
 * all of its entries and returns a new event. toJson writes {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Objects

class StartRecordAudioEventJsonAdapter(moshi: Moshi) : JsonAdapter<StartRecordAudioEvent>() {
    /**
     * An empty option list makes selectName return -1 for each key, which sends every entry to the
     * skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): StartRecordAudioEvent? {
        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.selectName(options) == -1) {
                reader.skipName()
                reader.skipValue()
            }
        }
        reader.endObject()
        return StartRecordAudioEvent()
    }

    override fun toJson(writer: JsonWriter, value: StartRecordAudioEvent?) {
        // Throws NullPointerException for null, so null must be written through nullSafe().
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(StartRecordAudioEvent)"
    }
}
