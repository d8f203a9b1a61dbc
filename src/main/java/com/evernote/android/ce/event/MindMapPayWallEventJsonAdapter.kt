/*
 * Converts MindMapPayWallEvent to and from a JSON object with one optional "type" field. Unlike
 * the FormDialogRequest adapter, nothing is required here: there is no null check and no
 * missing-property check. As a result, both {} and {"type":null} decode to an event with a null
 * type. Unknown keys are skipped, and writing a null event throws.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MindMapPayWallEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MindMapPayWallEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  /**
   * The String? type parameter lets this adapter return null for a JSON null, which the
   * constructor accepts.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  override fun fromJson(reader: JsonReader): MindMapPayWallEvent {
    var type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is stored as is, and a repeated "type" key overwrites the earlier
        // value.
        0 -> type = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "type" never appeared, type keeps its initial null, so the event is built with a null
    // type rather than an error.
    return MindMapPayWallEvent(
        type = type
        )
  }

  override fun toJson(writer: JsonWriter, value_: MindMapPayWallEvent?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(MindMapPayWallEvent)"
}
