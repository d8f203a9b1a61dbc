/*
 * Reads and writes HideFullscreenBackgroundEvent, which has no properties. Because the option set
 * is empty, selectName returns -1 for every name, so every key and its value is skipped. Any JSON
 * object, including one with unrelated keys, produces a new event. Writing emits an empty object
 * and throws on a null value.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HideFullscreenBackgroundEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HideFullscreenBackgroundEvent>() {
  /**
   * An empty option set means no name can match, so only the -1 branch below ever runs.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): HideFullscreenBackgroundEvent {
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
    return HideFullscreenBackgroundEvent()
  }

  override fun toJson(writer: JsonWriter, value_: HideFullscreenBackgroundEvent?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(HideFullscreenBackgroundEvent)"
}
