/*
 * Static helpers for note-list dialogs. showExpungeNoteDialog wraps the given guids in an
 * ExpungeNoteDialogFragment and shows it as a child of the caller's fragment. The dialog confirms
 * permanent deletion or emptying of the trash, refuses to run without network, and then starts the
 * matching async task on the thread pool. When sharing is enabled it also stops sharing the
 * deleted guids. TagNameValidator is a Runnable that checks a typed tag name and posts the outcome
 * as a hint runnable to a result view.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.account2.BootstrapProfile;
import app.ui.NoteLauncher;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.EmptyTrashAsyncTask;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.LooperHolder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DialogHelper;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoteListDialogHelper {

  public static final int DEFAULT_FLAG = 0;

  protected static final Logger2 LOG = Logger2.forClass(NoteListDialogHelper.class);

  protected static Handler uiHandler = new Handler(LooperHolder.getLooper());

  public static void showExpungeNoteDialog(EvernoteFragment fragment, List<String> noteGuids, boolean isLinked) {
    // The note count comes from the guid list size, and this path always builds a delete-notes
    // dialog, never an empty-trash one.
    DialogFragment dialogFragment = ExpungeNoteDialogFragment.newInstance(noteGuids.size(), false, noteGuids, isLinked);
    if (Global2.features().isDebugEnabled()) {
      LOG.debug("showExpungeNoteDialog() :: " + fragment + " " + StringUtils.joinWithComma(noteGuids), null);
    }
    try {
      dialogFragment.show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
    }
    catch (IllegalStateException e) {
      if (Global2.features().isDebugEnabled()) {
        LOG.error(e, null);
      }
      fragment.getChildFragmentManager().beginTransaction().add(dialogFragment, "ExpungeNoteDialogFragment").commitAllowingStateLoss();
    }
  }

  public static class ExpungeNoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> {

    /** Sharing is on where the selected service's configuration enables it (as the note screen asks). */
    private static boolean isShareEnabled() {
      BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
      return profile != null && profile.getSettings() != null && profile.getSettings().isShareEnabled();
    }

    private PluralFormatter pluralsFormatter;

    public static final int DEFAULT_CODE = 0;

    /**
     * The guids are copied into an ArrayList because the Bundle stores only that list type; a null
     * list stores no extra at all.
     */
    public static ExpungeNoteDialogFragment newInstance(int noteNum, boolean emptyTrash, List<String> noteIds, boolean isLinked) {
      final Bundle args = new Bundle();
      args.putInt("EXTRA_NOTE_COUNT", noteNum);
      args.putBoolean("EXTRA_EMPTY_TRASH", emptyTrash);
      args.putBoolean("EXTRA_IS_LINKED", isLinked);
      if (noteIds != null) {
        args.putStringArrayList("EXTRA_NOTE_GUIDS", new ArrayList<String>(noteIds));
      }
      ExpungeNoteDialogFragment fragment = new ExpungeNoteDialogFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      // The formatter is resolved before super.onCreate so it is ready for any dialog created
      // during or after that call.
      pluralsFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();

      super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final int noteCount = getArguments().getInt("EXTRA_NOTE_COUNT");
      final boolean emptyTrash = getArguments().getBoolean("EXTRA_EMPTY_TRASH");

      String title, message;
      // Three cases apply. With sharing on, the share strings are used and the message ignores the
      // count. When emptying the trash, the count appears only in the message. Otherwise the count
      // appears in both the title and the message; for example, noteCount 3 replaces N with "3".
      if (isShareEnabled()) {
        title = emptyTrash ? getString(R.string.empty_trash) : getString(R.string.plural_expunge_note_title_share);
        message = getString(R.string.plural_expunge_note_message_share);
      } else if (emptyTrash) {
        title = getString(R.string.empty_trash);
        message = pluralsFormatter.format(R.string.plural_expunge_note_message_all, "N", Integer.toString(noteCount));
      } else {
        title = pluralsFormatter.format(R.string.plural_expunge_note_title, "N", Integer.toString(noteCount));
        message = pluralsFormatter.format(R.string.plural_expunge_note_message, "N", Integer.toString(noteCount));
      }

      return DialogHelper.createPaddedAlertDialogBuilder(getContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            // Without network nothing is deleted; only the no-network dialog is shown.
            if (NetworkUtils.isNetworkUnreachable(getContext())) {
              // show dialog the user can't expunge notes without network
              new ExpungeNoteNoNetworkDialogFragment().show(getFragmentManager(), "ExpungeNoteNoNetworkDialogFragment");
              return;
            }

            // Emptying the trash needs only the account; deleting specific notes also passes the
            // stored guid list and linked flag. Both tasks run on the thread pool, not the default
            // serial executor.
            if(emptyTrash) {
              new EmptyTrashAsyncTask(getAccount(), getParentFragment()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
              new ExpungeNoteAsyncTask(getParentFragment(), getAccount(),
                getArguments().getStringArrayList("EXTRA_NOTE_GUIDS"),
                getArguments().getBoolean("EXTRA_IS_LINKED")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
           // Sharing is stopped right after the task starts, without waiting for its result, and
           // only when a non-empty guid list was stored; a dialog built without ids stops nothing.
           if(isShareEnabled()){
             ArrayList<String> idList = getArguments().getStringArrayList("EXTRA_NOTE_GUIDS");
             if(idList!=null && !idList.isEmpty()) {
               LOG.debug(NoteListDialogHelper.class.getSimpleName() +"Delete notes"+idList,null);
               NoteLauncher.INSTANCE.stopSharingNotes(getArguments().getStringArrayList("EXTRA_NOTE_GUIDS"));
             }
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Shown instead of deleting when the network is unreachable; it offers only an OK button that
     * dismisses it.
     */
    public static class ExpungeNoteNoNetworkDialogFragment extends DialogFragment {

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogHelper.createPaddedAlertDialogBuilder(getContext())
          .setTitle(R.string.error)
          .setMessage(R.string.error_expunge_note_no_network)
          .setPositiveButton(R.string.ok, null)
          .create();
      }
    }

  }

  static final class TagNameValidator implements Runnable {

    /**
     * The fragment is held weakly so a validation still waiting to run does not keep a closed
     * screen alive.
     */
    final WeakReference<EvernoteFragment> fragmentRef;
    TextView inputView, resultView;
    Button button;

    protected TagNameValidator(EvernoteFragment fragment, String errorString, TextView inputView,
        TextView resultView) {
      fragmentRef = new WeakReference<EvernoteFragment>(fragment);
      this.inputView = inputView;
      this.resultView = resultView;
    }

    @Override
    public void run() {
      final EvernoteFragment fragment = fragmentRef.get();
      // If the fragment is gone, detached or its account is inactive, the run ends without posting
      // any hint.
      if(fragment == null || !fragment.isAttachedToActivity() || !fragment.getAccount().isActive()) return;

      final Context context = inputView.getContext();
      // Surrounding whitespace is dropped before checking, so "  work " is checked as "work".
      String tagName = inputView.getText().toString().trim();

      String errMsg;
      try {
        // The naming rules are checked first, and the existence query runs only when they pass; a
        // null errMsg means the name is acceptable. View.post delivers the hint on the UI thread.
        errMsg = TagNameRules.check(context, tagName);
        if (errMsg == null && fragment.getAccount().getNoteProvider().tagExists(tagName, false)) {
          errMsg = context.getString(R.string.tag_name_exists);
        }
        resultView.post(new NoteListHintUpdater(this, errMsg));
      }
      catch (Exception e) {
        // On failure an error hint is posted so the name is not shown as acceptable.
        LOG.error("Failed to validate tag name", null);
        LOG.error(e, null);
        resultView.post(new NoteListHintUpdater(this, context.getString(R.string.error)));
      }
    }
  }
}
