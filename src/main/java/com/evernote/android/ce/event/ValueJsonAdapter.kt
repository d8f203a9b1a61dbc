/*
 * Reads and writes Value as a JSON object with one guid field, passing the string itself to
 * Moshi's String adapter. Reading walks every name, keeps guid and skips the rest, then requires
 * that a guid was seen.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("RemoveExplicitTypeArguments")
class ValueJsonAdapter(moshi: Moshi) : JsonAdapter<Value>() {
    private val options: JsonReader.Options = JsonReader.Options.of("guid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "guid")

    override fun fromJson(reader: JsonReader): Value {
        reader.beginObject()
        var guid: String? = null
        while (reader.hasNext()) {
            // selectName returns 0 for guid and -1 for any other name; a repeated guid key
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    val result = stringAdapter.fromJson(reader)
                    // An explicit JSON null for guid fails here, before the end of the object is
                    // reached.
                    guid = result ?:
                        throw Util.unexpectedNull("guid", "guid", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no guid key, such as {}, fails here after the whole object has been
        // consumed.
        return Value(
            guid
                ?: throw Util.missingProperty("guid", "guid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Value?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("guid")
        stringAdapter.toJson(writer, value.guid)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("Value").append(')')
    }
}
