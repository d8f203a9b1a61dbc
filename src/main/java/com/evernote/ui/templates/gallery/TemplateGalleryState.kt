/*
 * Immutable screen state for the template gallery, pairing the pending request from the CE side
 * with where the web view's content comes from. Both fields are nullable, so null is a distinct
 * value from NoCeActions and from BlankWebView. Most CeAction subtypes wrap one event or request
 * object, and their toString overrides give short names for logs. The web view source is blank, a
 * local url, or a server url with optional html.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplatePayWallEvent

data class TemplateGalleryState(
    val ceAction: CeAction?,
    val webViewSource: WebViewSource?
) {
    /**
     * Each field prints through its own toString, so an action shows in its short form, for
     * example ceAction=OpenLink(uri=null).
     */
    override fun toString() = "TemplateGalleryState(ceAction=$ceAction, webViewUrl=$webViewSource)"

    sealed class WebViewSource {
        /**
         * A singleton carrying no url, for a web view with nothing loaded.
         */
        object BlankWebView : WebViewSource()
        data class WebViewFromLocal(
            val url: String
        ) : WebViewSource()

        /**
         * html is nullable, so a server source can hold a url with no html yet.
         */
        data class WebViewFromServer(
            val url: String,
            val html: String?
        ) : WebViewSource()
    }

    /**
     * One request from the CE side that the screen must handle. NoCeActions means there is nothing
     * pending.
     */
    sealed class CeAction {
        /**
         * A singleton, so every nothing-pending state compares equal.
         */
        object NoCeActions : CeAction()
        /**
         * The uri may be null. Equality still uses the data-class fields; only the printed name is
         * shortened.
         */
        data class OpenLinkAction(val uri: Uri?) : CeAction() {
            override fun toString() = "OpenLink(uri=$uri)"
        }

        /**
         * Prints OptionsPopup(optionsPopupRequest=...) instead of the default
         * OptionsPopupAction(request=...), and the remaining subtypes follow the same pattern.
         */
        data class OptionsPopupAction(val request: OptionsPopupRequest) : CeAction() {
            override fun toString() = "OptionsPopup(optionsPopupRequest=$request)"
        }

        data class ActivateAppAction(val app: ActivateAppCeEvent) : CeAction() {
            override fun toString() = "ActivateAppCe(app=$app)"
        }

        data class DialogRequestAction(val request: FormDialogRequest) : CeAction() {
            override fun toString() = "DialogRequest(formDialogRequest=$request)"
        }

        data class NotificationRequestAction(val request: ActionNotificationRequest) : CeAction() {
            override fun toString() = "NotificationRequest(notificationRequest=$request)"
        }

        data class ConfirmAlertAction(val request: ConfirmAlertRequest) : CeAction() {
            override fun toString() = "ConfirmAlert(confirmAlertRequest=$request)"
        }

        data class CloseSuperTemplateAction(val event: CloseSuperTemplateEvent) : CeAction() {
            override fun toString() = "CloseSuperTemplate(closeSuperTemplateEvent=$event)"
        }

        /**
         * Unlike its siblings, this carries the template data as a raw string rather than an event
         * object.
         */
        data class ApplySuperTemplateAction(val templateData: String) : CeAction() {
            override fun toString() = "ApplySuperTemplate(templateData=$templateData)"
        }

        data class SuperTemplatePayWallAction(val event: SuperTemplatePayWallEvent) : CeAction() {
            override fun toString() = "SuperTemplatePayWall(payWallEvent=$event)"
        }

        data class ApplyPersonalTemplateAction(val event: ApplyPersonalTemplateEvent) : CeAction() {
            override fun toString() = "ApplyPersonalTemplate(applyPersonalTemplateEvent=$event)"
        }
    }
}
