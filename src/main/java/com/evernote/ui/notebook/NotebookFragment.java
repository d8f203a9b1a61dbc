/*
 * Runs the notebook list screen. It holds a view pager of NotebookListPageFragment pages, its
 * toolbar, the new-note skittle, pull-to-refresh, and a set of dialogs keyed by id for creating,
 * stacking, syncing, linking, unlinking and deleting notebooks. Two selection modes run as a
 * toolbar action mode: mode 1 edits which notebooks are kept offline and mode 2 edits reminder
 * subscriptions. Choices collect in Bundles keyed by notebook guid and are applied on background
 * threads when exitSelectionMode runs. Sync broadcasts reach handleExternalIntent and cause
 * delayed or deferred page refreshes. The selection state is written in onSaveInstanceState and
 * read back in onCreate under short "s" keys.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceRegistry;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;
import com.evernote.client.tracker.Tracker;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookFragmentCallback;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ActivityUtils;
import com.evernote.util.DialogHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletDetector;
import com.evernote.util.ThreadHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import app.animation.FragmentTransitionUtils;
import component.ComponentLocator;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class NotebookFragment extends EvernoteFragment implements ShortcutUtil.ShortcutListener, Tutorial.TutorialHandler,
        AbsListView.OnScrollListener, FragmentTransitionUtils.ContainerProvider {

    public static final int MODE_NONE = 0;

    /**
     * Shared by this fragment and its inner classes for debug, warning and error output; the
     * second argument is always null here.
     */
    protected static final Logger2 LOG = new Logger2("NotebookFragment", null);

    protected Menu menu;
    private EditText searchBox;
    protected MenuItem selectAllItem;
    private ImageView searchCancel;
    protected MenuItem deselectAllItem;
    protected MenuItem offlineSortOnItem;
    protected MenuItem offlineSortOffItem;
    private MenuItem multiSelectItem;
    private Context appContext;
    /**
     * Set by startSelectionMode and cleared by exitSelectionMode. getToolbarMenuRes uses it to
     * choose between the offline action menu and the reminder action menu.
     */
    private boolean offlineMode;
    private SkittlesHost skittlesHost;
    /**
     * Taken from the "ex1" intent extra or from saved state key "s6". When set, it becomes the
     * toolbar title and makes initPagerAdapter build the list-type-3 adapter.
     */
    private String launchNotebookName;
    /**
     * Notebook sort order, persisted as NB_SORT_BY in the "nb_pref" preferences. Values 1, 2 and 3
     * map to the title, count and user sort labels in setSortOrder.
     */
    protected int sortBy;
    /**
     * Sort used by the pages only while offline selection (mode 1) is active. The offline_sort_on
     * item sets it to 5; offline_sort_off sets it back to sortBy. It is persisted on every
     * updatePageSettings call.
     */
    protected int offlineSortBy;
    private boolean tagsLoaded;
    protected ProgressDialog progressDialog;
    /**
     * Set when maybeShowBusinessSetup launches the default business notebook activity. It blocks a
     * second launch until handleNewNoteClick2 consumes it, and it survives recreation under "s25".
     */
    private boolean businessSetupPending;
    PluralFormatter pluralsFormatter;
    OfflineNbIncentiveExperiment upsellTestA;
    OfflineNbHeadlineExperiment upsellTestB;
    protected CustomViewPager pager;
    protected NotebookPagerAdapter pagerAdapter;
    protected Skittle skittlesBar;
    private NotebookSubmitter dialogHelper;
    private Toolbar toolbar2;
    /**
     * False until the pages report a full load after a selection mode starts. exitSelectionMode
     * resets it so the next selection mode reloads.
     */
    protected boolean notebooksLoaded;
    protected String newStackName;
    protected NotebookQuery.NotebookFilterState selectedNotebook;
    protected String joinUsername;
    /**
     * Number of notebooks switched on for offline in the current selection, shown in the action
     * mode title. It is changed together with the offline Bundles and reset to 0 on exit.
     */
    protected int offlineNotebookCount;
    /**
     * Number of subscribed notebooks shown in the reminder action mode title. It rises when a guid
     * enters selectedReminders and falls when one leaves.
     */
    protected int reminderCount;
    protected boolean emailDigestEnabled;
    protected EmailDigestAsyncTask emailDigestTask;
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that
     * constructed it, after the current call returns.
     */
    public Handler handler = new Handler();
    /**
     * Names of collapsed stacks. They are loaded once from account info by loadSavedStacks and
     * written back with ",;," separators in onDestroy.
     */
    protected HashSet<String> savedStackNames = new HashSet<String>();
    protected boolean actionModeActive = false;
    private boolean inSharingMode = false;
    protected boolean showHints = true;
    private boolean notFoundInNotebooks = false;
    /**
     * 0 means no selection, 1 means offline selection, and 2 means reminder subscription
     * selection. Only startSelectionMode sets it nonzero; isActionModeActive tests it against 0.
     */
    public int selectionMode = 0;
    protected SharedNotebookRecord pendingLinkNotebook = null;
    /**
     * Text for error dialog 92. onCreateDialog returns no dialog while it is empty, and
     * onPrepareDialog copies it into a reused dialog.
     */
    protected String errorMessage = "";
    protected boolean sharingEnabled = false;
    /**
     * Linked notebooks switched on for offline (see getOfflineToggle with linked true).
     * selectAllNotebooks moves guids between this and reminderSelectedOffline.
     */
    protected Bundle selectedOfflineNotebooks = new Bundle();
    /**
     * Owned, not linked, notebooks switched on for offline. Its counterpart for switched off is
     * unselectedOffline.
     */
    protected Bundle offlineSelectedLinked = new Bundle();
    /**
     * Owned notebooks whose offline switch was touched, each mapped to true. It is handed to
     * OfflineNotebookUpdater when the selection ends.
     */
    protected Bundle offlineSelectedNotes = new Bundle();
    /**
     * Linked notebooks switched off for offline. It pairs with selectedOfflineNotebooks.
     */
    protected Bundle reminderSelectedOffline = new Bundle();
    /**
     * Linked notebooks switched off for offline, mapped to the META sync privilege value so they
     * fall back to metadata-only sync.
     */
    protected Bundle reminderExtras = new Bundle();
    /**
     * Linked notebooks whose offline switch was touched, the linked twin of offlineSelectedNotes.
     */
    protected Bundle pendingOfflineExtras = new Bundle();
    protected Bundle unselectedOffline = new Bundle();
    /**
     * Per-notebook long timestamps read by getSyncTime. It is cleared under its own lock whenever
     * a selection ends.
     */
    protected Bundle syncTimes = new Bundle();
    /**
     * Notebooks subscribed to reminders, each mapped to a NotificationLevel int value.
     */
    protected Bundle selectedReminders = new Bundle();
    /**
     * Notebooks unsubscribed from reminders. exitSelectionMode treats every key here as level
     * NONE.
     */
    protected Bundle unselectedReminders = new Bundle();
    /**
     * Set when a sync broadcast arrives while the fragment is not visible. onResume consumes it
     * with a single refreshFragments call.
     */
    protected boolean pendingRefresh = false;
    protected Intent pendingIntent = null;
    protected boolean linkingInProgress = false;
    /**
     * Request code reused when onActivityCreated restarts offline selection after recreation. It
     * is saved under "s27".
     */
    protected int offlineRequestCode = 101;
    protected NotebookQuery.NotebookFilterState pendingNotebook = null;
    /**
     * Owns the notebook a new-notebook dialog created by name, until a page can find and open it.
     */
    protected PendingNotebookOpener pendingOpener = new PendingNotebookOpener();

    /**
     * Installed on the skittle only for business accounts (see updateSkittlesVisibility). A tap
     * starts a note of the chosen type anchored at the tapped view.
     */
    private Skittle.ItemClickListener skittlesListener = new Skittle.SimpleItemClickListener() {
        @Override
        public void onSkittleClicked(@NonNull View clickedItem, @NonNull NoteType noteType) {
            handleNewNoteClick2(mActivity, clickedItem, true, noteType);
        }
    };

    /**
     * Registered in onStart and removed in onStop on the account info preferences. Changes to
     * notebook or note counts refresh the pages, and a change to the email digest flag redraws the
     * list only in reminder mode.
     */
    SharedPreferences.OnSharedPreferenceChangeListener syncPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Preference callbacks can still arrive after detach; without this guard getAccount
            // and mActivity would be used with no host.
            if (!isAttachedToActivity()) {
                return;
            }
            prefs.getInt("SYNC_STATUSE", 2);
            if ("SYNC_STATUS_PROGRESS".equals(key) || "SYNC_STATUS_MSG".equals(key) || "SYNC_STATUSE".equals(key)
                    || "SYNC_STATUS_NOTEBOOK".equals(key)) {
                prefs.getString("SYNC_STATUS_MSG", "");
                TextUtils.isEmpty(prefs.getString("SYNC_STATUS_NOTEBOOK", null));
            } else if ("NUMBER_OF_NOTES".equals(key) || "NUMBER_OF_LINKED_NOTEBOOKS".equals(key)
                    || "NUMBER_OF_NOTEBOOKS".equals(key)) {
                // Any of the three count keys changing means the list contents may differ, so page
                // 0 reloads through refreshFragments.
                refreshFragments();
            } else if ("reminder_email_digests".equals(key)) {
                if (mActivity != null) {
                    // The digest flag is re-read from account info rather than from prefs, so the
                    // value matches what refreshFragments would load.
                    emailDigestEnabled = getAccount().info().isEmailDigestEnabled();
                    if (selectionMode == 2) {
                        refreshCurrentPage();
                    }
                }
            }
        }
    };

    private TextView headerText = null;

    public NotebookFragment() {
        super();
        // Only tablets route hardware key events here; handleKeyEvent then gives the skittle and
        // the search bar the first chance at them.
        mInterestedInKeyboardEvents = TabletDetector.isTablet();
    }

    /**
     * Tracks a notebook that a new-notebook dialog created by name until its guid is known and a
     * page lists it. state 1 marks that a name was saved (see dialog 81). Every member locks on
     * the opener; Java monitors are reentrant, so the nested synchronized blocks and the calls
     * between methods do not deadlock.
     */
    class PendingNotebookOpener {
        int state;
        NotebookQuery.NotebookFilterState pendingNotebookData = new NotebookQuery.NotebookFilterState();

        /**
         * Opens the pending notebook only when a guid is known and state is 1. It scans the pages
         * in order, and the first page that finds the notebook becomes current and is handed to
         * setPendingNotebook as a copy, after which the pending data is reset. It returns true
         * only on that success. If no page lists it yet and checkName is true, it subscribes to
         * the guid-update stream on the main thread so NameCheckConsumer can react later.
         */
        final boolean openPendingNotebook(boolean checkName) {
            synchronized (PendingNotebookOpener.this) {
                if (hasPendingNotebook() && state == 1) {

                    // try to open notebook with the given GUID if it is already there:
                    int pagerCount = NotebookFragment.this.pagerAdapter.getCount();
                    for (int i = 0; i < pagerCount; i++) {
                        NotebookListPageFragment f = NotebookFragment.this.pagerAdapter.getPageFragment(i);
                        if (f != null && f.findNotebookItem(pendingNotebookData, true)) {
                            pager.setCurrentItem(i);
                            // A clone is passed because pendingNotebookData is reset right after
                            // and must not be shared with the fragment's pendingNotebook.
                            setPendingNotebook(pendingNotebookData.clone());

                            synchronized (PendingNotebookOpener.this) {
                                pendingNotebookData.reset();
                            }
                            return true;
                        }
                    }

                    // not loaded yet; wait for the notebook's GUID update
                    if (checkName) {
                        // Name and guid are copied into finals before subscribing, because the
                        // shared pendingNotebookData may be reset or refilled before the consumer
                        // runs.
                        final String name = pendingNotebookData.name;
                        final String guid = pendingNotebookData.guid;

                        UpdateGuidManager.getInstance().getUpdateGuidObservable(
                                NotebookFragment.this.getAccount(), guid)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new NameCheckConsumer(PendingNotebookOpener.this, guid, name), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
                    }
                }
                return false;
            }
        }

        /**
         * Name checking is skipped for business accounts: shouldInterceptBack returns
         * isBusinessAccount().
         */
        public synchronized void retryOpen() {
            boolean checkName = !NotebookFragment.this.shouldInterceptBack();
            openPendingNotebook(checkName);
        }

        /**
         * Only a known guid counts as pending; a name alone is not enough to open a notebook.
         */
        public synchronized boolean hasPendingNotebook() {
            return pendingNotebookData.guid != null;
        }

        /**
         * Fills in the guid only when the stored name matches exactly. It does not try to open the
         * notebook; that waits for the next openPendingNotebook or retryOpen call.
         */
        public synchronized boolean attachGuid(String nbName, String guid) {
            if (pendingNotebookData.name != null && pendingNotebookData.name.equals(nbName)) {
                pendingNotebookData.guid = guid;
                return true;
            }
            return false;
        }
    }

    /**
     * Sends one tracker event per non-null guid; for example, [a, null, b] sends two events.
     */
    static void trackNotebookDownloads(NotebookFragment notebookFragment, List<String> guids) {
        for (String guid : guids) {
            if (guid != null) {
                Global.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }
    }

    /**
     * Builds the stack name dialog. showCreate true gives "new stack" with an empty field (dialog
     * 82). false gives "rename stack" prefilled with the selected notebook's filterText (dialog
     * 79), and returns null when nothing is selected.
     */
    private Dialog createStackDialog(boolean showCreate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        LayoutInflater factory = mActivity.getLayoutInflater();
        final View v = factory.inflate(R.layout.new_stack_dialog, null);
        builder.setView(v);
        final EditText nameField = (EditText) v.findViewById(R.id.edit_stack);
        final boolean isNew = showCreate;
        if (isNew) {
            builder.setTitle(R.string.new_stack_title);
            nameField.setHint(R.string.new_stack);
        } else {
            if (selectedNotebook == null) {
                return null;
            }
            builder.setTitle(R.string.rename_stack_title);
            nameField.setHint(R.string.rename_stack);

            nameField.setText(selectedNotebook.filterText);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The 100-character cap matches the length limit that renameStack and saveNotebook check
        // before accepting a name.
        nameField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        nameField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter saves without the OK button. The rename path calls renameStack only for an
                // expanded selection, while the OK button below calls it unconditionally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (isNew) {
                        // saveNotebook returns at once when selectedNotebook is null, so a new
                        // stack with nothing selected is silently dropped here.
                        saveNotebook(selectedNotebook, nameField.getText().toString());
                        removeDialog(82);
                    } else {
                        if (selectedNotebook.expanded) {
                            renameStack(selectedNotebook, nameField.getText().toString());
                        }
                        removeDialog(79);
                    }
                    return true;
                }
                return false;

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                removeDialog(79);
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (isNew) {
                    saveNotebook(selectedNotebook, nameField.getText().toString());
                } else {
                    renameStack(selectedNotebook, nameField.getText().toString());
                }
                dialog.dismiss();

            }
        });

        // The keyboard is requested 200 ms later, after the dialog is shown. Any failure is
        // swallowed, so the dialog still opens without the keyboard.
        try {
            NetworkUtils.showSoftKeyboardDelayed(nameField, 200);
        } catch (Exception e) {
        }

        return builder.create();
    }

    /**
     * Moves every guid between the on and off Bundles for the active mode and keeps the counters
     * in step. Only guids already present in the source Bundle move; a notebook in neither Bundle
     * stays untouched. Each loop removes through the keySet iterator, which deletes the key from
     * the source Bundle as it goes. For example, in mode 2 with unselectedReminders {a, b} and
     * reminderCount 1, select all leaves selectedReminders {a:NOTIFICATION, b:NOTIFICATION} and
     * reminderCount 3.
     */
    private void selectAllNotebooks(boolean selected) {
        if (selected) {
            if (selectionMode == 2) {
                for (Iterator<String> i = unselectedReminders.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    selectedReminders.putInt(guid, NotificationLevel.NOTIFICATION.getValue());
                    reminderCount++;
                    i.remove();
                }
            } else {
                Tracker2.trackEventWithExtras("notebook", "set_offline", "switch_all_to_offline", null);
                // Owned notebooks: each guid leaves unselectedOffline, joins
                // offlineSelectedLinked, and is marked as touched in offlineSelectedNotes, so
                // OfflineNotebookUpdater applies it later.
                for (Iterator<String> i = unselectedOffline.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    boolean offline = unselectedOffline.getBoolean(guid);
                    offlineSelectedLinked.putBoolean(guid, offline);
                    offlineSelectedNotes.putBoolean(guid, offline);
                    offlineNotebookCount++;
                    i.remove();
                }
                // Linked notebooks follow the same pattern with selectedOfflineNotebooks as the on
                // Bundle and pendingOfflineExtras as the touched marker.
                for (Iterator<String> i = reminderSelectedOffline.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    boolean offline = reminderSelectedOffline.getBoolean(guid);
                    selectedOfflineNotebooks.putBoolean(guid, offline);
                    pendingOfflineExtras.putBoolean(guid, offline);
                    offlineNotebookCount++;
                    i.remove();
                }
            }
        } else {
            if (selectionMode == 2) {
                for (Iterator<String> i = selectedReminders.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    // Deselected reminders are stored with NONE's value; exitSelectionMode later
                    // sends every key of unselectedReminders as unsubscribed.
                    unselectedReminders.putInt(guid, NotificationLevel.NONE.getValue());
                    i.remove();
                    reminderCount--;
                }
            } else {
                for (Iterator<String> i = offlineSelectedLinked.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    boolean offline = offlineSelectedLinked.getBoolean(guid);
                    unselectedOffline.putBoolean(guid, offline);
                    offlineSelectedNotes.putBoolean(guid, offline);
                    i.remove();
                    offlineNotebookCount--;
                }
                for (Iterator<String> i = selectedOfflineNotebooks.keySet().iterator(); i.hasNext(); ) {
                    String guid = i.next();
                    boolean offline = selectedOfflineNotebooks.getBoolean(guid);
                    reminderSelectedOffline.putBoolean(guid, offline);
                    pendingOfflineExtras.putBoolean(guid, offline);
                    i.remove();
                    offlineNotebookCount--;
                }
            }
        }
        // The title shows the new count, and the current page and toolbar are redrawn so
        // checkboxes and select/deselect items match the Bundles.
        mActivity.setActionModeTitle(getToolbarTitle());
        refreshCurrentPage();
        refreshToolbarMenu();
    }

    /**
     * Posts one pass over all pages that sets their show-all flag, sort mode and reload; listener
     * receives each page's loadData result. The sort is offlineSortBy only when mode 1 is active
     * and onOffline is true. For example, mode 1 with onOffline false still uses sortBy. The
     * offline sort preference is written immediately, before the posted pass runs.
     */
    private void updatePageSettings(boolean onOffline, final boolean resetOfflineFilter, final AsyncTaskListener<Boolean> listener) {
        Runnable runJob = new Runnable() {
            @Override
            public void run() {
                int pagerCount = pagerAdapter.getCount();
                for (int i = 0; i < pagerCount; i++) {
                    NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                    if (f != null) {
                        f.setShowAll(resetOfflineFilter);
                        f.changeFilterMode(selectionMode == 1 && onOffline ? offlineSortBy : sortBy);
                        f.loadData(listener);
                    }
                }
            }
        };
        handler.post(runJob);
        appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).edit().putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", offlineSortBy).apply();
    }

    @Override
    public void onPullRefreshChanged(boolean shouldAlterSharing) {
        // Stores the flag that gates getSharedPendingNotebook, setPendingNotebook's page refresh
        // and selectNotebookByGuid, then re-reads the sharing permission.
        inSharingMode = shouldAlterSharing;
        onAccountUpdated();
    }

    /**
     * The pages read the shortcuts each time a context menu opens, so a finished addition or
     * removal needs nothing more here.
     */
    @Override
    public void onShortcutsChanged() {
    }

    @Override
    public boolean isTagsList() {
        // True only outside action mode and when not (business account and isBob()).
        // updateSkittlesVisibility uses it to decide whether the skittle shows.
        boolean isActionMode = isActionModeActive();
        return !isActionMode && !(shouldInterceptBack() && mActivity != null && getAccount().info().isBob());

    }

    @Override
    @Deprecated
    public View getToolbarPrimaryView() {
        // The header TextView is created once and then reused for every later action mode; outside
        // action mode there is no primary view.
        if (isActionModeActive()) {
            if (headerText == null) {
                headerText = new TextView(mActivity);
                headerText.setId(R.id.hdr_text);
                headerText.setBackgroundResource(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                headerText.setLayoutParams(params);
            }
            return headerText;
        } else {
            return null;
        }
    }

    @Override
    public int getToolbarMenuRes() {
        // Action mode uses the offline or reminder action menu according to offlineMode; otherwise
        // the normal notebook menu is used.
        return actionModeActive ? (offlineMode ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action)
                : R.menu.notebook_activity;
    }

    @Override
    public int getPullRefreshOffset() {
        // The refresh spinner ends lower when the list is scrolled to the top, past the search
        // header: 5/3 of the header position, but never less than refreshSize. For example, a
        // header position of 60 gives 60*5/3 = 100, which is then raised to refreshSize if that is
        // larger. When the list is scrolled down, refreshSize is used as is.
        EvernotePageFragment pageFragment = pagerAdapter.getPageFragment(pager.getCurrentItem());
        int top;
        if (pageFragment != null && pageFragment.getListFirstVisiblePosition() <= 0) {
            top = pageFragment.getSearchHeaderPosition() * 5 / 3;
            if (top < CustomSwipeRefreshLayout.refreshSize) {
                top = CustomSwipeRefreshLayout.refreshSize;
            }
        } else {
            top = CustomSwipeRefreshLayout.refreshSize;
        }
        return top;
    }

    @Override
    public String getToolbarTitle() {
        // In action mode the title is a plural count, such as reminderCount 3 formatted into
        // plural_reminder_subscriptions with N = "3". Mode 1 uses offlineNotebookCount instead.
        if (isActionModeActive()) {
            if (selectionMode == 2) {
                int count = reminderCount;
                return pluralsFormatter.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(count));
            } else {
                int count = offlineNotebookCount;
                return pluralsFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(count));
            }
        }
        if (launchNotebookName != null) {
            return launchNotebookName;
        }
        return mActivity.getString(R.string.notebooks);
    }

    @Override
    public boolean setOverrideIntentAndCheck(Intent intent) {
        super.setOverrideIntentAndCheck(intent);
        if (mActivity == null) {
            return false;
        }
        if (!Global.accountManager().isLoggedIn()) {
            return false;
        }
        this.overrideIntent = intent;
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            launchNotebookName = extras.getString("ex1");
        }

        if (pager == null) {
            return true;
        }

        // The adapter is rebuilt for every accepted intent so a new "ex1" launch name takes
        // effect.
        initPagerAdapter();

        if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && pagerAdapter != null) {

            // Posted so offline selection starts after the new adapter is attached to the pager;
            // 102 is the request code passed on to the offline upsell.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startSelectionMode(true, 102);
                }
            });
        }

        if ("ACTION_LINK_NOTEBOOK".equals(action) && data != null) {
            LOG.debug("ACTION_LINK_NOTEBOOK()::data=" + data, null);
            // The intent is kept so it can be saved under "s5" and the link task restarted after
            // recreation (see onCreate).
            pendingIntent = intent;
            linkingInProgress = true;
            new LinkNotebookTask(NotebookFragment.this).execute(new Uri[]{data});
        }

        return true;
    }

    /**
     * Tries to find a notebook with this name on page 0, retrying every 500 ms. Starting at
     * attempt 0, it makes at most four tries: attempts 0, 1, 2 and 3. onDone runs exactly once,
     * either after the success or after the last failed try.
     */
    public void autoOpenNotebookWithName(final String name, int attempt, @Nullable final Runnable onDone) {
        NotebookPagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            NotebookListPageFragment page = adapter.getPageFragment(0);
            if (page != null) {
                NotebookQuery.NotebookFilterState nb = new NotebookQuery.NotebookFilterState();
                nb.name = name;
                if (page.findNotebookItem(nb, true)) {
                    LOG.debug("autoOpenNotebookWithName - success auto-opening notebook", null);
                    if (onDone != null) {
                        onDone.run();
                    }
                    return;
                }
            }
        }
        if (attempt < 3) {
            final int nextAttempt = attempt + 1;
            ThreadHelper.runAfterDelay(500L, true, new Runnable() {
                @Override
                public void run() {
                    autoOpenNotebookWithName(name, nextAttempt, onDone);
                }
            });
        } else {
            LOG.warn("autoOpenNotebookWithName - failed to open notebook after multiple attempts", null);
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    @Override
    public void startNewNote() {
        // A plain new note has no anchor view and is not launched from the skittle location, so it
        // opens as a TEXT note without a transition source.
        handleNewNoteClick2(mActivity, null, false, NoteType.TEXT);
    }

    /**
     * The provider is passed instead of the skittle itself, so the scheduled open reads
     * skittlesBar at the time it runs.
     */
    public void openSkittle() {
        scheduleAutoOpenSkittle(new EvernoteFragment.SkittleProvider() {
            @Override
            public Skittle getSkittle() {
                return skittlesBar;
            }
        });
    }

    /**
     * Does nothing when the order is unchanged; otherwise it logs the tracker label, persists
     * NB_SORT_BY and re-sorts the pages. The current page is re-sorted first and then the others.
     * For example, with three pages and current item 1, the order is 1, 0, 2.
     */
    protected void setSortOrder(int sortBy) {
        if (sortBy != this.sortBy) {
            String action = "";
            if (sortBy == 1) {
                action = "sort_title";
            } else if (sortBy == 2) {
                action = "sort_count";
            } else if (sortBy == 3) {
                action = "sort_user";
            }
            Tracker2.trackEvent("notebook", "sort_notebook", action, 0L);

            this.sortBy = sortBy;
            SharedPreferences settings = appContext
                    .getSharedPreferences("nb_pref", Context.MODE_PRIVATE);
            settings.edit().putInt("NB_SORT_BY", this.sortBy).apply();
            int pagerCount = pagerAdapter.getCount();
            int currentIdx = pager.getCurrentItem();
            if (currentIdx >= 0) {
                NotebookListPageFragment page = pagerAdapter.getPageFragment(currentIdx);
                if (page != null) {
                    page.changeFilterMode(this.sortBy);
                }
            }
            // then the remaining pages
            for (int i = 0; i < pagerCount; i++) {
                if (i != currentIdx) {
                    NotebookListPageFragment page = pagerAdapter.getPageFragment(i);
                    if (page != null) {
                        page.changeFilterMode(this.sortBy);
                    }
                }
            }
        }
    }

    protected void clearPendingAction(String action) {
        // Blanking the action keeps a later check of the same override intent from running that
        // action again, for example after the link dialog is cancelled.
        if (action.equals(overrideIntent.getAction())) {
            overrideIntent.setAction("");
        }
    }

    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        // Broadcasts are ignored once the fragment has exited, before the adapter exists, and
        // while a selection is active; returning false leaves them to other handlers.
        if (mbIsExited || pagerAdapter == null) {
            return false;
        }
        if (isActionModeActive()) {
            return false;
        }
        final String action = intent.getAction();

        // A new local notebook broadcast supplies the guid for a notebook the new-notebook dialog
        // created by name. It is attached only while a name is waiting and no guid is known yet.
        if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)
                && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false)) {
            boolean isReady;
            synchronized (pendingOpener) {
                isReady = !pendingOpener.hasPendingNotebook() && pendingOpener.pendingNotebookData.name != null;
            }
            if (isReady) {
                String notebookName = intent.getStringExtra("name");
                String notebookGuid = intent.getStringExtra("guid");
                if (notebookName != null && notebookGuid != null) {
                    pendingOpener.attachGuid(notebookName, notebookGuid);
                }
            }
        }

        if ("com.obnevio.action.CHUNK_DONE".equals(action) || "com.obnevio.action.NOTE_DELETED".equals(action)
                || "com.obnevio.action.NOTE_UPLOADED".equals(action)
                || "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)
                || "com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(action)
                || "com.obnevio.action.NOTEBOOK_UPDATED".equals(action)
                || "com.obnevio.action.NOTEBOOK_UPLOADED".equals(action)) {
            // When the fragment is visible, it refreshes 250 ms later, after a possible business
            // setup prompt. Otherwise only pendingRefresh is set, and onResume runs one refresh,
            // however many broadcasts arrived meanwhile.
            if (lifecycleState >= 2 && isVisible()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maybeShowBusinessSetup();
                        refreshFragments();
                    }
                }, 250L);
            } else {
                pendingRefresh = true;
            }
            return true;
        }
        if (isSyncBroadcast(intent)) {
            finishRefreshWithMessage(intent.getStringExtra("message"));
            return true;
        }
        return false;
    }

    /**
     * Ends a selection mode and applies its choices. In mode 1 the offline Bundles go to
     * OfflineNotebookUpdater on a new thread. In mode 2 the reminder choices go to
     * SubscriptionUpdateTask on a new thread. Every counter, Bundle and flag is then reset. Mode
     * is 0 when the action-mode block finishes, so the block after actionModeActive = false runs
     * only when the action-mode flag was already false while selectionMode was still nonzero.
     */
    public void exitSelectionMode() {
        if (actionModeActive) {
            Intent fHolder = overrideIntent;
            boolean resetUserContext;
            // When the intent asks for it, the default account is put back into the override
            // intent, and the pager is rebuilt at the end with that account.
            if (fHolder != null && fHolder.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", false)) {
                Global.accountManager().putAccountInIntent(overrideIntent, Global.accountManager().getAccount());
                overrideIntent.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT");
                resetUserContext = true;
            } else {
                resetUserContext = false;
            }
            refreshToolbarMenu();
            updatePageSettings(false, true, null);

            if (selectionMode != 2) {
                final EvernoteFragmentActivity activity = mActivity;
                // The Bundles handed to the worker thread are swapped for fresh ones first. The
                // clear calls further down then empty only the new Bundles, and the worker keeps
                // the user's choices.
                Bundle saveSelectedLinkedNotebooks = offlineSelectedLinked;
                Bundle saveUnselectedLinkedNotebooks = unselectedOffline;
                Bundle saveSelectedOfflineNotebooks = selectedOfflineNotebooks;
                Bundle saveUnselectedOfflineNotebooks = reminderSelectedOffline;
                Bundle saveSelectedNoteGuids = offlineSelectedNotes;
                Bundle saveOfflineSync = pendingOfflineExtras;
                Bundle reminderSync = reminderExtras;
                offlineSelectedLinked = new Bundle();
                unselectedOffline = new Bundle();
                selectedOfflineNotebooks = new Bundle();
                reminderSelectedOffline = new Bundle();
                offlineSelectedNotes = new Bundle();
                pendingOfflineExtras = new Bundle();
                reminderExtras = new Bundle();
                Thread t = new Thread(new OfflineNotebookUpdater(this, saveSelectedLinkedNotebooks, saveSelectedNoteGuids,
                        saveUnselectedLinkedNotebooks, saveSelectedOfflineNotebooks, saveOfflineSync,
                        saveUnselectedOfflineNotebooks, reminderSync, activity));
                t.start();
            } else {
                LOG.debug("flushing subscriptions...", null);
                // With no subscription changes there is nothing to send, so the lists are only
                // redrawn.
                if (0 == selectedReminders.size() && 0 == unselectedReminders.size()) {
                    refreshFragments();
                } else {
                    List<String> noneGuids = new ArrayList<String>();
                    List<String> notificationGuids = new ArrayList<String>();
                    List<String> emailAndNotificationGuids = new ArrayList<String>();
                    // Splits subscriptions by level. For example, selectedReminders
                    // {a:NOTIFICATION, b:EMAIL_AND_NOTIFICATION} with unselectedReminders {c}
                    // gives notification [a], email and notification [b], and none [c]. A guid
                    // whose level is NONE or unknown goes into no list.
                    for (String guid : selectedReminders.keySet()) {
                        NotificationLevel level = NotificationLevel.Companion.fromValue(selectedReminders.getInt(guid));
                        if (level == null) {
                            level = NotificationLevel.NONE;
                        }
                        switch (level) {
                            case NOTIFICATION:
                                notificationGuids.add(guid);
                                break;
                            case EMAIL_AND_NOTIFICATION:
                                emailAndNotificationGuids.add(guid);
                                break;
                            default:
                                break;
                        }
                    }
                    noneGuids.addAll(unselectedReminders.keySet());

                    selectedReminders.clear();

                    if (noneGuids.size() > 0) {
                        // Notebooks whose subscriptions are removed are recorded in the account info
                        // right away on this thread, so their reminder dialog is not offered again.
                        // The server side is left to SubscriptionUpdateTask.
                        ((AccountInfo3) getAccount().info()).addDismissedReminderDialogs(noneGuids.toArray(new String[0]));
                    }

                    final Context context = Evernote.getAppContext();
                    // The lists are copied, so the worker thread owns its inputs and later changes
                    // to the local lists cannot reach it.
                    Thread t = new Thread(new SubscriptionUpdateTask(this, new ArrayList<>(noneGuids), new ArrayList<>(notificationGuids), new ArrayList<>(emailAndNotificationGuids), context));
                    t.start();
                }
            }
            // The state is reset here, on the caller's thread, right after the worker starts;
            // syncTimes is cleared under its own lock, the same one getSyncTime reads under.
            selectionMode = 0;
            synchronized (syncTimes) {
                syncTimes.clear();
            }
            notebooksLoaded = false;
            reminderCount = 0;
            offlineNotebookCount = 0;
            offlineSelectedLinked.clear();
            unselectedOffline.clear();
            selectedOfflineNotebooks.clear();
            reminderSelectedOffline.clear();
            selectedReminders.clear();
            unselectedReminders.clear();
            SyncService.setOfflineSelectionActive(false);
            mActivity.setActionMode(null);
            setRefreshEnabled(false);
            // Done last, so the pages are rebuilt after the action mode is closed and refresh is
            // off.
            if (resetUserContext) {
                initPagerAdapter();
            }
        }
        actionModeActive = false;
        offlineMode = false;
        if (!isActionModeActive()) {
            return;
        }
        updatePageSettings(false, true, null);
        // noChangesMade is true for any mode other than 2. In that case a started activity shows
        // the "no changes made" toast; otherwise a NotebookUpdatedEvent is posted to sync.
        boolean noChangesMade = (selectionMode != 2);
        selectionMode = 0;
        synchronized (syncTimes) {
            syncTimes.clear();
        }
        notebooksLoaded = false;
        reminderCount = 0;
        offlineNotebookCount = 0;
        offlineSelectedLinked.clear();
        unselectedOffline.clear();
        selectedOfflineNotebooks.clear();
        reminderSelectedOffline.clear();
        selectedReminders.clear();
        unselectedReminders.clear();

        SyncService.setOfflineSelectionActive(false);

        mActivity.getApplicationContext();
        refreshCurrentPage();
        refreshToolbarMenu();

        if (mActivity.isActivityStarted() && noChangesMade) {
            ToastUtils.showResourceAtGravity(R.string.no_changes_made, Toast.LENGTH_SHORT, 0);
        } else {
            SyncService.postSyncEvent(new SyncEvent.NotebookUpdatedEvent(getAccount()), true);
        }
        // The action mode's menu items are dropped so later enable or disable calls in
        // removeSubscription and setNotificationLevel skip them.
        offlineSortOffItem = null;
        offlineSortOnItem = null;
        deselectAllItem = null;
        selectAllItem = null;
        offlineSelectedNotes.clear();
        pendingOfflineExtras.clear();
        menu = null;
        mActivity.setActionMode(null);
        refreshToolbarMenu();

        setRefreshEnabled(false);
        KeyboardUtils.hideKeyboardFromActivity(mActivity);
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    @Override
    public boolean isActionModeActive() {
        return selectionMode != 0;
    }

    public ImageView getSearchCancel() {
        return searchCancel;
    }

    /**
     * Many call sites use this as the test for "showing business notebooks"; it returns whether
     * the account is a business account.
     */
    @Override
    public boolean shouldInterceptBack() {
        return getAccount().isBusinessAccount();
    }

    /**
     * The offline switch the user set for a notebook and has not saved yet: true or false, null
     * when untouched. Owned and linked notebooks keep their choices apart (see selectAllNotebooks).
     */
    public Boolean getOfflineToggle(String guid, boolean linked) {
        // linked true reads selectedOfflineNotebooks and reminderSelectedOffline; linked false
        // reads offlineSelectedLinked and unselectedOffline. On wins over off if a guid is in
        // both.
        Bundle on = linked ? selectedOfflineNotebooks : offlineSelectedLinked;
        Bundle off = linked ? reminderSelectedOffline : unselectedOffline;
        if (on.containsKey(guid)) {
            return Boolean.TRUE;
        }
        return off.containsKey(guid) ? Boolean.FALSE : null;
    }

    /**
     * Records a notebook's offline switch until the choices are saved (OfflineNotebookUpdater
     * applies them): linked notebooks that stop being offline go back to metadata-only sync.
     */
    public void onOfflineSwitched(String guid, boolean offline, boolean linked) {
        // Keeps offlineNotebookCount exact when the same switch is toggled repeatedly. For
        // example, owned guid "a" switched on twice counts 1, and switching it off then brings the
        // count back to 0. The guid also moves between the two Bundles, and the touched marker is
        // set in every case.
        Bundle on = linked ? selectedOfflineNotebooks : offlineSelectedLinked;
        Bundle off = linked ? reminderSelectedOffline : unselectedOffline;
        Bundle states = linked ? pendingOfflineExtras : offlineSelectedNotes;
        if (offline) {
            off.remove(guid);
            if (!on.containsKey(guid)) {
                offlineNotebookCount++;
            }
            on.putBoolean(guid, true);
        } else {
            if (on.containsKey(guid)) {
                offlineNotebookCount--;
            }
            on.remove(guid);
            off.putBoolean(guid, true);
            if (linked) {
                reminderExtras.putInt(guid, SharePrivilege.META.getValue());
            }
        }
        states.putBoolean(guid, true);
    }

    public NotebookQuery.NotebookFilterState getSharedPendingNotebook() {
        // Outside sharing mode this always returns null, even when pendingNotebook is set.
        if (inSharingMode) {
            return pendingNotebook;
        }
        return null;
    }

    long getSyncTime(String key) {
        synchronized (syncTimes) {
            // -1 marks a notebook with no stored time.
            return syncTimes.getLong(key, -1L);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog 98 is the create-notebook tutorial spotlight, 100 is the viewers list of the
        // current page, and 84 and 101 to 104 are the offline upsell, each logged under its own
        // id. Any other id goes to the superclass.
        switch (id) {
            case 98: {
                SpotlightDialog spotlight = new SpotlightDialog(mActivity, this,
                        helpStates.get(Tutorial.TutorialStep.CREATE_NOTEBOOKS));
                spotlight.setTitleStyle(SpotlightDialog.Style.title());
                spotlight.setMessageStyle(SpotlightDialog.Style.message());
                spotlight.addSpotlight(new RectSpotlightView.RectTarget(mActivity, R.id.new_notebook));
                spotlight.setDismissCancelListener(new SpotlightDialog.DialogCloseListener() {
                    // Runs on both a tap and a dismissal, so the tutorial step always finishes and
                    // the dialog is removed however the spotlight closes.
                    private void finishStep() {
                        Tutorial.StepAction stepAction = helpStates.get(Tutorial.TutorialStep.CREATE_NOTEBOOKS);
                        if (stepAction != null) {
                            stepAction.finishStep();
                        }
                        betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker2.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        finishStep();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishStep();
                    }
                });
                return spotlight;
            }
            case 100: {
                int pos = pager.getCurrentItem();
                NotebookListPageFragment currentPage = null;
                // pager.getCurrentItem() can be -1 before any page exists; then, or when the page
                // fragment is not created yet, no dialog is returned.
                if (pos >= 0) {
                    currentPage = pagerAdapter.getPageFragment(pos);
                }
                if (currentPage == null) {
                    return null;
                }
                // the page's adapter lists everyone who viewed the notebook
                return currentPage.getAdapter().buildAllViewersDialog();
            }
            case 84:
            case 101:
            case 102:
            case 103:
            case 104: {
                String loggingId;
                // The loggingId records which entry point opened the upsell. Id 101 has no entry
                // of its own, so it is reported and logged under a default id.
                if (id == 103) {
                    loggingId = "perm_offline_longpress_notebook";
                } else if (id == 104) {
                    loggingId = "perm_offline_syncpref_notebook";
                } else if (id == 102) {
                    loggingId = "perm_offline_overflow_notebook";
                } else if (id == 84) {
                    loggingId = "ctxt_offline_dialog_3rdNotebook";
                } else {
                    ErrorReporter.report(new Throwable("Unexpected code pathway entered, logging."));
                    loggingId = "perm_offline_defaultentry_notebook";
                }

                NotebookUtil nbUtil = getAccount().notebooks();
                return nbUtil.createOfflineUpsellDialog(mActivity, loggingId, upsellTestA, upsellTestB);
            }
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * With offline true it reads the same Bundles as getOfflineToggle with linked true; with false
     * it reads the owned ones. It returns TRUE for on, FALSE for off, and null for untouched.
     */
    Boolean getSelectionState(String guid, boolean offline) {
        if (offline) {
            if (selectedOfflineNotebooks.containsKey(guid)) {
                return Boolean.TRUE;
            } else if (reminderSelectedOffline.containsKey(guid)) {
                return Boolean.FALSE;
            }
        } else if (offlineSelectedLinked.containsKey(guid)) {
            return Boolean.TRUE;
        } else if (unselectedOffline.containsKey(guid)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Called with true when an action mode (selection or search) starts and with false when it
     * ends: while it runs, pull-to-refresh is off and the skittle is hidden.
     */
    public void setRefreshEnabled(boolean actionModeActive) {
        // setRefreshDisabled receives the action-mode flag directly. The skittle is hidden only
        // when the host's current skittle is this fragment's skittle, so another fragment's
        // skittle is not hidden by mistake.
        setRefreshDisabled(actionModeActive);
        if (skittlesBar != null) {
            Skittle hostSkittle = skittlesHost.getSkittle(this);
            if (hostSkittle == skittlesBar) {
                skittlesBar.setVisibility(actionModeActive ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Nullable
    NotificationLevel getNotificationLevel(String guid) {
        // A subscribed guid maps its stored int back to a level, and an unsubscribed guid is
        // always NONE. null means the user has not touched this notebook in the current selection.
        if (selectedReminders.containsKey(guid)) {
            return NotificationLevel.Companion.fromValue(selectedReminders.getInt(guid));
        }
        if (unselectedReminders.containsKey(guid)) {
            return NotificationLevel.NONE;
        }
        return null;
    }

    public void openNotebookCopy(NotebookQuery.NotebookFilterState nb) {
        // Stores a copy so later edits to nb by the caller cannot change the pending notebook.
        setPendingNotebook(nb.clone());
    }

    public void handleNewNoteClick2(Activity activity, View anchor, boolean skittleLocation, @NonNull NoteType noteType) {
        LOG.info("handleNewNoteClick() - " + noteType, null);
        if (activity == null) {
            return;
        }

        // The flag is cleared before maybeShowBusinessSetup runs, because that method does nothing
        // while the flag is set. If setup is launched again, the note is not created.
        if (businessSetupPending) {
            Tracker2.trackEvent("internal_android_click",
                    "NotebookFragment",
                    "addBusinessNoteDefaultNoteSetup",
                    0L);
            businessSetupPending = false;
            if (maybeShowBusinessSetup()) {
                return;
            }
        }

        // Launch the note creator
        final Intent intent = new Intent();

        // The launcher intent comes from SkittlesController with the note type, whether the tap
        // came from the skittle, and the business flag. The account is then added to it.
        Intent newNoteLauncher = SkittlesController.createIntent(mActivity, intent, noteType, skittleLocation, shouldInterceptBack());
        Global.accountManager().putAccountInIntent(newNoteLauncher, getAccount());

        // putAccountInIntent above already receives the launcher before this null check.
        if (newNoteLauncher == null) {
            return;
        }
        ActivityUtils.startActivityWithTransition(activity, newNoteLauncher, anchor);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The skittle consumes keys first. After that, only BACK is handled: it closes page 0's
        // open search and is consumed only if a search was actually dismissed.
        if (skittlesBar != null && skittlesBar.onKeyDown(keyCode, event)) {
            return true;
        }

        if (pagerAdapter != null) {
            NotebookListPageFragment page = pagerAdapter.getPageFragment(0);
            if (page != null && keyCode == KeyEvent.KEYCODE_BACK) {
                if (page.getSearchBar() != null && page.getSearchBar().dismissSearch()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new adapter and attaches it to the pager. List type 3 shows only the notebook named
     * by launchNotebookName, type 1 is the business tab labelled from resources, and type 2 is the
     * plain list. The page view tracking and the skittle visibility update happen only when no
     * launch name is set.
     */
    protected void initPagerAdapter() {
        if (mActivity == null) {
            LOG.warn("init - mActivity or mAccountInfo is null; aborting", null);
            return;
        }

        final boolean showingBusiness = shouldInterceptBack();
        if (launchNotebookName != null) {
            pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 3, launchNotebookName, sortBy);
        } else {
            if (showingBusiness) {
                String lbl = mActivity.getString(R.string.business_tab);
                pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 1, lbl, sortBy);
            } else {
                pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 2, null, sortBy);
            }
            if (showingBusiness) {
                Tracker2.trackPageView("/businessNotebooks");
            } else {
                Tracker2.trackPageView("/notebooks");
            }
            updateSkittlesVisibility();
        }
        pager.setAdapter(pagerAdapter);
    }

    public boolean isInSharingMode() {
        return inSharingMode;
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onPrepareToolbarMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        // On tablets the search item appears only while this fragment has the focus among the
        // activity's fragments.
        if (TabletDetector.isTablet()) {
            MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchItem.setVisible(mActivity.getFocusedEvernoteFragment() == this);
            }
        }
        NotebookListPageFragment firstPage;
        // Type 3 is the single-notebook list built for launchNotebookName. There, multi-select and
        // reminders are hidden, and the rest of the menu is left as inflated.
        boolean showingJointNbs = pager != null && pagerAdapter != null && pagerAdapter.getCount() > 0
                && (firstPage = pagerAdapter.getPageFragment(0)) != null && firstPage.getListType() == 3;
        MenuItem item = menu.findItem(R.id.nb_multiselect);
        multiSelectItem = item;
        if (item != null) {
            item.setVisible(!showingJointNbs);
            multiSelectItem.setEnabled(selectionMode != 1);
        }
        if ((item = menu.findItem(R.id.nb_reminder_notifications)) != null) {
            item.setVisible(!showingJointNbs);
        }
        if (showingJointNbs) {
            return;
        }
        // Reminders apply only to business and shared notebooks, so their counts are summed over
        // all pages. For example, business 2 and shared 0 gives 2, and the item stays visible.
        int numNotebooks = 0;
        if (pagerAdapter != null && pager != null) {
            int pagerCount = pagerAdapter.getCount();
            for (int i = 0; i < pagerCount; i++) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null) {
                    if (f.getNotebookCursor() != null) {
                        numNotebooks = numNotebooks + f.getNotebookCursor().businessCount + f.getNotebookCursor().sharedCount;
                    }
                }
            }
        }
        boolean hideReminders = (numNotebooks <= 0);
        // item still holds the reminder item found in the earlier if-condition, so only that item
        // is hidden when the count is 0.
        if (item != null) {
            item.setVisible(!hideReminders);
        }
        // Exactly one of the two offline sort items shows in mode 1: sort_off while offlineSortBy
        // is 5, sort_on otherwise. Outside mode 1 both are hidden.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem m = menu.getItem(i);
            switch (m.getItemId()) {
                case R.id.offline_sort_off:
                    m.setVisible(selectionMode == 1 && offlineSortBy == 5);
                    break;
                case R.id.offline_sort_on:
                    m.setVisible(selectionMode == 1 && offlineSortBy != 5);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void linkSharedNotebook(SharedNotebookRecord nb, final SharePrivilege privilege) {
        // A null record goes straight to error dialog 92. Otherwise the link runs on a background
        // AsyncTask between progress dialog 91 and a toast or the error dialog.
        if (nb == null) {
            errorMessage = mActivity.getString(R.string.linking_notebook_error);
            showDialogIfVisible(92);
            return;
        }
        new AsyncTask<SharedNotebookRecord, Void, app.account.LinkedNotebook>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!mbIsExited) {
                    showDialogIfVisible(91);
                }
            }

            @Override
            protected app.account.LinkedNotebook doInBackground(SharedNotebookRecord... nbs) {
                // Each early null return ends in the error dialog: no record, or a record without
                // a linked notebook.
                app.account.LinkedNotebook result = null;
                if (nbs != null && nbs.length >= 1) {
                    SharedNotebookRecord record = nbs[0];
                    if (record == null) {
                        return null;
                    }
                    app.account.LinkedNotebook ln = record.linkedNotebook;
                    if (ln == null) {
                        return null;
                    }

                    try {
                        EvernoteSession session = EvernoteService.getSession2(mActivity, getAccount().info());

                        ln = session.linkSharedNotebook(ln);
                        if (ln != null) {
                            // A notebook from the user's own business is stored as a business
                            // notebook; any other is stored as a linked notebook with the
                            // requested privilege. Both get an ordering timestamp of now.
                            if (ln.getBusinessId() == getAccount().info().getBusinessId()) {
                                SyncService.addBusinessNotebook(getAccount(), record.notebook, session, true);
                            } else {
                                SyncService.addLinkedNotebook(getAccount(), ln, session, privilege);
                            }
                            getAccount().notebooks().setNotebookOrder(ln.getGuid(), true, System.currentTimeMillis());
                            mActivity.getApplicationContext();
                        }
                        result = ln;
                    } catch (com.evernote.thrift.TException e) {
                        LOG.error("Can't Link Notebook", e);
                    } catch (Exception e) {
                        result = ln;
                        LOG.error("Couldn't add Linked Notebook to DB", e);
                        mActivity.getApplicationContext();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(app.account.LinkedNotebook result) {
                if (!isAttachedToActivity()) {
                    return;
                }
                removeDialog(91);
                if (result != null) {
                    ToastUtils.showResourceAtGravity(R.string.linking_notebook_success, Toast.LENGTH_LONG, 0);
                } else {
                    // The message is chosen by network state when the task finishes, not when the
                    // failure happened.
                    if (NetworkUtils.isNetworkUnreachable(mActivity)) {
                        errorMessage = mActivity.getString(R.string.linking_notebook_error_no_network);
                    } else {
                        errorMessage = mActivity.getString(R.string.linking_notebook_error);
                    }
                    showDialogIfVisible(92);
                }
            }

        }.execute(new SharedNotebookRecord[]{nb});

    }

    public void onAccountChangedForNotebook() {
        if (isAttachedToActivity()) {
            // Only clears the forced progress indicator, and only while attached.
            setForceProgress(false);
        }
    }

    protected void refreshFragments() {
        LOG.debug("refreshFragments()", null);
        if (mActivity == null) {
            return;
        }

        // The digest flag is re-read before the page reloads, so rows that depend on it draw with
        // the current value.
        emailDigestEnabled = getAccount().info().isEmailDigestEnabled();

        if (null != pager && null != pagerAdapter && pagerAdapter.getCount() > 0) {
            // Only page 0 is told to reload, not every page.
            NotebookListPageFragment page = pagerAdapter.getPageFragment(0);
            if (null != page)
                page.onAccountUpdated();
        }
    }

    @Override
    protected void onStorageStateChanged() {
        NotebookListPageFragment page = null;
        // Unlike refreshFragments, this reloads the pager's current page, and does nothing while
        // the current item is -1.
        int pageIdx = pager.getCurrentItem();
        if (pageIdx >= 0) {
            page = pagerAdapter.getPageFragment(pageIdx);
        }
        if (page != null) {
            page.onAccountUpdated();
        }
    }

    void removeSubscription(String guid) {
        // The old level is kept as the value, but getNotificationLevel still reports NONE for any
        // unsubscribed guid. Select all is enabled because at least one notebook is now
        // unsubscribed.
        int oldLevel = selectedReminders.getInt(guid, NotificationLevel.NONE.getValue());
        selectedReminders.remove(guid);
        unselectedReminders.putInt(guid, oldLevel);
        reminderCount--;
        if (selectAllItem != null) {
            selectAllItem.setEnabled(true);
        }
        if (deselectAllItem != null) {
            deselectAllItem.setEnabled(!selectedReminders.isEmpty());
        }
        mActivity.setActionModeTitle(getToolbarTitle());
    }

    @Override
    public Tutorial.StepAction loadTutorialStep(final Tutorial.TutorialStep step, Bundle args) {
        Activity mActivity = this.mActivity;
        if (mActivity == null) {
            LOG.warn("loadTutorialStep mActivity is null!", null);
            return null;
        }

        // Steps are cached in helpStates. Only CREATE_NOTEBOOKS builds an action; any other step
        // is cached as null and returned as null.
        Tutorial.StepAction stepAction = helpStates.get(step);
        if (stepAction != null) {
            return stepAction;
        }

        switch (step) {
            case CREATE_NOTEBOOKS:
                stepAction = new Tutorial.StepAction(step, mActivity.getString(R.string.tutorial_create_notebooks_title), mActivity.getString(R.string.tutorial_create_notebooks_msg)) {
                    @Override
                    public void finishStep() {
                        // Removing the step from the cache when it finishes makes the next
                        // loadTutorialStep build a fresh action.
                        super.finishStep();
                        helpStates.remove(step);
                    }

                    public void showStep(boolean triggeredByUser) {
                    }

                    public void onStepChanged() {
                    }
                };
                break;
            default:
                break;
        }
        helpStates.put(step, stepAction);

        return stepAction;
    }

    void loadSavedStacks() {
        // Loads once per fragment. For example, "A,;,B,;," splits into ["A", "B"], because
        // String.split drops trailing empty strings, so the separator that onDestroy appends after
        // the last name does no harm.
        if (tagsLoaded) {
            return;
        }
        String savedTags = getAccount().info().getCollapsedStacks();
        if (!TextUtils.isEmpty(savedTags)) {
            String[] tags = savedTags.split(",;,");
            Collections.addAll(savedStackNames, tags);
        }
        tagsLoaded = true;
    }

    @Override
    public void onSkittleShown(@NonNull Skittle skittle) {
        skittlesBar = skittle;
        updateSkittlesVisibility();
    }

    protected void refreshCurrentPage() {
        if (pager == null || pagerAdapter == null || pagerAdapter.getCount() <= 0) {
            return;
        }
        // Notifies page 0, not the pager's current item, that the notebook data changed.
        NotebookListPageFragment page = pagerAdapter.getPageFragment(0);
        if (page != null) {
            page.onNotebooksChanged();
        }
    }

    protected void setPendingNotebook(NotebookQuery.NotebookFilterState info) {
        // A notebook with no guid is accepted only when it is marked selected.
        if (info.guid == null && !info.selected) {
            return;
        }

        // Don't open shared notebooks that the user can't see:
        if ((info.showShared || info.showBusiness) && !info.selected) {
            // A shared or business notebook that is not already selected is refused when access is
            // REVOKED, NONE or NEVER.
            SharePrivilege privilege = info.filterMode;
            if (privilege == SharePrivilege.REVOKED || privilege == SharePrivilege.NONE || privilege == SharePrivilege.NEVER) {
                return;
            }
        }

        pendingNotebook = info.clone();
        // In sharing mode every page is notified, so each can redraw its highlight for the new
        // pending notebook.
        if (inSharingMode) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                NotebookListPageFragment page = pagerAdapter.getPageFragment(i);
                if (page != null) {
                    page.onNotebooksChanged();
                }
            }
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account newAccount) {
        try {
            // Errors while rebuilding the adapter for the new account are logged and not rethrown.
            initPagerAdapter();
        } catch (Exception e) {
            LOG.error("onViewCreated/call - exception thrown calling init: ", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the selection mode read from saved state "s9". selectionMode is already
        // nonzero, so startSelectionMode skips its first-time checks and only rebuilds the action
        // mode and reloads.
        if (selectionMode != 0) {
            if (selectionMode == 1) {
                startSelectionMode(true, offlineRequestCode);
            } else {
                startSelectionMode(false, 0);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (skittlesBar != null)
            skittlesBar.onConfigurationChanged(newConfig);
        refreshCurrentPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment registers itself with the callback found for it before any other setup.
        ComponentLocator.INSTANCE.find(this, NotebookFragmentCallback.class).onNotebookFragment(this);

        // appContext must be set before super.onCreate, because the rest of the fragment reads
        // preferences through it.
        appContext = Evernote.getAppContext();
        super.onCreate(savedInstanceState);

        // The skittle is reached only through a host activity; without one skittlesHost stays null
        // and no skittle is used.
        if (mActivity instanceof SkittlesHost)
            skittlesHost = (SkittlesHost) mActivity;

        dialogHelper = new NotebookSubmitter(this, getAccount());

        if (savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle("s23");
            if (b != null) {
                pendingNotebook = NotebookQuery.NotebookFilterState.fromBundle(b);
            }

            pendingRefresh = savedInstanceState.getBoolean("s21", false);

            selectionMode = savedInstanceState.getInt("s9", 0);
            launchNotebookName = savedInstanceState.getString("s6");
            pendingIntent = (Intent) savedInstanceState.getParcelable("s5");
            // A link interrupted by recreation is restarted with the saved intent's data.
            if (pendingIntent != null && pendingIntent.getData() != null) {
                Uri data = pendingIntent.getData();
                new LinkNotebookTask(this).execute(new Uri[]{data});
            }
            b = savedInstanceState.getBundle("s3");
            if (b != null) {
                selectedNotebook = NotebookQuery.NotebookFilterState.fromBundle(b);
            }

            savedInstanceState.getString("s4");

            // Each Bundle falls back to an empty one, because onSaveInstanceState writes Bundles
            // only when they are non-empty.
            b = savedInstanceState.getBundle("s8");
            offlineSelectedLinked = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s7");
            selectedOfflineNotebooks = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s12");
            unselectedOffline = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s11");
            reminderSelectedOffline = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s10");
            selectedReminders = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s13");
            unselectedReminders = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s18");
            offlineSelectedNotes = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s19");
            pendingOfflineExtras = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s20");
            reminderExtras = b == null ? new Bundle() : b;

            b = savedInstanceState.getBundle("s17");
            syncTimes = b == null ? new Bundle() : b;

            // The counters and the loaded flag are also written only when nonzero or true, so
            // getInt's and getBoolean's defaults of 0 and false match "not saved".
            offlineNotebookCount = savedInstanceState.getInt("s14");

            reminderCount = savedInstanceState.getInt("s15");

            notebooksLoaded = savedInstanceState.getBoolean("s16");

            inSharingMode = savedInstanceState.getBoolean("s24", false);
            businessSetupPending = savedInstanceState.getBoolean("s25", false);
            showHints = savedInstanceState.getBoolean("s26");
            offlineRequestCode = savedInstanceState.getInt("s27");
        }

    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(int id) {
        // Dialog ids: 77 sort, 78 and 81 notebook editing, 79 and 82 stack rename and create, 80
        // stack merge, 83 stack picker, 85 notebook limit, 87 sync preference, 88 access revoked,
        // 89 to 92 linking, 93 unlink, 95 too many shortcuts, 96 business reminders, 99 delete.
        // Ids not built here go to the superclass.
        switch (id) {
            case 77: {
                int selected;
                // Maps sortBy to a list index and back. For example, sortBy 3 preselects index 2,
                // and tapping index 1 calls setSortOrder(2).
                switch (sortBy) {
                    case 2:
                        selected = 1;
                        break;
                    case 3:
                        selected = 2;
                        break;
                    default:
                        selected = 0;
                        break;
                }
                return DialogHelper.createPaddedENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.sort_notebooks_by)
                        .setSingleChoiceItems(R.array.linked_notebooks_sort_by, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int sortBy;
                                switch (which) {
                                    case 0:
                                        sortBy = 1;
                                        break;
                                    case 1:
                                        sortBy = 2;
                                        break;
                                    case 2:
                                        sortBy = 3;
                                        break;
                                    default:
                                        sortBy = -1;
                                        break;
                                }
                                setSortOrder(sortBy);
                                removeDialog(77);
                            }

                        })

                        .create();
            }
            case 78:
                return dialogHelper.buildDefaultDialog(false, selectedNotebook, null);
            case 79:
                return createStackDialog(false);
            case 80: {
                // The stack is captured when the dialog is built, so the merge renames the stack
                // the user chose even if selectedNotebook changes meanwhile.
                final NotebookQuery.NotebookFilterState stack = selectedNotebook;
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setMessage(R.string.merge_stack_msg)
                        .setTitle(R.string.merge_stack_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming merges into the existing stack by enqueueing
                                // SAVE_STACK on the background job service, with the name that
                                // updateStack stored in newStackName.
                                Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
                                Global.accountManager().putAccountInIntent(intent, getAccount());
                                intent.putExtra("old_stack", stack.filterText);
                                intent.putExtra("new_stack", newStackName);
                                EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

                                removeDialog(79);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            }
                        }).create();
            }
            case 81:
                return dialogHelper.buildDefaultDialog(true, selectedNotebook, new NotebookSubmitter.NameListener() {
                    @Override
                    public void onNameSaved(String name, boolean isBusiness) {
                        // On save, the opener is reset and armed with state 1, the new name, and
                        // the business flag in showShared. The notebook is opened when a guid is
                        // known, either now or later through handleExternalIntent's attachGuid.
                        PendingNotebookOpener opener = pendingOpener;
                        synchronized (opener) {
                            opener.pendingNotebookData.reset();
                            opener.state = 1;
                            NotebookQuery.NotebookFilterState data = opener.pendingNotebookData;
                            data.name = name;
                            data.showShared = isBusiness;
                            if (opener.hasPendingNotebook()) {
                                opener.retryOpen();
                            }
                        }
                    }
                });
            case 82:
                return createStackDialog(true);
            case 83: {
                Dialog dialog = null;
                if (selectedNotebook != null) {
                    ENAlertDialogBuilder builder = DialogHelper.createPaddedENAlertDialogBuilder(mActivity);
                    builder.setTitle(R.string.select_stack);
                    try {
                        List<String> stackNames;

                        // showShared picks the account's stack names; otherwise names come from
                        // NotebookStackNames. With no names, no dialog is built.
                        if (selectedNotebook.showShared) {
                            stackNames = getAccount().notebooks().getStackNames();
                        } else {
                            stackNames = NotebookStackNames.loadStackNames();
                        }

                        if (stackNames == null || stackNames.isEmpty()) {
                            return null;
                        }
                        // The notebook's current stack is removed from the choices, so picking it
                        // cannot be a no-op.
                        if (selectedNotebook.expanded) {
                            stackNames.remove(selectedNotebook.filterText);
                        }
                        String[] nameArray = stackNames.toArray(new String[stackNames.size()]);
                        builder.setItems(nameArray, new SaveNotebookClickListener(this, nameArray));
                    } catch (Exception e) {
                    }
                    dialog = builder.create();
                    dialog.setOnDismissListener(new DismissDialogListener(this));
                }
                return dialog;
            }
            case 85: {
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setTitle(R.string.max_notebooks_title)
                        .setMessage(R.string.max_notebooks_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
            case 87: {
                if (selectedNotebook == null) {
                    return null;
                }
                String nameFormat = mActivity.getString(R.string.sync_preference_title);
                ENAlertDialogBuilder builder = DialogHelper.createPaddedENAlertDialogBuilder(mActivity);
                LayoutInflater factory = mActivity.getLayoutInflater();
                View v = factory.inflate(R.layout.sync_preferences_dialog, null);
                RadioButton offline = (RadioButton) v.findViewById(R.id.offline);
                offline.setVisibility(View.VISIBLE);

                // The "don't sync" option is hidden, so only sync and offline can be chosen, even
                // when it is checked for NONE or NEVER.
                v.findViewById(R.id.dont_sync).setVisibility(View.GONE);

                switch (selectedNotebook.filterMode) {
                    case NONE:
                    case NEVER:
                        ((RadioButton) v.findViewById(R.id.dont_sync)).setChecked(true);
                        break;
                    case META:
                        ((RadioButton) v.findViewById(R.id.sync)).setChecked(true);
                        break;
                    case ALL:
                        offline.setChecked(true);
                        break;
                    default:
                        break;
                }
                final RadioGroup rg = (RadioGroup) v.findViewById(R.id.selection_group);
                final int initialCheckedId = rg.getCheckedRadioButtonId();

                builder.setTitle(String.format(nameFormat, selectedNotebook.name));
                builder.setView(v);
                // Set up the listeners after setting the initial check value.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newCheckedId = rg.getCheckedRadioButtonId();
                        // Nothing is written unless the checked option changed. For example, META
                        // preselects sync; choosing offline maps to ALL and sets the notebook
                        // offline.
                        if (initialCheckedId != newCheckedId) {
                            SharePrivilege newMode = SharePrivilege.NONE;
                            if (newCheckedId == R.id.dont_sync) {
                                LOG.info("Don't Sync Chosen", null);
                                newMode = SharePrivilege.NEVER;
                            } else if (newCheckedId == R.id.offline) {
                                LOG.info("Offline Chosen", null);
                                // Without the offline feature, the dialog closes and the upsell
                                // opens under id 104; no mode is written.
                                if (!Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, getAccount())) {
                                    removeDialog(87);
                                    NotebookUtil n = getAccount().notebooks();
                                    n.showOfflineUpsell(mActivity, NotebookFragment.this, 104, LOG, selectedNotebook.guid);
                                    return;
                                }
                                Tracker2.trackEventWithExtras("notebook", "set_offline", "notebook_option_business", null);
                                newMode = SharePrivilege.ALL;
                            } else if (newCheckedId == R.id.sync) {
                                LOG.info("Sync Chosen", null);
                                newMode = SharePrivilege.META;
                            }
                            // The in-memory mode changes first and is reverted if the database
                            // writes throw, so the dialog state matches what was stored.
                            SharePrivilege oldMode = selectedNotebook.filterMode;
                            selectedNotebook.filterMode = newMode;

                            Tracker2.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", newMode.getValue());
                            try {
                                boolean offlineEnabled = newMode == SharePrivilege.ALL;
                                getAccount().notebooks().setNotebookOffline(selectedNotebook.guid, true, offlineEnabled);
                                ContentValues cv = new ContentValues();
                                cv.put("sync_mode", newMode.getValue());
                                getAccount().provider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, cv, "guid=?",
                                        new String[]{selectedNotebook.guid});
                                refreshFragments();
                            } catch (Exception e) {
                                selectedNotebook.filterMode = oldMode;
                                LOG.error("error when updating linked notebook: " + e, null);
                            }

                        }
                        removeDialog(87);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(87);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(87);
                    }
                });
                return builder.create();
            }
            case 88: {
                return DialogHelper.createPaddedENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.access_revoked_title)
                        .setMessage(R.string.access_revoked_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(88);

                            }
                        })
                        .create();
            }
            case 89: {
                // The progress dialog exists only while a link is in progress; otherwise no dialog
                // is created.
                if (!linkingInProgress) {
                    return null;
                }
                ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(R.string.linking_notebook_get_info_progress));
                d.setIndeterminate(true);
                return d;
            }
            case 90: {
                // Built only when a shared notebook is waiting to be joined. Its text and buttons
                // are filled in onPrepareDialog, which also runs on every later show.
                if (pendingLinkNotebook == null) {
                    return null;
                }

                LayoutInflater factory = mActivity.getLayoutInflater();
                View v = factory.inflate(R.layout.join_notebook_dialog, null);

                ImageView iconView = (ImageView) v.findViewById(R.id.join_nb_icon);
                SvgBitmapUtil.setSvgImageToLayoutSize(iconView, R.raw.nb_invitation, mActivity);

                Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(v);
                return dialog;
            }
            case 91: {
                ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(R.string.linking_notebook_progress));
                d.setIndeterminate(true);
                return d;
            }
            case 92: {
                // Clearing pendingIntent here and in onPrepareDialog keeps a failed link from
                // being retried after recreation.
                pendingIntent = null;
                if (TextUtils.isEmpty(errorMessage)) {
                    return null;
                }
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(92);
                            }
                        })
                        .create();

            }
            case 93: {
                // Unlink applies only to business or shared notebooks; for any other notebook no
                // dialog is returned.
                if (selectedNotebook != null && (selectedNotebook.showBusiness || selectedNotebook.showShared)) {
                    return DialogHelper.createPaddedENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.unlink_notebook_title)
                            .setMessage(String.format(mActivity.getString(R.string.unlink_notebook_confirmation),
                                    selectedNotebook.name))
                            .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotebookQuery.NotebookFilterState nb = selectedNotebook;
                                    if (nb != null && (nb.showBusiness || nb.showShared)) {
                                        String guid = nb.guid;
                                        LOG.debug("unlinkNotebook linkedNotebook=" + guid + " from NotebookFragment "
                                                + NotebookFragment.this.hashCode(), null);
                                        // An empty guid cannot be unlinked, so the error dialog
                                        // shows instead of the task.
                                        if (TextUtils.isEmpty(guid)) {
                                            errorMessage = mActivity.getString(R.string.unlinking_notebook_error);
                                            showDialogIfVisible(92);
                                        } else {
                                            new UnlinkNotebookTask(NotebookFragment.this).execute(new String[]{guid});
                                        }
                                    }
                                    removeDialog(93);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeDialog(93);
                                }
                            }).create();
                }
                return null;
            }
            case 95: {
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                removeDialog(95);
                            }
                        })
                        .create();
            }
            case 96: {
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_reminders)
                        .setMessage(R.string.business_reminders_desc)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming loads invited emails in the background with a shared
                                // progress dialog, which is created once and reused by
                                // startSelectionMode.
                                GenericAsyncTask task = new GenericAsyncTask<>(new InvitedEmailsLoader(NotebookFragment.this));
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(mActivity);
                                }
                                progressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                task.execute(null);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }
            case 99: {
                if (selectedNotebook != null) {
                    NotebookUtil n = getAccount().notebooks();
                    return n.createDeleteNotebookDialog(selectedNotebook.guid, selectedNotebook.name, this, mActivity);
                }
                // With no selected notebook, it falls through to the superclass for this id.
                break;
            }
            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from the activity's inflater, not the passed inflater, and the toolbar
        // is themed before anything depends on the activity.
        ViewGroup root = (ViewGroup) SystemServices.getLayoutInflater(mActivity).inflate(R.layout.notebook_list_layout_v6, container, false);
        toolbar2 = (Toolbar) root.findViewById(R.id.toolbar_notebook);
        setToolbar(toolbar2);
        toolbar2.setTitleTextColor(this.getResources().getColor(R.color.yxcommon_day_ff333333_2));
        getToolbar().setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_more_green));

        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh_container);
        setupSwipeRefresh(layout, this);
        // Without an activity, only the bare layout is returned, and no pager, adapter or search
        // views are set up.
        if (mActivity == null) {
            return root;
        }

        pager = (CustomViewPager) root.findViewById(R.id.notebook_view_pager);

        // NB_SORT_BY defaults to 1, and the offline sort defaults to whatever sortBy was read.
        sortBy = appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("NB_SORT_BY", 1);

        offlineSortBy = appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", sortBy);

        if (skittlesHost != null && skittlesHost.getSkittle(this) != null) {
            skittlesBar = skittlesHost.getSkittle(this);
            skittlesBar.restoreState(savedInstanceState);
        }

        // After recreation the adapter is rebuilt directly. On a first creation it is built only
        // when an override intent exists, through setOverrideIntentAndCheck, which now finds the
        // pager.
        if (savedInstanceState != null) {
            initPagerAdapter();
        } else if (overrideIntent != null) {
            setOverrideIntentAndCheck(overrideIntent);
        }

        maybeShowBusinessSetup();

        searchBox = (EditText) root.findViewById(R.id.notebook_list_search);
        searchCancel = (ImageView) root.findViewById(R.id.notebook_list_search_cancel);
        EditText fix = (EditText) root.findViewById(R.id.notebook_list_search_fix);
        // Initial focus goes to the notebook_list_search_fix view, so the search box does not take
        // focus when the screen opens.
        fix.requestFocus();

        return root;
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy() - start : " + hashCode(), null);
        // Offline selection is reported inactive, and the collapsed stack names are saved as
        // "name,;," pairs, only while an account is logged in. For example, {A, B} is stored as
        // "A,;,B,;," in the set's iteration order.
        if (Global.accountManager().isLoggedIn()) {
            SyncService.setOfflineSelectionActive(false);
            // save the persisted stack tags:
            Iterator<String> i = savedStackNames.iterator();
            StringBuilder savedTags = new StringBuilder();
            while (i.hasNext()) {
                savedTags.append(i.next());
                savedTags.append(",;,");
            }
            getAccount().info().setCollapsedStacks(savedTags.toString().trim());
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionModeActive = false;
        // Any open selection action mode is closed together with the view.
        mActivity.dismissActionMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Deselect all turns off deselect and turns on select before moving the guids.
            case R.id.deselect_all:
                if (null != selectAllItem) {
                    selectAllItem.setEnabled(true);
                }
                if (null != deselectAllItem) {
                    deselectAllItem.setEnabled(false);
                }
                selectAllNotebooks(false);
                return true;
            case R.id.nb_multiselect:
                startSelectionMode(true, 102);
                return true;
            case R.id.nb_reminder_notifications:
                Tracker2.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                startSelectionMode(false, 0);
                return true;
            case R.id.new_notebook:
                Tracker2.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);
                // The new-notebook dialog 81 opens when there is no adapter or when the
                // submitter's canSubmit check returns false.
                if (pagerAdapter == null || !dialogHelper.canSubmit(true, true)) {
                    showDialog(81);
                }
                return true;
            case R.id.offline_sort_off:
            case R.id.offline_sort_on: {
                // offline_sort_on switches to sort value 5 and offline_sort_off restores sortBy.
                // The pages reload with that order but keep their current show-all flag.
                boolean on = (item.getItemId() == R.id.offline_sort_on);
                offlineSortBy = on ? 5 : sortBy;
                updatePageSettings(on, false, null);
                return true;
            }
            case R.id.search:
                startSearch();
                return true;
            case R.id.select_all:
                // For a business account in reminder mode whose pages show business notebooks but
                // no shared ones, select all opens dialog 96 instead. For example, business 3 and
                // shared 0 opens it, while shared 1 selects all directly.
                if (selectionMode == 2) {
                    boolean showBusinessReminders = false;
                    if (pagerAdapter != null && pager != null && shouldInterceptBack()) {
                        int businessCount = 0;
                        int sharedCount = 0;
                        int pagerCount = pagerAdapter.getCount();
                        for (int i = 0; i < pagerCount; i++) {
                            NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                            if (f != null && f.getNotebookCursor() != null) {
                                businessCount += f.getNotebookCursor().businessCount;
                                sharedCount += f.getNotebookCursor().sharedCount;
                            }
                        }
                        showBusinessReminders = businessCount > 0 && sharedCount == 0;
                    }
                    if (showBusinessReminders) {
                        showDialog(96);
                        return true;
                    }
                }
                // Both the tapped item and the stored select_all item are disabled, and deselect
                // is enabled, before the guids move.
                item.setEnabled(false);
                selectAllNotebooks(true);
                if (null != selectAllItem) {
                    selectAllItem.setEnabled(false);
                }
                if (null != deselectAllItem) {
                    deselectAllItem.setEnabled(true);
                }
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort_options:
                Tracker2.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);
                showDialog(77);
                return true;
            case R.id.sync:
                startManualSyncWithAccount();
                Tracker2.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog d) {
        if (d == null) {
            return;
        }

        switch (id) {
            case 90: {
                Tracker2.trackPageView("/joinSharedNotebook");

                // The description is HTML: grey text around the sharer's name and a dark bold
                // share name. The name falls back from joinUsername to the notebook's username,
                // then to a generic user string.
                final SharedNotebookRecord snr = pendingLinkNotebook;
                app.account.LinkedNotebook lnb = snr.linkedNotebook;
                if (lnb != null) {
                    TextView description = (TextView) d.findViewById(R.id.desc);
                    String name = joinUsername != null ? joinUsername : lnb.getUsername();
                    if (TextUtils.isEmpty(name)) {
                        name = mActivity.getResources().getString(R.string.evernote_user);
                    }
                    String shareName = "<font color=#898e90>"
                            + String.format(mActivity.getResources().getString(R.string.join_notebook_body), name, "</font><font color=#656565><b>" + lnb.getShareName() + "</b></font><font color=#898e90>")
                            + "</font>";
                    description.setText(Html.fromHtml(shareName));
                }
                d.findViewById(R.id.ok).setOnClickListener(new LinkNotebookClickListener(this, snr));

                // Cancel clears the link action from the override intent, so it is not offered
                // again, and drops the saved intent.
                d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearPendingAction("ACTION_LINK_NOTEBOOK");
                        Tracker2.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        pendingIntent = null;
                        removeDialog(90);
                    }
                });

                // Backing out of the join dialog also finishes the activity.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Tracker2.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        pendingIntent = null;
                        finishActivity();

                    }
                });
                break;
            }
            case 92: {
                pendingIntent = null;
                // The error dialog may be reused, so its message is set again each time it shows.
                TextView msgView = (TextView) d.findViewById(android.R.id.message);
                if (msgView != null) {
                    msgView.setText(errorMessage);
                }
                break;
            }
            case 93: {
                if (selectedNotebook != null && (selectedNotebook.showBusiness || selectedNotebook.showShared)) {
                    TextView message = (TextView) d.findViewById(android.R.id.message);
                    message.setText(String.format(mActivity.getString(R
                            .string.unlink_notebook_confirmation), selectedNotebook.name));
                }
                break;

            }
            default:
                super.onPrepareDialog(id, d);
                break;
        }
    }

    @Override
    public void onResume() {
        LOG.debug("onResume() " + hashCode(), null);
        super.onResume();
        // The sharing permission is re-read on every resume, and a refresh deferred by
        // handleExternalIntent runs now.
        sharingEnabled = getAccount().info().canShareNotebooks();
        LOG.debug("onResume()mIsNBSharingEnabled=" + sharingEnabled, null);
        refreshToolbarMenu();
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshFragments();
        }
        PreferenceRegistry.BooleanPref showOfflineUpsell = PreferenceRegistry.offlineNotebooksUpsellActivatedFor3rdNb;
        // The offline upsell for a third or later notebook shows once: the trigger flag is cleared
        // and the "seen" flag is set right after.
        if (showOfflineUpsell.get()) {
            LOG.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook",
                    null);
            betterShowDialog(84);
            showOfflineUpsell.set(Boolean.FALSE);
            PreferenceRegistry.offlineNotebooksUpsellSeen.set(Boolean.TRUE);
        }
        // An open new-notebook dialog hides its upgrade notice once the account is premium. Any
        // failure while doing this is only logged.
        if (isDialogShowing(81)) {
            try {
                Dialog dialog = getDialogById(81);
                if (getAccount().info().isPremium()) {
                    dialog.findViewById(R.id.upgrade_required_view).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LOG.error("onResume - exception thrown when updating notebook dialog views: ", e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field is written only when set or non-empty; onCreate reads a missing key back as
        // null, 0, false or an empty Bundle.
        if (pendingNotebook != null) {
            Bundle b = new Bundle();
            pendingNotebook.saveToBundle(b);
            outState.putBundle("s23", b);
        }
        if (launchNotebookName != null) {
            outState.putString("s6", launchNotebookName);
        }
        if (pendingIntent != null) {
            outState.putParcelable("s5", pendingIntent);
        }
        outState.putBoolean("s21", pendingRefresh);
        if (selectedNotebook != null) {
            Bundle b = new Bundle();
            selectedNotebook.saveToBundle(b);
            outState.putBundle("s3", b);
        }
        if (offlineSelectedLinked.size() > 0) {
            outState.putBundle("s8", offlineSelectedLinked);
        }
        if (selectedOfflineNotebooks.size() > 0) {
            outState.putBundle("s7", selectedOfflineNotebooks);
        }
        if (unselectedOffline.size() > 0) {
            outState.putBundle("s12", unselectedOffline);
        }
        if (reminderSelectedOffline.size() > 0) {
            outState.putBundle("s11", reminderSelectedOffline);
        }
        if (offlineSelectedNotes.size() > 0) {
            outState.putBundle("s18", offlineSelectedNotes);
        }
        if (pendingOfflineExtras.size() > 0) {
            outState.putBundle("s19", pendingOfflineExtras);
        }
        if (reminderExtras.size() > 0) {
            outState.putBundle("s20", reminderExtras);
        }
        if (selectionMode != 0) {
            outState.putInt("s9", selectionMode);
        }
        if (selectedReminders.size() > 0) {
            outState.putBundle("s10", selectedReminders);
        }
        if (unselectedReminders.size() > 0) {
            outState.putBundle("s13", unselectedReminders);
        }

        if (offlineNotebookCount > 0) {
            outState.putInt("s14", offlineNotebookCount);
        }
        if (reminderCount > 0) {
            outState.putInt("s15", reminderCount);
        }

        if (notebooksLoaded) {
            outState.putBoolean("s16", notebooksLoaded);
        }
        if (syncTimes.size() > 0) {
            outState.putBundle("s17", syncTimes);
        }
        // These four are always written, so their values survive even when false or 0.
        outState.putBoolean("s24", inSharingMode);
        outState.putBoolean("s25", businessSetupPending);
        outState.putBoolean("s26", showHints);
        outState.putInt("s27", offlineRequestCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Scrolling moves the refresh spinner's end target, which getPullRefreshOffset bases on
        // the list position.
        onRefreshDismissed();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        // On tablets the skittle hides while the soft keyboard is open and shows again when it
        // closes.
        if (TabletDetector.isTablet()) {
            if (skittlesBar != null) {
                if (visible) {
                    skittlesBar.hide();
                } else {
                    skittlesBar.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so preference callbacks arrive only while the
        // fragment is started.
        getAccount().info().registerListener(syncPreferenceListener);

    }

    @Override
    public void onStop() {
        LOG.debug("onStop() : " + hashCode(), null);
        getAccount().info().removeListener(syncPreferenceListener);
        super.onStop();
    }

    public void selectNotebookByGuid(String nbGuid) {
        // Works only in sharing mode. It records the guid as pending, stops at the first page that
        // selects it, and remembers in notFoundInNotebooks whether no page had it.
        if (inSharingMode) {
            final NotebookQuery.NotebookFilterState nb = new NotebookQuery.NotebookFilterState();
            nb.guid = nbGuid;
            nb.hasChanges = false;
            setPendingNotebook(nb);
            int pagerCount = pagerAdapter.getCount();
            boolean found = false;
            for (int i = 0; !found && i < pagerCount; i++) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null && f.selectNotebookByGuid(nbGuid)) {
                    pager.setCurrentItem(i);
                    found = true;
                    break;
                }
            }
            notFoundInNotebooks = !found;
        }
    }

    @Override
    public void onAccountUpdated() {
        LOG.debug("refresh()", null);
        if (mActivity == null) {
            return;
        }
        sharingEnabled = getAccount().info().canShareNotebooks();
        LOG.debug("refresh()mIsNBSharingEnabled=" + sharingEnabled, null);
    }

    void setNotificationLevel(String guid, @NonNull NotificationLevel level) {
        // reminderCount rises only when the guid was not already subscribed. For example, changing
        // a from NOTIFICATION to EMAIL_AND_NOTIFICATION keeps the count the same.
        boolean alreadySubscribed = selectedReminders.containsKey(guid);
        selectedReminders.putInt(guid, level.getValue());
        unselectedReminders.remove(guid);
        if (!alreadySubscribed) {
            reminderCount++;
        }
        if (selectAllItem != null) {
            // Select all stays enabled while any notebook is still unsubscribed.
            selectAllItem.setEnabled(!unselectedReminders.isEmpty());
        }
        if (deselectAllItem != null) {
            deselectAllItem.setEnabled(true);
        }
        mActivity.setActionModeTitle(getToolbarTitle());

    }

    protected boolean maybeShowBusinessSetup() {
        // Prompts only for business accounts that are not isBob, that have no default business
        // notebook, and whose account says to prompt, and never while a setup is already pending.
        // It returns true only when it launched the setup activity.
        if (!businessSetupPending && isAttachedToActivity()) {
            if (!shouldInterceptBack()) {
                return false;
            }
            AccountInfo2 info = getAccount().info();
            if (info.isBob()) {
                return false;
            }
            if (info.getBusinessDefaultNotebookGuid() == null &&
                    !PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.value() &&
                    info.shouldPromptDefaultBusinessNotebook()) {
                Intent setupNotebook = new Intent(mActivity, DefaultBusinessNotebookActivity.class);
                launchIntentForResult(setupNotebook, -1);
                businessSetupPending = true;
                return true;
            }
        }
        return false;
    }

    public boolean isNotebookNotFound() {
        return notFoundInNotebooks;
    }

    protected boolean showDialogIfVisible(int dialog) {
        // Dialogs show only when lifecycleState is exactly 2; otherwise the call is dropped and
        // false is returned.
        if (lifecycleState == 2) {
            showDialog(dialog);
            return true;
        }
        return false;
    }

    /**
     * Starts offline selection (mode 1) or reminder selection (mode 2). On the first start it
     * checks the offline feature and shows the upsell with requestCode if the feature is off, sets
     * selectionMode, and disables multi-select in offline mode. When a mode is already set, as
     * after recreation, it only rebuilds the action mode and reloads.
     */
    public void startSelectionMode(final boolean offlineMode, final int requestCode) {
        this.offlineMode = offlineMode;
        boolean isActive = (selectionMode != 0);
        if (!isActive) {
            if (offlineMode && !Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, getAccount())) {
                NotebookUtil n = getAccount().notebooks();
                n.showOfflineUpsell(mActivity, NotebookFragment.this, requestCode, LOG, null);
                return;
            }
            selectionMode = offlineMode ? 1 : 2;

            if (multiSelectItem != null) {
                multiSelectItem.setEnabled(!offlineMode);
            }

            if (selectionMode == 1) {
                Tracker2.trackPageView("/offlineNotebooks");
            } else if (mActivity != null) {
                // Entering reminder mode broadcasts SUBSCRIPTIONS_UPDATED.
                Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
                ContextExtensionsKt.sendEvernoteBroadcast(mActivity, intent);
            }

        }
        refreshToolbarMenu();
        // Two action mode callbacks are used. The one for NotebookActivity neither disables
        // refresh nor sets the title; the other does both. Their item handling and menu
        // preparation are the same.
        if (mActivity instanceof NotebookActivity) {
            getToolbar().startActionMode(new ActionMode.Callback() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return onOptionsItemSelected(item);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The menu is stored on the fragment, and onPrepareActionMode reads its items
                    // from that stored menu.
                    NotebookFragment.this.menu = menu;
                    actionModeActive = true;

                    mActivity.setActionMode(mode);

                    mode.getMenuInflater().inflate(offlineMode ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);

                    // This callback returns true, so the action mode is kept, as in the other
                    // branch. Its onDestroyActionMode later calls exitSelectionMode.
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    exitSelectionMode();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The select and deselect items are enabled from the Bundles of the active
                    // mode. For example, mode 1 with only unselectedOffline non-empty enables
                    // select and disables deselect.
                    selectAllItem = NotebookFragment.this.menu.findItem(R.id.select_all);
                    deselectAllItem = NotebookFragment.this.menu.findItem(R.id.deselect_all);
                    offlineSortOnItem = NotebookFragment.this.menu.findItem(R.id.offline_sort_on);
                    offlineSortOffItem = NotebookFragment.this.menu.findItem(R.id.offline_sort_off);

                    if (selectAllItem != null) {
                        if (selectionMode == 1) {
                            selectAllItem.setEnabled(!reminderSelectedOffline.isEmpty() || !unselectedOffline.isEmpty());
                        } else {
                            selectAllItem.setEnabled(!unselectedReminders.isEmpty());
                        }
                    }
                    if (deselectAllItem != null) {
                        if (selectionMode == 1) {
                            deselectAllItem.setEnabled(!selectedOfflineNotebooks.isEmpty() || !offlineSelectedLinked.isEmpty());
                        } else {
                            deselectAllItem.setEnabled(!selectedReminders.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem m = menu.getItem(i);
                        switch (m.getItemId()) {
                            case R.id.offline_sort_off:
                                m.setVisible(selectionMode == 1 && offlineSortBy == 5);
                                break;
                            case R.id.offline_sort_on:
                                m.setVisible(selectionMode == 1 && offlineSortBy != 5);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        } else {
            getToolbar().startActionMode(new ActionMode.Callback() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return onOptionsItemSelected(item);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    NotebookFragment.this.menu = menu;
                    actionModeActive = true;

                    mActivity.setActionMode(mode);
                    setRefreshEnabled(true);

                    mode.getMenuInflater().inflate(offlineMode ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);

                    mode.setTitle(getToolbarTitle());

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    exitSelectionMode();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    selectAllItem = NotebookFragment.this.menu.findItem(R.id.select_all);
                    deselectAllItem = NotebookFragment.this.menu.findItem(R.id.deselect_all);
                    offlineSortOnItem = NotebookFragment.this.menu.findItem(R.id.offline_sort_on);
                    offlineSortOffItem = NotebookFragment.this.menu.findItem(R.id.offline_sort_off);

                    if (selectAllItem != null) {
                        if (selectionMode == 1) {
                            selectAllItem.setEnabled(!reminderSelectedOffline.isEmpty() || !unselectedOffline.isEmpty());
                        } else {
                            selectAllItem.setEnabled(!unselectedReminders.isEmpty());
                        }
                    }
                    if (deselectAllItem != null) {
                        if (selectionMode == 1) {
                            deselectAllItem.setEnabled(!selectedOfflineNotebooks.isEmpty() || !offlineSelectedLinked.isEmpty());
                        } else {
                            deselectAllItem.setEnabled(!selectedReminders.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem m = menu.getItem(i);
                        switch (m.getItemId()) {
                            case R.id.offline_sort_off:
                                m.setVisible(selectionMode == 1 && offlineSortBy == 5);
                                break;
                            case R.id.offline_sort_on:
                                m.setVisible(selectionMode == 1 && offlineSortBy != 5);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        // The pages are reloaded with the offline flag on. If, after a successful load,
        // notebooksLoaded is still false, PageLoadCallback runs in the background behind a "please
        // wait" dialog.
        if (!notebooksLoaded) {
            updatePageSettings(true, false, new AsyncTaskListener<Boolean>() {
                @Override
                public void onCompleted(Exception e, Boolean result) {
                    if (e == null && result == Boolean.TRUE) {
                        if (!notebooksLoaded) {
                            GenericAsyncTask task = new GenericAsyncTask<>(new PageLoadCallback(NotebookFragment.this));
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(mActivity);
                            }
                            progressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            task.execute(null);
                        }
                    }
                }

                @Override
                public void onStarted() {
                }
            });
        } else {
            refreshToolbarMenu();
        }
        // Marks offline selection active for the sync service; exitSelectionMode and onDestroy set
        // it back to false.
        SyncService.setOfflineSelectionActive(true);
    }

    @Override
    public void onRefreshDismissed() {
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setProgressViewEndTarget(true, getPullRefreshOffset());
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void renameStack(NotebookQuery.NotebookFilterState nb, String newName) {
        // The task shows forced progress, runs updateStack off the main thread, and turns any
        // exception into "error, <message>" shown as a toast. Progress is cleared on cancel or
        // when it finishes while attached.
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onCancelled() {
                setForceProgress(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setForceProgress(true);
            }

            @Override
            protected String doInBackground(Object... params) {
                try {
                    NotebookQuery.NotebookFilterState stack = (NotebookQuery.NotebookFilterState) params[0];
                    String name = (String) params[1];
                    updateStack(stack, name);
                    return null;
                } catch (Exception e) {
                    LOG.error(e.toString(), e);
                    return mActivity.getResources().getString(R.string.error) + ", " + e.toString();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (!isAttachedToActivity()) {
                    return;
                }
                setForceProgress(false);
                if (error != null) {
                    ToastUtils.showText(error, Toast.LENGTH_SHORT);
                }
            }
        };
        // The name is validated before the task runs. Empty gives error (1, 0), over 100
        // characters gives (1, 1), and a failed pattern gives (1, 2).
        if (TextUtils.isEmpty(newName)) {
            dialogHelper.showError(1, 0);
            return;
        }
        if (newName.length() > 100) {
            dialogHelper.showError(1, 1);
            return;
        }
        // The pattern allows 1 to 100 characters: a first and last character that is neither a
        // control character nor a separator, and up to 98 middle characters that may include
        // spaces but no control characters or line or paragraph separators. For example, "My
        // Stack" passes and " Work" fails.
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(newName)
                .matches()) {
            dialogHelper.showError(1, 2);
            return;
        }
        task.execute(nb, newName);
    }

    /**
     * Moves notebook nb into stack stackName, with the same checks as renameStack. A valid change
     * enqueues SAVE_NOTEBOOK, filling the extras from nb's fields and the account, and closes
     * dialog 82.
     */
    protected void saveNotebook(NotebookQuery.NotebookFilterState nb, String stackName) {
        if (nb == null) {
            return;
        }
        String oldStack = nb.filterText;
        if (TextUtils.isEmpty(stackName)) {
            dialogHelper.showError(1, 0);
            return;
        }
        if (stackName.length() > 100) {
            dialogHelper.showError(1, 1);
            return;
        }
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(stackName)
                .matches()) {
            dialogHelper.showError(1, 2);
            return;
        }
        // stackName is non-empty by this point, so only a name equal to the current stack closes
        // the dialog without saving.
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(stackName) || stackName.equals(oldStack)) {
            removeDialog(82);
            return;
        }
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        intent.putExtra("is_business", nb.showShared);
        intent.putExtra("guid", nb.guid);
        intent.putExtra("name", nb.name);
        intent.putExtra("stack", TextUtils.isEmpty(stackName) ? null : stackName);
        intent.putExtra("is_linked", nb.showBusiness);
        intent.putExtra("workspace", nb.shareName);
        Global.accountManager().putAccountInIntent(intent, getAccount());
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
        removeDialog(82);
    }

    @Override
    public void configureSyncFilterIntentFilter(@NonNull IntentFilter filter) {
        // Adds the notebook and note actions handled in handleExternalIntent, plus logout, message
        // sync and thread-state actions. It then lets configureSyncFilter add its own, and
        // installs the filter only while attached.
        filter.addAction("com.obnevio.action.CHUNK_DONE");
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.action.NOTE_DELETED");
        filter.addAction("com.obnevio.action.NOTE_UPLOADED");
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        configureSyncFilter(filter);
        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(filter);
        }
    }

    /**
     * Called from renameStack's background thread, so all dialog work is posted to the UI thread.
     * An unchanged name just closes dialog 79. A name that already has notebooks stores
     * newStackName and asks for a merge with dialog 80. Any other name enqueues SAVE_STACK and
     * closes dialog 79.
     */
    protected void updateStack(NotebookQuery.NotebookFilterState stack, String newName) {
        String oldStack = stack.filterText;
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(newName) || newName.equals(oldStack)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
        } else if (getAccount().notebooks().hasNotebooksInStack(newName, shouldInterceptBack())) {
            newStackName = newName;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(80);
                }
            });
        } else {
            Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
            Global.accountManager().putAccountInIntent(intent, getAccount());
            intent.putExtra("old_stack", oldStack);
            // An empty new name is sent as null.
            intent.putExtra("new_stack", TextUtils.isEmpty(newName) ? null : newName);
            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
        }
    }

    protected void updateSkittlesVisibility() {
        if (skittlesBar != null) {
            // The skittle is hidden in action mode and for isBob business accounts. Otherwise it
            // shows in business mode only for business accounts, with skittlesListener as its
            // click handler; other accounts get no listener from here.
            if (!isTagsList()) {
                skittlesBar.setVisibility(View.GONE);
            } else {
                boolean showingBusiness = shouldInterceptBack();
                skittlesBar.setVisibility(View.VISIBLE);
                skittlesBar.setBusinessMode(showingBusiness);
                skittlesBar.setItemClickListener(showingBusiness ? skittlesListener : null);
            }
        }
    }

    public boolean shouldRegisterSkittles() {
        return true;
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public String getDefaultTitle() {
        return "NotebookFragment";
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setMaskVisibility(boolean visible) {

    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * Finishes an email digest toggle for selectedNotebook. On success it unsubscribes a notebook
     * that had EMAIL_AND_NOTIFICATION, or sets that level otherwise, and redraws. On failure it
     * shows a toast. In both cases, while attached, it clears the selection, the progress
     * indicator and the task reference.
     */
    @SuppressLint("StaticFieldLeak")
    class EmailDigestAsyncTask extends EmailDigestTask {

        public EmailDigestAsyncTask(Context context, AccountInfo2 user) {
            super(context, user);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A result that arrives after detach is dropped without touching the UI or the fields.
            if (!isAttachedToActivity()) {
                return;
            }
            if (result != null && result) {
                NotebookQuery.NotebookFilterState nb = selectedNotebook;
                if (null != nb) {
                    if (nb.viewMode == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                        removeSubscription(nb.guid);
                    } else {
                        setNotificationLevel(nb.guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                    }
                    refreshCurrentPage();
                }
            } else {
                ToastUtils.showResourceAtGravity(R.string.enable_email_digest_failed, Toast.LENGTH_SHORT, 0);
            }
            selectedNotebook = null;
            setForceProgress(false);
            emailDigestTask = null;
        }
    }
}
