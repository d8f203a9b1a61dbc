/*
 * Reads and writes FormDialogElementWarningText as a JSON object with "type" and "content" keys.
 * fromJson keeps each key it recognises and skips the rest. It then builds the object through the
 * class's synthetic default-argument constructor, passing a bit mask that says which defaults to
 * apply; that constructor is looked up by reflection once and cached. toJson writes both keys for
 * every non-null value.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi


import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as JsonUtil

class FormDialogElementWarningTextJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementWarningText>() {
    /**
     * selectName returns 0 for "type", 1 for "content" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<FormDialogElementWarningText>? = null

    override fun fromJson(reader: JsonReader): FormDialogElementWarningText {
        var type: String? = null
        var content: String? = null
        // A set bit tells the default constructor to use the parameter's default value
        var mask0 = -1
        reader.beginObject()
        while (true) {
            if (!reader.hasNext()) {
                break
            }
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonUtil.unexpectedNull("type", "type", reader)
                    }
                    // -2 clears only bit 0, so the type read from JSON replaces the default; with
                    // no type key the mask stays -1 and the object gets "warningText".
                    mask0 = mask0 and -2
                }
                1 -> {
                    content = stringAdapter.fromJson(reader)
                    if (content == null) {
                        throw JsonUtil.unexpectedNull("content", "content", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If two threads race here, each does the lookup and stores an equal constructor, so only
        // the work is repeated.
        val localConstructor: Constructor<FormDialogElementWarningText> = this.constructorRef ?: FormDialogElementWarningText::class.java.getDeclaredConstructor(
            String::class.java, String::class.java,
            Int::class.javaPrimitiveType, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // content has no default, so a missing key throws; the final null fills the marker
        // parameter.
        return localConstructor.newInstance(
            type,
            content ?: throw JsonUtil.missingProperty("content", "content", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: FormDialogElementWarningText?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementWarningText)"
}
