/*
 * Turns JavaScript bridge messages from the template gallery page into UI actions and joins them
 * with the page source to form the gallery state. In onCreate, HandleJsRequest events go through
 * parseEvent or parseNotification to become CeAction values. Each real action is followed by
 * NoCeActions, and the stream starts with NoCeActions. A second stream picks the page to load:
 * first blank, then either a downloaded page or the current editor's file URL. combineLatest
 * merges the two streams and bindState publishes the result, while buildCommonEditorSetup
 * separately builds the editor setup for the page from account and note data.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.evernote.PreferenceRegistry
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.DeleteTemplateConfirmAlertEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplateAnalytic
import com.evernote.android.ce.event.SuperTemplatePayWallEvent
import com.evernote.android.ce.event.UpdateTemplateFormDialogEvent
import com.evernote.android.ce.javascript.bridge.JsMessage
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.templates.gallery.GalleryEvent.HandleJsRequest
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ActivateAppAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ApplyPersonalTemplateAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ApplySuperTemplateAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.CloseSuperTemplateAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ConfirmAlertAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.DialogRequestAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.NoCeActions
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.NotificationRequestAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.OpenLinkAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.OptionsPopupAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.SuperTemplatePayWallAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.WebViewSource
import com.evernote.util.Global
import download.DownloadLatestCeResolver
import ce.dispatch.EditorType.CE_UNO_DOWNLOAD_LATEST
import ce.dispatch.EditorManager
import app.account.provider.EditorSettings
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import logging.logd
import logging.loge
import org.json.JSONObject
import release.ReleaseType
import app.rx.mapNotNull
import app.composer.CommonEditorSetupFactory
import editor.EditorType

/**
 * The constructor account is used only for the shard ID in buildCommonEditorSetup; the account
 * handed to the setup is read from the global account manager instead.
 */
@SuppressLint("StaticFieldLeak")
class TemplateGalleryViewModel(
    private val openLinkParser: CeOpenLinkParser,
    private val releaseType: ReleaseType,
    private val downloadLatestCeResolver: DownloadLatestCeResolver,
    private val templateGalleryPrefProvider: TemplateGalleryModule,
    private val editorManager: EditorManager,
    private val templateFeature: EditorSettings,
    private var account: Account,
    private val noteData: NoteData
) : ObservableViewModel<TemplateGalleryState, GalleryEvent>() {

    /**
     * Only logs the error. doOnError observes without handling, so the error still travels
     * downstream and ends the action stream.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            loge(t)
        }
    }

    /**
     * Follows each real action with NoCeActions, so the latest action value drops back to none
     * right after delivery. For example, OpenLinkAction(uri) becomes the two emissions
     * OpenLinkAction(uri) and then NoCeActions, while NoCeActions on its own passes through once.
     */
    private object ActionFilter : Function<CeAction, Observable<CeAction>> {
        override fun apply(ceAction: CeAction): Observable<CeAction> {
            return if (ceAction !is CeAction.NoCeActions) {
                Observable.just(ceAction, NoCeActions)
            } else {
                Observable.just(ceAction)
            }
        }
    }

    /**
     * combineLatest calls this whenever either stream emits, pairing the newest action with the
     * newest page source; the second parameter's name is kept as it stands.
     */
    private object CeEventUrlCombiner : BiFunction<CeAction, WebViewSource, TemplateGalleryState> {
        override fun apply(ceEvent: CeAction, webVewUrl: WebViewSource): TemplateGalleryState {
            return TemplateGalleryState(ceEvent, webVewUrl)
        }
    }

    /**
     * combineLatest emits nothing until both inputs have emitted once. The startWith values
     * (NoCeActions and BlankWebView) make the first state available at once. Messages that map to
     * null are dropped by mapNotNull and produce no new state.
     */
    override fun onCreate() {

        // CE action use case will be executed here
        val ceActions = uiEvents()
            .ofType(HandleJsRequest::class.java)
            .mapNotNull { request ->
                when (val message = request.message) {
                    is JsMessage.CeEventMessage -> message.event?.let { parseEvent(it) }
                    is JsMessage.CeNotificationMessage -> message.notification?.let { parseNotification(it, message.data) }
                    else -> NoCeActions
                }

            }
            .flatMap(ActionFilter)
            .startWith(NoCeActions)
            .doOnError(ErrorLogger)

        // fetch super template url
        val superTemplateUrl = editorManager.currentEditor.fileUrl
        // The downloaded latest page is tried only when the current editor is the download-latest
        // type and the build is internal; in every other case the editor's own file URL is used.
        val superTemplateUrlFetcher = Observable.just(editorManager.currentEditor == CE_UNO_DOWNLOAD_LATEST && releaseType.isInternalBuild)
            .flatMap(object : Function<Boolean, Observable<WebViewSource>> {
                override fun apply(isWebUrlConfigured: Boolean): Observable<WebViewSource> {
                    return if (isWebUrlConfigured) {
                        // A failed download falls back to the same local file URL, so this stream
                        // does not end in error. The resolved string goes through
                        // TemplateHtmlMapper, built with the gallery preference module, to become
                        // a page source.
                        downloadLatestCeResolver
                            .resolve()
                            .toObservable()
                            .map(TemplateHtmlMapper<String, WebViewSource>(templateGalleryPrefProvider))
                            .onErrorReturnItem(WebViewSource.WebViewFromLocal(superTemplateUrl))
                    } else {
                        Observable.just(
                            WebViewSource.WebViewFromLocal(superTemplateUrl))
                    }
                }
            })
            .startWith(WebViewSource.BlankWebView)



        // combine all url and ce events together to push app state
        val app = Observable.combineLatest(ceActions, superTemplateUrlFetcher, CeEventUrlCombiner)

        bindState(app)
    }

    /**
     * there is no parsing, just build of just CE action
     */
    private fun parseEvent(event: CeEvent): CeAction? {
        // Most events wrap one-to-one into an action. A null return means mapNotNull in onCreate
        // drops the message and no state is emitted.
        return when (event) {
            is OptionsPopupRequest -> OptionsPopupAction(event)
            is ActivateAppCeEvent -> ActivateAppAction(event)
            is FormDialogRequest -> DialogRequestAction(event)
            is ActionNotificationRequest -> NotificationRequestAction(event)
            is ConfirmAlertRequest -> ConfirmAlertAction(event)
            is CloseSuperTemplateEvent -> CloseSuperTemplateAction(event)
            is SuperTemplatePayWallEvent -> SuperTemplatePayWallAction(event)
            is UpdateTemplateFormDialogEvent -> {
                // An update request is shown through the same dialog action as a new form, by
                // copying each of its fields into a FormDialogRequest.
                DialogRequestAction(
                    FormDialogRequest(
                        isModal = event.isModal,
                        titleText = event.titleText,
                        titleIcon = event.titleIcon,
                        formElements = event.formElements,
                        submitText = event.submitText,
                        cancelText = event.cancelText,
                        correlationId = event.correlationId,
                        version = event.version
                    )
                )
            }
            is SuperTemplateAnalytic -> {
                // Analytics events are only tracked and never become an action. A null or empty
                // category skips tracking entirely.
                if (!TextUtils.isEmpty(event.category)) {
                    Tracker2.trackEvent(
                        event.category,
                        event.action,
                        event.label,
                        null
                    )
                }
                null
            }
            is DeleteTemplateConfirmAlertEvent -> {
                // Delete confirmations reuse the generic confirm alert by copying their fields
                // into a ConfirmAlertRequest.
                ConfirmAlertAction(
                    ConfirmAlertRequest(
                        correlationId = event.correlationId,
                        titleText = event.titleText,
                        bodyText = event.bodyText,
                        confirmText = event.confirmText,
                        confirmType = event.confirmType,
                        cancelText = event.cancelText
                    )
                )
            }
            is ApplyPersonalTemplateEvent -> ApplyPersonalTemplateAction(event)
            else -> {
                // Unknown events are logged at debug level and dropped.
                logd("Unhandled CeEvent :: $event")
                null
            }
        }
    }

    /**
     * Any exception while parsing, such as malformed JSON or a bad link, is caught below, logged
     * and turned into null. The message is then dropped instead of ending the action stream.
     */
    private fun parseNotification(notification: CeNotification, notificationData: String): CeAction? = try {
        when (notification) {
            CeNotification.OPEN_LINK -> {
                // A null parse result leaves href null, and any failure from that is caught below.
                val link = openLinkParser.parse(notificationData)
                val uri = Uri
                    .parse(link?.href)
                    .normalizeScheme()
                OpenLinkAction(uri)
            }
            CeNotification.TEMPLATE_ANALYTICS -> {
                val json = JSONObject(notificationData)
                // With an "info" object the fields are read from it; otherwise from the top level.
                val info = json.optJSONObject("info") ?: json
                // optString returns an empty string for a missing key. An empty category skips
                // tracking; an empty action is sent as "" and an empty label as a single space.
                val category = info.optString("category")
                val action = info.optString("action")
                val label = info.optString("label")
                if (!TextUtils.isEmpty(category)) {
                    Tracker2.trackEvent(
                        category,
                        if (TextUtils.isEmpty(action)) {
                            ""
                        } else {
                            action
                        },
                        if (TextUtils.isEmpty(label)) {
                            " "
                        }else {
                            label
                        },
                        null
                    )
                }
                // Template analytics produce no action, only tracking.
                null
            }
            CeNotification.APPLY_SUPER_TEMPLATE -> {
                // The raw notification data is passed on unparsed for the handler of this action.
                ApplySuperTemplateAction(notificationData)
            }
            else -> {
                // Unknown notifications are logged at debug level and dropped.
                logd("Unhandled message - $notification, please implement handler if you would like to handle this")
                null
            }
        }
    } catch (t: Throwable) {
        loge(t)
        null
    }


    /**
     * Refreshes the global account's info first if it is stale. It then fills the setup from test
     * preferences, the note data and the constructor account's shard ID. Only SUPERNOTE template
     * types mark the setup as a super note.
     */
    @Suppress("DEPRECATION")
    fun buildCommonEditorSetup(isNoteSizeLimitFormatMessage: Boolean, templateType: EditorType): CommonEditorSetup {

        // Read fresh on each call, so the setup uses the account currently held by the global
        // account manager.
        val refreshAccount = Global.accountManager().account
        if (refreshAccount.info().isInfoStale()) {
            refreshAccount.info().refresh()
        }
        // The debug flag comes from test preferences and is passed as the fourth positional
        // argument.
        val isCEDebug = PreferenceRegistry.TestPrefs.ceDebug.value()
        val noteGuid = noteData.guid
        val noteBookGuid = noteData.notebookGuid
        // Passed on as the new-note flag, telling the page whether the note is newly created.
        val isNewTempNote = noteData.isNewNote
        val shardId = account.info().shardId
        val perfJsPath = templateFeature.performanceJSUrl
        val instrumentationEnabled = templateFeature.instrumentationEnabled

        // Arguments are positional; the order must match createSetup's signature exactly. The
        // template page has no real-time schema, mode or snapshot and is never an offline note;
        // createSetup takes no performance script or instrumentation flag.
        return CommonEditorSetupFactory.createSetup(
            false,
            false,
            false,
            isCEDebug,
            refreshAccount,
            noteGuid,
            noteBookGuid,
            isNewTempNote,
            shardId,
            null,
            false,
            "",
            false,
            isNoteSizeLimitFormatMessage,
            null,
            null,
            null,
            CeApp.TEMPLATE_MANAGER,
            templateType == EditorType.SUPERNOTE,
            false,
            null,
            "",
            "",
            false
        )
    }
}
