/*
 * Moshi adapter that converts ShowLanguageSelectMenuEvent to and from a JSON object with the keys
 * pos, languages and index. Reading makes one pass over the object's keys and fills three nullable
 * locals, then builds the event only after endObject, so the order of keys in the JSON does not
 * matter. Writing emits the three keys in a fixed order through the same element adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class ShowLanguageSelectMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShowLanguageSelectMenuEvent>() {
    /**
     * Each name's position in this list is what selectName returns, so the 0, 1 and 2 branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pos", "languages", "index")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "pos")
    /**
     * Built from List<CodeBlockLanguage>, so each element is read and written by Moshi's adapter
     * for CodeBlockLanguage.
     */
    private val listOfCodeBlockLanguageAdapter: JsonAdapter<List<CodeBlockLanguage>> = moshi.adapter(Types.newParameterizedType(List::class.java, CodeBlockLanguage::class.java), emptySet(), "languages")

    override fun fromJson(reader: JsonReader): ShowLanguageSelectMenuEvent? {
        reader.beginObject()
        var pos: Int? = null
        var languages: List<CodeBlockLanguage>? = null
        var index: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull at once. If a key repeats, the later
                // value overwrites the earlier one, so the last one wins.
                0 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> languages = listOfCodeBlockLanguageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languages", "languages", reader)
                2 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which throws missingProperty. For
        // example, {"pos":1,"index":0} fails on languages.
        return ShowLanguageSelectMenuEvent(
                pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
                languages = languages ?: throw Util.missingProperty("languages", "languages", reader),
                index = index ?: throw Util.missingProperty("index", "index", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ShowLanguageSelectMenuEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("languages")
        listOfCodeBlockLanguageAdapter.toJson(writer, value.languages)
        writer.name("index")
        intAdapter.toJson(writer, value.index)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ShowLanguageSelectMenuEvent)"
    }
}
