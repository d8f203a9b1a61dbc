/*
 * Converts Enml to and from JSON objects with the keys success, cryptInfo and value, handing each
 * field to an adapter obtained from the given Moshi instance. Reading walks the object once and
 * matches keys by their index in options. It builds the Enml only after the object is closed, so a
 * missing required field is caught at the end. Writing always emits all three keys in a fixed
 * order.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EnmlJsonAdapter(moshi: Moshi) : JsonAdapter<Enml>() {
    /**
     * Key order here fixes the indices 0, 1 and 2 that fromJson matches, so reordering these names
     * means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "cryptInfo", "value")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "value")

    override fun toString(): String = "GeneratedJsonAdapter(Enml)"

    override fun fromJson(reader: JsonReader): Enml {
        // Nullable so that a missing success key can be told apart from false when the object is
        // built.
        var success: Boolean? = null
        var cryptInfo: List<CryptInfo>? = null
        var value: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for success fails right away, unlike cryptInfo and value,
                // which accept null.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("success", "success", reader)
                1 -> cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                2 -> value = nullableStringAdapter.fromJson(reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"value":"x"} throws missingProperty for success, while {"success":true} gives
        // Enml(true, null, null).
        return Enml(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                cryptInfo = cryptInfo,
                value = value
        )
    }

    override fun toJson(writer: JsonWriter, value: Enml?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
