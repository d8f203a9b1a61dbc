/*
 * Sends template gallery results back to the JavaScript side through the bridge adapter. The
 * account's service plan goes out as an escaped, quoted string in an UpdateAccountType command.
 * Confirm-alert and form-dialog results are serialized by the event parser and routed by editor
 * type: a resolve command for SUPERNOTE and a plain response for any other type. Each method
 * returns the bridge's Single, and nothing here subscribes to it.
 */
package com.evernote.ui.templates.gallery

import account3.ServicePlan
import bridge.commands.JsCommandType
import bridge.commands.ResponseType
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.JsMessage
import editor.EditorType

class TemplateEventDispatcher(
    private val bridge: CeJsBridgeAdapter,
    private val eventParser: CeJavascriptEventParser
) {
    fun sendStringValue(servicePlan: ServicePlan): io.reactivex.Single<JsMessage.IdentifiedPayload.VoidPayload> {
        val jsAccountValue = servicePlan.toStringValue()

        // Quotes the value as a JavaScript string literal, escaping control and special characters
        val escaped = if (jsAccountValue.isEmpty()) {
            "''"
        } else {
            buildString {
                jsAccountValue.forEach {
                    when {
                        // Quote, backslash and slash are prefixed with a backslash, so ab/c
                        // becomes ab\/c.
                        it == '"' || it == '\\' || it == '/' -> this.append('\\').append(it)
                        it == '\n' -> this.append("\\n")
                        it == '\r' -> this.append("\\r")
                        it == '\t' -> this.append("\\t")
                        it == '\b' -> this.append("\\b")
                        // Char code 12 is form feed, written as its short escape.
                        it == 12.toChar() -> this.append("\\f")
                        it.code <= 0x1f -> this.append(String.format("\\u%04x", it.toInt()))
                        else -> this.append(it)
                    }
                }
            }.let {
                "\"$it\""
            }
        }

        // The escaped literal, with its surrounding quotes, is the whole command payload.
        return bridge.sendCommand(JsCommandType.UpdateAccountType, escaped)
    }

    /**
     * Wraps the id and result in a ConfirmAlertResponse and serializes it. SUPERNOTE sends it as
     * the ResolveDeleteTemplate command; any other editor type sends it as a ConfirmAlert
     * response.
     */
    fun sendConfirmAlert(
        id: String,
        result: ConfirmAlertResult,
        templateType: EditorType
    ) = if (templateType == EditorType.SUPERNOTE) {
        bridge.sendCommand(JsCommandType.ResolveDeleteTemplate, eventParser.toMessage(ConfirmAlertResponse(id, result)))
    } else {
        bridge.sendResponse(ResponseType.ConfirmAlert, eventParser.toMessage(ConfirmAlertResponse(id, result)))
    }

    /**
     * The same routing as sendConfirmAlert: SUPERNOTE uses the ResolveUpdateTemplate command, and
     * any other editor type uses a FormDialog response.
     */
    fun sendFormDialog(
        response: FormDialogResponse,
        templateType: EditorType
    ) = if (templateType == EditorType.SUPERNOTE) {
            bridge.sendCommand(JsCommandType.ResolveUpdateTemplate, eventParser.toMessage(response))
        } else {
            bridge.sendResponse(ResponseType.FormDialog, eventParser.toMessage(response))
        }
}
