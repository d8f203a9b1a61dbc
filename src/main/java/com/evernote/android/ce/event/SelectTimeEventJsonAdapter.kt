/*
 * Maps SelectTimeEvent to and from an empty JSON object, since the event carries no fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SelectTimeEventJsonAdapter(moshi: Moshi) : JsonAdapter<SelectTimeEvent>() {
  /**
   * With no names listed, selectName returns -1 for every key, so each entry is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): SelectTimeEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any input object, whatever it contains, yields a new SelectTimeEvent.
    return SelectTimeEvent()
  }

  override fun toJson(writer: JsonWriter, value: SelectTimeEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The output is always {}.
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(SelectTimeEvent)"
  }
}
