/*
 * Reads and writes ConvertRteFinishedEvent as a JSON object with an integer code and a version
 * string. fromJson fills nullable locals while skipping unknown names, then requires both fields
 * before constructing. toJson writes both fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.internal.Util as AdapterUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class ConvertRteFinishedEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConvertRteFinishedEvent>() {
    /**
     * Index 0 is code and index 1 is version, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "version")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet<Annotation>(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(),
            "version")

    /**
     * Repeated names keep the last value read.
     */
    override fun fromJson(reader: JsonReader): ConvertRteFinishedEvent {
        reader.beginObject()
        var code: Int? = null
        var version: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // The Int adapter rejects non-numeric or fractional values. An explicit null
                // throws unexpectedNull rather than leaving code unset.
                0 -> code = intAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("code", "code", reader)
                1 -> version = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("version", "version", reader)
            }
        }
        reader.endObject()
        // Both fields are required. For example, {"code":3} throws missingProperty for version.
        return ConvertRteFinishedEvent(code = code ?: throw AdapterUtils.missingProperty("code", "code", reader), version =
                version ?: throw AdapterUtils.missingProperty("version", "version", reader))
    }

    override fun toJson(writer: JsonWriter,
            value: ConvertRteFinishedEvent?) {
        // A null value throws here. Callers that need to write null must use nullSafe().
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value!!.code)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ConvertRteFinishedEvent)"
}
