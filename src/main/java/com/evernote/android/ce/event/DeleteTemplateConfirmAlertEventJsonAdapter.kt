/*
 * Converts DeleteTemplateConfirmAlertEvent to and from a JSON object with five string keys plus
 * confirmType. Reading collects each field into a local and uses mask0 to track whether the one
 * defaulted parameter was seen. After the object closes, it calls the class's synthetic
 * default-arguments constructor, which is looked up once by reflection and cached in
 * constructorRef, so an absent confirmType falls back to NORMAL. Writing always emits all six keys
 * in declaration order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class DeleteTemplateConfirmAlertEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeleteTemplateConfirmAlertEvent>() {

    @Volatile
    private var constructorRef: Constructor<DeleteTemplateConfirmAlertEvent>? = null

    /**
     * Indices in this list must match the when branches in fromJson, and index 4 must match the
     * bit cleared in mask0.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "correlationId", "titleText", "bodyText", "confirmText", "confirmType", "cancelText"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "correlationId")

    private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> =
        moshi.adapter(ConfirmAlertType::class.java, emptySet(), "confirmType")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): DeleteTemplateConfirmAlertEvent {
        // A value of -1 sets every bit, and a set bit tells the synthetic constructor to use that
        // parameter's default; only parameter 4, confirmType, has one.
        var mask0 = -1
        var correlationId: String? = null
        var titleText: String? = null
        var bodyText: String? = null
        var confirmText: String? = null
        var confirmType: ConfirmAlertType? = null
        var cancelText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> correlationId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> titleText = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("titleText", "titleText", reader)
                2 -> bodyText = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bodyText", "bodyText", reader)
                3 -> confirmText = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("confirmText", "confirmText", reader)
                4 -> {
                    confirmType = confirmAlertTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("confirmType", "confirmType", reader)
                    // Clear bit 4 so the constructor keeps the value read instead of its default
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> cancelText = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("cancelText", "cancelText", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The synthetic constructor takes the six fields, then the Int mask, then a marker object,
        // which is why the lookup lists eight parameter types and the call passes null last.
        val localConstructor: Constructor<DeleteTemplateConfirmAlertEvent> = this.constructorRef
                ?: DeleteTemplateConfirmAlertEvent::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        ConfirmAlertType::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // If the JSON has no confirmType, confirmType stays null and mask0 stays -1, so bit 4 is
        // set and the constructor substitutes NORMAL. If confirmType was read, mask0 is -17 and
        // the read value is kept. Missing required strings throw in argument order.
        return localConstructor.newInstance(
                correlationId
                        ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                titleText
                        ?: throw Util.missingProperty("titleText", "titleText", reader),
                bodyText
                        ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                confirmText
                        ?: throw Util.missingProperty("confirmText", "confirmText", reader),
                confirmType,
                cancelText
                        ?: throw Util.missingProperty("cancelText", "cancelText", reader),
                mask0,
                null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DeleteTemplateConfirmAlertEvent?) {
        if (value === null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("titleText")
        stringAdapter.toJson(writer, value.titleText)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value.bodyText)
        writer.name("confirmText")
        stringAdapter.toJson(writer, value.confirmText)
        writer.name("confirmType")
        // confirmType is written even when it equals the default NORMAL, so the output always has
        // six keys.
        confirmAlertTypeAdapter.toJson(writer, value.confirmType)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value.cancelText)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("DeleteTemplateConfirmAlertEvent").append(')')
    }
}
