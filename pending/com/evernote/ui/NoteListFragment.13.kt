package com.evernote.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.help.SpotlightDialog
import com.evernote.help.SpotlightView
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.messages.CustomCard
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageCard4
import com.evernote.messages.MessageCardDialog2
import com.evernote.messages.MessageCardPolicy
import com.evernote.messages.MessageManager
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.DialogHelper
import com.evernote.util.LocaleHelper
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.oldEverTask.R
import app.messaging.CommEngineManager
import j2.Logger2
import android.utils.BroadcastHelper
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    /**
     * Maps a dialog id to a new dialog. Ids not handled here go to super. Case 2103 only assigns
     * theDialog, so it can return null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var theDialog: AlertDialog? = null
        when (id) {
            2135 -> theDialog = AlertDialog.Builder(mActivity).setTitle(R.string.notebook_open_error).setMessage(R.string.notebook_not_found_helpful).setPositiveButton(R.string.ok, NoteListRemoveDialogListener2(this)).setOnCancelListener(NoteListCancelListener(this)).create()
            2136 -> return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title)
                    .setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(2136)
                        }
                    }).create()
            // Needs account to be non-null. Otherwise the !! throws.
            2133 -> return account!!.getExperimentDialogs().createDialog(mActivity, "rglr_notebook_dialog_after_creation", gtmTest, gtmTest2)
            2134 -> return notebookHelper.buildDefaultDialog(false, buildNotebookFilter(), null)
            2108 -> return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.shortcuts_too_many_title)
                    .setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(2108)
                        }
                    }).create()
            2103 -> {
                // With no adapter the note title can't be looked up, so no dialog is built and
                // null is returned.
                if (adapter == null) {
                    LOG.error("createDeleteNotesDialog - mEntityHelper is null; aborting", null)
                } else {
                    try {
                        var title: String
                        var message: String
                        val b = ENAlertDialogBuilder(mActivity)
                        // Exactly one selected note shows its name. Any other count, including 0,
                        // uses the plural title with that count.
                        if (selectedNotes!!.size == 1) {
                            val entry = selectedNotes!!.entries.iterator().next()
                            val noteName = adapter!!.getKey(entry.key)
                            title = mActivity.getResources().getString(R.string.delete_note, noteName)
                            message = mActivity.getResources().getString(R.string.delete_note_confirmation)
                        } else {
                            title = mActivity.getResources().getString(R.string.delete_multiple_note, selectedNotes!!.size)
                            message = mActivity.getResources().getString(R.string.delete_notes_confirmation)
                        }
                        b.setTitle(title)
                        b.setMessage(message)
                        b.setPositiveButton(R.string.ok, NoteListDeleteDialogListener(this))
                        b.setNegativeButton(R.string.cancel, NoteListDeleteDialogListener2(this))

                        theDialog = b.create()
                    } catch (e: Exception) {
                        LOG.error("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
                    }

                }
            }
            2137 -> {

                // The builder's layout is replaced by contentView at setView below, so the logo
                // and click listener apply only to the inflated copy. The transparent window
                // background leaves only the layout's own drawing visible.
                val disDialog = AlertDialog.Builder(mActivity).setView(R.layout.note_feeds_dialog).create()
                disDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val contentView = LayoutInflater.from(context)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                contentView.findViewById<ImageView>(R.id.logo)
                        .setImageResource(if (LocaleHelper.isChinese()) R.drawable.ever_hub_guide_logo else R.drawable.ever_hub_guide_logo_eng)
                contentView.setOnClickListener(NoteList1542UIRunnable(this, disDialog))
                disDialog.setView(contentView)
                return disDialog


            }
            2132 -> {
                return ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.you_tried_to_access_this_download_next_time)
                    .setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The switch is only set if it exists. The dialog is removed with
                            // either button, so a later show builds a new one.
                            offlineSwitch?.isChecked = true
                            betterRemoveDialog(id)
                        }
                    }).setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(id)
                        }
                    }).create()
            }

            2117, 2127 -> {
                // Both ids show the same card. 2127 also opens TaskHomeActivity from its button,
                // and 2117 shows the AFTER_FLE messages instead.
                val startTask = id == 2127
                val bodyId = if (TabletDetector.isTablet2()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val messageCard = MessageCard4(mActivity, account,
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body, bodyId, R.color.card_inspire_menu_bg)
                val dlg = MessageCardDialog2(mActivity, account!!.getAccountInfo(), messageCard)
                // Not dismissible, so only the OK button or the back key closes it. Both paths
                // mark the explore dialog as completed.
                messageCard.setDismissible(false)
                messageCard.setCardActions(object : CustomCard.CardActions {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getButtonText(buttonId: Int): String? {
                        when (buttonId) {
                            0 -> return mActivity.getString(R.string.ok)
                        }
                        return null
                    }

                    override fun onButtonClicked(buttonId: Int): Boolean {
                        when (buttonId) {
                            0 -> {
                                if (startTask) {
                                    val intent = Intent()
                                    intent.setClass(mActivity, TaskHomeActivity::class.java)
                                    intent.putExtra("FRAGMENT_ID", 3750)
                                    mActivity.startActivity(intent)
                                }
                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                dlg.dismiss()

                                if (!startTask) {
                                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                                }
                            }
                        }
                        return false
                    }
                })
                //如果用户点击返回键，走到如此逻辑
                dlg.setOnCancelListener {
                    //置为发现过
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    dlg.dismiss()
                    // Unlike the button, the back key shows AFTER_FLE messages for 2127 too.
                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                }
                return dlg
            }
            2118 -> {
                val bodyId = if (TabletDetector.isTablet2()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val messageCard = MessageCard4(mActivity, account,
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body, bodyId, R.color.card_inspire_menu_bg)
                val dlg = MessageCardDialog2(mActivity, account!!.getAccountInfo(), messageCard)
                messageCard.setDismissible(false)
                messageCard.setCardActions(object : CustomCard.CardActions {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getButtonText(buttonId: Int): String? {
                        when (buttonId) {
                            0 -> return mActivity.getString(R.string.ok)
                        }
                        return null
                    }

                    override fun onButtonClicked(buttonId: Int): Boolean {
                        when (buttonId) {
                            0 -> {
                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                dlg.dismiss()
                                // The inspirational cards are refreshed before showMessages, so
                                // the show uses the refreshed set.
                                MessageManager.getInstance().refreshCards(account, InspirationalCards::class.java)
                                MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                            }
                        }
                        return false
                    }
                })
                //如果用户点击返回键，走到如此逻辑
                dlg.setOnCancelListener {
                    //置为发现过
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    dlg.dismiss()
                    MessageManager.getInstance().refreshCards(account, InspirationalCards::class.java)
                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                }
                return dlg
            }

            2114 -> {
                var spoty = SpotlightDialog(mActivity)
                spoty.addSpotlight(SpotlightView.SpotlightItem(mActivity, R.id.note_list_share))
                spoty.setDrawOutline(false)
                spoty.setTitle(R.string.fd_share_notebook_dlg_title)
                spoty.setTextRes(R.string.fd_share_notebook_dlg_txt)
                spoty.setDialogCloseListener(object : SpotlightDialog.DialogCloseListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        LOG.debug("onDismiss", null)
                        // removeDialog drops the cached instance, so the next request for 2114
                        // builds the spotlight again.
                        removeDialog(2114)
                    }
                })
                return spoty
            }

            else -> return super.onCreateDialog(id)
        }
        return theDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = createContentView(inflater, container, savedInstanceState, TabletDetector.isTablet2())
        addHeaderFrames()

        // The header goes in before setupListView because older ListView versions reject header
        // views added after an adapter is set.
        headerFrame = FrameLayout(mActivity)
        // ListView header views need AbsListView.LayoutParams; other LayoutParams types can fail
        // with a ClassCastException.
        val headerParams = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        headerFrame.setLayoutParams(headerParams)
        listView!!.addHeaderView(headerFrame)
        setupListView()

        // The free trial interstitial appears only when it has not been shown yet and the app is
        // ready. It is posted so it runs after the current layout pass.
        if (!PreferenceRegistry.freeTrialInterstitialShown.value()) {

            if (Evernote.isReady()) {
                rootView.post(ShowFreeTrialRunnable(this))
            }
        }

        // FILTER_BY falls back to 4 when the intent or the extra is missing.
        val stateFilter = if (getEffectiveIntent() != null && getEffectiveIntent()!!.hasExtra("FILTER_BY")) getEffectiveIntent()!!.getIntExtra("FILTER_BY", 4) else 4;
        // Skittles are only set up in DrawerNoteListActivity and outside reminder states.
        if ((mActivity is DrawerNoteListActivity) && !isReminderState(stateFilter)) {
            if (skittleHelper != null && skittleHelper!!.create(this) != null) {
                skittlesController = skittleHelper!!.create(this);
                skittlesController!!.setItemClickListener(skittleListener);

                // savedInstanceState is null on first creation and is passed through as is.
                skittlesController!!.restoreInstanceState(savedInstanceState);
            }
        }

        return view
    }

    override fun onDestroy() {
        // Each unregister runs inside the try, so a failed unregister or a failed cast to
        // EvernoteFragmentActivity is only logged, and the rest of onDestroy still runs.
        try {
            if (mActivity != null) {
                if (broadcastReceiver != null) {
                    (mActivity as EvernoteFragmentActivity).unregisterReceiver(broadcastReceiver)
                    broadcastReceiver = null
                }
            }
            if (mActivity != null) {
                if (accountReceiver != null) {
                    (mActivity as EvernoteFragmentActivity).unregisterReceiver(accountReceiver)
                    accountReceiver = null
                }
            }
        } catch (e: Exception) {
            LOG.error(e, e)
        }

        // Held under lock so code synchronized on the same lock sees destroyed set and the
        // adapters released together. super.onDestroy also runs inside it.
        synchronized(lock) {
            // Pending MSG_FORCE_REFRESH (100) and 5 messages are dropped so nothing queued runs
            // after teardown.
            uiHandler.removeMessages(MSG_FORCE_REFRESH)
            uiHandler.removeMessages(5)

            destroyed = true
            if (listAdapter != null) {
                listAdapter!!.clearData()
                listAdapter = null
            }
            if (adapter != null) {
                adapter!!.releaseResources()
                setListAdapter(null)
            }
            if (listView != null) {
                listView!!.setAdapter(null)
            }
            if (executor != null) {
                // Reset to 0 because shutdownNow drops queued tasks and interrupts the running
                // one, so none of them will finish and lower the count.
                pendingOps = 0
                executor!!.shutdownNow()
            }
            super.onDestroy()
        }
        if (helpCallback != null) {
            helpCallback!!.shutdown()
            helpCallback = null
        }
        // Released on every fragment destroy.
        CommEngineManager.getInstance().release()
    }

    override fun onDestroyView() {
        // Clears view-bound references when the view goes, while the fragment itself may stay
        // alive.
        hasNotes = false
        bottomContainer = null

        pendingRunnable = null
        headerSelectBar = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        if (mActivity != null) {
            // mActivity is checked after super.onDetach, and the broadcast is sent only when it is
            // non-null.
            BroadcastHelper.sendBroadcast(mActivity, Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }

    companion object {

        protected val LOG = Logger2.forClass(NoteListFragment::class.java)


        protected val MSG_FORCE_REFRESH = 100
    }
     protected var skittleHelper: SkittlesHost? = null
     private var broadcastReceiver: android.content.BroadcastReceiver? = null
     protected var bottomContainer: ViewGroup? = null
     private var accountReceiver: android.content.BroadcastReceiver? = null
     private var pendingRunnable: java.lang.Runnable? = null
     protected var filterEnabled: Boolean = false
     internal var gtmTest: OfflineNbIncentiveExperiment? = null
     internal var gtmTest2: OfflineNbHeadlineExperiment? = null
     protected var helpCallback: ThrottledScheduler<Void>? = null
     private lateinit var notebookHelper: NotebookSubmitter
     protected lateinit var headerFrame: ViewGroup

     protected var skittlesController: Skittle? = null

     private var headerSelectBar: HomeHeaderSelectBarView? = null

     private var titleText: String? = null

     protected var adapter: NoteCursorList? = null
     protected var hasNotes: Boolean = false
     lateinit var rootView: ViewGroup

     protected var listView: ListView? = null
     protected var offlineSwitch: SwitchCompatFix? = null

     /**
      * The outer map is concurrent. The inner per-key maps are plain HashMaps.
      */
     protected var avatarCache: MutableMap<String, HashMap<Int, RecipientEntry>> = ConcurrentHashMap()
     protected var listAdapter: NoteListAdapter? = null
     protected val lock = Any()
     protected var destroyed: Boolean = false
     protected var showSelection: Boolean = false
     protected var pendingOps: Int = 0
     /**
      * Keys are the ones passed to adapter.getKey when one note is selected for deletion.
      */
     protected var selectedNotes: HashMap<Int, String>? = HashMap<Int, String>()
     /**
      * Bound to the main looper whatever thread creates the fragment.
      */
     var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())
     /**
      * Single-thread executor, so submitted tasks run one at a time in order. It is created once
      * per instance and shut down in onDestroy, so this instance cannot run further tasks after
      * that.
      */
     @Volatile
     protected var executor: ExecutorService? = null

     init {
         executor = Executors.newSingleThreadExecutor()
     }
}
