/*
 * Converts CreateTaskSuccessEvent to and from a JSON object with the keys title, timeStamp and
 * guid. Reading matches each key against options by index, passes the value to the string or long
 * adapter and keeps it in a local. After the object closes, all three fields must be present or
 * building the event throws. Writing emits the three keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

internal class CreateTaskSuccessEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateTaskSuccessEvent>() {

    /**
     * selectName returns the position of a key in this list, so 0, 1 and 2 must stay in step with
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("title", "timeStamp", "guid")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timeStamp")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CreateTaskSuccessEvent {
        var title: String? = null
        var timeStamp: Long? = null
        var guid: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // A key that appears twice keeps its last value, because each branch simply overwrites
            // the local.
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)

                1 -> timeStamp = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeStamp", "timeStamp", reader)

                2 -> guid = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("guid", "guid", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in argument order, so when both title and guid are absent
        // only the title error is thrown.
        return CreateTaskSuccessEvent(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            timeStamp = timeStamp ?: throw Util.missingProperty("timeStamp", "timeStamp", reader),
            guid = guid ?: throw Util.missingProperty("guid", "guid", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CreateTaskSuccessEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("timeStamp")
        longAdapter.toJson(writer, value.timeStamp)
        writer.name("guid")
        stringAdapter.toJson(writer, value.guid)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CreateTaskSuccessEvent").append(')')
    }
}
