/*
 * Converts UpdateTemplateFormDialogEvent to and from JSON objects through Moshi. The constructor
 * fetches one adapter per field type from the Moshi instance. fromJson reads names in any order
 * into nullable locals and then builds the event, while toJson writes all eight fields in a fixed
 * order. Every field is required and non-null, so reading fails on a JSON null or an absent key,
 * and unknown keys are skipped.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class UpdateTemplateFormDialogEventJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateTemplateFormDialogEvent>() {
  /**
   * The index of each name here is the branch number in the when inside fromJson, so any
   * reordering must be mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText", "titleIcon",
      "formElements", "submitText", "cancelText", "correlationId", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
      "isModal")

  /**
   * One String adapter serves all six string fields; the last argument only names the field in
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "titleText")

  /**
   * Types.arrayOf builds the array type, so Moshi resolves the element adapter for
   * FormDialogElement.
   */
  private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
      moshi.adapter<Array<FormDialogElement>>(Types.arrayOf(FormDialogElement::class.java), emptySet(),
      "formElements")

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): UpdateTemplateFormDialogEvent {
    // Each local stays null until its key is read; a key that appears twice keeps its last value.
    var isModal: Boolean? = null
    var titleText: String? = null
    var titleIcon: String? = null
    var formElements: Array<FormDialogElement>? = null
    var submitText: String? = null
    var cancelText: String? = null
    var correlationId: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched option, or -1 for a name not in the list.
      when (reader.selectName(options)) {
        // An explicit JSON null for any field throws at once, before the rest of the object is
        // read.
        0 -> isModal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isModal", "isModal", reader)
        1 -> titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText", "titleText",
            reader)
        2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleIcon", "titleIcon",
            reader)
        3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formElements",
            "formElements", reader)
        4 -> submitText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submitText", "submitText", reader)
        5 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText", "cancelText", reader)
        6 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId", "correlationId",
            reader)
        7 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // A key absent from the object leaves its local null, which throws missingProperty below. For
    // example, an object lacking version fails even when the other seven keys are valid.
    reader.endObject()
    return UpdateTemplateFormDialogEvent(
        isModal = isModal ?: throw Util.missingProperty("isModal", "isModal", reader),
        titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        titleIcon = titleIcon ?: throw Util.missingProperty("titleIcon", "titleIcon", reader),
        formElements = formElements ?: throw Util.missingProperty("formElements", "formElements", reader),
        submitText = submitText ?: throw Util.missingProperty("submitText", "submitText", reader),
        cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: UpdateTemplateFormDialogEvent?) {
    // A null event cannot be written directly; callers wrap the adapter with nullSafe to emit JSON
    // null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isModal")
    booleanAdapter.toJson(writer, value.isModal)
    writer.name("titleText")
    stringAdapter.toJson(writer, value.titleText)
    writer.name("titleIcon")
    stringAdapter.toJson(writer, value.titleIcon)
    writer.name("formElements")
    arrayOfFormDialogElementAdapter.toJson(writer, value.formElements)
    writer.name("submitText")
    stringAdapter.toJson(writer, value.submitText)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value.cancelText)
    writer.name("correlationId")
    stringAdapter.toJson(writer, value.correlationId)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  /**
   * The text identifies the adapter in debug output.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("UpdateTemplateFormDialogEvent").append(')') }
}
