/*
 * Converts EnmlRequest to and from JSON objects with the keys type, resetChangesState and
 * cryptInfo, using adapters from the given Moshi instance. Unlike the Enml adapter, no key is
 * required. fromJson starts each local from a default and overwrites it only when the key is
 * present, then calls the constructor with all three values. Unknown keys are skipped, and writing
 * always emits every key in a fixed order.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EnmlRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EnmlRequest>() {
    /**
     * Key order fixes the indices 0, 1 and 2 matched in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "resetChangesState", "cryptInfo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "type")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "resetChangesState")
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo")

    override fun toString(): String = "GeneratedJsonAdapter(EnmlRequest)"

    override fun fromJson(reader: JsonReader): EnmlRequest {
        // These starting values must match the defaults in EnmlRequest, because the constructor is
        // always called with all three arguments and its own defaults never apply. Example:
        // {"cryptInfo":null} yields EnmlRequest("enml", false, null).
        var type: String = "enml"
        var resetChangesState = false
        var cryptInfo: List<CryptInfo>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A later duplicate key overwrites an earlier one.
            when (reader.selectName(options)) {
                // A present key holding JSON null throws instead of falling back to the default;
                // only an absent key keeps "enml". The same holds for resetChangesState below.
                0 -> type = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("type", "type", reader)
                1 -> resetChangesState = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("resetChangesState", "resetChangesState", reader)
                2 -> cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()

        return EnmlRequest(type = type,
                resetChangesState = resetChangesState,
                cryptInfo = cryptInfo)
    }

    override fun toJson(writer: JsonWriter, value: EnmlRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("resetChangesState")
        booleanAdapter.toJson(writer, value.resetChangesState)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.endObject()
    }
}
