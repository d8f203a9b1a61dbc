/*
 * Handles InsertVideoEvent as a JSON object with no fields. On read, every key is skipped and a
 * new event is returned after the object ends. On write, only an empty object is produced. A null
 * value is refused with a NullPointerException instead of being written as JSON null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InsertVideoEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InsertVideoEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): InsertVideoEvent {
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
    return InsertVideoEvent()
  }

  override fun toJson(writer: JsonWriter, value_: InsertVideoEvent?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(InsertVideoEvent)"
}
