/*
 * Reads and writes CodeBlockLanguage as a JSON object with name and alias keys, using one string
 * adapter for both. Decoding fills local variables in any key order, skips unknown keys, and
 * constructs the object only after the closing brace.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class CodeBlockLanguageJsonAdapter(moshi: Moshi) : JsonAdapter<CodeBlockLanguage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "alias")

    /**
     * Requested with no qualifiers; the "name" argument only labels it, so the same adapter also
     * serves alias.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(CodeBlockLanguage)"

    override fun fromJson(reader: JsonReader): CodeBlockLanguage {
        var name: String? = null
        var alias: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws unexpectedNull here, unlike an
                // absent key, which throws missingProperty at construction.
                0 -> name = stringAdapter.fromJson(reader)
                        ?: throw JsonUtil.unexpectedNull("name", "name", reader)
                1 -> alias = stringAdapter.fromJson(reader)
                        ?: throw JsonUtil.unexpectedNull("alias", "alias", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"Kotlin","alias":"kt","x":0} gives CodeBlockLanguage("Kotlin", "kt");
        // without alias it throws.
        return CodeBlockLanguage(
                name = name ?: throw JsonUtil.missingProperty("name", "name", reader),
                alias = alias ?: throw JsonUtil.missingProperty("alias", "alias", reader)
        )
    }

    /**
     * Writes name then alias; a null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: CodeBlockLanguage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("alias")
        stringAdapter.toJson(writer, value.alias)
        writer.endObject()
    }
}
