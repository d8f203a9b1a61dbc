/*
 * Converts FormDialogElementTextInput to and from a JSON object with the keys "type", "id",
 * "label", "isRequired" and "initialValue". fromJson reads keys in any order into nullable locals,
 * skips unknown ones and throws on an explicit null. After the object closes, every missing key
 * except "type" throws. A missing "type" leaves the mask bit set, so the constructor default
 * "textInput" applies. The reflective default-argument constructor is cached after the first call,
 * and toJson writes all five keys in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementTextInputJsonAdapter(moshi: Moshi) :
  JsonAdapter<FormDialogElementTextInput>() {

  private val options: JsonReader.Options =
    JsonReader.Options.of("type", "id", "label", "isRequired", "initialValue")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * Bound to the primitive boolean type; a null from it is turned into unexpectedNull below.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isRequired")

  @Volatile
  private var constructorRef: Constructor<FormDialogElementTextInput>? = null

  override fun fromJson(reader: JsonReader): FormDialogElementTextInput {
    // Bit 0 stands for type, the only parameter with a default.
    var mask0 = -1
    var type: String? = null
    var id: String? = null
    var label: String? = null
    var isRequired: Boolean? = null
    var initialValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The index follows the options table, 0 for type through 4 for initialValue; -1 means any
      // other key, which is skipped along with its value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
          // -1 and -2 gives -2, which tells the constructor to keep the parsed type.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "id", reader)
        }
        2 -> {
          label = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("label", "label", reader)
        }
        3 -> isRequired = booleanAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("isRequired", "isRequired", reader)
        4 -> {
          initialValue = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("initialValue", "initialValue", reader)
        }
      }
    }
    reader.endObject()
    // Five property types, then the Int mask and the marker, matching Kotlin's synthetic
    // default-argument constructor; if the properties change, this lookup throws
    // NoSuchMethodException.
    val localConstructor: Constructor<FormDialogElementTextInput> =
      this.constructorRef
        ?: FormDialogElementTextInput::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // Example: {"id":"a","label":"L","isRequired":true,"initialValue":""} leaves type null and
    // mask0 at -1, which gives type "textInput"; dropping "label" makes missingProperty throw
    // here.
    return localConstructor.newInstance(
      type,
      id ?: throw Util.missingProperty("id", "id", reader),
      label ?: throw Util.missingProperty("label", "label", reader),
      isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
      initialValue ?: throw Util.missingProperty("initialValue", "initialValue", reader),
      mask0,
      null
    )
  }

  /**
   * Throws on null instead of writing a JSON null; callers that want null output wrap the adapter
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: FormDialogElementTextInput?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("isRequired")
    booleanAdapter.toJson(writer, value.isRequired)
    writer.name("initialValue")
    stringAdapter.toJson(writer, value.initialValue)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementTextInput)"
}
