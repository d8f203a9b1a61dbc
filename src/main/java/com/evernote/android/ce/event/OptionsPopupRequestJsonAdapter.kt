/*
 * Reads and writes OptionsPopupRequest as a JSON object. fromJson matches each key against a fixed
 * name list and reads the value through the adapter for its type. It then builds the object
 * through a cached reflective constructor that takes a bit mask for default parameters. toJson
 * writes all six fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

class OptionsPopupRequestJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupRequest>() {
    
    /**
     * The position of each name here is the index that selectName returns and that fromJson
     * switches on, so this order must match the cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "correlationId", "bodyText", "options", "cancelText", "originationArea", "version"
    )
    
    /**
     * One String adapter serves all four string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")
    private val arrayOfOptionsPopupOptionAdapter: JsonAdapter<Array<OptionsPopupOption>> =
        moshi.adapter(com.squareup.moshi.Types.arrayOf(OptionsPopupOption::class.java), emptySet(), "options")
    private val dimensionsRectangleAdapter: JsonAdapter<DimensionsRectangle> =
        moshi.adapter(DimensionsRectangle::class.java, emptySet(), "originationArea")
    
    /**
     * Found on the first fromJson call and reused after that; it is volatile so other threads see
     * the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<OptionsPopupRequest>? = null
    
    override fun toString() = "GeneratedJsonAdapter(OptionsPopupRequest)"
    
    override fun fromJson(reader: JsonReader): OptionsPopupRequest {
        reader.beginObject()
        // Each set bit tells the constructor to use the default for that parameter. Starting at -1
        // sets every bit, but only the version bit matters, since version is the one parameter
        // with a default.
        var mask0 = -1
        var correlationId: String? = null
        var bodyText: String? = null
        var optionsArray: Array<OptionsPopupOption>? = null
        var cancelText: String? = null
        var originationArea: DimensionsRectangle? = null
        var version: String? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws at once. A repeated key
                // overwrites the earlier value.
                0 -> correlationId = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> bodyText = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("bodyText", "bodyText", reader)
                2 -> optionsArray = arrayOfOptionsPopupOptionAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("options_", "options", reader)
                3 -> cancelText = stringAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("cancelText", "cancelText", reader)
                4 -> originationArea = dimensionsRectangleAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("originationArea", "originationArea", reader)
                5 -> {
                    version = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("version", "version", reader)
                    // version was present, so its default value is not used
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown keys give -1; both the name and the value are skipped so parsing can
                    // go on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        
        // the synthetic constructor fills in defaults for the parameters whose mask bits are set
        val localConstructor: Constructor<OptionsPopupRequest> = this.constructorRef
            ?: OptionsPopupRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Array<OptionsPopupOption>::class.java, String::class.java,
                DimensionsRectangle::class.java, String::class.java, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Missing required fields throw here, after the whole object has been read. If version was
        // absent it is passed as null with its bit still set, so the constructor puts in the empty
        // default. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            correlationId ?: throw com.squareup.moshi.internal.Util.missingProperty("correlationId", "correlationId", reader),
            bodyText ?: throw com.squareup.moshi.internal.Util.missingProperty("bodyText", "bodyText", reader),
            optionsArray ?: throw com.squareup.moshi.internal.Util.missingProperty("options_", "options", reader),
            cancelText ?: throw com.squareup.moshi.internal.Util.missingProperty("cancelText", "cancelText", reader),
            originationArea ?: throw com.squareup.moshi.internal.Util.missingProperty("originationArea", "originationArea", reader),
            version,
            mask0,
            null
        )
    }
    
    /**
     * Requires a non-null value. Version is written even when it holds the default.
     */
    override fun toJson(writer: JsonWriter, value: OptionsPopupRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value.bodyText)
        writer.name("options")
        arrayOfOptionsPopupOptionAdapter.toJson(writer, value.options)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value.cancelText)
        writer.name("originationArea")
        dimensionsRectangleAdapter.toJson(writer, value.originationArea)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
