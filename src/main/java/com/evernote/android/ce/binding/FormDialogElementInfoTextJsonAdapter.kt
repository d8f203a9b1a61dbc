/*
 * Turns a JSON object with "type" and "content" strings into a FormDialogElementInfoText, and
 * turns one back into JSON. fromJson matches each key against a prebuilt name table and skips
 * unknown keys. It then builds the object through Kotlin's default-argument constructor, passing a
 * bitmask that records whether "type" was present. The reflective constructor lookup is cached in
 * a volatile field after first use. toJson writes both fields in a fixed order and rejects a null
 * value.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementInfoTextJsonAdapter(moshi: Moshi) :
  JsonAdapter<FormDialogElementInfoText>() {

  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<FormDialogElementInfoText>? = null

  override fun fromJson(reader: JsonReader): FormDialogElementInfoText {
    // Every bit starts set, which means "use the default" for each defaultable parameter; bit 0
    // stands for type.
    var mask0 = -1
    var type: String? = null
    var content: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0 is "type", 1 is "content" and -1 is
      // any other key.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a key that is present fails here at once, unlike an absent
          // key.
          type =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          // Clears bit 0 so the constructor keeps the parsed type: -1 and -2 gives -2. If "type"
          // never appears, bit 0 stays set and the constructor ignores the null passed for type.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          content = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("content", "content", reader)
        }
      }
    }
    reader.endObject()
    // Looked up once and stored; concurrent first calls may each look it up, but they store the
    // same constructor.
    val localConstructor: Constructor<FormDialogElementInfoText> =
      this.constructorRef
        ?: FormDialogElementInfoText::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    return localConstructor.newInstance(
      type,
      content ?: throw Util.missingProperty("content", "content", reader),
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: FormDialogElementInfoText?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementInfoText)"
}
