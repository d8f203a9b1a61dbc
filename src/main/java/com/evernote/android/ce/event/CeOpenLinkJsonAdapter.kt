/*
 * Reads and writes CeOpenLink as a JSON object with keys href, module, sharing and version,
 * delegating each value to an adapter taken from the given Moshi. Decoding gathers fields into
 * local variables in any key order, skips unknown keys, and then builds the object through the
 * class's synthetic defaults constructor, whose bit mask says which parameters take their declared
 * default. That constructor is looked up reflectively on first use and cached.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as JsonUtil

class CeOpenLinkJsonAdapter(moshi: Moshi) : JsonAdapter<CeOpenLink>() {
    private val options: JsonReader.Options = JsonReader.Options.of("href", "module", "sharing", "version")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "href")

    private val ceAppAdapter: JsonAdapter<CeApp> =
            moshi.adapter(CeApp::class.java, emptySet(), "module")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "sharing")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "version")

    @Volatile
    private var constructorRef: Constructor<CeOpenLink>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CeOpenLink)"

    override fun fromJson(reader: JsonReader): CeOpenLink {
        var href: String? = null
        var module: CeApp? = null
        var sharing: Boolean? = false
        var version: String? = null
        // All bits set means every defaultable parameter uses its default; only bit 2, for sharing
        // as the third parameter, is ever cleared, turning -1 into -5 when sharing appears in the
        // JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> href = nullableStringAdapter.fromJson(reader)
                // A JSON null for module, sharing or version throws at once, while a null href is
                // accepted.
                1 -> module = ceAppAdapter.fromJson(reader)
                        ?: throw JsonUtil.unexpectedNull("module", "module", reader)
                2 -> {
                    sharing = booleanAdapter.fromJson(reader)
                            ?: throw JsonUtil.unexpectedNull("sharing", "sharing", reader)
                    // Clear bit 2 so the constructor takes the parsed sharing value instead of its default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> version = stringAdapter.fromJson(reader)
                        ?: throw JsonUtil.unexpectedNull("version", "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The signature is the four properties followed by the int mask and the marker type the
        // defaults constructor takes.
        val localConstructor: Constructor<CeOpenLink> = this.constructorRef
                ?: CeOpenLink::class.java.getDeclaredConstructor(String::class.java, CeApp::class.java,
                        Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                        JsonUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Missing module or version throws only after the whole object is read; the trailing null
        // fills the marker slot. For example {"module":…,"version":"1"} keeps mask -1, so sharing
        // becomes false.
        return localConstructor.newInstance(
                href,
                module ?: throw JsonUtil.missingProperty("module", "module", reader),
                sharing,
                version ?: throw JsonUtil.missingProperty("version", "version", reader),
                mask0,
                null
        )
    }

    /**
     * Writes the four keys in fixed order; a null value throws instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: CeOpenLink?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("href")
        nullableStringAdapter.toJson(writer, value.href)
        writer.name("module")
        ceAppAdapter.toJson(writer, value.module)
        writer.name("sharing")
        booleanAdapter.toJson(writer, value.sharing)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
