/*
 * Moshi adapter that maps SmartTableActiveEvent to a JSON object with the keys pos and
 * statisticState. fromJson reads the keys in any order into nullable locals, skips unknown keys,
 * and constructs the event once the object closes. toJson writes both keys through the int and
 * boolean adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class SmartTableActiveEventJsonAdapter(moshi: Moshi) : JsonAdapter<SmartTableActiveEvent>() {
    /**
     * selectName returns 0 for pos and 1 for statisticState, which matches the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pos", "statisticState")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "pos")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "statisticState")

    override fun fromJson(reader: JsonReader): SmartTableActiveEvent? {
        reader.beginObject()
        var pos: Int? = null
        var statisticState: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                // An explicit null throws unexpectedNull. If the key repeats, the last value wins.
                1 -> statisticState = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("statisticState", "statisticState", reader)
            }
        }
        reader.endObject()
        // A missing key throws missingProperty, so {"pos":3} on its own fails on statisticState.
        return SmartTableActiveEvent(
                pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
                statisticState = statisticState ?: throw Util.missingProperty("statisticState", "statisticState", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SmartTableActiveEvent?) {
        // Writing null throws, so callers must wrap the adapter in nullSafe() to allow null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("statisticState")
        booleanAdapter.toJson(writer, value.statisticState)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SmartTableActiveEvent)"
    }
}
