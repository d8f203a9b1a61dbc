/*
 * Builds an alert dialog for naming a new notebook or renaming an existing one, configured through
 * chained setters whose fields createNotebookDialog reads at build time. The view shows either a
 * workspace's share name, looked up asynchronously, or the business name, plus an optional offline
 * switch for new notebooks in mode 1. Typing schedules a debounced duplicate-name check on the
 * shared handler, and its result toggles an error label and the OK button on the UI thread. OK
 * hands off to PositiveClickListener and a background SubmitNotebookTask, while back and Cancel
 * report onFinished to the NotebookDialogListener.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.LooperHolder;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import logging.Logger2;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds the dialog for creating or renaming a notebook.
 */
public final class NotebookNameDialog {

    static final Logger2 LOG = new Logger2(NotebookUtil.class.getSimpleName(), null);
    /**
     * Shared by all instances; validation tasks run on the looper that LooperHolder supplies, so
     * their UI updates go through runOnUiThread.
     */
    protected static Handler handler = new Handler(LooperHolder.getLooper());
    protected int mode;
    final Activity activity;
    final Account account;
    boolean isBusiness;
    /**
     * When false, no text watcher is attached and the name is checked only at submit time by
     * SubmitNotebookTask.
     */
    private boolean liveValidation = true;
    /**
     * Starts true; false switches the layout, the title and the prefilled name to rename behavior.
     */
    boolean isNew;
    NotebookQuery.NotebookFilterState notebook;
    String workspaceId;
    EvernoteFragment fragment;
    private final AccountInfo2 accountInfo;
    protected View offlineView;
    protected View upgradeView;
    protected SwitchCompatFix offlineSwitch;
    /**
     * Set by OfflineCheckedChangeListener only when the offline feature is available, then passed
     * to onSubmitted.
     */
    protected boolean offlineChecked = false;

    public NotebookNameDialog(@NonNull final Activity activity, @NonNull final Account account, @NonNull int mode) {
        this.activity = activity;
        this.account = account;
        this.accountInfo = account.info();
        this.isBusiness = account.isBusinessAccount();
        isNew = true;
        this.mode = mode;
    }


    public Dialog createNotebookDialog(@NonNull final NotebookDialogListener listener) {

        ENAlertDialogBuilder builder = DialogHelper.createPaddedENAlertDialogBuilder(activity);
        LayoutInflater factory = activity.getLayoutInflater();
        final View createView = !isNew ? factory.inflate(com.obnevio.oldEverTask.R.layout.notebook_edit_dialog, null) : factory.inflate(com.obnevio.oldEverTask.R.layout.notebook_new_dialog, null);

        // A workspace id takes precedence over the business name, so at most one of the two labels
        // is shown.
        if (workspaceId != null) {
            final TextView workspaceNameView = (TextView) createView.findViewById(com.obnevio.oldEverTask.R.id.workspace_name_view);
            workspaceNameView.setVisibility(View.VISIBLE);

            // On the io scheduler, resolves the workspace's backing notebook to its guid and then
            // to its share name, takes only the first result and sets the label on the main
            // thread; failures are only logged, leaving the label's text unset.
            account.workspaceDao().getBackingNotebook(workspaceId, false)
                    .map(notebook -> notebook.getGuid())
                    .subscribeOn(Schedulers.io())
                    .map(guid -> account.notebooks().getNotebookShareName((String) guid, true))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(name -> workspaceNameView.setText((String) name),
                            e -> LOG.error("workspace notebook name lookup failed", (Throwable) e),
                            Functions.EMPTY_ACTION);
        } else if (isBusiness) {
            final TextView businessNameView = (TextView) createView.findViewById(com.obnevio.oldEverTask.R.id.business_name_view);
            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(accountInfo.getBusinessName());
        }

        // The offline option exists only when creating in mode 1. Both views start hidden, the
        // offline view appears only when the offline-notebooks test allows it, and the upgrade
        // view stays hidden until the switch reveals it.
        if (isNew && mode == 1) {

            offlineView = createView.findViewById(com.obnevio.oldEverTask.R.id.make_notebook_offline_view);
            upgradeView = createView.findViewById(com.obnevio.oldEverTask.R.id.upgrade_required_view);
            offlineSwitch = (SwitchCompatFix) createView.findViewById(com.obnevio.oldEverTask.R.id.make_notebook_offline_switch);
            offlineView.setVisibility(View.GONE);
            upgradeView.setVisibility(View.GONE);
            if (OfflineNotebooksTest.isShowOnCreateDialog()) {
                offlineView.setVisibility(View.VISIBLE);
                offlineSwitch.setOnCheckedChangeListener(new OfflineCheckedChangeListener(this));
                upgradeView.setOnClickListener(new NewNotebookDialogClickListener(this));
            }
        }

        builder.setView(createView);
        builder.setTitle(!isNew ? com.obnevio.oldEverTask.R.string.rename_notebook : com.obnevio.oldEverTask.R.string.new_notebook);

        final TextView nameErrorView = (TextView) createView.findViewById(com.obnevio.oldEverTask.R.id.name_error);
        final EditText nameField = (EditText) createView.findViewById(com.obnevio.oldEverTask.R.id.name);
        // Caps the typed name at 100 characters.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // If the user cancels the dialog, let the caller know.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Runs for back presses and for the Cancel button, whose cancel() call routes here;
            // keyboard errors are swallowed so onFinished(isNew) is still reported.
            public void onCancel(DialogInterface dialog) {
                try {
                    NetworkUtils.hideKeyboard(nameField);
                } catch (Exception e) {
                    // ignored
                }
                listener.onFinished(isNew);
            }
        });

        // The click listener trims the name, dismisses the dialog and submits on a new thread.
        builder.setPositiveButton(com.obnevio.oldEverTask.R.string.ok, new PositiveClickListener(this, nameField, listener));

        builder.setNegativeButton(com.obnevio.oldEverTask.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        // Show the keyboard for the name field after a short delay.
        try {
            NetworkUtils.showKeyboardDelayed(nameField, 200);
        } catch (Exception e) {
            // ignored
        }

        final AlertDialog dialog = builder.create();

        // Checks the trimmed name against existing notebooks in the same business scope, then
        // updates the UI; it returns early whenever a fragment was set and has since detached.
        final Runnable validationTask = new Runnable() {
            public void run() {
                if (fragment != null && !fragment.isAttachedToActivity()) {
                    return;
                }
                String s = nameField.getText().toString().trim();
                boolean nameExists = false;
                try {
                    // A NullPointerException from the lookup is logged and treated as no match, so
                    // the name is accepted.
                    nameExists = account.notebooks().notebookNameExists(nameField.getText().toString().trim(), true, isBusiness);
                } catch (NullPointerException e) {
                    LOG.error("null pointer exception in createRenameNotebookDialog ignoring", e);
                }
                final boolean finalNameExists = nameExists;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (fragment != null && !fragment.isAttachedToActivity()) {
                            return;
                        }
                        // Flags a clash only if the name exists, the field still holds the text
                        // that was checked, and that text differs from the notebook's current
                        // name. Example: renaming "Work" while the field reads "Work" keeps OK
                        // enabled, but typing an existing "Home" shows the error and disables OK.
                        if (finalNameExists && s.equals(nameField.getText().toString().trim()) && (notebook == null || notebook.name == null || !notebook.name.equals(s))) {
                            nameErrorView.setVisibility(View.VISIBLE);
                            DialogHelper.setButtonEnabled(dialog, DialogInterface.BUTTON_POSITIVE, false);
                        } else {
                            nameErrorView.setVisibility(View.INVISIBLE);
                            DialogHelper.setButtonEnabled(dialog, DialogInterface.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };

        if (liveValidation)
            nameField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Each edit cancels the pending check and reschedules it 600 ms out, so the
                    // lookup runs once typing pauses; both callbacks reschedule, yet only one task
                    // stays queued.
                    handler.removeCallbacks(validationTask);
                    handler.postDelayed(validationTask, 600);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(validationTask);
                    handler.postDelayed(validationTask, 600);
                }
            });

        // Prefilled after the watcher is attached, so with live validation on the current name is
        // checked too, and the current-name test keeps it valid.
        if (notebook != null && !isNew) {
            nameField.setText(notebook.name);
        }

        // Drops any queued check so none runs against a dialog that is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface v) {
                handler.removeCallbacks(validationTask);
            }
        });

        return dialog;
    }

    /**
     * Must be set before createNotebookDialog, since the watcher is attached or skipped only
     * there.
     */
    public NotebookNameDialog setLiveValidation(boolean liveValidation) {
        this.liveValidation = liveValidation;
        return this;
    }

    public NotebookNameDialog setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public NotebookNameDialog setNew(boolean aNew) {
        isNew = aNew;
        return this;
    }

    /**
     * Supplies the name to prefill on rename, the name exempt from the duplicate error, and
     * showBusiness for submission.
     */
    public NotebookNameDialog setNotebook(NotebookQuery.NotebookFilterState notebook) {
        this.notebook = notebook;
        return this;
    }

    public NotebookNameDialog setBusiness(boolean business) {
        isBusiness = business;
        return this;
    }

    public NotebookNameDialog setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
        return this;
    }

    /**
     * confirmNotebook and onSubmitted are called on SubmitNotebookTask's worker thread; onFinished
     * comes from the cancel listener or, through runOnUiThread, from the submit task's outcome.
     */
    public interface NotebookDialogListener {

        /**
         * Called before a new notebook is submitted.
         *
         * @return true to stop the submission
         */
        boolean confirmNotebook(boolean personal, boolean business);

        /**
         * Notification to the client when any action is pending.
         *
         * @param pending whether an action is pending or not
         */
        void onBusyChanged(boolean pending);

        /**
         * Called with the entered name once it has been checked against existing notebooks.
         */
        void onSubmitted(NotebookQuery.NotebookFilterState notebook, String workspaceId, String enteredName, boolean isNew, boolean nameExists, boolean business, boolean showBusinessTab, boolean offlineChecked);

        /**
         * Called when the dialog ends without a submission.
         */
        void onFinished(boolean isnew);
    }

}
