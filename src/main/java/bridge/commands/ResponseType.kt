/*
 * Lists response commands, which Command.create turns into ExecCommand. Each name is whatever
 * messageId returns for the matching response event class.
 */
package bridge.commands

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.messageId

/**
 * CommandType's sealed subclasses are this and JsCommandType, so Command.create's when needs no
 * else branch.
 */
sealed class ResponseType(name: String, log: Boolean = false) : CommandType<ExecCommand>(name, log) {
    object OptionsPopup : ResponseType(messageId<OptionsPopupResponse>())
    object FormDialog : ResponseType(messageId<FormDialogResponse>())
    object ConfirmAlert : ResponseType(messageId<ConfirmAlertResponse>())
    object ActionNotification : ResponseType(messageId<ActionNotificationResponse>())
}
