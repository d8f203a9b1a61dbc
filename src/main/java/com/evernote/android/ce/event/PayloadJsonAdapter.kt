/*
 * Converts Payload to and from JSON with two required keys, execCommand and value, and hands the
 * value to the adapter Moshi supplies for Value. Payload has no defaults, so fromJson calls its
 * constructor directly, with no mask or reflection.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PayloadJsonAdapter(moshi: Moshi) : JsonAdapter<Payload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("execCommand", "value")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "execCommand")

  private val valueAdapter: JsonAdapter<Value> = moshi.adapter(Value::class.java, emptySet(), "value")

  override fun fromJson(reader: JsonReader): Payload {
    reader.beginObject()
    var execCommand: String? = null
    var value: Value? = null
    // Unknown keys are skipped; a repeated key keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          execCommand = this.stringAdapter.fromJson(reader)
          // An explicit JSON null fails here, while an absent key fails only once the object is
          // closed.
          if (execCommand == null) {
            throw com.squareup.moshi.internal.Util.unexpectedNull("execCommand", "execCommand", reader)
          }
        }
        1 -> {
          value = this.valueAdapter.fromJson(reader)
          if (value == null) {
            throw com.squareup.moshi.internal.Util.unexpectedNull("value_", "value", reader)
          }
        }
      }
    }
    reader.endObject()
    // A field that is still null means its key never appeared, and that throws missingProperty.
    return Payload(
        execCommand ?: throw com.squareup.moshi.internal.Util.missingProperty("execCommand", "execCommand", reader),
        value ?: throw com.squareup.moshi.internal.Util.missingProperty("value_", "value", reader))
  }

  /**
   * Both keys are always written, in the same order the reader lists them.
   */
  override fun toJson(writer: JsonWriter, value: Payload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("execCommand")
    this.stringAdapter.toJson(writer, value.execCommand)
    writer.name("value")
    this.valueAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(Payload)"
  }
}
