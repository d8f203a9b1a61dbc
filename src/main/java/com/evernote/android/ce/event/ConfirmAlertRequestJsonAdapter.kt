/*
 * Reads and writes ConfirmAlertRequest as a JSON object with six named fields. fromJson collects
 * each field into a nullable local, skips unknown names, then builds the object through the
 * constructor that takes a default mask. That lets an absent confirmType fall back to its declared
 * default. toJson writes all six fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.internal.Util as AdapterUtils
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.Objects

class ConfirmAlertRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfirmAlertRequest>() {
    @Volatile
    private var constructorRef: Constructor<ConfirmAlertRequest>? = null

    /**
     * The index of each name here is the value selectName returns, so it must line up with the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "titleText",
            "bodyText", "confirmText", "confirmType", "cancelText"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(),
            "correlationId")

    private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> =
            moshi.adapter(ConfirmAlertType::class.java, emptySet<Annotation>(), "confirmType")

    override fun fromJson(reader: JsonReader): ConfirmAlertRequest {
        reader.beginObject()
        // Each set bit tells the default-mask constructor to use that parameter's default value.
        // It starts at -1, all bits set. confirmType is the fifth parameter, bit 4. Reading it
        // clears that bit: -1 and 0xffffffef gives -17, with only bit 4 off.
        var mask0 = -1
        var correlationId: String? = null
        var titleText: String? = null
        var bodyText: String? = null
        var confirmText: String? = null
        var confirmType: ConfirmAlertType? = null
        var cancelText: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values, nested ones included, are skipped rather
                    // than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull here. A field that is absent
                // altogether is caught after the loop by missingProperty instead.
                0 -> correlationId = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("correlationId",
                        "correlationId", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("titleText", "titleText",
                        reader)
                2 -> bodyText = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("bodyText", "bodyText",
                        reader)
                3 -> confirmText = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("confirmText",
                        "confirmText", reader)
                4 -> {
                    confirmType = confirmAlertTypeAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("confirmType",
                            "confirmType", reader)
                    // Clear the bit of the defaulted confirmType parameter, since a value was read
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> cancelText = stringAdapter.fromJson(reader) ?: throw AdapterUtils.unexpectedNull("cancelText", "cancelText",
                        reader)
            }
        }
        reader.endObject()
        // Looks up the constructor that takes the six fields plus an Int mask and a marker
        // parameter. If two threads race here, both store an equivalent constructor.
        val localConstructor: Constructor<ConfirmAlertRequest> = this.constructorRef
                ?: ConfirmAlertRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, ConfirmAlertType::class.java, String::class.java,
                        Int::class.javaPrimitiveType, AdapterUtils.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // When confirmType is absent, null is passed for it and bit 4 stays set, so the
        // constructor applies NORMAL. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
                correlationId ?: throw AdapterUtils.missingProperty("correlationId", "correlationId", reader),
                titleText ?: throw AdapterUtils.missingProperty("titleText", "titleText", reader),
                bodyText ?: throw AdapterUtils.missingProperty("bodyText", "bodyText", reader),
                confirmText ?: throw AdapterUtils.missingProperty("confirmText", "confirmText", reader),
                confirmType,
                cancelText ?: throw AdapterUtils.missingProperty("cancelText", "cancelText", reader),
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter,
            value: ConfirmAlertRequest?) {
        // A null value throws here. Callers that need to write null must use nullSafe().
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value!!.correlationId)
        writer.name("titleText")
        stringAdapter.toJson(writer, value.titleText)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value.bodyText)
        writer.name("confirmText")
        stringAdapter.toJson(writer, value.confirmText)
        writer.name("confirmType")
        confirmAlertTypeAdapter.toJson(writer, value.confirmType)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value.cancelText)
        writer.endObject()
    }

    /**
     * Names the adapted type in debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ConfirmAlertRequest)"
}
