/*
 * Reads and writes ContentChangedCeEvent as a JSON object with module, isEmpty and version fields.
 * fromJson gathers each field into a nullable local, skips unknown names, and then requires all
 * three before calling the constructor. toJson always writes all three fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.internal.Util as AdapterUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class ContentChangedCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentChangedCeEvent>() {
    /**
     * selectName returns 0, 1 or 2 by position in this list, matching the when branches below, or
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("module", "isEmpty",
            "version")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(),
            "module")

    /**
     * Boolean here is Kotlin's type, so this adapter parses JSON true/false. It is declared
     * nullable so that a JSON null can be caught.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet<Annotation>(),
            "isEmpty")

    override fun fromJson(reader: JsonReader): ContentChangedCeEvent {
        reader.beginObject()
        var module: String? = null
        var isEmpty: Boolean? = null
        var version: String? = null
        while (reader.hasNext()) {
            // If a name repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null throws unexpectedNull, while a field that is absent from the
                // object is reported after the loop.
                0 -> module = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("module", "module", reader)
                1 -> isEmpty = booleanAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("isEmpty", "isEmpty", reader)
                2 -> version = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("version", "version", reader)
            }
        }
        reader.endObject()
        // No parameter has a default, so each of the three fields must appear. For example,
        // {"module":"a","version":"1"} throws missingProperty for isEmpty.
        return ContentChangedCeEvent(module = module ?: throw AdapterUtils.missingProperty("module", "module", reader), isEmpty =
                isEmpty ?: throw AdapterUtils.missingProperty("isEmpty", "isEmpty", reader), version = version ?: throw
                AdapterUtils.missingProperty("version", "version", reader))
    }

    override fun toJson(writer: JsonWriter,
            value: ContentChangedCeEvent?) {
        // A null value throws here. Callers that need to write null must use nullSafe().
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("module")
        stringAdapter.toJson(writer, value!!.module)
        writer.name("isEmpty")
        booleanAdapter.toJson(writer, value.isEmpty)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ContentChangedCeEvent)"
}
