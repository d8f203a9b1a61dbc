/*
 * Converts FormDialogElementRadioInput to and from a JSON object with the keys "type", "id",
 * "label" and "options". fromJson fills one local per key, skips unknown keys and rejects explicit
 * nulls at once. Once the object ends, an absent id, label or options throws. An absent type
 * instead falls back, through the mask, to the constructor default "radioInput". The options array
 * goes through an adapter for an array of Option, and the reflective constructor is looked up once
 * and cached.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementRadioInputJsonAdapter(moshi: Moshi) :
  JsonAdapter<FormDialogElementRadioInput>() {

  /**
   * This order sets selectName's indices: 0 type, 1 id, 2 label, 3 options.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("type", "id", "label", "options")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * Describes Array<Option> as a generic array type, so Moshi returns an array adapter built on
   * the adapter for Option.
   */
  private val arrayOfOptionAdapter:
    JsonAdapter<Array<FormDialogElementRadioInput.Option>> =
      moshi.adapter(
        Util.GenericArrayTypeImpl(FormDialogElementRadioInput.Option::class.java),
        emptySet(),
        "options"
      )

  @Volatile
  private var constructorRef: Constructor<FormDialogElementRadioInput>? = null

  override fun fromJson(reader: JsonReader): FormDialogElementRadioInput {
    // All bits start set; only bit 0, for type, is ever cleared.
    var mask0 = -1
    var type: String? = null
    var id: String? = null
    var label: String? = null
    // The trailing underscore keeps it apart from the options name table above.
    var options_: Array<FormDialogElementRadioInput.Option>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
          // -1 and -2 gives -2, so the constructor takes the parsed type instead of "radioInput".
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
        3 -> options_ = arrayOfOptionAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("options_", "options", reader)
      }
    }
    reader.endObject()
    // The parameter list mirrors the four declared properties, followed by the mask and the
    // default-argument marker; a change to the property list must be made here too.
    val localConstructor: Constructor<FormDialogElementRadioInput> =
      this.constructorRef
        ?: FormDialogElementRadioInput::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          Array<FormDialogElementRadioInput.Option>::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // type may still be null here; with bit 0 set, the constructor ignores it and uses the
    // default.
    return localConstructor.newInstance(
      type,
      id ?: throw Util.missingProperty("id", "id", reader),
      label ?: throw Util.missingProperty("label", "label", reader),
      options_ ?: throw Util.missingProperty("options_", "options", reader),
      mask0,
      null
    )
  }

  /**
   * Writes every property including type, so the polymorphic adapter finds its "type" key when
   * this output is read back.
   */
  override fun toJson(writer: JsonWriter, value: FormDialogElementRadioInput?) {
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
    writer.name("options")
    arrayOfOptionAdapter.toJson(writer, value.options)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementRadioInput)"
}
