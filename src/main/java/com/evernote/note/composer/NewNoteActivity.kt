/*
 * Picks one of three modes for a new-note screen from the launch intent's action, MIME type and
 * extras: a no-UI save, a quick-send dialog that asks for a notebook and then saves, or a full
 * editor that hosts a note fragment. onCreate settles the theme before super.onCreate. On a fresh
 * start it builds and adds the content and quick-save fragments; after recreation it finds them
 * again by tag. The content fragment then receives the user interaction, keys, drag-and-drop,
 * dialogs, sync intents and activity results that reach the activity. onNotebookSelected is the
 * quick-send callback: it writes the choice back into the launch intent and then either finishes
 * or starts the upload.
 */
package com.evernote.note.composer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.DragAndDropPermissionsCompat
import app.prilator.TaskNavigation
import com.evernote.AppPreferences
import com.evernote.client.Account
import com.evernote.messages.MessageCardPolicy
import com.evernote.ui.BetterFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.QuickSaveFragment
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity
import com.evernote.util.ErrorReporter
import com.evernote.util.Global2
import com.evernote.util.TabletDetector
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import calvafen.LazyAdHolder
import logging.Logger2
import java.util.ArrayList
import com.tencent.connect.common.UiListenerManager
import org.json.JSONException
import org.json.JSONObject
import com.tencent.tauth.UiError
import com.tencent.tauth.IUiListener as UiListener
import app.content.ContentClass
import app.intent.readSourceFromIntent
import app.ocr.OcrManager
import intentguid.IntentGuidResolver

/**
 * This Activity hosts the note fragment and, for shared content, the [com.evernote.ui.QuickSaveFragment].
 */
open class NewNoteActivity : EvernoteFragmentActivity(), QuickSendFragment.NotebookSelectionListener {

    /**
     * Main fragment, added under the tag "NewNoteFragment" on a fresh start and found by that tag
     * after recreation. When no content fragment was built, onCreate sets it to the quick-save
     * fragment, so it stays null only when both are missing.
     */
    protected var contentFragment: EvernoteFragment? = null
    /**
     * Headless fragment kept under the tag "QUICK_SAVE_FRAGMENT". Its KEY_MANUAL_UPLOAD argument
     * is true on the quick-send path and false on the no-UI and notebook-selection paths.
     */
    protected var quickSaveFragment: QuickSaveFragment? = null
    /**
     * True when the action is the swap-resource action or the QUICK_SEND extra is true; it selects
     * the dialog theme and the quick-send branch of onCreate.
     */
    protected var isQuickSend = false
    /** A launch that saves shared content without showing the editor (transparent theme). */
    protected var mNonUIActivity = false

    /**
     * True only when the intent type is exactly text/html. Such launches return the intent as the
     * result and finish, both in onCreate and in onNotebookSelected, instead of using a quick-save
     * fragment.
     */
    private var isHtmlType = false
    protected var forceNoUi = false //strip off the style of ui, which means NO_UI

    override fun getLayoutId(): Int {
        return R.layout.new_note_activity_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.IN_NOTE
        // A missing launch intent is replaced by an empty one and stored, so later code and
        // onNotebookSelected can read extras from getIntent() and add to it without null checks.
        val intent: Intent = getIntent() ?: Intent().also { setIntent(it) }
        val action = intent.action
        val type = intent.type
        isHtmlType = "text/html" == type
        val isEnex = "application/enex" == type

        val supportIntentSendByOthers = "com.obnevio.action.SWAP_RESOURCE" == action
        var openSuperNote = false
        // Either trigger is enough. Quick send also keeps HTML and ENEX shares out of the no-UI
        // path: type application/enex with QUICK_SEND=true gives isQuickSend true, forceNoUi
        // false, and a non-editable builder below.
        if (supportIntentSendByOthers || intent.getBooleanExtra("QUICK_SEND", false)) {
            isQuickSend = true
        }
        forceNoUi = intent.getBooleanExtra("FORCE_NO_UI", false)
        // HTML and ENEX content is handled without UI unless quick send was requested
        if (!forceNoUi && !isQuickSend && (isHtmlType || isEnex)) {
            forceNoUi = true
        }
        // The flag picks the theme below, so it must be settled before super.onCreate runs.
        mNonUIActivity = forceNoUi
        // No-UI takes precedence over quick send: FORCE_NO_UI and QUICK_SEND both true give the
        // transparent theme. A plain editor launch keeps the theme it already had.
        when {
            mNonUIActivity -> {
                setTheme(R.style.TransparentActivity)
            }
            isQuickSend -> {
                setTheme(R.style.Theme_ClipperDialog)
            }
        }
        super.onCreate(savedInstanceState)

        // Fragments are built only on a fresh start. After recreation the fragment manager
        // restores them, and the else branch re-reads them by tag so the fields point at the
        // restored instances.
        if (savedInstanceState == null) {
            when {
                forceNoUi -> {
                    // An HTML no-UI launch saves right here, by calling SaveNoteTask's call()
                    // directly in onCreate, and then finishes. Any other no-UI launch only
                    // prepares a quick-save fragment for the add below.
                    if (isHtmlType) {
                        // load notebook
                        val notebookGuid = if (intent.hasExtra("NOTEBOOK_GUID")) {
                            intent.getStringExtra("NOTEBOOK_GUID")
                        } else null
                        val account = account
                        // An empty or absent NOTEBOOK_GUID falls back to the account's default
                        // notebook. Any exception is logged and reported, and the activity still
                        // finishes below with the intent as the result.
                        try {
                            QuickSendFragment.SaveNoteTask(
                                if (TextUtils.isEmpty(notebookGuid)) account.info().defaultNotebookGuid else notebookGuid,
                                account
                            ).call()
                        } catch (e: Exception) {
                            QuickSendFragment.LOGGER.info("NotebookInfo is null, even default notebook wasn't found", null)
                            ErrorReporter.report(e)
                        }

                        // load tags
                        if (intent.hasExtra("TAG_NAME_LIST")) {
                            intent.getStringArrayListExtra("TAG_NAME_LIST")
                        }
                        finishWithIntent(intent)
                    }
                    else {
                        val quickSaveFragment = QuickSaveFragment()
                        quickSaveFragment.arguments =
                            Bundle().also { it.putBoolean("KEY_MANUAL_UPLOAD", false) }
                        this.quickSaveFragment = quickSaveFragment

                    }
                }
                isQuickSend -> {
                    // The education title and message are filled only on the first quick send. The
                    // preference is written at once, so every later launch passes nulls to
                    // setEducation.
                    val appPrefs = AppPreferences.getAppPreferences(applicationContext)
                    var educationTitle: String? = null
                    var educationMsg: String? = null
                    if (!appPrefs.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false)) {
                        educationTitle = getString(R.string.create_note_education_title)
                        educationMsg = getString(R.string.create_note_education_message)
                        appPrefs.edit().putBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", true).apply()
                    }
                    val builder = QuickSendFragment.QuickSendBuilder().apply {
                        // Override the default title with something quick-send-specific
                        setTitleRes(R.string.saving_note_in_notebook)

                        setEducation(educationTitle, educationMsg)
                    }
                    // The notebook and tags sent by the caller preset the quick-send fragment.
                    // Each is null when its extra is absent.
                    val notebookGuid = if (intent.hasExtra("NOTEBOOK_GUID")) {
                        intent.getStringExtra("NOTEBOOK_GUID")
                    } else null
                    val tagNames = if (intent.hasExtra("TAG_NAME_LIST")) {
                        intent.getStringArrayListExtra("TAG_NAME_LIST")
                    } else null
                    builder.apply {
                        setNotebookGuid(notebookGuid)
                        setTags(tagNames)
                        setEditable(!isEnex)
                        setNotebookPicker(null, false)
                        setShowProgress(false)
                    }
                    // On this path the builder's fragment is the content fragment, and a
                    // manual-upload quick-save fragment is added next to it, so both transactions
                    // below run.
                    contentFragment = builder.build()
                    val quickSaveFragment = QuickSaveFragment()
                    quickSaveFragment.arguments =
                        Bundle().also { it.putBoolean("KEY_MANUAL_UPLOAD", true) }
                    this.quickSaveFragment = quickSaveFragment
                }
                else -> {
                    // start a NEW note.
                    val cc = ContentClass.fromIntent(intent)

                    // handle drawers
                    if (TaskNavigation.isCeAccount() &&
                        !intent.hasExtra("force_edit") &&
                        (cc === ContentClass.CONTACT || cc.hasPrefix(ContentClass.HELLO_ENCOUNTER) ||
                                cc.hasPrefix(ContentClass.HELLO_PROFILE) || cc === ContentClass.WEB_CLIP)
                    ) {
                        // Subclasses of FullScreenNoteActivity go to the full-screen tablet drawer
                        // activity on tablets and to DrawerNoteViewActivity otherwise. The launch
                        // intent is re-targeted and started, and this activity finishes and
                        // returns before any fragment is added.
                        if (this is FullScreenNoteActivity) {
                            intent.setClass(this, if (TabletDetector.isTablet()) {
                                DrawerTabletNoteViewFullScreenActivity::class.java
                            } else DrawerNoteViewActivity::class.java )
                        } else {
                            if (TabletDetector.isTablet()) {
                            }
                            intent.setClass(this, DrawerNoteViewActivity::class.java)
                        }
                        startActivity(intent)
                        finish()
                        return
                    }

                    //entrance RTE history
                    if (intent.getBooleanExtra("IS_FROM_RTE_HISTORY", false)) {
                        // Precondition: this extra must hold a NoteVersion, otherwise the cast
                        // throws. The value is passed unchanged into VersionDetailFragment's
                        // arguments.
                        val noteContent = intent.getSerializableExtra(
                            "RTE_HISTORY_CONTENT"
                        ) as NoteVersion
                        contentFragment = VersionDetailFragment().also {
                            it.arguments =
                                Bundle().also { arg ->
                                    arg.putSerializable("RTE_HISTORY_CONTENT", noteContent)
                                }
                        }
                    } else {
                        contentFragment = NewNoteFragment.newInstance(
                            account,
                            cc,
                            intent.readSourceFromIntent(account),
                            intent
                        )
                    }

                    // Super notes require the global manager's account to be logged in, to be
                    // allowed super notes and not to be business-blocked.
                    val defaultAccount: Account = Global2.accountManager().account
                    if (defaultAccount.isLoggedIn
                        && defaultAccount.info().canUseSuperNote()
                        && !defaultAccount.info().isBusinessBlocked()
                    ) {
                        openSuperNote = true
                    }

                    // When super notes are allowed, a voice-note request opens in a super-note
                    // fragment, with the app's own voice-note action.
                    if (openSuperNote && IntentGuidResolver.fromIntent(intent).kind() == IntentGuidResolver.KIND_VOICE) {
                        // This replaces whichever fragment the branch above built, including a
                        // version-history fragment. It also changes the action of the intent that
                        // getIntent() returns.
                        intent.setAction("com.obnevio.action.NEW_VOICE_NOTE")
                        contentFragment = SuperNoteFragment()
                    }
                }
            }
            // The content fragment goes into the new_note_content container. The quick-save
            // fragment is added without a container, so it has no view here. Each transaction is
            // committed separately.
            contentFragment?.let {
                supportFragmentManager.beginTransaction()
                        .add(R.id.new_note_content, it, "NewNoteFragment")
                        .commit()
            }
            this.quickSaveFragment?.let {
                supportFragmentManager.beginTransaction()
                        .add(it, "QUICK_SAVE_FRAGMENT")
                        .commit()
            }
        } else {
            contentFragment = supportFragmentManager.findFragmentByTag("NewNoteFragment") as EvernoteFragment?
            quickSaveFragment = supportFragmentManager.findFragmentByTag("QUICK_SAVE_FRAGMENT") as QuickSaveFragment?
        }
        // With this fallback, a no-UI launch or a restored launch that has only a quick-save
        // fragment still has a main fragment to forward events to.
        if (contentFragment == null) {
            contentFragment = quickSaveFragment
        }
        // Only the full editor gets the faded backdrop on the root view; the transparent and
        // dialog themes keep their own look.
        if (!isQuickSend && !forceNoUi) {
            findViewById<View>(R.id.root).setBackgroundColor(
                resources.getColor(R.color.very_faded_black)
            )
        }
    }

    /**
     * Stores the chosen notebook in the launch intent, under LINKED_NOTEBOOK_GUID for linked
     * notebooks and NOTEBOOK_GUID otherwise, and stores any tags under TAG_NAME_LIST. HTML
     * launches then finish with that intent as the result. Other launches set NOTIFY to false and
     * then either add a quick-save fragment or ask the existing one to upload silently.
     */
    override fun onNotebookSelected(
        notebookInfo: QuickSendFragment.NotebookInfo?,
        tagNames: ArrayList<String>?,
        silent: Boolean,
        notify: Boolean
    ) {
        if (notebookInfo != null) {
            if (notebookInfo.isLinked) intent.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.guid())
            else intent.putExtra("NOTEBOOK_GUID", notebookInfo.guid())
        }

        if (tagNames != null) {
            intent.putExtra("TAG_NAME_LIST", tagNames)
        }

        if (isHtmlType) {
            finishWithIntent(intent)
        } else {
            intent.putExtra("NOTIFY", false)
            // On the quick-send path onCreate already created the fragment, so this goes to
            // handleSilentUpload. A new non-manual one is created only when this callback arrives
            // without a fragment.
            if(quickSaveFragment == null) {
                quickSaveFragment = QuickSaveFragment().also {
                    it.arguments =
                        Bundle().also { arg -> arg.putBoolean("KEY_MANUAL_UPLOAD", false) }
                }
                supportFragmentManager.beginTransaction()
                    .add(quickSaveFragment!!, "QUICK_SAVE_FRAGMENT")
                    .commit()
            } else {
                quickSaveFragment?.handleSilentUpload()
            }
        }
    }

    /**
     * Ends the activity and returns the given intent with RESULT_OK, or RESULT_CANCELED with no
     * data when the intent is null. Callers pass the launch intent, so the caller gets back the
     * extras it sent plus any written in onNotebookSelected.
     */
    private fun finishWithIntent(intent: Intent?) {
        if (intent == null) {
            log.info("intent is null", null)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Only a CeNoteFragment is told about user interaction; other content fragments are not.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (contentFragment is CeNoteFragment) {
            (contentFragment as CeNoteFragment).onUserInteraction()
        }
    }

    override fun getGAName(): String {
        return "NewNoteActivity"
    }

    /**
     * Sends the result first to a share-SDK listener found through UiListenerManager by request
     * code, then to DriveHelper, then to OcrManager with the current content fragment, then to the
     * base class. With no listener only a warning is logged, and the later handlers still run. A
     * non-OK result cancels the listener; an OK result with null data reports an error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val message = "onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode
        var listener: UiListener? = null
        log.debug(message, null)
        log.info(
            "openSDK_LOG.Tencent: " + StringBuilder().append("onActivityResultData() reqcode = ").append(requestCode)
                .append(", resultcode = ").append(resultCode).append(", data = null ? ").append(data == null)
                .append(", listener = null ? ").append(true).toString(), null
        )
        val listenerManager = UiListenerManager.getInstance()
        log.info("openSDK_LOG.UIListenerManager: " + "onActivityResult req=$requestCode res=$resultCode", null)
        val listenerAction = UiListenerManager.getActionFromRequestCode(requestCode)
        if (listenerAction == null) {
            log.warn("openSDK_LOG.UIListenerManager: " + "getListner action is null! rquestCode=$requestCode", null)
        } else {
            listener = listenerManager.getListener(listenerAction)
        }

        if (listener == null) {
            log.warn("openSDK_LOG.UIListenerManager: " + "onActivityResult can't find the listener", null)
        } else if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                listener.onError(UiError(-6, "onActivityResult intent data is null.", "onActivityResult intent data is null."))
            } else {
                // The key_action extra picks how the result is read. Login and unknown actions use
                // key_error_code and key_response; share and avatar or emotion actions use the
                // result and response strings.
                val action = data.getStringExtra("key_action")
                if ("action_login" == action) {
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    // Error code 0 means success. key_response is parsed as JSON for onComplete,
                    // an absent response gives an empty JSONObject, and text that fails to parse
                    // becomes an error carrying the raw response.
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        if (response != null) {
                            try {
                                listener.onComplete(JSONObject(response))
                            } catch (e: JSONException) {
                                listener.onError(UiError(-4, "服务器返回数据格式有误!", response))
                                log.error("openSDK_LOG.UIListenerManager: " + "OpenUi, onActivityResult, json error", e)
                            }

                        } else {
                            log.debug("openSDK_LOG.UIListenerManager: " + "OpenUi, onActivityResult, onComplete", null)
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        log.warn("openSDK_LOG.UIListenerManager: " + "OpenUi, onActivityResult, onError = $errorCode", null)
                        listener.onError(UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")))
                    }
                } else if ("action_share" == action || "action_request_avatar" == action || "action_request_dynamic_avatar" == action || "action_request_set_emotion" == action) {
                    val ret = data.getStringExtra("result")
                    val jsonString = data.getStringExtra("response")
                    // Only cancel, error and complete are handled; any other result value calls no
                    // listener method. A complete result with no response is delivered as {"ret":
                    // 0}.
                    if ("cancel" == ret) {
                        listener.onCancel()
                    } else if ("error" == ret) {
                        listener.onError(UiError(-6, "unknown error", "" + jsonString + ""))
                    } else if ("complete" == ret) {
                        try {
                            listener.onComplete(JSONObject(jsonString ?: "{\"ret\": 0}"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener.onError(UiError(-4, "json error", "" + jsonString + ""))
                        }

                    }
                } else {
                    // Unknown actions use the same error-code handling as login, without its log
                    // lines.
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        if (response != null) {
                            try {
                                listener.onComplete(JSONObject(response))
                            } catch (e: JSONException) {
                                listener.onError(UiError(-4, "服务器返回数据格式有误!", response))
                            }

                        } else {
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        listener.onError(UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")))
                    }
                }
            }
        } else {
            listener.onCancel()
        }

        // These handlers run for every request code, whether or not a listener matched.
        DriveHelper.onActivityResult(requestCode, resultCode, data)
        OcrManager.getInstance().onActivityResult(this, contentFragment, requestCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Passes the sync intent to the content fragment, if any, and always reports the event as not
     * handled here.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        contentFragment?.handleExternalIntent(context, intent)
        return false
    }

    /**
     * Returns null because onCreate builds and adds the fragments itself rather than through this
     * hook.
     */
    override fun createFragment(): EvernoteFragment? = null

    @Deprecated("Deprecated in Java")
    override fun getHomeCustomView(): View? {
        return null
    }

    @SuppressLint("RtlHardcoded")
    override fun addCustomView(actionBarContentHost: Toolbar, view: View) {
        actionBarContentHost.addView(view)
    }

    /**
     * May return the quick-save fragment, because of the fallback at the end of onCreate.
     */
    override fun getMainFragment(): EvernoteFragment? {
        return contentFragment
    }

    /**
     * Tells a CeNoteFragment that a drag entered, but the base class still decides the return
     * value.
     */
    override fun handleDragEntered(view: View?, event: DragEvent?): Boolean {
        when (contentFragment) {
            is CeNoteFragment -> {
                (contentFragment as CeNoteFragment).handleDragEntered()
            }
        }
        return super.handleDragEntered(view, event)
    }

    /**
     * Collects the URI of each clip item that has one and hands the list to the content fragment
     * as an ACTION_SEND_MULTIPLE intent under EXTRA_STREAM with read permission. Returns false for
     * a null clip, an empty clip or a clip with no URI items; three items of which only one has a
     * URI give a one-URI intent. Drag permissions are requested before the handoff and released
     * right after it, so that access is held only during setOverrideIntentAndCheck.
     */
    override fun handleDragDrop(view: View, event: DragEvent): Boolean {
        val clipData: ClipData? = event.clipData
        if (clipData == null || clipData.itemCount == 0) {
            return false  // Not handled
        }
        var apiCompatClipUris = arrayListOf<Uri>()
        for (i in 0 until clipData.itemCount) {
            val item: ClipData.Item? = clipData.getItemAt(i)
            if(item != null && item.uri != null) {
                apiCompatClipUris.add(item.uri)
            }
        }
        if (apiCompatClipUris.isEmpty()) {
            return false
        }
        val dapc: DragAndDropPermissionsCompat? = ActivityCompat.requestDragAndDropPermissions(this, event)
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, apiCompatClipUris)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        contentFragment?.setOverrideIntentAndCheck(shareIntent)
        dapc?.release()
        return true // Handled
    }

    override fun onActionBarHomeIconClicked() {
        contentFragment?.finishOrIntercept()
    }

    /**
     * Dialogs are prepared by the content fragment while it has not exited (mbIsExited false);
     * otherwise the base class prepares them.
     */
    override fun onPrepareDialog(dlgId: Int, dlg: Dialog) {
        val fragment: BetterFragment<*>? = contentFragment
        if (fragment != null && !fragment.mbIsExited) {
            fragment.onPrepareDialog(dlgId, dlg)
            return
        }
        super.onPrepareDialog(dlgId, dlg)
    }

    /**
     * Uses the same rule as onPrepareDialog, so the same owner creates and prepares a dialog while
     * the fragment is live.
     */
    override fun onCreateDialog(dlgId: Int): Dialog? {
        val fragment: BetterFragment<*>? = contentFragment
        if (fragment != null && !fragment.mbIsExited) {
            return fragment.onCreateDialog(dlgId)
        }
        return super.onCreateDialog(dlgId)
    }

    override fun buildDialog(dialogId: Int, param: Int): Dialog? {
        if (contentFragment is NewNoteFragment<*>) {
            val newNoteFragment = contentFragment as NewNoteFragment<*>
            // Dialog IDs in the new-note fragment's range are built by it; the rest go to the
            // base class.
            if (dialogId >= newNoteFragment.dialogId && dialogId < newNoteFragment.dialogId + 75) {
                // With a fragment dialogId of 100, for example, IDs 100 through 174 are built here
                // and 175 goes to the base class.
                return newNoteFragment.buildDialog(dialogId, param)
            }
        }
        return super.buildDialog(dialogId, param)
    }

    override fun onSearchRequested(): Boolean {
        // search is not offered on this screen
        return true
    }

    override fun isPinLockable() = true

    /**
     * The content fragment sees each key first. Normal activity handling runs only when there is
     * no content fragment or it returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        contentFragment?.let {
            if (it.handleKeyEvent(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        LazyAdHolder.cleanup()
    }

    companion object {
        /**
         * Shared logger for all instances, used by finishWithIntent and onActivityResult.
         */
        protected val log = Logger2("NewNoteActivity", null)
    }
}
