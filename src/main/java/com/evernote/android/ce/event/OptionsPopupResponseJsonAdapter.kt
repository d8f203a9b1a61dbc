/*
 * Converts OptionsPopupResponse to and from a JSON object with correlationId and result. fromJson
 * collects the fields, then calls a cached reflective constructor with a mask, so a missing result
 * falls back to the class default. toJson always writes both fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

class OptionsPopupResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupResponse>() {
    
    private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")
    
    @Volatile
    private var constructorRef: Constructor<OptionsPopupResponse>? = null
    
    override fun toString() = "GeneratedJsonAdapter(OptionsPopupResponse)"
    
    override fun fromJson(reader: JsonReader): OptionsPopupResponse {
        reader.beginObject()
        // All bits start set; only bit 1, for result, is ever cleared.
        var mask0 = -1
        var correlationId: String? = null
        var result: String? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws rather than counting as absent.
                0 -> correlationId = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> {
                    result = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("result", "result", reader)
                    // result was present, so its default value is not used
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Keys other than the two known ones are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        
        // the synthetic constructor fills in defaults for the parameters whose mask bits are set
        val localConstructor: Constructor<OptionsPopupResponse> = this.constructorRef
            ?: OptionsPopupResponse::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // With no result key, result is null and bit 1 stays set, which yields "cancelled". A
        // missing correlationId throws.
        return localConstructor.newInstance(
            correlationId ?: throw com.squareup.moshi.internal.Util.missingProperty("correlationId", "correlationId", reader),
            result,
            mask0,
            null
        )
    }
    
    override fun toJson(writer: JsonWriter, value: OptionsPopupResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
