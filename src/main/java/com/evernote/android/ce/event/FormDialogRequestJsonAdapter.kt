/*
 * Converts a FormDialogRequest to and from a JSON object with eight fields. It reads the fields by
 * name in any order and always writes them in one fixed order. Three delegate adapters taken from
 * the Moshi instance handle the values: one for the Boolean, one shared by all seven String fields
 * and one for the FormDialogElement array. Reading stores each field in a local nullable, rejects
 * an explicit JSON null at once, skips unknown names and, after the object closes, requires every
 * field to have appeared. Writing rejects a null request.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDialogRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormDialogRequest>() {
    /**
     * The indices 0 to 7 that selectName returns follow this name order and must match the
     * branches in fromJson, or values would land in the wrong fields.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("isModal", "titleText", "titleIcon", "formElements",
            "submitText", "cancelText", "correlationId", "version")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isModal")

    /**
     * This one adapter is reused for all seven string fields, although it is requested under the
     * titleText name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "titleText")

    /**
     * Types.arrayOf builds a generic array type, so Moshi can resolve an adapter for a
     * FormDialogElement array rather than for a single element.
     */
    private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
            moshi.adapter(Types.arrayOf(FormDialogElement::class.java), emptySet(), "formElements")

    /**
     * Absent and null are handled differently: an explicit null throws unexpectedNull inside the
     * loop, while a missing key throws missingProperty only after endObject. For example,
     * {"isModal":true} throws missingProperty for titleText. If a key appears twice, the later
     * value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): FormDialogRequest {
        var isModal: Boolean? = null
        var titleText: String? = null
        var titleIcon: String? = null
        var formElements: Array<FormDialogElement>? = null
        var submitText: String? = null
        var cancelText: String? = null
        var correlationId: String? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching name in options, or -1 for any other
            // name.
            when (reader.selectName(options)) {
                0 -> isModal = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isModal", "isModal", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("titleText", "titleText",
                                reader)
                2 -> titleIcon = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("titleIcon", "titleIcon",
                                reader)
                3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("formElements", "formElements",
                                reader)
                4 -> submitText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("submitText", "submitText", reader)
                5 -> cancelText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("cancelText", "cancelText",
                                reader)
                6 -> correlationId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("correlationId", "correlationId",
                                reader)
                7 -> version = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The null checks run in argument order, so when several fields are absent the error names
        // the first one in the order isModal through version.
        return FormDialogRequest(
            isModal = isModal ?:
                    throw Util.missingProperty("isModal", "isModal", reader),
            titleText = titleText ?:
                    throw Util.missingProperty("titleText", "titleText", reader),
            titleIcon = titleIcon ?:
                    throw Util.missingProperty("titleIcon", "titleIcon", reader),
            formElements = formElements ?:
                    throw Util.missingProperty("formElements", "formElements", reader),
            submitText = submitText ?:
                    throw Util.missingProperty("submitText", "submitText", reader),
            cancelText = cancelText ?:
                    throw Util.missingProperty("cancelText", "cancelText", reader),
            correlationId = correlationId ?:
                    throw Util.missingProperty("correlationId", "correlationId",
                            reader), version = version
                ?:
                throw Util.missingProperty("version", "version", reader)
        )
    }

    /**
     * A null request throws immediately. A caller that must write nulls has to wrap the adapter as
     * the message says. Fields go out in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogRequest?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("isModal")
        booleanAdapter.toJson(writer, value_.isModal)
        writer.name("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.name("titleIcon")
        stringAdapter.toJson(writer, value_.titleIcon)
        writer.name("formElements")
        arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
        writer.name("submitText")
        stringAdapter.toJson(writer, value_.submitText)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogRequest)"
}
