/*
 * Converts ActionNotificationRequest to and from JSON with Moshi. fromJson matches each key to an
 * index, reads the value through a per-type adapter, and rejects null for the three required
 * strings and the timeout. It notes which optional properties (actionText and timeout) appeared by
 * clearing bits in mask0. It then builds the object through a reflected Kotlin default-argument
 * constructor, cached in constructorRef, which uses that mask to default the absent parameters.
 * toJson writes all five keys in a fixed order, putting the timeoutInSeconds property under the
 * JSON key "timeout".
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.internal.Util as JsonUtil

class ActionNotificationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ActionNotificationRequest>() {
    /**
     * The order here fixes the indices 0 to 4 tested in fromJson, so reordering these names means
     * remapping every branch there.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("correlationId", "type", "messageText", "actionText", "timeout")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "correlationId")
    /**
     * Only actionText goes through this adapter, so an explicit JSON null is accepted for it
     * alone.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "actionText")
    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.java, emptySet(), "timeoutInSeconds")

    /**
     * Holds the reflected constructor once it is first found; Volatile makes a stored value
     * visible to other threads, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ActionNotificationRequest>? = null

    override fun fromJson(reader: JsonReader): ActionNotificationRequest {
        // Bits still set mark optional properties that were not present in the JSON.
        var mask0: Int = -1
        // Starts at 0 and is still passed when "timeout" is absent; bit 4 of the mask then stays
        // set, so the constructor uses the class default instead.
        var timeoutInSeconds: Float = 0.0F
        reader.beginObject()
        var correlationId: String? = null
        var type: String? = null
        var messageText: String? = null
        var actionText: String? = null
        while (reader.hasNext()) {
            // Gives the key's position in options, or -1 for a name not listed there.
            val index: Int = reader.selectName(this.options)
            val timeoutMask: Long
            val actionTextMask: Long
            when (index) {
                -1 -> {
                    // An unknown key's value must be skipped too, or the next read would land on
                    // that value instead of a name.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    correlationId = this.stringAdapter.fromJson(reader)
                    if (correlationId == null) {
                        throw JsonUtil.unexpectedNull("correlationId", "correlationId", reader)
                    }
                }
                1 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonUtil.unexpectedNull("type", "type", reader)
                    }
                }
                2 -> {
                    messageText = this.stringAdapter.fromJson(reader)
                    if (messageText == null) {
                        throw JsonUtil.unexpectedNull("messageText", "messageText", reader)
                    }
                }
                3 -> {
                    actionText = this.nullableStringAdapter.fromJson(reader)
                    // Clears bit 3, which matches parameter index 3 (actionText); an explicit null
                    // still clears it, so actionText ends up null rather than defaulted.
                    actionTextMask = 0xFFFFFFF7L
                    mask0 = (mask0.toLong() and actionTextMask).toInt()
                }
                4 -> {
                    val timeout: Float? = this.floatAdapter.fromJson(reader)
                    if (timeout == null) {
                        throw JsonUtil.unexpectedNull("timeoutInSeconds", "timeout", reader)
                    }
                    timeoutInSeconds = timeout.toFloat()
                    // Clears bit 4 (timeoutInSeconds); if both optional keys appear, mask0 becomes
                    // 0xFFFFFFE7, which is -25.
                    timeoutMask = 0xFFFFFFEFL
                    mask0 = (mask0.toLong() and timeoutMask).toInt()
                }
            }
        }
        reader.endObject()
        // The reflective lookup runs only while nothing is cached.
        val constructor = this.constructorRef ?: run {
            val requestClass: Class<ActionNotificationRequest> =
                ActionNotificationRequest::class.java
            // The signature must match the synthetic constructor exactly: four Strings, a
            // primitive float, the int mask and the marker class; any mismatch makes
            // getDeclaredConstructor throw.
            val parameterTypes = Array<Class<*>>(
                7
            ) { String::class.java }.also {
                it.set(
                    4,
                    Float::class.javaPrimitiveType!!
                )
                it.set(
                    5,
                    Int::class.javaPrimitiveType!!
                )
                it.set(
                    6,
                    JsonUtil.DEFAULT_CONSTRUCTOR_MARKER!!
                )
            }
            val declaredConstructor: Constructor<ActionNotificationRequest> = requestClass.getDeclaredConstructor(
                *parameterTypes
            )
            declaredConstructor.also {
                this.constructorRef = it
            }
        }
        val args: Array<Any?> = Array<Any?>(7) { null }
        // A required key that never appeared is reported here as missing, whereas an explicit null
        // was already rejected inside the loop.
        if (correlationId == null) {
            throw JsonUtil.missingProperty("correlationId", "correlationId", reader)
        }
        args[0] = correlationId
        if (type == null) {
            throw JsonUtil.missingProperty("type", "type", reader)
        }
        args[1] = type
        if (messageText == null) {
            throw JsonUtil.missingProperty("messageText", "messageText", reader)
        }
        args[2] = messageText
        args[3] = actionText
        args[4] = timeoutInSeconds
        args[5] = mask0
        // The marker slot only selects the synthetic constructor and is passed as null.
        args[6] = null
        val request: ActionNotificationRequest = constructor.newInstance(*args)
        return request
    }

    override fun toJson(writer: JsonWriter, value: ActionNotificationRequest?) {
        // A null value is rejected; callers that need null must wrap the adapter with nullSafe().
        val request: ActionNotificationRequest = Objects.requireNonNull<ActionNotificationRequest>(
            value,
            "value was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("correlationId")
        this.stringAdapter.toJson(writer, request.correlationId)
        writer.name("type")
        this.stringAdapter.toJson(writer, request.type)
        writer.name("messageText")
        this.stringAdapter.toJson(writer, request.messageText)
        writer.name("actionText")
        this.nullableStringAdapter.toJson(writer, request.actionText)
        // Written under "timeout" so that fromJson, which reads that key, can read this output
        // back.
        writer.name("timeout")
        this.floatAdapter.toJson(writer, request.timeoutInSeconds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ActionNotificationRequest)"
    }
}
