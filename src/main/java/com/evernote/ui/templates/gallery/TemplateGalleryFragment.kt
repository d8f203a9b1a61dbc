/*
 * Hosts the template gallery page in a web view: the page's requests and events go into a view
 * model, and dialog results, form answers, back presses and payment follow-ups go back to the page
 * over the JS bridge. onCreate reads the launch arguments and injects dependencies. onViewCreated
 * builds the bridge and command dispatcher. onStart wires bridge messages into the view model and
 * watches its states for a template to apply, which applyTemplate saves as a new draft note on an
 * io thread before finishing the host activity with the result. Subscriptions live in disposables
 * until onStop and in viewDisposables until onDestroyView.
 */
package com.evernote.ui.templates.gallery

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.bridge.JsMessage
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.webview.CeWebView
import com.evernote.client.AccountComponent
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.payment.PaymentCompletedBean
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteModel
import com.evernote.util.Global
import com.google.gson.Gson
import app.draft.DefaultDraftSource
import java.io.File
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.TabletDetector
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import bridge.commands.JsCommandType
import bridge.commands.ResponseType
import component.ComponentLocator
import app.confirm.ConfirmAlertListener
import editor.EditorType
import eventbus.BadgeNotifier
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import logging.Logger2
import io.reactivex.rxkotlin.plusAssign
import app.ui.ThemeHelper

/**
 * Shows the template gallery in a CE web view and passes dialog results back to it.
 */
class TemplateGalleryFragment : Fragment(),
    OptionSelectListener,
    ConfirmAlertListener,
    CanNavigateBackCallback {

    /**
     * Holds the bridge-to-view-model and state subscriptions made in onStart; clearing them in
     * onStop lets each start subscribe again without doubling the streams.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds work tied to the view: scheduled bridge calls, the sync after a payment and the
     * notification pipeline. clear() in onDestroyView disposes them but keeps the set usable for a
     * later view.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * Lets applyTemplate's save callback run setResult and finish on the main thread rather than
     * on the thread that reports the save.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var component: TemplateGalleryComponent

    private var launchedFromNote = false

    /**
     * templateId, seriesId, subSeriesId and promo come from the arguments, empty or false when
     * absent, and are only used to build the EditorUrlBuilder.
     */
    private var templateId: String = ""

    private var seriesId: String = ""

    private var subSeriesId: String = ""

    private var promo: Boolean = false

    /**
     * Set in onCreate, falling back to UNO. SUPERNOTE hides the toolbar, routes back presses to
     * the page and makes applied drafts persistent.
     */
    private lateinit var templateType: EditorType

    /**
     * Assigned only when the arguments carry note data; without it onCreate skips all setup, so
     * the lateinit fields stay unset.
     */
    private lateinit var noteData: NoteData

    private lateinit var commandDispatcher: TemplateEventDispatcher

    /**
     * Assigned in onViewCreated from the built editor's jsBridge; every response and command to
     * the page goes through it.
     */
    internal lateinit var bridge: CeJsBridgeAdapter

    private lateinit var templateJsInfoProvider: EditorUrlBuilder

    /**
     * Filled by the component's inject call in onCreate, as are the two fields below.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var featureAvailability: FeatureAvailabilityChecker

    @Inject
    lateinit var eventParser: CeJavascriptEventParser

    // Created on first access and tied to the fragment's lifecycle.
    private val viewModel: TemplateGalleryViewModel by object : ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {
        // Caches the first model so later reads skip the provider and the lifecycle observer is
        // added only once.
        private var value: ObservableViewModel<*, *>? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel {
            if (value == null) {
                val model = ViewModelProviders.of(thisRef, viewModelFactory).get(TemplateGalleryViewModel::class.java)
                // The instructor observes this fragment's lifecycle on the model's behalf; it is
                // registered only on the first read.
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                value = model
            }
            return value!! as TemplateGalleryViewModel
        }
    }

    /**
     * Passes a confirm dialog's result to the page through the dispatcher, tagged with the editor
     * type; the pending call lives in viewDisposables.
     */
    override fun onAlertResult(dialogId: String, result: ConfirmAlertResult) {
        commandDispatcher.sendConfirmAlert(dialogId, result, templateType)
            .schedule()
    }

    /**
     * Answers an options popup with the dialog id and the chosen option's id; for example dialog
     * "d1" and option "x" become OptionsPopupResponse("d1", "x"), turned into a message by
     * eventParser.
     */
    override fun onOptionSelected(dialogId: String, option: OptionsPopupOption) {
        bridge.sendResponse(
            ResponseType.OptionsPopup,
            eventParser.toMessage(OptionsPopupResponse(dialogId, option.id))
        ).schedule()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<NoteData>(EXTRA_NOTE_DATA)?.let {
            noteData = it
            // Missing booleans read as false and missing strings as empty.
            launchedFromNote = arguments?.getBoolean(KEY_LAUNCH_FROM_NOTE) ?: false
            promo = arguments?.getBoolean(KEY_PROMO) ?: false
            seriesId = arguments?.getString(KEY_SERIESID) ?: ""
            subSeriesId = arguments?.getString(KEY_SUBSERIESID) ?: ""
            templateId = arguments?.getString(KEY_TEMPLATEID) ?: ""

            // A missing editor type reads as null and becomes UNO.
            templateType = (arguments?.get(KEY_PARENT_EDITOR_TYPE) as EditorType?) ?: EditorType.UNO
            if (Logger2.isLoggable(4, null)) {
                Logger2.write(4, null, null, "current template type is $templateType, isLaunchedFromNote = $launchedFromNote")
            }
            templateJsInfoProvider =
                EditorUrlBuilder(templateType, promo, seriesId, subSeriesId, templateId)

            // Injection happens here, so viewModelFactory, eventParser and featureAvailability can only be used
            // after onCreate has run with note data.
            component = ComponentLocator.find(this, AccountComponent::class.java).templateGalleryComponentBuilder()
                .fragment(this)
                .noteData(it)
                .build().apply { inject(this@TemplateGalleryFragment) }

            // Registers for the sticky payment event handled by onReceivePaymentCompleted; it is
            // unregistered in onDestroy.
            BadgeNotifier.bus().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_template_gallery, container, false)

    override fun onDestroy() {
        BadgeNotifier.bus().unregister(this)
        // Dropping the sticky event means a later registration will not receive the same payment
        // again.
        BadgeNotifier.bus().removeStickyEvent(PaymentCompletedBean::class.java)
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        // On phones, releases the portrait lock that onResume sets, while the fragment is paused.
        if (!TabletDetector.isTablet()) activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onPause()
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun onReceivePaymentCompleted(paymentCompletedBean: PaymentCompletedBean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.write(
                4, null, null,
                "receive payment completed message, success=${paymentCompletedBean.success}, error=${paymentCompletedBean.message}"
            )
        }

        val account = Global.defaultAccount()

        // Syncs the session and user info off the main thread, then, back on the main thread,
        // sends the account type string to the page. If anything throws, the error is logged and
        // nothing is sent.
        viewDisposables += Observable.create<Boolean> { emitter ->
            try {
                // requireContext throws if the fragment is detached; the catch turns that into an
                // error for the stream.
                val session = EvernoteService.getSession(requireContext(), account.info())
                SyncService.syncSession(session)
                SyncService.syncUserInfo(session, requireContext(), session.user, account)
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    commandDispatcher.sendStringValue(account.accountType)
                        .schedule()
                },
                ErrorLogger
            )
    }

    override fun onResume() {
        super.onResume()
        if (!TabletDetector.isTablet()) activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStart() {
        super.onStart()
        // Requests and events from the page are merged, wrapped as HandleJsRequest and fed into
        // the view model, which is created here on first use.
        disposables += Observable.merge(bridge.observeRequests(), bridge.observeEvents())
            .map(BridgeEventMapper)
            .subscribe(viewModel)

        disposables += viewModel.observeStates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                // A template that the page applies becomes a note; the page handles the other
                // actions itself.
                (state.ceAction as? TemplateGalleryState.CeAction.ApplySuperTemplateAction)?.let {
                    // templateData is the JSON string that applyTemplate parses into a
                    // TemplateNoteModel.
                    applyTemplate(it.templateData)
                }
            }
    }

    override fun onStop() {
        // Clearing here means onStart subscribes again on the next start.
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The web view gets a setup that the view model builds from the dark-theme flag and editor
        // type, plus the URL builder made from the launch arguments. The built editor's jsBridge
        // becomes the bridge.
        val adapter = component.editorBuilder.run {
            val container = requireView().findViewById<CeWebView>(R.id.templates_web_view_container)
            setWebView(container)
            setEditorSetup(viewModel.buildCommonEditorSetup(ThemeHelper.isDarkTheme(), templateType))
            setJsBridge(templateJsInfoProvider)
            build().jsBridge
        }
        // Adding the adapter as an observer lets it follow this fragment's lifecycle.
        lifecycle.addObserver(adapter)
        bridge = adapter

        // Created after bridge is assigned because the dispatcher sends through it.
        commandDispatcher = TemplateEventDispatcher(bridge, eventParser)

        // The toolbar is only hidden, so the lookup below still finds it and sets its listener.
        if (templateType == EditorType.SUPERNOTE) {
            requireView().findViewById<Toolbar>(R.id.template_gallery_toolbar).visibility =
                View.GONE
        }

        // Shows the pipeline's action notifications as snackbars on this view, handled on the main
        // thread by ActionNotificationConsumer.
        viewDisposables += ActionNotificationPipeline(SnackbarActionNotificationFactory(view))
            .observeResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ActionNotificationConsumer(this))

        (requireView().findViewById<Toolbar?>(R.id.template_gallery_toolbar))?.setNavigationOnClickListener(
            BackClickListener(this)
        )
    }

    /**
     * user back press
     */
    override fun canNavigateBack(): Boolean {
        // For SUPERNOTE the page handles the back step, and true reports the press as handled.
        // Other types return false and leave it to the host.
        if (templateType == EditorType.SUPERNOTE) {
            bridge.sendCommand(JsCommandType.HandleBackward, null).schedule()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the date-time picker result is forwarded to the page, and only if it carries a
        // FormDialogResponse; a missing extra is ignored. Other request codes go to super.
        if (requestCode == REQUEST_CODE_PICK_DATE_TIME) {
            data?.getParcelableExtra<FormDialogResponse>(EXTRA_FORM_DIALOG_RESPONSE)?.let {
                commandDispatcher.sendFormDialog(it, templateType).schedule()
            }
        } else {
            if (Logger2.isLoggable(3, null)) {
                Logger2.write(3, null, null, "Unrecognized requestCode :: $requestCode")
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Saves the applied template (a [TemplateNoteModel] in JSON) as a new note of the gallery's
     * notebook, or of the default one, and hands the note back to the note screen (request 1003),
     * which opens it.
     */
    private fun applyTemplate(templateData: String) {
        val account = Global.accountManager().account
        // An empty notebook guid falls back to the account's default: "" becomes the default guid,
        // while "nb1" stays "nb1".
        val notebookGuid = noteData.notebookGuid.takeUnless { it.isEmpty() } ?: account.info().defaultNotebookGuid
        val isSuperNote = templateType == EditorType.SUPERNOTE
        // Read on the main thread before the io work starts, since requireActivity throws once the
        // fragment is detached.
        val host = requireActivity()
        Schedulers.io().scheduleDirect {
            try {
                val template = Gson().fromJson(templateData, TemplateNoteModel::class.java)
                // The draft file is named after the current time in milliseconds, e.g. 12345.enml,
                // inside the account's draft path for that notebook.
                val file = File(account.localStore.getDraftPath(notebookGuid, false, true), "${System.currentTimeMillis()}.enml")
                // Creates the draft directory if it is missing; the result of mkdirs is not
                // checked.
                file.parentFile?.mkdirs()
                file.writeText(template.content)
                // The draft source points the save at the written file and sets the note title
                // only when the template has one.
                DraftNewNote(host.applicationContext, null, notebookGuid, false, true, object : DefaultDraftSource() {
                    override fun getUri(): Uri = Uri.fromFile(file)

                    override fun addResource(metaInfo: NoteMetaInfo) {
                        template.title?.let { metaInfo.setTitle2(it) }
                    }

                    override fun onSaveFinished(error: String?, guid: String?, done: Boolean) {
                        // On a save error the failure is logged and the activity stays open.
                        if (error != null) {
                            Logger2.write(6, null, null, "applyTemplate save failed: $error")
                            return
                        }
                        mainHandler.post {
                            // The result carries the new note's guid and whether the gallery was
                            // in SUPERNOTE mode.
                            host.setResult(Activity.RESULT_OK, Intent().putExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT",
                                TemplateNoteApplyResult(guid, false, isSuperNote)))
                            host.finish()
                        }
                    }
                }, account).apply {
                    // as the block editor's drafts: saved content keeps the super-note class
                    setPersist(isSuperNote)
                }.save()
            } catch (e: Exception) {
                // Any failure in parsing, writing or saving is logged here, and the activity stays
                // open.
                Logger2.log(6, null, e, "applyTemplate failed")
            }
        }
    }

    /**
     * Sends a bridge call and lets it run until the view goes; failures are logged.
     */
    private fun <T> Single<T>.schedule() {
        // The success value is ignored; errors go to ErrorLogger. The subscription is disposed
        // when viewDisposables is cleared.
        viewDisposables += subscribe(Consumer { }, ErrorLogger)
    }

    /**
     * Logs the throwable without a message; used as the error handler for bridge calls and the
     * payment sync.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger2.log(6, null, e, null)
        }
    }

    /**
     * Wraps every bridge message, request or event alike, in HandleJsRequest so the view model
     * receives a single event type.
     */
    private object BridgeEventMapper : Function<JsMessage, GalleryEvent> {
        override fun apply(t: JsMessage): GalleryEvent = GalleryEvent.HandleJsRequest(message = t)
    }

    companion object {
        /**
         * Argument keys read in onCreate; whoever builds the arguments must use exactly these
         * strings.
         */
        private const val EXTRA_NOTE_DATA = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA"
        private const val KEY_PARENT_EDITOR_TYPE = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE"
        private const val KEY_LAUNCH_FROM_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE "
        private const val KEY_PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"
        private const val KEY_SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        private const val KEY_SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        private const val KEY_TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"
        /**
         * Extra key read from the picker's result data in onActivityResult.
         */
        private const val EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE"
        /**
         * The only request code that onActivityResult handles itself.
         */
        private const val REQUEST_CODE_PICK_DATE_TIME = 521
    }
}
