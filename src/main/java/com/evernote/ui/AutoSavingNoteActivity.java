/*
 * Keeps a quick-note editor's unsent draft in QuickNotePrefs across stops and hands the finished
 * note to a background job. onCreate picks the target notebook from intent extras or account
 * defaults and records it as the original notebook. onStart posts restoreLastSavedNote, which
 * reloads the draft only if it is recent and still matches the stored note, and onStop saves the
 * draft through saveNoteWithOptions. A save schedules an "ENOperationJob" that creates or updates
 * the note, and noteSavedReceiver stores the returned note guid so later saves update that same
 * note. Subclasses supply the fields and UI through the abstract hooks, and ReminderDialogActivity
 * instances skip all draft persistence.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ViewAndStringUtils;
import com.evernote.Evernote;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.PreferenceRegistry;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.preferences.QuickNotePrefs;
import com.evernote.preferences.QuickNotePrefs.PrefKey;
import com.evernote.preferences.QuickNotePrefs.PrefsValues;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.ActivityUtils;
import com.evernote.util.DialogHelper;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import notes.NoteDetails;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Subclasses supply the persisted fields, the current values, the UI refresh and the empty check,
 * while this class decides when values are saved, restored or cleared.
 */
public abstract class AutoSavingNoteActivity extends EvernoteFragmentActivity {

  protected static final Logger2 LOG = new Logger2("AutoSavingNoteActivity", null);
  /**
   * Debug logging below runs only in non-public builds.
   */
  protected static final boolean DEBUG_ENABLED = !Evernote.isPublicBuild();

  /**
   * Accepts 1 to 255 characters whose first and last are neither control nor separator characters;
   * inner characters may be spaces but not control, line or paragraph separators. For example,
   * "Shopping list" matches, while "a\tb" fails because a tab is a control character, and a
   * 256-character title fails because the middle group allows at most 253.
   */
  protected static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

  /**
   * Taken from the launch intent; when non-null, requestClose shows dialog 3 with this text before
   * saving.
   */
  protected String successDialogBody;
  protected boolean isWidgetLaunch;
  /**
   * Current target notebook, read as a linked guid when isLinkedNotebook is true; the picker
   * result, restore and the save receiver can all replace it.
   */
  public String notebookGuid;
  public boolean isLinkedNotebook = false;
  protected String notebookTitle;
  protected boolean canEditNotebook;
  public boolean isBusinessNotebook = false;
  protected ProgressDialog progressDialog;
  protected boolean isNotificationLaunch;

  // co-space
  protected String coSpaceId;
  protected String coSpaceNotebookId;

  /**
   * Drafts last saved more than three hours ago are discarded instead of restored.
   */
  private static final long STALE_NOTE_AGE_MS = TimeUnit.HOURS.toMillis(3);

  /**
   * Notebook chosen in onCreate; it is part of the prefs key, so each notebook and subclass pair
   * has its own draft, and clearNoteValues resets the target back to it.
   */
  protected String originalNotebookGuid;
  protected boolean originalIsLinked;

  /**
   * Blocks a second save once a save or discard has begun; onResume clears it so a later stop can
   * save again.
   */
  protected boolean isSavingAndFinishing = false;

  /**
   * True while a notebook picker result is being handled, so that onStart does not restore the old
   * draft over the new choice.
   */
  protected boolean awaitingNotebookResult = false;

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  public boolean isListeningToAccountChanges() {
    return false;
  }

  /**
   * Runs off the main thread, from the async task and the restore thread. If the current guid is
   * no longer known it asks UpdateGuidManager for a replacement guid, and if that fails too it
   * falls back to the account's default personal notebook. Then it refreshes the title, business
   * flag and edit flag, and returns true when the guid or title changed. It throws
   * IllegalStateException when a fallback is needed but the account is not logged in.
   */
  static boolean resolveNotebook(AutoSavingNoteActivity activity) {
    String originalGuid = activity.notebookGuid;
    String oldTitle = activity.notebookTitle;

    if (originalGuid != null) {
      if (activity.isLinkedNotebook) {
        if (!activity.getAccount().notebookUtil().hasLinkedNotebookRef(activity.notebookGuid, true)) {
          activity.notebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(activity.getAccount(), activity.notebookGuid);
          if (!activity.getAccount().notebookUtil().hasRemoteNotebook(activity.notebookGuid)) {
            activity.notebookGuid = null;
          }
        }
      } else {
        // For personal notebooks both the first check and the check after the guid update use
        // hasLinkedNotebookRef with false; the linked branch instead checks hasRemoteNotebook
        // after the update.
        if (!activity.getAccount().notebookUtil().hasLinkedNotebookRef(activity.notebookGuid, false)) {
          activity.notebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(activity.getAccount(), activity.notebookGuid);
          if (!activity.getAccount().notebookUtil().hasLinkedNotebookRef(activity.notebookGuid, false)) {
            activity.notebookGuid = null;
          }
        }
      }
    }

    // For example, a stale guid with no replacement ends here as null and becomes the default
    // notebook with isLinkedNotebook false.
    if (activity.notebookGuid == null) {
      if (!activity.getAccount().isLoggedIn()) {
        LOG.error("QuickReminderActivity:User not signed in", null);
        throw new IllegalStateException("QuickReminderActivity:User not signed in");
      }
      activity.notebookGuid = activity.getAccount().info().getDefaultNotebookGuid();
      activity.isLinkedNotebook = false;
    }

    // resolve title if nessecary
    if (activity.isLinkedNotebook) {
      // The base shouldResolveGuid returns false, so the title is set to null unless a subclass
      // overrides it.
      activity.notebookTitle = activity.shouldResolveGuid() ? activity.getAccount().notebookUtil().getNotebookShareName(activity.notebookGuid, true) : null;
      activity.isBusinessNotebook = activity.getAccount().notebookUtil().isBusinessNotebook(activity.notebookGuid);
    } else {
      activity.notebookTitle = activity.shouldResolveGuid() ? activity.getAccount().notebookUtil().getNotebookShareName(activity.notebookGuid, false) : null;
      activity.isBusinessNotebook = false;
    }

    activity.canEditNotebook = activity.getAccount().notebookUtil().syncShareName(activity.notebookGuid, activity.isLinkedNotebook);

    // For example, guid "A" kept and title null both before and after returns false; only a
    // fallback or a resolved title yields true.
    return !TextUtils.equals(originalGuid, activity.notebookGuid) ||
        !TextUtils.equals(oldTitle, activity.notebookTitle);
  }

  /**
   * Shows a cancelable progress dialog, resolves the notebook on a worker, then posts
   * NotebookResolvedRunnable to the handler. Cancelling the dialog finishes the activity.
   */
  protected void resolveNotebookAsync() {
    GenericAsyncTask asyncTask = new GenericAsyncTask(new AsyncTaskWorker<Boolean>() {

      @Override
      public Boolean call() throws Exception {
        return resolveNotebook(AutoSavingNoteActivity.this);
      }

      @Override
      public void onStarted() {
        if (isFinishing()) {
          return;
        }

        progressDialog.dismiss();
      }

      @Override
      public void onCompleted(Exception e, Boolean didChange) {
        if (isFinishing()) {
          LOG.debug("QuickReminderActivity:Activity has finished before nb aync task", null);
          return;
        }

        // A failure or an unresolved guid or title only shows a toast; the resolved runnable is
        // still posted below.
        if (e != null || notebookGuid == null || notebookTitle == null) {
          LOG.error(e, null);
          ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
        progressDialog.dismiss();
        mHandler.post(new NotebookResolvedRunnable(AutoSavingNoteActivity.this));
      }
    });

    // The dialog is created and shown before execute because both callbacks dismiss it through
    // this field.
    progressDialog = new ProgressDialog(this);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage(getString(R.string.processing));
    progressDialog.setCancelable(true);

    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        finish();
      }
    });

    progressDialog.show();

    asyncTask.execute(null);
  }

  /**
   * Resets the editor to a blank draft: applies empty values, returns the target to the original
   * notebook, refreshes the UI, and when asked records a widget new-note event for widget
   * launches.
   */
  final void clearNoteValues(boolean bEmitNewNoteTrackerEvent) {

    if (DEBUG_ENABLED) {
      LOG.debug("clearNoteValues - bEmitNewNoteTrackerEvent = " + bEmitNewNoteTrackerEvent, null);
    }

    PrefsValues emptyPrefsValues = new PrefsValues();

    applyNoteValues(emptyPrefsValues);

    // The title survives only when the current notebook equals the original; a null original
    // always drops it.
    if (originalNotebookGuid == null || !originalNotebookGuid.equals(notebookGuid)) {
      notebookTitle = null;
    }

    notebookGuid = originalNotebookGuid;
    isLinkedNotebook = originalIsLinked;

    refreshNoteUi();

    if (bEmitNewNoteTrackerEvent) {
      Intent intent = getIntent();
      if (intent != null && intent.hasExtra("WIDGET_TYPE")) {
        WidgetTracker.trackNewNote(intent);
      }
    }
  }

  protected abstract PrefKey[] getPersistedFields();

  protected abstract PrefsValues getNoteValues();

  protected abstract void refreshNoteUi();

  protected abstract boolean isNoteEmpty();

  protected abstract void applyNoteValues(PrefsValues values);

  protected boolean shouldResolveGuid() {
    return false;
  }

  /**
   * Resets the stored draft, creating the prefs from getPrefsKey when none is passed in;
   * ReminderDialogActivity never touches the store.
   */
  private void clearPersistence(QuickNotePrefs qnp) {
    if (DEBUG_ENABLED) {
      LOG.debug("clearPersistence()", null);
    }
    if (!(this instanceof ReminderDialogActivity)) {
      if (qnp == null) {
        qnp = QuickNotePrefs.create(this.getPrefsKey());
      }

      if (qnp != null) {

        if (DEBUG_ENABLED) {
          LOG.debug("clearPersistence() call prefs.resetAllData()", null);
        }
        qnp.resetAllData();
      }
    }
  }

  /**
   * Id 1 asks whether to leave and discard the draft; id 3 shows successDialogBody and, on
   * confirm, closes the note.
   */
  @Override
  public Dialog buildDialog(int id) {
    switch (id) {
      case 1:
        return DialogHelper.createPaddedAlertDialogBuilder(this).setTitle(R.string.leaving_quick_note_editor_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                discardNoteAndFinish();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            }).create();


      case 3:
        return DialogHelper.createPaddedAlertDialogBuilder(this).setMessage(successDialogBody)
            .setCancelable(false)
            .setPositiveButton(R.string.got_it, new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Closing clears the draft, schedules the save job and finishes the activity, the
                // same path as requestClose without a success message.
                saveNoteWithOptions(true, true);
                betterRemoveDialog(3);
              }
            }).create();

      default:
        return super.buildDialog(id);
    }
  }

  /**
   * The flag is set before finish so that the onStop which follows does not save the discarded
   * draft again.
   */
  protected void discardNoteAndFinish() {
    isSavingAndFinishing = true;
    if (!(this instanceof ReminderDialogActivity)) {
      clearPersistence(null);
    }
    finish();
  }

  /**
   * For example, original notebook "nb1" gives "nb1__" followed by the subclass's full class name;
   * a null original gives a key starting with "null__".
   */
  protected String getPrefsKey() {
    return originalNotebookGuid + "__" + getClass().getName();
  }

  /**
   * An empty note closes at once; otherwise dialog 1 asks before discarding.
   */
  public void handleBackPress() {
    if (isNoteEmpty()) {
      this.finish();
    } else {
      betterShowDialog(1);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 2201 is the request code used by launchNotebookPicker.
    if (requestCode == 2201) {

      // keeps onStart from restoring the saved note while the picker result is handled
      awaitingNotebookResult = true;

      // On a cancelled pick or missing data the flag stays set until onResume clears it.
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          isLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
          notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
          notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
          isBusinessNotebook = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);


		  /* Intent to launch the Quickreminder -> NotebookPicker has optional
		   * account extra.
           * If it is not-null, and differs than the current account, switch to that account now,
           * otherwise keep the current account.
           */
          if (Global2.accountManager().isForOtherAccount(data, this.getAccount())) {
            AccountManager mgr = Global2.accountManager();
            Account acct = mgr.getAccountFromIntent(data);
            if (acct == null) {
              // fall back to the active account
              acct = mgr.getAccount();
            }
            // Switching accounts here keeps the chosen notebook guid valid for the account that
            // will save the note.
            setAccount(acct, true);
          }

          // syncShareName runs on an io thread; the UI refresh and clearing of the flag happen
          // back on the main thread once it completes.
          RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(new Action() {

            @Override
            public void run() throws Exception {
              canEditNotebook = getAccount().notebookUtil().syncShareName(notebookGuid, isLinkedNotebook);
            }
          }))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action() {
                @Override
                public void run() throws Exception {
                  refreshNoteUi();
                  awaitingNotebookResult = false;
                }
              });
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    if (intent == null) {
      LOG.error("QuickNoteActivity:intent is null", null);
      ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
      this.finish();
      return;
    }

    // Turns the quick-note notification off in both the preference and the notification itself,
    // then closes the activity.
    if ("ACTION_DISABLE_NOTIFICATION_WIDGET".equals(intent.getAction())) {
      /* Disable Evernote notification */
      Tracker2.trackEvent("notification",
          "quick_note_widget",
          "dismissed",
          0L);
      PreferenceRegistry.quickNoteNotification.setValue(Boolean.FALSE);
      NotificationUtil.INSTANCE.setQuickNoteNotification(this, false);
      finish();
    }

    // In multi-window mode the decor view takes focus before its children.
    if (ActivityUtils.isInMultiWindow(this)) {
      getWindow().getDecorView().setFocusableInTouchMode(true);
      ((ViewGroup) getWindow().getDecorView()).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    // A launch counts as from a widget when the intent carries a non-empty WIDGET_TYPE extra.
    isWidgetLaunch = !TextUtils.isEmpty(intent.getStringExtra("WIDGET_TYPE"));
    isNotificationLaunch = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());

    // Widget launches take the notebook guid from the widget extras,
    // all others from the intent or else the default notebook
    if (isWidgetLaunch) {
      // The notebook may be stored in the intent extras
      notebookGuid = WidgetUtils.getNotebookGuidExtra(intent);
      isLinkedNotebook = intent.hasExtra("LINKED_NOTEBOOK_GUID");
    } else if (!TextUtils.isEmpty(notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID"))) {
      isLinkedNotebook = true;
    } else {
      // For example, with no guid extras and a business default notebook set, the target becomes
      // that business notebook as linked; without one it is the personal default. If account info
      // is null the guid stays empty.
      if (TextUtils.isEmpty(notebookGuid = intent.getStringExtra("NOTEBOOK_GUID")) && getAccount().info() != null) {
        if (!TextUtils.isEmpty(getAccount().info().getBusinessDefaultNotebookGuid())) {
          isLinkedNotebook = true;
          notebookGuid = getAccount().info().getBusinessDefaultNotebookGuid();
        } else {
          notebookGuid = getAccount().info().getDefaultNotebookGuid();
          isLinkedNotebook = false;
        }
      }
      // Co-space ids are read only on this last branch, not for widget launches or linked guid
      // extras.
      coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
      coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
    }
    originalNotebookGuid = notebookGuid;
    originalIsLinked = isLinkedNotebook;

    // Only clear persistence if creating from a fresh state.
    successDialogBody = intent.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");
    // A fresh start drops any old draft; a recreated activity keeps it so onStart can restore it.
    if (savedInstanceState == null) {
      clearPersistence(null);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        if (isNoteEmpty()) {
          finish();
        } else {
          betterShowDialog(1);
        }
        return true;
      }
    }
    // Other keys are passed to super.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Both flags are reset on every resume, so a returning activity can save again and restore
    // normally.
    isSavingAndFinishing = false;
    awaitingNotebookResult = false;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Restoring is posted so that it runs after onStart returns; it is skipped while a picker
    // result is pending.
    if (!(this instanceof ReminderDialogActivity) && !awaitingNotebookResult) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          restoreLastSavedNote();
          NetworkUtils.checkConnectivity(AutoSavingNoteActivity.this, 2, true);
        }
      });
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (!isSavingAndFinishing && !(this instanceof ReminderDialogActivity)) {
      saveNoteWithOptions(false, false);
    }
  }


  public void requestClose() {
    if (successDialogBody != null) {
      betterShowDialog(3);
    } else {
      saveNoteWithOptions(true, true);
    }
  }

  /**
   * Restores the draft only when one was saved recently and its stored note still holds the same
   * values. The note lookup runs on a new thread; applying or clearing the values is posted back
   * to the handler.
   */
  protected void restoreLastSavedNote() {

    if (DEBUG_ENABLED) {
      LOG.debug(new StringBuilder("restoreLastSavedNoteIfApplied - isAutoSavingActivity() = ").append(!(this instanceof ReminderDialogActivity)).toString(), null);
    }

    if (!!(this instanceof ReminderDialogActivity)) {
      return;
    }

    final QuickNotePrefs prefs = QuickNotePrefs.create(this.getPrefsKey());

    // Without a prefs store the editor is blanked without a tracker event.
    if (prefs == null) {
      LOG.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings", null);
      clearNoteValues(false);
      return;
    }


    // A stale draft counts as a new note: the values are cleared with a tracker event and the
    // store is reset.
    if (!prefs.isRecentlySaved(STALE_NOTE_AGE_MS)) {
      if (DEBUG_ENABLED) {
        LOG.debug("restoreLastSavedNoteIfApplied - inavlid prefs", null);
      }
      clearNoteValues(true);

      clearPersistence(prefs);

      return;
    }

    final String savedGuid = prefs.getNoteGuid();
    final boolean linkedNotebook = prefs.hasLinkedNotebook();

    (new Thread(new Runnable() {
      @Override
      public void run() {
        NoteCursorList helper = null;
        final PrefsValues loaded = new PrefsValues();
        try {
          Account account = getAccount();
          // The saved guid may have been replaced since the draft was stored, so the current guid
          // is looked up first.
          String updatedGuid = EvernoteService.getUpdatedGuid(account, savedGuid, 0);
          if (DEBUG_ENABLED) {
            LOG.debug("restoreTitleAndContentIfNeeded - saveNoteGuid = " + savedGuid + "; updatedGuid = " + updatedGuid, null);
          }
          helper = NoteCursorList.createForSharedNotebook(account, updatedGuid,
              linkedNotebook);
          if (DEBUG_ENABLED) {
            LOG.debug("onCreate - notesHelper.getCount() = " + helper.getCount(), null);
          }

          // Moves to the first row. An empty list throws, and the catch posts AutoSaveRunnable2.
          helper.getKey(0);

          NoteDetails note = new NoteDetails(AutoSavingNoteActivity.this, helper, false);

          String content = note.getContent();

          String notebookGuid = note.getNotebookGuid();
          // The note's notebook becomes the target, and resolveNotebook then checks it and falls
          // back to the default notebook if it is gone.
          AutoSavingNoteActivity.this.notebookGuid = notebookGuid;
          AutoSavingNoteActivity.this.isLinkedNotebook = linkedNotebook;
          resolveNotebook(AutoSavingNoteActivity.this);

          // Strip the ENML wrapper from the note content
          String noteBegin = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>";
          String noteEnd = "</div></en-note>";
          String noteTagText = content.replace(noteBegin, "");
          noteTagText = noteTagText.replace(noteEnd, "");
          Html.fromHtml(noteTagText).toString();

          // Now get the reminder date
          Date d = helper.getReminder(0).reminderDate;
          long dueDate;
          if (d != null) {
            dueDate = d.getTime();
          } else {
            dueDate = 0;
          }

          // These values come from the stored note and are compared below with the draft's
          // persisted values.
          loaded.fillFromNote(getPersistedFields(), helper, note);

        } catch (Exception e) {
          LOG.error("onCreate - exception thrown restoring title/body text: ", e);
          // Any failure, including an empty result, posts AutoSaveRunnable2 with true and skips
          // the comparison.
          AutoSavingNoteActivity.this.mHandler.post(
              new AutoSaveRunnable2(AutoSavingNoteActivity.this, true));
          return;

        } finally {
          // The cursor is released on every path, including the early return from the catch.
          if (helper != null) {
            helper.releaseResources();
          }

        }

        final PrefsValues persisted = prefs.load(getPersistedFields());
        // If the note was changed elsewhere after the draft was saved, the values differ and the
        // draft is discarded instead of restored.
        final boolean same = persisted.valuesEqual(getPersistedFields(), loaded);

        AutoSavingNoteActivity.this.mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Runs on the handler because applying values and refreshing touch the UI.
            if (same) {
              applyNoteValues(persisted);
            } else {
              clearNoteValues(true);
              clearPersistence(null);
            }
            refreshNoteUi();
          }
        });

      }
    })).start();

  }

  /**
   * @param bCloseNote       - when true the persisted note data is cleared instead of being kept
   * @param bFinishActivity- when true the activity is finished after the save job is scheduled
   */
  protected void saveNoteWithOptions(final boolean bCloseNote, final boolean bFinishActivity) {
    if (isSavingAndFinishing) {
      LOG.warn("saveNoteWithOptions(): mIsSavingAndFinishing=true", null);
      return;
    }

    if (DEBUG_ENABLED) {
      LOG.debug("saveNoteWithOptions - bCloseNote=" + bCloseNote + "; bFinishActivity=" + bFinishActivity
          + "; mIsSavingAndFinishing=" + isSavingAndFinishing, null);
    }

    // Set before any early return, so a second call, such as from onStop during finish, does
    // nothing.
    isSavingAndFinishing = true;

    // making sure there is something to save
    if (isNoteEmpty()) {
      LOG.debug("saveNoteWithOptions - nothing to save; returning now", null);
      clearPersistence(null);
      if (bFinishActivity) {
        finish();
      }
      return;
    }

    PrefsValues noteVals = getNoteValues();

    String title = noteVals.getStringValue(PrefKey.TITLE, "");

    if (title != null) {
      title = title.trim();
    }

    // For example, "  Plan  " trims to "Plan" and is kept, while an empty title or one with a tab
    // becomes the untitled string and is written back into noteVals.
    if (TextUtils.isEmpty(title) || !TITLE_PATTERN.matcher(title).matches()) {
      title = getString(R.string.untitled_note);
      noteVals.setValue(PrefKey.TITLE, title);
    }

    String unwiseNoteGuid = null;

    final boolean isAutoSavingActivity = !(this instanceof ReminderDialogActivity);

    if (isAutoSavingActivity) {

      QuickNotePrefs prefs = QuickNotePrefs.create(this.getPrefsKey());

      // With no store the editor is blanked and the method returns with no job and without
      // finishing, leaving isSavingAndFinishing set until onResume.
      if (prefs == null) {
        LOG.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings", null);
        clearNoteValues(false);
        return;
      }

      // Set by noteSavedReceiver after an earlier save of this draft, so later saves update that
      // note rather than create another.
      unwiseNoteGuid = prefs.getNoteGuid();

      // Closing drops the draft; a plain stop keeps it unless the note is empty.
      if (bCloseNote) {
        clearPersistence(prefs);
      } else {
        if (!isNoteEmpty()) {
          prefs.persist(noteVals);

        } else {
          clearPersistence(prefs);
        }
      }
    }

    PersistableBundleCompat bundle = new PersistableBundleCompat();

    if (!TextUtils.isEmpty(unwiseNoteGuid)) {
      bundle.putString("EXTRA_ACTION", "com.obnevio.action.UPDATE_NOTE.bg.V2");
      bundle.putString("note_guid", unwiseNoteGuid);

    } else {
      bundle.putString("EXTRA_ACTION", "com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
    }

    bundle.putBoolean("FROM_THIRD_PARTY_APP", false);

    String content = noteVals.getStringValue(PrefKey.CONTENT, "");

    long reminderDueDate = noteVals.getLongValue(PrefKey.REMINDER_DUE_DATE, 0L);

    bundle.putString(Intent.EXTRA_TITLE, title);

    if (!TextUtils.isEmpty(content)) {
      bundle.putString(Intent.EXTRA_TEXT, content);
    }

    // Zero stands for no reminder, so the extra is left out.
    if (reminderDueDate != 0) {
      bundle.putLong("REMINDER_TIME", reminderDueDate);
    }

    long reminderOrder = noteVals.getLongValue(PrefKey.REMINDER_TASK_ORDER, 0L);

    if (reminderOrder != 0) {
      bundle.putLong("REMINDER_ORDER", reminderOrder);
    }

    // Tag names come only from the launch intent; when it has none, a null array is stored.
    if (getIntent() != null) {
      ArrayList<String> tagNames =
          getIntent().getStringArrayListExtra(
              "TAG_NAME_LIST");
      bundle.putStringArray("TAG_NAME_LIST",
          (tagNames != null) ? tagNames.toArray(new String[tagNames
              .size()]) : null);
    }

    if (isNotificationLaunch) {
      Tracker2.trackEvent("new_note",
          "quick_note",
          "notification_widget",
          0L);
    }

    if (!TextUtils.isEmpty(notebookGuid)) {
      // The key tells the job whether the guid names a linked or a personal notebook.
      bundle.putString(isLinkedNotebook ? "LINKED_NOTEBOOK_GUID" :
              "NOTEBOOK_GUID",
          notebookGuid);

    }

    if (!TextUtils.isEmpty(coSpaceId)) {
      bundle.putString("CO_SPACE_GUID",
          coSpaceId);
    }

    if (!TextHighlightUtil.isEmpty(coSpaceNotebookId)) {
      bundle.putString("CO_SPACE_NOTEBOOK_GUID",
          coSpaceNotebookId);
    }

    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.evernote.widget.action.WIDGET_NOTE_SAVED");
    // The receiver is registered for each save and unregisters itself after its first broadcast.
    LocalBroadcastManager.getInstance(Evernote.getAppContext()).registerReceiver(noteSavedReceiver, localIntentFilter);

    Global2.accountManager().addAccountToJobExtras(bundle, getAccount());

    // setExact(1L) asks the job to run about one millisecond from now.
    new JobRequest.Builder("ENOperationJob")
        .setExtras(bundle)
        .setExact(1L)
        .build()
        .schedule();

    // Auto-saving editors also remove their task; ReminderDialogActivity only finishes.
    if (bFinishActivity) {
      if (isAutoSavingActivity) {
        finishAndRemoveTask();
      } else {
        finish();
      }
    }
  }

  /**
   * Handles the result broadcast of a save job. On status 1 it shows a toast chosen by the action
   * taken; for any status, if a draft is still stored, it records the saved note guid and notebook
   * so the next save updates that note.
   */
  protected BroadcastReceiver noteSavedReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, final Intent intent) {
      if (intent == null) {
        return;
      }

      int resultCode = intent.getIntExtra("status", 0);
      ViewAndStringUtils.logError("mNoteSavedBroadcastReceiver - result code = ", resultCode, LOG, null);

      final String noteGuid = intent.getStringExtra("NOTE_GUID");
      String linkedGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
      // A non-empty LINKED_NOTEBOOK_GUID marks the result as a business notebook; otherwise the
      // plain notebook guid is used.
      final boolean isBusinessNotebook = !TextUtils.isEmpty(linkedGuid);
      if (!isBusinessNotebook) {
        linkedGuid = intent.getStringExtra("NOTEBOOK_GUID");
      }
      final String linkedNotebookGuid = linkedGuid;
      final String coSpaceId = intent.getStringExtra("CO_SPACE_GUID");
      if (resultCode == 1) {
        String action = intent.getStringExtra("SAVED_ACTION_TAKEN");
        if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)) {
          ToastUtils.ToastBuilder toast = new ToastUtils.ToastBuilder(getResources().getString(R.string.updating_note),
              Toast.LENGTH_SHORT);
          toast.disableQueueing();
          toast.show();
        } else if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)) {
          // Personal-notebook or co-space creations toast at once; other linked notebooks first
          // look up the share name on a worker thread.
          if (TextUtils.isEmpty(linkedNotebookGuid) || !TextHighlightUtil.isEmpty(coSpaceId)) {
            ToastUtils.ToastBuilder toast = new ToastUtils.ToastBuilder(getResources().getString(R.string.saving_note),
                Toast.LENGTH_SHORT);
            toast.disableQueueing();
            toast.show();
          } else {
            final String finalLGuid = linkedNotebookGuid;
            new Thread(new Runnable() {
              @Override
              public void run() {
                String updatedGuid = EvernoteService.getUpdatedGuid(getAccount(), finalLGuid, 0);
                final String shareName = getAccount().notebookUtil().getNotebookShareName(updatedGuid, isBusinessNotebook);
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (!TextUtils.isEmpty(shareName)) {
                      ToastUtils.ToastBuilder toast = new ToastUtils.ToastBuilder(getString(R.string.saving_note), Toast.LENGTH_SHORT);
                      toast.disableQueueing();
                      toast.show();
                    } else { // no share name for some reason, just say "Saving note..."
                      ToastUtils.ToastBuilder toast = new ToastUtils.ToastBuilder(getResources().getString(R.string.saving_note), Toast.LENGTH_SHORT);
                      toast.disableQueueing();
                      toast.show();
                    }
                  }
                });
              }
            }).start();
          }
        }
      }

      QuickNotePrefs prefs = QuickNotePrefs.create(getPrefsKey());
      // A draft is still stored only when the save kept it, as on stop; after a close the store is
      // reset and no guid is recorded.
      if (prefs != null && !prefs.isEmpty()) {
        notebookGuid = linkedNotebookGuid;
        isLinkedNotebook = isBusinessNotebook;
        prefs.persistNoteGuid(noteGuid, linkedNotebookGuid, isBusinessNotebook);
      }
      LocalBroadcastManager.getInstance(Evernote.getAppContext()).unregisterReceiver(noteSavedReceiver);
    }
  };

  /**
   * Opens the notebook picker with the current notebook preselected and the launch intent's
   * account attached; the result returns through onActivityResult with request code 2201.
   */
  protected void launchNotebookPicker() {
    Intent intent = new Intent();
    intent.setClass(AutoSavingNoteActivity.this, NotebookPickerActivity.class);
    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
    Intent launchIntent = getIntent();
    Comparator<Account> accountOrder = AccountUtils.ACCOUNT_COMPARATOR;
    Global2.accountManager().putAccountExtra(intent, Global2.accountManager().getAccountFromIntent(launchIntent));
    // Quick-reminder widget launches tell the picker it was opened from a widget.
    if ("com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER".equals(getIntent().getAction())) {
      LOG.debug("Launching NotebookPickerActivity with EXTRA_LAUNCHED_FROM_WIDGET", null);
      intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
    }
    startActivityForResult(intent, 2201);
  }

  /** Keeps the draft without closing the note, as a stop does. */
  void autoSave() {
    saveNoteWithOptions(false, false);
  }

  /** Holds the activity whose draft an AutoSaveRunnable keeps. */
  static class AutoSaveHandler {
    final AutoSavingNoteActivity activity;

    AutoSaveHandler(AutoSavingNoteActivity activity) {
      this.activity = activity;
    }
  }
}
