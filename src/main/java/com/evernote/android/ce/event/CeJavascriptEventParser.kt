/*
 * Turns a named JavaScript message into a typed CeEvent by finding the class registered for that
 * name and decoding the JSON with Moshi, and serializes events or payload arrays back to JSON.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElementFactory
import com.squareup.moshi.Moshi
import java.io.IOException

class CeJavascriptEventParser(moshi: Moshi) {

    private val moshi =
        moshi.newBuilder()
            .add(FormDialogElementFactory())
            .build()

    /**
     * Inverts messageMapping into name to class; toMap keeps the last class if a name repeats.
     */
    private val eventTypes: Map<String, Class<out CeEvent>> =
        CeEvent.subClasses
            .map { it.messageId() to it }
            .toMap()

    /**
     * Yields null for an unregistered event name or a JSON null message.
     */
    @Throws(IOException::class)
    fun parse(eventName: String, message: String): CeEvent? =
        eventTypes[eventName]
            ?.let { moshi.adapter(it).fromJson(message) }

    fun toMessage(ceEvent: CeEvent): String {
        return moshi.adapter<CeEvent>(ceEvent::class.java).toJson(ceEvent)
    }

    fun toMessage(payloads: Array<Payload>): String {
        return moshi.adapter(Array<Payload>::class.java).toJson(payloads)
    }
}
