/*
 * Converts EditTableColumnTitleEvent to and from a JSON object by hand. fromJson gathers each
 * known key into a nullable local, skips unknown keys, then builds the event and throws when a
 * required key never appeared. toJson writes all twelve properties in a fixed order. The options
 * table and the numbered branches in fromJson must stay aligned: a selectName result of 3 means
 * "bold" only because "bold" is the fourth entry.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

/**
 * JSON (de)serializer for [EditTableColumnTitleEvent]. All properties reject an explicit
 * JSON `null`; the style fields (`forecolor`, `highlight`, `textalign`,
 * `backgroundcolor`) may be absent and then default to `""`.
 */
class EditTableColumnTitleEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EditTableColumnTitleEvent>() {

    /**
     * Entry order defines the indices that selectName returns, so inserting or reordering a name
     * here requires renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pos", "column", "currentName", "bold", "italic",
        "underline", "strike", "fontsize",
        "forecolor", "highlight", "textalign", "backgroundcolor",
    )

    /**
     * Shared by pos, column and fontsize, and looked up once at construction so every read and
     * write reuses it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "pos")

    /**
     * Shared by currentName and all four style strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "currentName")

    /**
     * Shared by the four style flags bold, italic, underline and strike.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "bold")

    /**
     * Each local starts null, so after the loop a null means the key never appeared; a key that
     * appears twice keeps its last value because every branch overwrites.
     */
    override fun fromJson(reader: JsonReader): EditTableColumnTitleEvent {
        var pos: Int? = null
        var column: Int? = null
        var currentName: String? = null
        var bold: Boolean? = null
        var italic: Boolean? = null
        var underline: Boolean? = null
        var strike: Boolean? = null
        var fontsize: Int? = null
        var forecolor: String? = null
        var highlight: String? = null
        var textalign: String? = null
        var backgroundcolor: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> pos = intAdapter.fromJson(reader) ?: throw reader.missingOrNull("pos")
                1 -> column = intAdapter.fromJson(reader) ?: throw reader.missingOrNull("column")
                2 -> currentName = stringAdapter.fromJson(reader) ?: throw reader.missingOrNull("currentName")
                3 -> bold = booleanAdapter.fromJson(reader) ?: throw reader.missingOrNull("bold")
                4 -> italic = booleanAdapter.fromJson(reader) ?: throw reader.missingOrNull("italic")
                5 -> underline = booleanAdapter.fromJson(reader) ?: throw reader.missingOrNull("underline")
                6 -> strike = booleanAdapter.fromJson(reader) ?: throw reader.missingOrNull("strike")
                7 -> fontsize = intAdapter.fromJson(reader) ?: throw reader.missingOrNull("fontsize")
                8 -> forecolor = stringAdapter.fromJson(reader) ?: throw reader.missingOrNull("forecolor")
                9 -> highlight = stringAdapter.fromJson(reader) ?: throw reader.missingOrNull("highlight")
                10 -> textalign = stringAdapter.fromJson(reader) ?: throw reader.missingOrNull("textalign")
                11 -> backgroundcolor = stringAdapter.fromJson(reader) ?: throw reader.missingOrNull("backgroundcolor")
                -1 -> {
                    // On -1 the name has not been consumed, so both the name and its value are
                    // skipped to leave the reader on the next property; e.g. {"pos":1,"extra":{}}
                    // ignores "extra".
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Must follow the loop so the reader leaves the object before the result is built.
        reader.endObject()

        // Required keys absent from the JSON raise missing(), while absent style strings become
        // ""; e.g. a JSON object holding only the eight required keys yields an event with four
        // empty style strings.
        return EditTableColumnTitleEvent(
            pos = pos ?: throw missing("pos", reader),
            column = column ?: throw missing("column", reader),
            currentName = currentName ?: throw missing("currentName", reader),
            bold = bold ?: throw missing("bold", reader),
            italic = italic ?: throw missing("italic", reader),
            underline = underline ?: throw missing("underline", reader),
            strike = strike ?: throw missing("strike", reader),
            fontsize = fontsize ?: throw missing("fontsize", reader),
            forecolor = forecolor ?: "",
            highlight = highlight ?: "",
            textalign = textalign ?: "",
            backgroundcolor = backgroundcolor ?: "",
        )
    }

    /**
     * Writes every property, including empty style strings, so the output always has all twelve
     * keys and reading it back with fromJson gives an equal event.
     */
    override fun toJson(
        writer: com.squareup.moshi.JsonWriter,
        value: EditTableColumnTitleEvent?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("column")
        intAdapter.toJson(writer, value.column)
        writer.name("currentName")
        stringAdapter.toJson(writer, value.currentName)
        writer.name("bold")
        booleanAdapter.toJson(writer, value.bold)
        writer.name("italic")
        booleanAdapter.toJson(writer, value.italic)
        writer.name("underline")
        booleanAdapter.toJson(writer, value.underline)
        writer.name("strike")
        booleanAdapter.toJson(writer, value.strike)
        writer.name("fontsize")
        intAdapter.toJson(writer, value.fontsize)
        writer.name("forecolor")
        stringAdapter.toJson(writer, value.forecolor)
        writer.name("highlight")
        stringAdapter.toJson(writer, value.highlight)
        writer.name("textalign")
        stringAdapter.toJson(writer, value.textalign)
        writer.name("backgroundcolor")
        stringAdapter.toJson(writer, value.backgroundcolor)
        writer.endObject()
    }

    /**
     * Covers a required key that never appeared, as distinct from missingOrNull, which covers a
     * key that is present but holds null.
     */
    private fun missing(name: String, reader: JsonReader): JsonDataException =
        JsonDataException("Required property '$name' missing at ${reader.path}")

    // Used when a property is present but holds an explicit JSON `null`.
    private fun JsonReader.missingOrNull(fieldName: String): JsonDataException =
        JsonDataException("Non-null value '$fieldName' was null at $path")

    /**
     * Fixed label returned whenever the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(EditTableColumnTitleEvent)"
}
