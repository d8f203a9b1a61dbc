/*
 * Maps InsertAttachmentEvent to and from JSON as an empty object. Every incoming key is skipped
 * because no names are registered, and a fresh event is built once the object closes. Malformed
 * JSON, such as a non-object, still fails in beginObject. Writing a null value throws instead of
 * emitting JSON null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InsertAttachmentEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InsertAttachmentEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  /**
   * The loop still has to consume each name and value so that endObject finds the reader at the
   * closing brace.
   */
  override fun fromJson(reader: JsonReader): InsertAttachmentEvent {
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
    return InsertAttachmentEvent()
  }

  override fun toJson(writer: JsonWriter, value_: InsertAttachmentEvent?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(InsertAttachmentEvent)"
}
