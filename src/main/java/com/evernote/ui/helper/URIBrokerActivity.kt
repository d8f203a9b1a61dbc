/*
 * Routes incoming intents and content URIs to the screen that should handle them, then closes
 * itself. onCreate picks a branch from the intent action, or, for other intents, from the URI's
 * scheme and prefix. Most branches copy the incoming intent, retarget it to an activity class and
 * start it. Note-opening paths go through startNoteActivity, which may resolve the note's account
 * on a background thread before switching accounts. The navigate flag carries whether onCreate may
 * finish at once or whether asynchronous work will call finish later.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.Account
import com.evernote.client.AccountUtils
import com.evernote.client.SyncService
import com.evernote.client.tracker.TrackingHelper
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.ENActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.DiagnosticsReporter
import com.evernote.util.ErrorReporter
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.SessionUsageTracker
import com.evernote.util.ToastUtils
import com.evernote.util.WidgetUtils
import com.obnevio.oldEverTask.R
import com.obnevio.subapp.SubAppManager
import io.reactivex.internal.functions.Functions
import app.deeplink2.DeepLinkHandler
import app.deeplink.DeepLinkHandler as DiscoveryLinks
import com.evernote.ui.helper.space.startSpaceActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger2
import com.evernote.ui.helper.NoteCursorList.NoteListType as NoteType
import app.prilator.TaskNavigation
import intentguid.IntentGuidResolver
import notes.NoteLinks
import notes.UrlRouter
import io.reactivex.Single
import app.scheme.SchemeUrlHandler
import app.account.ServiceLevel
import java.util.Locale

/**
 * incoming evernote content uri goes here.
 */
class URIBrokerActivity : ENActivity() {
  /**
   * Opens a note intent and returns whether the caller may finish this activity now. If the app is
   * visible or PIN lock is enabled, it starts the intent directly and returns true. Otherwise it
   * shows a non-cancelable progress dialog and returns false. A background thread then finds the
   * note guid, picks the account that should own the note, switches to it if needed and starts the
   * home screen carrying the original intent. The thread's finally block ends the activity in
   * every case.
   */
  fun startNoteActivity(i_: Intent): Boolean {
    LOG.debug("startNoteActivity entered: ", null)
    if (!Global.visibility()!!.isActive && !PinLockHelper.isFeatureEnabled()) {
      LOG.debug("application is not visible, checking if sync and/or account change is needed ...", null)
      val showingProgress = ProgressDialog(this)
      showingProgress.setMessage(getString(R.string.syncing))
      showingProgress.setCanceledOnTouchOutside(false)
      showingProgress.setCancelable(false)
      showingProgress.isIndeterminate = true
      showingProgress.show()
      val mainThread = object : Thread() {
        override fun run() {
          try {
            // The guid comes from the intent first; for redirect links it falls back to parsing
            // the URI data against the current account.
            var noteGuid: String? = IntentGuidResolver.fromIntent(i_).guid
            if (noteGuid == null) {
              val data = i_.data
              if (NoteLinks.isRedirectLink(data)) {
                val linkInfo = NoteLinks.parseNoteLink(account, data)
                if (linkInfo != null) {
                  noteGuid = linkInfo.noteGuid
                }
              }
            }
            if (noteGuid != null) {
              // An account stored in the intent wins; a null here makes the loop below search for
              // one.
              var noteAccount: Account? = Global.accountManager().getAccountFromIntent(i_)
              var retries = 0
              do {
                if (noteAccount == null) {
                  // Lookup errors fall back to the current account, so noteAccount is non-null
                  // after this call.
                  noteAccount = NotePermissionHelper.findAccountForNote(noteGuid, account).onErrorReturnItem(account).blockingGet()
                }
                try {
                  val noteType = noteAccount!!.notesHelper().getNoteType(noteGuid)
                  LOG.debug("startNoteActivity()::noteType=" + noteType.name, null)
                  if (noteType == NoteType.BUSINESS) {
                    // Business notes move to the active counterpart account when one exists;
                    // otherwise the account stays as it is.
                    noteAccount = AccountUtils.findActiveCounterpart(noteAccount) ?: noteAccount
                  } else if (noteType == NoteType.UNKNOWN && retries == 0) {
                    // unknown note type: sync once, then look the account up again
                    try {
                      LOG.info("Best account not found... Let's try to sync", null)
                      SyncService.SyncOptions(false, SyncService.SyncMode.FOREGROUND)
                      SyncService.syncNow()
                      LOG.info("Sync done!", null)
                      // Clearing the account makes the do-while run one more pass, which looks the
                      // account up again after the sync.
                      noteAccount = null
                    } catch (e: Exception) {
                      LOG.error("Couldn't get note type", e)
                      noteAccount = null
                    }
                  } else {
                    // Reached for known non-business types, or on the second pass when the type is
                    // still unknown.
                    if (noteType == NoteType.UNKNOWN) {
                      LOG.info("Note type still unknown... Let's resign ourselves to fate", null)
                    }
                    // Shared-template intents are flagged by the public-note branch and keep the
                    // account they were given.
                    if (!i_.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)) {
                      noteAccount = AccountUtils.findBusinessCounterpart(noteAccount) ?: noteAccount
                    }
                  }
                } catch (e: Exception) {
                  // A failed type lookup leaves noteAccount as it was, so the loop exits unless it
                  // is still null.
                  LOG.error("Couldn't get note type", e)
                }
              } while (noteAccount == null && retries++ < 1)
              if (account != noteAccount) {
                LOG.debug("Best account for the note is different from current account. Switching...", null)
                Global.accountManager().setCurrentAccount(noteAccount)
              }
              // The original intent is tagged with the chosen account before it is wrapped, so the
              // note screen opens under that account.
              Global.accountManager().putAccountInIntent(i_, noteAccount)
              // The home screen is launched with the note intent as EXTRA_PRESERVED_INTENT, which
              // matches the log message about starting main and then opening the note.
              val intent = Global.accountManager().putAccountInIntent(
                Intent("com.obnevio.action.DUMMY_ACTION")
                  .setClass(this@URIBrokerActivity, TaskHomeActivity::class.java)
                  .putExtra("EXTRA_PRESERVED_INTENT", i_), noteAccount
              )
              // The activity is started from the main looper because this code runs on the worker
              // thread.
              Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                  LOG.debug("...starting main and then opening the note", null)
                  startActivity(intent)
                }
              })
              // Returning inside try still runs the finally block, so the dialog is dismissed and
              // the activity finishes on success too.
              return
            }
            // Reached only when no guid could be found.
            ToastUtils.showShortResource(R.string.note_not_found)
          } finally {
            // The dialog is dismissed only while isExited is false; finish is called either way.
            if (!isExited) {
              showingProgress.dismiss()
            }
            finish()
          }
        }
      }
      mainThread.start()
      return false
    } else {
      LOG.debug("application is visible or pinlock is enabled. Just start note activity", null)
      startActivity(i_)
      return true
    }
  }

  /**
   * Dispatches on the intent action. The first matching branch of the when handles the intent, and
   * an unknown action falls through to URI-based routing.
   */
  override fun onCreate(icicle: Bundle?) {
    super.onCreate(icicle)
    val intent = intent
    LOG.debug("URI broker invoked:" + DiagnosticsReporter.intentToString(intent), null)
    // A null saved state means this is a fresh launch rather than a recreation, so each deep link
    // is tracked only once.
    if (icicle == null) {
      if (intent != null) {
        val uri = intent.data
        if (uri != null) {
          TrackingHelper.trackDeepLink(uri.toString())
        }
      }
    }

    // Branches that finish the activity themselves, such as startNoteActivity's thread or
    // short-link resolution, set this to false.
    var navigate = true
    if (intent != null) {
      val action = intent.action
      when {
        "com.obnevio.action.VIEW_NOTE_TABLET" == action -> {
          val i_ = Intent(intent)
          i_.setClass(this, TaskNavigation.NoteRouter.aloneNoteActivityClass())
          navigate = startNoteActivity(i_)
        }
        "com.obnevio.action.VIEW_NOTELIST" == action || "com.obnevio.action.VIEW_NOTELIST_TABLET" == action -> {
          if (!WidgetUtils.finishIfNotOwnedWidget(intent, this)) {
            val i_ = Intent(intent)
            i_.setClass(this, TaskHomeActivity::class.java)
            i_.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i_.putExtra("CLOSE_DRAWER_IMMEDIATE", true)
            // A missing FRAGMENT_ID reads as 0 and is replaced with 2100; any nonzero value the
            // caller sent is kept.
            val dfid = i_.getIntExtra("FRAGMENT_ID", 0)
            if (dfid == 0) {
              i_.putExtra("FRAGMENT_ID", 2100)
            }

            // Chooses the account key in order. An explicit EXTRA_ACCOUNT_ID comes first. Next, a
            // non-empty LINKED_NB with FILTER_BY equal to 2 is resolved by DefaultAccountCallable
            // on the io scheduler. Otherwise the current account's sort key is used.
            val single: Single<Int>
            if (intent.hasExtra("EXTRA_ACCOUNT_ID")) {
              val accountType = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
              single = Single.just(accountType)
            } else if (intent.getIntExtra("FILTER_BY", -1) == 2 && intent.hasExtra("LINKED_NB")) {
              val linkedNB = intent.getStringExtra("LINKED_NB")
              if (!TextUtils.isEmpty(linkedNB)) {
                val callable = DefaultAccountCallable(this, linkedNB!!)
                single = Single.fromCallable(callable).map { it as Int }.subscribeOn(Schedulers.io())
              } else {
                val accountId = AccountUtils.getAccountSortKey(Global.accountManager().account)
                single = Single.just(accountId)
              }
            } else {
              val accountId = AccountUtils.getAccountSortKey(Global.accountManager().account)
              single = Single.just(accountId)
            }
            // The account key is delivered on the main thread to AccountSwitchConsumer together
            // with the prepared note-list intent.
            single.observeOn(AndroidSchedulers.mainThread()).subscribe(AccountSwitchConsumer(this, i_), Functions.ON_ERROR_MISSING)
          }
        }
        "com.obnevio.action.NOTE_PICKER" == action -> {
          val pickerIntent = Intent(intent)
          pickerIntent.setClass(this, EvernoteNotePickerActivity::class.java)
          // Assigning flags replaces any flags copied from the caller.
          // FLAG_ACTIVITY_FORWARD_RESULT makes the picker's result go back to whoever started this
          // activity.
          pickerIntent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
          pickerIntent.putExtra("IS_PICKER_MODE", true)
          startActivity(pickerIntent)
        }
        "com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW" == action -> {
          if (!WidgetUtils.finishIfNotOwnedWidget(intent, this)) {
            val i_ = Intent(intent)
            i_.setClass(this, SharedWithMeActivity::class.java)
            startActivity(i_)
          }
        }
        "com.obnevio.action.VIEW_MESSAGE_HOME" == action -> {
          val i_ = Intent(intent)
          if (!WidgetUtils.finishIfNotOwnedWidget(intent, this)) {
            i_.setClass(this, TaskHomeActivity::class.java)
            i_.putExtra("FRAGMENT_ID", 3750)
            startActivity(i_)
          }
        }
        "com.obnevio.action.VIEW_MESSAGE_THREAD" == action -> if (!WidgetUtils.finishIfNotOwnedWidget(intent, this)) {
          val currentAccount = Global.accountManager().account
          val targetAccount = Global.accountManager().getAccountFromIntent(intent)
          val i_ = Intent(intent)
          i_.putExtra("FRAGMENT_ID", 3750)

          // A thread for a different user than the current account opens MessageThreadActivity
          // directly; otherwise the router decides the class.
          if (targetAccount != null && targetAccount.userId() != currentAccount.userId()) {
            i_.setClass(this, MessageThreadActivity::class.java)
          } else {
            i_.setClass(this, TaskNavigation.MessageThreadRouter.messageThreadActivityClass())
          }
          startActivity(i_)
        }
        intent.data != null && SubAppManager.isSubAppUri(intent.data!!) -> SubAppManager.route(intent.data!!)
        else -> {
          val baseAccount = account
          val visibleAccount = AccountUtils.findVisibleAccount()
          // The visible account is used for routing only when the workspaces feature is enabled
          // for it; otherwise the activity's own account is used.
          val routerAccount = if (visibleAccount != null
              && Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.WORKSPACES, visibleAccount)
          ) visibleAccount else baseAccount
          val urlRouter = UrlRouter(routerAccount)

          var uri = intent.data
          if (uri != null) {
            var handleDeepLinkCoSpace = false
            SchemeUrlHandler.obtain().run {
              val schemeUrl = uri.toString()
              val tag = this.javaClass.simpleName
              if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "the scheme url is: $schemeUrl")
              }
              if (!TextUtils.isEmpty(schemeUrl)) {
                val account1 = Global.accountManager().account
                val isBuss = account1.info().isBusinessUser()
                // Only the three listed prefixes are checked here. Business users get the link
                // handled below, and other users only see a toast.
                if (schemeUrl.startsWith("yxbj://profile/joinGroup")
                    || schemeUrl.startsWith("yinxiangbiji://cospace/join")
                    || schemeUrl.startsWith("yinxiangbiji://cospace/apply")) {
                  if (isBuss) {
                    handleDeepLinkCoSpace = true
                  } else {
                    ToastUtils.showShortResource(R.string.dialog_en_account_message_cospace_toast)
                  }
                }
              }
            }
            when {
              handleDeepLinkCoSpace -> {
                SchemeUrlHandler.obtain().handleSchemeUrl(uri.toString())
              }
              !TextUtils.isEmpty(uri.toString()) && uri.toString().startsWith("xgscheme://com.xg.push/notify_detail") -> {
                SchemeUrlHandler.obtain().handleNotifyUri(uri)
              }
              !TextUtils.isEmpty(uri.toString()) && uri.toString().startsWith("yxbj:/scanpen/audio/transcription") -> {
                uri.getQueryParameter("material_guid")
              }
              !TextUtils.isEmpty(uri.toString()) && uri.toString().startsWith("obnevio://openWithBoots7rap") -> {
                DeepLinkHandler.handleDeepLink(uri)
              }
              // Email verification links open in the in-app web view, scaled to fit the page.
              uri.toString().contains("EmailVerification.action") -> {
                val webIntent = WebActivity.createUrlIntent(this, uri)
                webIntent.action = "com.obnevio.action.DUMMY_ACTION"
                webIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                startActivity(webIntent)
                Evernote.onDeepLink(account)
              }
              uri.toString().contains("evernote://business/tsp-setup-complete") -> {
                // handle business setup redirect
                BillingUtil.startActivityOnBusinessSetupSuccess(this)
                Evernote.onDeepLink(account)
              }
              (uri.toString().startsWith(ProviderUris.evernoteUri.toString()) || uri.toString().startsWith(ProviderUris.obnevioUri.toString())) && !NoteLinks.isEvernoteNoteLinkingUri(uri) && !urlRouter.isShortLink(uri) -> {
                val isCallFromWebView = intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false)
                var deepLinkIntent: Intent? = null
                // A URI without a host produces no intent here, which leaves the discovery or home
                // fallback below.
                if (TextUtils.isEmpty(uri.host)) {
                  LOG.info("handleDeepLinkUri - uri is empty; returning null", null)
                } else {
                  val tierScreen = TierScreen.fromUri(uri)
                  if (tierScreen != null) {
                    // The parameter name is matched without regard to case, so for ?OfferCode=X
                    // the name is OfferCode and the code is X.
                    val offerCodeName = uri.queryParameterNames.firstOrNull { it.equals("offercode", ignoreCase = true) }
                    val offerCode = if (offerCodeName != null) uri.getQueryParameter(offerCodeName) else null
                    if (TextUtils.isEmpty(offerCode)) {
                      LOG.info("handleDeepLinkUri - offercode is null", null)
                      // A missing offer code is reported but does not stop the flow; the tier
                      // screen still opens with a null code.
                      ErrorReporter.reportCrash(Throwable("Offer code is null: " + uri.toString()))
                    }
                    // the pro screen falls back to premium for other accounts
                    val screen = if (!account.info().isBusinessUser() && tierScreen == TierScreen.PRO_SCREEN) TierScreen.PREMIUM_SCREEN else tierScreen
                    when (screen) {
                      TierScreen.PLUS_SCREEN -> deepLinkIntent = TierCarouselActivity.createTaskIntent(Global.defaultAccount(), this, true, ServiceLevel.PLUS, offerCode)
                      TierScreen.PREMIUM_SCREEN -> deepLinkIntent = TierCarouselActivity.createTaskIntent(Global.defaultAccount(), this, true, ServiceLevel.PREMIUM, offerCode)
                      TierScreen.PRO_SCREEN -> deepLinkIntent = TierCarouselActivity.createTaskIntent(Global.defaultAccount(), this, true, ServiceLevel.PRO, offerCode)
                      else -> LOG.info("handleDeepLinkUri - no valid case found; returning null", null)
                    }
                    val launchIntent: Intent
                    // Calls from the web view get the tier intent itself; other callers get the
                    // home screen with the tier intent preserved as an extra.
                    if (isCallFromWebView) {
                      launchIntent = Intent(deepLinkIntent)
                    } else {
                      launchIntent = Intent("com.obnevio.action.DUMMY_ACTION").setClass(this, TaskHomeActivity::class.java)
                      if (deepLinkIntent != null) {
                        launchIntent.putExtra("EXTRA_PRESERVED_INTENT", deepLinkIntent)
                      }
                    }
                    deepLinkIntent = launchIntent
                  } else {
                    LOG.info("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null", null)
                  }
                }
                // Discovery links are used only when no tier intent was built and the current
                // account is logged in.
                if (deepLinkIntent == null && DiscoveryLinks.isSupportedDeepLink(uri.toString())
                    && Global.accountManager().account.isLoggedIn) {
                  if (!uri.toString().startsWith("obnevio://openDiscoveryNoteDetail")) {
                    // For every discovery link except note detail, the app's launch intent is
                    // started first; the discovery screen follows 500 ms later.
                    startActivity(packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName))
                  }
                  val discoveryIntent = DiscoveryLinks.getIntentForDeepLink(Global.accountManager().account, this, uri.toString())
                  Handler().postDelayed(LaunchIntentRunnable(this, discoveryIntent), 500L)
                } else if (deepLinkIntent != null && !ActivityLaunchHelper.canLaunch(this, 0, false, deepLinkIntent, false)) {
                  Evernote.onDeepLink(account)
                } else {
                  // With no tier intent, the home screen is opened instead.
                  val launchIntent = deepLinkIntent
                      ?: Intent("com.obnevio.action.DUMMY_ACTION").setClass(this, TaskHomeActivity::class.java)
                  if (!isCallFromWebView) {
                    launchIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true)
                  }
                  startActivity(launchIntent)
                  Evernote.onDeepLink(account)
                }
              }
              Intent.ACTION_VIEW == action -> {
                // data keeps the original string even if uri is rewritten below, so short-link
                // resolution and the path pattern use the URI as received.
                val data = uri.toString()
                // convert note linking uri to a public url
                if (NoteLinks.isEvernoteNoteLinkingUri(uri)) {
                  val result = NoteLinks.convertEvernoteNoteLinkToPublicUrl(Global.accountManager().account, data)
                  if (result != null) {
                    uri = Uri.parse(result)
                    // The rewritten URI is written back to the intent so the copies made below
                    // carry the public URL.
                    intent.data = uri
                  }
                }

                // convert short term url link off the main thread; the link it resolves to comes back to this activity
                if (urlRouter.isShortLink(uri)) {
                  navigate = false
                  urlRouter.resolveShortLink(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                      .subscribe({ result ->
                        if (result != data) {
                          // A resolved link that differs from the input is sent through this
                          // activity again; an unchanged result or an error just finishes.
                          startActivity(Intent(intent).setData(Uri.parse(result)).setClass(this, URIBrokerActivity::class.java))
                        }
                        finish()
                      }, { finish() })
                } else if (PublicNoteUrl.isValidUrl(uri)) {
                  // open the public note
                  val i_ = Intent(intent)
                  val sharedTemplateData = SharedTemplateData.fromUri(uri)
                  // Shared templates keep the current account and set the flag that
                  // startNoteActivity checks, which skips the business-counterpart switch.
                  if (sharedTemplateData.isSharedTemplate) {
                    Global.accountManager().putAccountInIntent(i_, account)
                    i_.putExtra("URIBrokerActivity_IS_TEMPLATES", true)
                  }
                  i_.setClass(this, TaskNavigation.NoteRouter.aloneNoteActivityClass())
                  navigate = startNoteActivity(i_)
                } else if (NoteLinks.isShardNoteLink(uri) || NoteLinks.isRedirectLink(uri)) {
                  val noteLinkIntent = Intent(intent)
                  noteLinkIntent.action = "com.obnevio.action.OPEN_NOTE_LINK"
                  noteLinkIntent.setClass(this, ContractNoUiActivity::class.java)
                  navigate = startNoteActivity(noteLinkIntent)
                } else if (data.matches("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)".toRegex())) {
                  val i_ = Intent("ACTION_LINK_NOTEBOOK")
                  i_.data = intent.data
                  i_.setClass(this, TaskHomeActivity::class.java)
                  i_.putExtra("FRAGMENT_ID", 75)
                  startActivity(i_)
                } else if (urlRouter.isSpaceLink(uri)) {
                  startSpaceActivity(this, intent)
                }
              }
            }
          }
        }
      }
    }
    // Runs after every branch, so branches that handed off asynchronous work must have set
    // navigate to false.
    if (navigate) {
      this.finish()
    }
    // The deep-link hook and the churn-reduction suppression run on every creation, whichever
    // branch was taken.
    Evernote.onDeepLink(account)
    ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
  }

  override fun onResume() {
    super.onResume()
    // Records a user session for the activity's account each time it resumes.
    SessionUsageTracker.getInstance().recordUserSession(account)
  }

  /**
   * Maps tier deep links to the tier carousel; each constant holds the lowercase URI prefix it
   * accepts.
   */
  private enum class TierScreen(private val link: String?) {
    PLUS_SCREEN("evernote://show-tiers/plus"),
    PREMIUM_SCREEN("evernote://show-tiers/premium"),
    PRO_SCREEN("evernote://show-tiers/professional");

    private val mLinks: Array<String>? = null
    private val mHasMultiple = false

    /**
     * Returns whether the string starts with this constant's link; a null link never matches.
     */
    fun canHandle(uriString: String): Boolean {
      if (link == null) {
        return false
      }

      if (!mHasMultiple) {
        return uriString.startsWith(link)
      }

      for (i in mLinks!!.indices) {
        if (uriString.startsWith(mLinks[i])) {
          return true
        }
      }
      return false
    }

    companion object {

      fun fromUri(uri: Uri?): TierScreen? {
        if (uri == null) {
          return null
        }

        val uriString = uri.toString().toLowerCase(Locale.US)
        for (deepLink in values()) {
          if (deepLink.canHandle(uriString)) {
            return deepLink
          }
        }

        return null
      }
    }
  }

  companion object {
    /**
     * Shared logger for the activity, including the worker thread in startNoteActivity.
     */
    private val LOG = Logger2.getLogger(URIBrokerActivity::class.java)
  }
}
