/*
 * Reads and writes any FormDialogElement by handing it to the concrete subtype's adapter. On write
 * the choice follows the value's runtime class; on read it follows the string under "type".
 * Reading first loads the whole JSON value into maps and lists, so "type" can be checked before
 * any field is decoded. The chosen adapter then decodes that same map, "type" included.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FormDialogElementJsonAdapter(private val moshi: Moshi) : JsonAdapter<FormDialogElement>() {
  override fun toJson(writer: JsonWriter, value: FormDialogElement?) {
    when (value) {
      null -> {}
      is FormDialogElementTextInput -> moshi.adapter(FormDialogElementTextInput::class.java).toJson(writer, value)
      is FormDialogElementInfoText -> moshi.adapter(FormDialogElementInfoText::class.java).toJson(writer, value)
      is FormDialogElementWarningText -> moshi.adapter(FormDialogElementWarningText::class.java).toJson(writer, value)
      is FormDialogElementRadioInput -> moshi.adapter(FormDialogElementRadioInput::class.java).toJson(writer, value)
    }
  }

  override fun fromJson(reader: JsonReader): FormDialogElement? {
    val value = reader.readJsonValue()
    if (value is Map<*, *>) {
      val type = value["type"] as? String
      // An absent or non-string type, or any name other than the four listed, yields null rather
      // than an error.
      return when (type) {
        "textInput" -> moshi.adapter(FormDialogElementTextInput::class.java).fromJsonValue(value)
        "warningText" -> moshi.adapter(FormDialogElementWarningText::class.java).fromJsonValue(value)
        "radioInput" -> moshi.adapter(FormDialogElementRadioInput::class.java).fromJsonValue(value)
        "infoText" -> moshi.adapter(FormDialogElementInfoText::class.java).fromJsonValue(value)
        else -> null
      }
    }
    // Reached when the JSON value is not an object, for example an array or a plain string.
    return null
  }
}
