/*
 * Lets the user edit a published notebook's description and permission, or unpublish it, while the
 * notebook's current settings load on a worker thread. onCreate checks the intent extras and the
 * network, wires the views to listener classes and starts loadNotebookAsync. That method fetches
 * the notebook through the lazily created NotebookShareSession. The save item compares the edited
 * description and the privilege field with the loaded notebook, then hands a trimmed, normalized
 * description to PublishNotebookRunnable on a new thread. Worker results reach the UI through
 * runOnUiThread, and the dialog ids at the bottom are shared with NotebookShareActivity.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.account.NotebookPrivilegeLevel;
import app.account.SyncedNotebook;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class NotebookPublishedActivity extends EvernoteFragmentActivity {
    protected static final Logger2 LOG = Logger2.forClass(NotebookPublishedActivity.class);

    private View unpublishView;
    /**
     * Bound in onCreate only when the guid and network checks pass, and null otherwise, which is
     * why onSaveInstanceState checks it.
     */
    PermissionsSpinner permissionsSpinner;
    /**
     * Saved under LOADED_SI; when true on restore, onCreate fetches the notebook again without the
     * progress dialog and without posting LoadBusinessNotebookRunnable.
     */
    boolean loaded;
    protected EvernoteEditText descriptionEditText;

    protected String notebookGuid = null;
    protected String notebookName = null;
    /**
     * Written by the loader thread in loadNotebookAsync and read on the UI thread at save time;
     * null until that fetch succeeds, which the save path counts as a change.
     */
    protected SyncedNotebook businessNotebook = null;
    /**
     * Volatile so the double-checked creation in getSyncer hands other threads a fully built
     * session; onDestroy reads it to stop syncing.
     */
    protected volatile NotebookShareSession syncer = null;
    /**
     * Set just before a publish thread starts; while true, further save clicks return early.
     */
    protected boolean saving = false;
    private boolean unpublishing = false;
    /**
     * Starts true and is cleared by a successful unpublish; while false, the save item always
     * takes the no-changes branch.
     */
    protected boolean published = true;
    /**
     * Compared with the loaded notebook's privilege on save, so changing only the permission still
     * counts as a change.
     */
    protected NotebookPrivilegeLevel privilege;

    /**
     * Guards only the creation step inside getSyncer.
     */
    private final Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            notebookGuid = intent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            notebookName = intent.getStringExtra("EXTRA_NOTEBOOK_NAME");
        }

        setContentView(R.layout.notebook_publish_activity);

        // Guid is checked before the network; either error branch skips all view binding, leaving
        // the view fields null.
        if (TextUtils.isEmpty(notebookGuid)) {
            // no guid, so can't continue
            betterShowDialog(INIT_ERROR_DIAG);
        } else if (NetworkUtils.isNetworkUnavailable(this)) {
            // no network, so can't continue
            betterShowDialog(NB_SHARE_NETWORK_ERROR_DIAG);
        } else {
            if (notebookName == null) {
                // We don't have a name for the notebook, so need to load it.
                // But we'll do it in the background and not block the user
                // from changing the UI
                new Thread(new LoadNotebookRunnable(this)).start();

            }

            unpublishView = findViewById(R.id.unpublish);
            unpublishView.setVisibility(View.VISIBLE);
            unpublishView.setOnClickListener(new ShowDialogClickListener(this));
            permissionsSpinner = (PermissionsSpinner) findViewById(R.id.permissions_spinner);
            permissionsSpinner.setOnPermissionSelectedListener(new PermissionChangeListener(this));
            descriptionEditText = (EvernoteEditText) findViewById(R.id.description);

            // Keeps the soft keyboard hidden when the window gets focus, so it does not open over
            // the form on entry.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // A restored instance gets back the typed description and spinner position before any
            // reload starts.
            if (savedInstanceState != null) {
                // if we're rotating or whatever, we don't want to block the UI
                descriptionEditText.setText(savedInstanceState.getString(NOTEBOOK_DESCRIPTION_SI));
                permissionsSpinner.setSelection(savedInstanceState.getInt(NOTEBOOK_PERMISSION_SI));
                // If the earlier instance had finished loading, the notebook is fetched again
                // silently so businessNotebook is set for the save comparison.
                if (savedInstanceState.getBoolean(LOADED_SI)) {
                    loadNotebookAsync(false);
                } else {
                    // An unfinished earlier load is treated like a fresh start: progress dialog
                    // plus a load that posts LoadBusinessNotebookRunnable.
                    betterShowDialog(LOAD_NB_PROGRESS_DIAG);
                    loadNotebookAsync(true);
                }
            } else {
                betterShowDialog(LOAD_NB_PROGRESS_DIAG);
                loadNotebookAsync(true);
            }
        }
    }


    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Fetches the notebook on a new thread and stores it in businessNotebook. With showDialog true
     * it then posts LoadBusinessNotebookRunnable to the UI thread. Any exception, including one
     * from creating the session, posts PublishFailureRunnable instead.
     */
    private void loadNotebookAsync(final boolean showDialog) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    businessNotebook = getSyncer().getNotebook();

                    if (showDialog) {
                        runOnUiThread(new LoadBusinessNotebookRunnable(NotebookPublishedActivity.this));
                    }
                } catch (Exception e) {
                    LOG.error("Failed to init Notebook", null);
                    runOnUiThread(new PublishFailureRunnable(NotebookPublishedActivity.this));
                }
            }
        })).start();
    }


    @Override
    public int getOptionMenuResId() {
        return R.menu.notebook_publish_activity;
    }

    @Override
    public Dialog buildDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case LOAD_NB_PROGRESS_DIAG: {
                LOG.debug("Showing Progress dialog", null);
                dialog = new ProgressDialog(NotebookPublishedActivity.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.loading_notebook_settings));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dilog) {
                        LOG.debug("Dialog cancelled, so exit", null);
                        NotebookPublishedActivity.this.finish();
                    }
                });
            }
            break;
            case INIT_ERROR_DIAG: {
                dialog = buildErrorDialog(
                        getString(R.string.error),
                        getString(R.string.error_loading_notebook_sharing),
                        getString(R.string.ok), true);
            }
            break;
            case UPDATE_NOTEBOOK_SHARE_PROGRESS_DIAG: {
                LOG.debug("Showing Share update Progress dialog", null);
                dialog = new ProgressDialog(NotebookPublishedActivity.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.updating_share_settings));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dilog) {
                        LOG.debug("Dialog cancelled, so exit", null);
                        NotebookPublishedActivity.this.finish();
                    }
                });
            }
            break;
            case NB_SHARE_UPDATE_ERROR_DIAG:
                dialog = buildErrorDialog(
                        getString(R.string.error),
                        getString(R.string.updating_share_settings_error),
                        getString(R.string.ok), true);
                break;
            case NB_SHARE_NETWORK_ERROR_DIAG: {
                LOG.debug("Showing Error dialog", null);
                dialog = buildErrorDialog(
                        null,
                        getString(R.string.notebook_sharing_error_network),
                        getString(R.string.close), true);
            }
            break;
            // Confirmation before unpublishing: the positive button calls unpublish(false), and
            // both buttons remove the dialog by its id.
            case NOTEBOOK_UNPUBLISH_DIALOG_ID: {
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.unpublish_notebook)
                        .setMessage(R.string.unpublish_notebook_confirm_desc)
                        .setPositiveButton(R.string.unpublish, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                unpublish(false);
                                betterRemoveDialog(id);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        }).create();
            }
            break;
            default:
                super.buildDialog(id);
                break;
        }
        return dialog;
    }


    /**
     * Double-checked locking: the unlocked null test skips the lock once a session exists, and the
     * second test inside the lock stops two threads that both saw null from each building one. The
     * session is always created with true as its last argument here. Exceptions from construction
     * propagate to the caller.
     */
    protected NotebookShareSession getSyncer() throws Exception {
        // In the worst case scenario where calls to getSyncer() can come
        // from different threads, we want to be sure we don't get more than
        // one NotebookShareSession created
        if (syncer == null) {
            synchronized (lock) {
                if (syncer == null) {
                    syncer = new NotebookShareSession(this, getAccount(), notebookGuid, true);
                }
            }
        }
        return syncer;
    }

    @Override
    public String getGAName() {
        return "NotebookPublishedActivity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.save) {
            // hasChanged starts as published, so once the notebook is unpublished, save never
            // publishes.
            boolean hasChanged = published;
            if (hasChanged) {
                String desc = descriptionEditText.getText().toString();
                // Counts as changed when the field is empty, when the notebook has not loaded,
                // when the text differs from the stored description, or when the privilege
                // differs. An empty field therefore goes on, only to be stopped by the empty check
                // below with a snackbar.
                hasChanged = TextUtils.isEmpty(desc) || businessNotebook == null
                        || !desc.equals(businessNotebook.getBusinessNotebook().getNotebookDescription())
                        || privilege != businessNotebook.getBusinessNotebook().getPrivilege();
            }
            if (hasChanged) {
                if (saving) {
                    // we are already in the midst of saving, and user impatiently clicked the save button again. Make no action.
                    return true;
                }
                String description = descriptionEditText.getText().toString();
                // Trims, then applies NFC so the length check and the saved value use composed
                // characters; for example, "e" plus a combining acute accent (2 chars) becomes the
                // single char "é".
                description = java.text.Normalizer.normalize(description.trim(), java.text.Normalizer.Form.NFC);
                try {
                    if (TextUtils.isEmpty(description)) {
                        SnackbarUtils.showSnackbarMessage(R.string.notebook_description_empty);
                        return true;
                    } else if (description.length() > MAX_DESCRIPTION_LENGTH) {
                        SnackbarUtils.showSnackbarMessage(R.string.notebook_description_too_long);
                        return true;
                    }
                } catch (Exception e) {
                    LOG.error("publishNotebook(): error encountered", e);
                    betterShowDialog(NB_SHARE_UPDATE_ERROR_DIAG);
                    return true;
                }
                // Set before the thread starts, so a click arriving meanwhile hits the saving
                // guard above.
                saving = true;
                betterShowDialog(UPDATE_NOTEBOOK_SHARE_PROGRESS_DIAG);
                PublishNotebookRunnable runnable = new PublishNotebookRunnable(NotebookPublishedActivity.this, description);
                (new Thread(runnable)).start();
            } else {
                // user did not make any changes, so don't save, just cancel
                finish();
                ToastUtils.showResourceAtGravity(R.string.no_changes_made, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The unpublishing flag blocks repeated taps while the background call runs. On success the UI
     * thread clears published, returns RESULT_OK with EXTRA_IS_PUBLISHED false, removes all
     * dialogs and finishes. On failure it posts PublishFailureRunnable.
     */
    protected void unpublish(final boolean syncEnabled) {
        if (unpublishing) {
            return;
        }

        Tracker2.trackEvent("sharing", "share_notebook", "share_unpublish");

        unpublishing = true;
        betterShowDialog(UPDATE_NOTEBOOK_SHARE_PROGRESS_DIAG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread because getSyncer may have to create the session
                    // and can throw.
                    getSyncer().setSyncEnabled(syncEnabled);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL);
                            published = false;

                            Intent i = new Intent();
                            // Result for the launching activity, telling it the notebook is no
                            // longer published.
                            i.putExtra("EXTRA_IS_PUBLISHED", false);
                            setResult(RESULT_OK, i);
                            // Removes the progress dialog shown at the start before the activity
                            // finishes.
                            betterRemoveAllDialogs();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new PublishFailureRunnable(NotebookPublishedActivity.this));
                }
            }
        }).start();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.publish_notebook);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the session only if one was ever created; stopSync runs on a new thread rather
        // than the UI thread.
        if (syncer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncer.stopSync();
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/publish_settings");
    }

    /**
     * Finish when the user navigates up from the ActionBar
     */
    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LOADED_SI is always written; description and spinner position are written only when
        // onCreate bound those views, that is, when it passed the guid and network checks.
        outState.putBoolean(LOADED_SI, loaded);
        if (descriptionEditText != null && permissionsSpinner != null) {
            outState.putString(NOTEBOOK_DESCRIPTION_SI, descriptionEditText.getText().toString());
            outState.putInt(NOTEBOOK_PERMISSION_SI, permissionsSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Bundle keys read back in onCreate's restore branch.
     */
    private static final String LOADED_SI = "LOADED_SI";
    private static final String NOTEBOOK_DESCRIPTION_SI = "NOTEBOOK_DESCRIPTION_SI";
    private static final String NOTEBOOK_PERMISSION_SI = "NOTEBOOK_PERMISSION_SI";
    /**
     * Upper bound in chars for the trimmed, NFC-normalized description checked on save.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 200;
    /**
     * Dialog ids, package-private because NotebookShareActivity shows the same dialogs by id next
     * to its own 1282 and 1283.
     */
    static final int LOAD_NB_PROGRESS_DIAG = 1277;
    static final int INIT_ERROR_DIAG = 1276;
    static final int NB_SHARE_NETWORK_ERROR_DIAG = 1279;
    static final int NB_SHARE_UPDATE_ERROR_DIAG = 1281;
    static final int UPDATE_NOTEBOOK_SHARE_PROGRESS_DIAG = 1280;
    static final int NOTEBOOK_UNPUBLISH_DIALOG_ID = 1285;
}
