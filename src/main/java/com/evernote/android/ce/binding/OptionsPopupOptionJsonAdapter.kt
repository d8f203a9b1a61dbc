/*
 * Reads and writes OptionsPopupOption as a JSON object with "id", "label", "icon" and "type" keys.
 * fromJson fills one local per known key, rejects explicit nulls for id, label and type, and skips
 * unknown keys. It records in a bit mask which defaulted fields appeared, and the cached synthetic
 * constructor then applies defaults for the rest. toJson writes the four keys in the same order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi


import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as JsonUtil

class OptionsPopupOptionJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupOption>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "icon", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * Results from this adapter are not null-checked, so an explicit JSON null for icon is kept as
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "icon")

    private val optionsPopupOptionTypeAdapter: JsonAdapter<OptionsPopupOptionType> =
            moshi.adapter<OptionsPopupOptionType>(OptionsPopupOptionType::class.java, emptySet(), "type")

    /**
     * Filled on the first fromJson call and reused afterwards; volatile so other threads see the
     * stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<OptionsPopupOption>? = null

    override fun fromJson(reader: JsonReader): OptionsPopupOption {
        var id: String? = null
        var label: String? = null
        var icon: String? = null
        var type: OptionsPopupOptionType? = null
        // A set bit tells the default constructor to use the parameter's default value
        var mask0 = -1
        reader.beginObject()
        while (true) {
            if (!reader.hasNext()) {
                break
            }
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonUtil.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    label = stringAdapter.fromJson(reader)
                    if (label == null) {
                        throw JsonUtil.unexpectedNull("label", "label", reader)
                    }
                }
                2 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    // -5 clears only bit 2, the icon's position, so the parsed icon, null
                    // included, is used instead of the default.
                    mask0 = mask0 and -5
                }
                3 -> {
                    type = optionsPopupOptionTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonUtil.unexpectedNull("type", "type", reader)
                    }
                    // -9 clears bit 3; with both icon and type present the mask ends at -1 and -5
                    // and -9, that is -13. Bits 0 and 1 stay set, but id and label have no
                    // defaults, so they have no effect.
                    mask0 = mask0 and -9
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<OptionsPopupOption> = this.constructorRef ?: OptionsPopupOption::class.java.getDeclaredConstructor(
            String::class.java, String::class.java,
            String::class.java, OptionsPopupOptionType::class.java, Int::class.javaPrimitiveType,
            JsonUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // A missing id or label throws here; a missing type is passed as null with bit 3 still
        // set, so the constructor substitutes NORMAL.
        return localConstructor.newInstance(
            id ?: throw JsonUtil.missingProperty("id", "id", reader),
            label ?: throw JsonUtil.missingProperty("label", "label", reader),
            icon,
            type,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionsPopupOption?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.name("type")
        optionsPopupOptionTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupOption)"
}
