/*
 * Creates and renames notebooks through a name dialog. buildNotebookDialog gives the dialog a
 * SubmitCallbacks, which calls canSubmit for limit checks and posts each submit to a main-thread
 * Handler that runs submitNotebook. submitNotebook validates the name, shows an error dialog from
 * buildErrorDialog when a check fails, and otherwise passes everything to a NotebookSaver. The
 * account, fragment, activity and restricted flag set in the constructor are shared by all of
 * these steps.
 */
package com.evernote.ui.notebook;

import app.sync.model.WorkspaceModel;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo3;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookNameDialog;
import com.evernote.util.AppServices;
import com.evernote.util.DialogHelper;
import com.obnevio.oldEverTask.R;

import java.util.regex.Pattern;

import logging.Logger2;

public class NotebookSubmitter {

    protected static final Logger2 LOG = new Logger2(NotebookSubmitter.class.getSimpleName(), null);

    /**
     * Default saver. It copies the arguments into a save-notebook intent with the account attached
     * and enqueues that intent for a job service rather than saving in place.
     */
    private static final NotebookSaver DEFAULT_SAVER = new NotebookSaver() {
        @Override
        public void saveNotebook(Account account, String notebookGuid, String notebookName, String stackName,
                                 boolean is_business, boolean is_linked, boolean isOffline, String workspaceGuid) {

            Intent saveNotebook = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
            AppServices.accountManager().putAccountInIntent(saveNotebook, account);
            saveNotebook.putExtra("guid", notebookGuid);
            saveNotebook.putExtra("name", notebookName);
            saveNotebook.putExtra("stack", stackName);
            saveNotebook.putExtra("is_business", is_business);
            saveNotebook.putExtra("is_linked", is_linked);

            saveNotebook.putExtra("offline", isOffline);

            // A given workspace guid goes into the intent as is. Otherwise, for an existing
            // business notebook, the workspace is looked up and its name, not its guid, is stored
            // under the same key. New or personal notebooks get no workspace extra.
            if (!TextUtils.isEmpty(workspaceGuid)) {
                saveNotebook.putExtra("workspace", workspaceGuid);
            } else if (notebookGuid != null && is_business) {
                // blockingGet waits on the calling thread. A null guid or a missing workspace
                // leaves the extra out.
                workspaceGuid = account.getNotebookHelper()
                        .getWorkspaceGuids(notebookGuid).blockingGet();
                WorkspaceModel workspace = workspaceGuid == null ? null
                        : account.workspaceDao().getWorkspace(workspaceGuid).blockingGet();
                String workspaceName = workspace != null ? workspace.getName() : null;
                if (workspaceName != null) {
                    saveNotebook.putExtra("workspace", workspaceName);
                }
            }
            int jobId = EvernoteService.JOB_ID;
            EvernoteJobIntentService.enqueue(EvernoteService.class, saveNotebook);
        }
    };

    /**
     * True when the account lacks full access. It turns on live validation in the dialog and makes
     * submitNotebook reject non-linked submits that have waitForSub set.
     */
    private boolean restricted = false;
    EvernoteFragment fragment;
    Account account;
    Activity activity;
    /**
     * Handler on the main looper. SubmitCallbacks posts submissions here, so submitNotebook and
     * the saver call run on the UI thread.
     */
    Handler handler;

    public NotebookSubmitter(EvernoteFragment fragment, Account account) {
        this.account = account;
        this.fragment = fragment;
        this.activity = fragment.mActivity;
        this.handler = new Handler(Looper.getMainLooper());
        this.restricted = !account.hasFullAccess();
    }

    /**
     * Each enabled check returns false early when its count is below the limit or cannot be read,
     * and a logged-out account also returns false. Otherwise dialog 85 is posted to the UI thread
     * and the result is true; this also happens when both flags are false. The stack check runs
     * only for business users. Example: with a maximum of 250 and 249 notebooks the result is
     * false; with 250 notebooks the dialog shows.
     */
    public boolean canSubmit(boolean checkNotebookCount, boolean checkStackCount) {

        if (!account.isLoggedIn()) {
            LOG.warn("user logged out",null);
            return false;
        }

        if (checkNotebookCount) {
            int notebookCount = 0;
            try {
                notebookCount = account.getNotebookHelper().countNotebooks();
            } catch (Exception e) {
                return false;
            }
            if (notebookCount < ((AccountInfo3) account.getInfo()).getUserNotebookMax()) {
                return false;
            }
        }

        if (account.getInfo().isBusinessUser() && checkStackCount) {
            int stackCount = 0;
            try {
                stackCount = account.getNotebookHelper().getStackNames().size();
            } catch (Exception e) {
                return false;
            }
            if (stackCount < account.getInfo().getStackLimit()) {
                return false;
            }
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.betterShowDialog(85);
            }
        });

        return true;
    }

    /**
     * For a new notebook the dialog gets null even if notebook is given. The saver and listener
     * are carried in SubmitCallbacks and are used only on submit.
     */
    public Dialog buildNotebookDialog(String workspaceGuid, boolean isNew, NotebookQuery.NotebookFilterState notebook, NameListener listener, @NonNull NotebookSaver saver) {
        NotebookQuery.NotebookFilterState toEdit = isNew ? null : notebook;

        NotebookNameDialog notebookNameDialog = new NotebookNameDialog(fragment.mActivity, account, 1);
        notebookNameDialog.setFragment(fragment);
        notebookNameDialog.setWorkspaceId(workspaceGuid);
        notebookNameDialog.setNew(isNew);
        notebookNameDialog.setNotebook(toEdit);
        notebookNameDialog.setLiveValidation(restricted);

        return notebookNameDialog.createNotebookDialog(new SubmitCallbacks(this, isNew, listener, saver));
    }


    public Dialog buildDefaultDialog(boolean isNew, NotebookQuery.NotebookFilterState notebook, NameListener listener) {
        return buildNotebookDialog(null, isNew, notebook, listener, DEFAULT_SAVER);
    }

    /**
     * A detached fragment gets no dialog.
     */
    public void showError(int type, int error) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        buildErrorDialog(activity, type, error).show();
    }

    /**
     * Returns true only when the saver was called. The checks run in this order: empty name, over
     * 100 characters, pattern, unchanged name, restriction. The first failure stops the save, and
     * only the unchanged-name case fails without an error dialog.
     */
    protected boolean submitNotebook(String workspaceId, NotebookQuery.NotebookFilterState notebook, String name,
                                     boolean isNew, boolean waitForSub, boolean business, boolean linked,
                                     boolean isOffline, NameListener listener, @NonNull NotebookSaver saver) {

        String currentName = null;
        String currentStack = null;
        String notebookGuid = null;

        // Only a rename supplies the guid, old name and stack; a new notebook reaches the saver
        // with a null guid and a null stack.
        if (notebook != null && !isNew) {
            notebookGuid = notebook.guid;
            currentName = notebook.name;
            currentStack = notebook.filterText;
        }

        if (TextUtils.isEmpty(name)) {
            showError(0, 0);
            return false;
        } else if (name.length() > 100) {
            showError(0, 1);
            return false;
        } else if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches()) {
            showError(0, 2);
            return false;
        }
        // For a new notebook currentName is null, so this only matches a rename to the same name.
        if (name.equals(currentName)) {
            return false;
        }

        if (restricted && waitForSub && !linked) {
            showError(0, 3);
            return false;
        }

        // The linked flag fills the saver parameter that NotebookSaver calls shouldSave.
        saver.saveNotebook(account, notebookGuid, name, currentStack,
                business, linked, isOffline, workspaceId);

        // Renames never notify the listener.
        if (isNew && listener != null) {
            listener.onNameSaved(name, business);
        }

        return true;

    }


    /**
     * Returns an OK-only alert without showing it. Type 0 uses the notebook title and has messages
     * for codes 0 to 3. Any other type uses the stack title with messages for codes 1 to 3, so
     * stack code 0 gives a dialog with a title and no message.
     */
    public static Dialog buildErrorDialog(Activity c, int type, int error) {
        AlertDialog.Builder builder = DialogHelper.createPaddedAlertDialogBuilder(c);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (type == 0) {
            builder.setTitle(R.string.invalid_nb_title);
            switch (error) {
                case 0:
                    builder.setMessage(R.string.blank_nb_msg);
                    break;
                case 1:
                    builder.setMessage(R.string.long_nb_msg);
                    break;
                case 2:
                    builder.setMessage(R.string.invalid_nb_msg);
                    break;
                case 3:
                    builder.setMessage(R.string.exists_nb_msg);
                    break;
            }
        } else {
            //assert this is a stack only
            builder.setTitle(R.string.invalid_stack_title);
            switch (error) {
                case 1:
                    builder.setMessage(R.string.long_stack_msg);
                    break;
                case 2:
                    builder.setMessage(R.string.invalid_stack_msg);
                    break;
                case 3:
                    builder.setMessage(R.string.exists_stack_msg);
                    break;
            }
        }
        return builder.create();
    }

    public interface NotebookSaver {

        void saveNotebook(Account account, String guid, String name, String stack, boolean is_business, boolean shouldSave, boolean isOffline, String workspaceGuid);
    }

    public interface NameListener {

        void onNameSaved(String notebookName, boolean is_business);
    }

}
