/*
 * Runs the configuration screen for a 4x2 home-screen widget: it loads the widget's
 * WidgetSettingsValues, binds them to spinners, dialogs and icons, and on save stores them, sends
 * analytics and queues a widget update. Notebook names are resolved by a ThrottledScheduler
 * (refreshTask) whose Boolean items mean "resolve the save-in notebook" (false) or "resolve the
 * filter notebook" (true). Tag and saved-search choices load through an AsyncTask into a
 * cursor-backed spinner adapter. Child screens report back through onActivityResult under request
 * codes 1000 to 1003. The two option dialogs share backupValue, which holds the pre-dialog value
 * so cancel can restore it.
 */
package com.evernote.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.util.ViewAndStringUtils;

import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.ThrottledScheduler;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.ViewOptionsHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ViewOptionsDialog;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.evernote.util.Global2;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.ViewUtils;
import com.evernote.util.WidgetTracker;
import com.obnevio.oldEverTask.R;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import lifecycle.LifecycleTransformers;
import logging.Logger2;
import query.QueryResult;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ViewOptionsDialog.OptionsProvider so the view-options dialog reads its current flags
 * from settingsValues through getOptionFlags.
 */
public class Widget4x2SettingsActivity extends WidgetBaseActivity implements ViewOptionsDialog.OptionsProvider
{
    protected static final Logger2 LOG;
    /**
     * Index 0 of each projection is the display name and index 1 the guid; NoteListSpinnerAdapter
     * is built with columns 0 and 1 and doInBackground compares keys against column 1, so this
     * order must not change.
     */
    private static final String[] PERSONAL_TAG_COLUMNS;
    private static final String[] BUSINESS_TAG_COLUMNS;
    private static final String[] SAVED_SEARCH_COLUMNS;
    /**
     * The ArrayAdapter is built over noteListTypes itself, so adding or removing SAVED_SEARCH
     * through the adapter also changes noteListTypes, which refreshViews scans to find the
     * selected position.
     */
    private ArrayAdapter<WidgetListType> noteListAdapter;
    private List<WidgetListType> noteListTypes;
    private HorizontalIconRadioGroup barStyleRadioGroup;
    /**
     * Theme value captured by the last refreshViews; saveSettings compares it with
     * settingsValues.theme to decide whether a theme change is tracked.
     */
    private int currentBarStyle;
    /**
     * Set when the scheduler had to swap a missing notebook for a default and already pushed that
     * change, so leaving through back or the close button still sends a widget update without a
     * save; kept across recreation in onSaveInstanceState.
     */
    protected boolean shouldRefreshWidget;
    private ViewOptionsDialog.ViewOptionsAdapter viewOptionsAdapter;
    /**
     * At most one list load is live: loadNoteListItems cancels the previous task before starting a
     * new one, and a task that finishes normally clears this field.
     */
    protected AsyncTask<Integer, Void, Boolean> listLoadTask;

    private AccountListAdapter accountSpinnerAdapter;
    protected Spinner accountSpinner;
    protected View accountDivider;
    protected View accountHeader;

    /**
     * Created in onCreate and set to null in onDestroy, which is why every caller checks it for
     * null before enqueueing.
     */
    protected ThrottledScheduler<Boolean> refreshTask;
    private Toolbar toolbar;
    /**
     * Slot i shows the icon for settingsValues.buttons[i]; onActivityResult(1000) and refreshViews
     * both write these views.
     */
    private ImageView[] actionBarIcons;
    protected View listViewShowsLayout;
    private View customizeActionBar;
    protected Spinner noteListTypesSpinner;
    protected Spinner filterBySpinner;
    protected View emptyNoteListLayout;
    protected TextView emptyNoteListKey;
    protected TextView saveInNotebookText;
    protected TextView selectNotebookText;
    private TextView listOptionsText;
    protected TextView viewOptionsTitle;
    /**
     * Copy of settingsValues.buttons taken when the customize screen opens; while it is still all
     * zeros saveSettings skips the customize tracking call.
     */
    protected int[] iconSnapshot;

    protected NoteListSpinnerAdapter listAdapter;
    private BroadcastReceiver chunkDoneReceiver;
    protected View.OnClickListener viewOptionsClickListener;
    protected View.OnClickListener reminderSortClickListener;
    /**
     * Holds the option value from before a dialog opened, or -1 when no dialog edit is in
     * progress; the cancel buttons restore it and updateListOptionLabel prefers it over the live
     * value while it is 0 or more.
     */
    protected int backupValue;

    public Widget4x2SettingsActivity() {
        super();
        this.listAdapter = null;
        new Handler(Looper.getMainLooper());
        this.actionBarIcons = new ImageView[WidgetSettingsValues.MEDIUM_BUTTON_COUNT];
        this.shouldRefreshWidget = false;
        // Default list types in spinner order; SAVED_SEARCH is appended later, and only once the
        // current account is found to have at least one saved search.
        this.noteListTypes = (List<WidgetListType>)new ArrayList<WidgetListType>() {
            {
                this.add(WidgetListType.LAST_VIEWED);
                this.add(WidgetListType.LAST_UPDATED);
                this.add(WidgetListType.NOTEBOOK);
                this.add(WidgetListType.REMINDERS);
                this.add(WidgetListType.SHORTCUTS);
                this.add(WidgetListType.TAG);
            }
        };
        this.iconSnapshot = new int[5];
        // A finished sync chunk can change notebook names or guids, so both the save-in and filter
        // names are re-resolved; the receiver is only registered between onStart and onStop.
        this.chunkDoneReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                requestRefresh(Widget4x2SettingsActivity.this);
            }
        };
        // Resetting backupValue before showDialog lets onCreateDialog capture the current value as
        // the new restore point; dialog id 1 is the view-options dialog and id 0 the reminder sort
        // dialog.
        this.viewOptionsClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                Widget4x2SettingsActivity.this.backupValue = -1;
                Widget4x2SettingsActivity.this.showDialog(1);
            }
        };
        this.reminderSortClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                Widget4x2SettingsActivity.this.backupValue = -1;
                Widget4x2SettingsActivity.this.showDialog(0);
            }
        };
        this.backupValue = -1;
    }

    /**
     * Queues false and then true in one call so a single process pass resolves both the save-in
     * and the filter notebook name; a null refreshTask (after onDestroy) makes this a no-op.
     */
    static void requestRefresh(final Widget4x2SettingsActivity widget4x2SettingsActivity) {
        if (widget4x2SettingsActivity.refreshTask != null) {
            widget4x2SettingsActivity.refreshTask.enqueueAll(new Boolean[] { false, true });
        }
    }

    /**
     * Opens the default business notebook picker under request code 1003 and, meanwhile, moves the
     * account spinner to the first local account; onActivityResult(1003) moves it to the first
     * linked account on success, and a cancel finishes the screen. The index is range-checked
     * because indexOfFirstLocal can return a value outside the adapter.
     */
    static void startBusinessNotebookPicker(final Widget4x2SettingsActivity widget4x2SettingsActivity, final Account account) {
        final Intent intent = new Intent(widget4x2SettingsActivity, DefaultBusinessNotebookActivity.class);
        Global2.accountManager().putAccountInIntent(intent, account);
        widget4x2SettingsActivity.startActivityForResult(intent, 1003);
        final int firstLocal = widget4x2SettingsActivity.accountSpinnerAdapter.indexOfFirstLocal();
        if (firstLocal >= 0 && firstLocal < widget4x2SettingsActivity.accountSpinnerAdapter.getCount()) {
            widget4x2SettingsActivity.accountSpinner.setSelection(firstLocal);
        }
    }

    /**
     * Fallback guid when a stored notebook no longer resolves: business mode gives the business
     * default, a personal non-linked selection gives the personal default, and anything else gives
     * null. Example: businessMode false with isLinked true returns null.
     */
    static String pickNotebookGuid(final Widget4x2SettingsActivity widget4x2SettingsActivity, final boolean businessMode, final boolean isLinked, final AccountInfo2 accountInfo2) {
        if (businessMode) {
            return accountInfo2.getBusinessDefaultNotebookGuid();
        }
        if (!isLinked) {
            return accountInfo2.getDefaultNotebookGuid();
        }
        return null;
    }

    static {
        LOG = Logger2.create(Widget4x2SettingsActivity.class);
        PERSONAL_TAG_COLUMNS = new String[] { "name", "guid" };
        BUSINESS_TAG_COLUMNS = new String[] { "name", "guid" };
        SAVED_SEARCH_COLUMNS = new String[] { "name", "guid" };
    }

    /**
     * Asks the saved-search provider for at most one row (limit=1, guid column only) and emits
     * true when any row comes back. With no valid account it emits nothing, so subscribers get no
     * callback; the query runs on the io scheduler, results arrive on the main thread, and the
     * stream is bound to this activity's lifecycle.
     */
    private Observable<Boolean> hasSavedSearches() {
        final Uri uri = ProviderUris.SavedSearchListUris.savedSearchesUri.buildUpon().appendQueryParameter("limit", Integer.toString(1)).build();
        final Account account = this.settingsValues.account;
        final DataQueries.UriQuery query = DataQueries.queryUri(uri).projection("guid");
        final Observable<QueryResult> results = account != null && account.isValid() ? Observable.fromCallable(() -> query.execute(account)) : Observable.<QueryResult>empty();
        return results.map(new Function<QueryResult, Boolean>() {
            @Override
            public Boolean apply(final QueryResult result) throws Exception {
                return result.count() != 0;
            }
        }).compose(LifecycleTransformers.<Boolean>bindTo(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only a guid different from the stored one changes settings; guid must be non-null because
     * equals is called on it. The account spinner passes refresh=false because it requests a
     * combined refresh itself right after.
     */
    private void setNotebookSelection(final String guid, final boolean isLinked, final boolean refresh) {
        if (!guid.equals(this.settingsValues.saveInNotebookGuid)) {
            this.settingsValues.saveInNotebookGuid = guid;
            this.settingsValues.saveInNotebookIsLinked = isLinked;
            if (refresh && this.refreshTask != null) {
                this.refreshTask.enqueue(false);
            }
        }
    }

    /**
     * Builds the settings for widget n before any view reads them, then lets the base class reset
     * them when no user is logged in.
     */
    @Override
    protected void initSettingsValues(final int n) {
        this.settingsValues = new WidgetSettingsValues(this, n, 3, 13);
        this.resetSettingsIfLoggedOut();
    }

    /**
     * Runs inside the list-load task's doInBackground. Only SAVED_SEARCH and TAG build a query;
     * every other type, an unknown id, or a failing query returns null, which doInBackground
     * reports as a failed load. Rows come back sorted by upper-cased name with localized
     * collation.
     */
    protected Cursor queryNoteListCursor(final int n) {
        final WidgetListType noteListType = WidgetListType.getNoteListType(n);
        String s = null;
        Uri uri = null;
        String[] array = null;
        if (noteListType != null) {
            switch (noteListType) {
                default: {
                    return null;
                }
                case SAVED_SEARCH: {
                    String selection;
                    // Business mode keeps only business saved searches; otherwise the selection
                    // keeps personal-linked ones plus account-wide non-business, non-linked ones.
                    if (this.isBusinessMode()) {
                        selection = "is_business=1";
                    }
                    else {
                        selection = "is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)";
                    }
                    uri = ProviderUris.SavedSearchListUris.savedSearchesUri;
                    array = Widget4x2SettingsActivity.SAVED_SEARCH_COLUMNS;
                    s = selection;
                    break;
                }
                case TAG: {
                    if (this.isBusinessMode()) {
                        uri = (this.isBusinessMode() ? ProviderUris.BusinessTagUris.businessTagsUri : ProviderUris.TagUris.tagsUri);
                        array = Widget4x2SettingsActivity.BUSINESS_TAG_COLUMNS;
                        break;
                    }
                    uri = ProviderUris.TagUris.tagsUri;
                    array = Widget4x2SettingsActivity.PERSONAL_TAG_COLUMNS;
                    break;
                }
            }
            try {
                // The returned cursor is owned by the caller: the load task closes it on cancel,
                // or hands it to NoteListSpinnerAdapter, which closes it when replaced.
                return this.settingsValues.account.provider().query(uri, array, s, null, " UPPER (" + "name" + ") COLLATE LOCALIZED ASC");
            }
            catch (Exception ex) {
                Widget4x2SettingsActivity.LOG.error("Error getting cursor of type: " + n, ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Shared by the save-in picker (request 1002) and the filter picker (request 1001): it
     * preselects the given guid, turns off account switching, excludes joined notebooks and
     * carries the widget's account so only that account's notebooks are listed.
     */
    protected Intent createNotebookPickerIntent(final String s) {
        final Intent intent = new Intent(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", s);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
        Global2.accountManager().putAccountInIntent(intent, this.settingsValues.account);
        return intent;
    }

    /**
     * Request codes: 1000 returns new action buttons, 1001 a filter notebook, 1002 a save-in
     * notebook, and 1003 the default business notebook. Branches 1000, 1001 and 1002 return early
     * on success; others fall through to the base class.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Without a chosen business notebook the linked-account setup cannot finish, so cancelling
        // that picker closes the whole settings screen.
        if (requestCode == 1003 && resultCode == Activity.RESULT_CANCELED) {
            this.finish();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // Only a different guid is stored, and enqueue(true) then re-resolves just the
                    // filter notebook name for the text view.
                    final String stringExtra = intent.getStringExtra("EXTRA_NB_GUID");
                    if (!stringExtra.equals(this.settingsValues.filterByKey)) {
                        this.settingsValues.filterByKey = stringExtra;
                        this.settingsValues.filterByNotebookIsLinked = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                        if (this.refreshTask != null) {
                            this.refreshTask.enqueue(true);
                        }
                    }
                    return;
                }
                case 1003: {
                    // setNotebookName disabled the scheduler before launching this picker; it must
                    // be re-enabled here or no further notebook names would ever resolve.
                    this.refreshTask.setEnabled(true);
                    if (this.accountSpinner != null) {
                        // With the Notebook list type, the filter follows the business default
                        // notebook just chosen; selecting the first linked account afterwards
                        // fires the account spinner listener, which re-reads that default.
                        if (this.settingsValues.noteListType == WidgetListType.NOTEBOOK.getId() && this.settingsValues.account != null) {
                            this.settingsValues.filterByKey = this.settingsValues.account.info().getBusinessDefaultNotebookGuid();
                            this.settingsValues.filterByNotebookIsLinked = true;
                        }
                        final int firstLinked = this.accountSpinnerAdapter.indexOfFirstLinked();
                        if (firstLinked >= 0 && firstLinked < this.accountSpinnerAdapter.getCount()) {
                            this.accountSpinner.setSelection(firstLinked);
                        }
                    }
                    break;
                }
                case 1002: {
                    // The returned guid and linked flag become the save-in notebook, and
                    // refresh=true queues a save-in name lookup.
                    this.setNotebookSelection(intent.getStringExtra("EXTRA_NB_GUID"), intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false), true);
                    return;
                }
                case 1000: {
                    // Reads one extra per icon slot; an id with no matching ActionType leaves that
                    // slot's icon and button value unchanged.
                    for (int i = 0; i < this.actionBarIcons.length; ++i) {
                        final WidgetActionsSettingsActivity.ActionType actionBarIconType = WidgetActionsSettingsActivity.ActionType.getActionBarIconType(intent.getIntExtra(WidgetActionsSettingsActivity.EXTRA_ITEM_KEYS[i], 0));
                        if (actionBarIconType != null) {
                            this.actionBarIcons[i].setImageResource(actionBarIconType.mDrawableId);
                            this.settingsValues.buttons[i] = actionBarIconType.getId();
                        }
                    }
                    return;
                }
                default: {
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Notebook defaults pushed by the scheduler are already stored, so the widget is told to
     * redraw even though the user did not press save.
     */
    public void onBackPressed() {
        if (this.shouldRefreshWidget) {
            Widget4x2SettingsActivity.LOG.debug("refreshing widget on back pressed", null);
            this.sendWidgetUpdateBroadcast();
        }
        super.onBackPressed();
    }

    /**
     * The scheduler is created before the settings are loaded so listeners fired during setup can
     * enqueue work; saved settings are restored after the listeners are attached, and refreshViews
     * only runs once the saved-search check returns.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.widget_settings);
        final boolean b = false;
        // Collects Boolean work items; process receives the first one and drains the rest through
        // pollItem, and view changes are posted through the scheduler's handler rather than made
        // inline.
        this.refreshTask = new ThrottledScheduler(200L, false) {
            // Resolves the name of the filter notebook (filterBy true) or the save-in notebook
            // (false) and shows it in the matching text view. Along the way it may launch the
            // business notebook picker, replace the guid through UpdateGuidManager, or fall back
            // to a default notebook, pushing the changed settings so the widget sees them too.
            private void setNotebookName(final Context context, final Account account, final boolean filterBy) {
                final WidgetSettingsValues values = Widget4x2SettingsActivity.this.settingsValues;
                String s;
                if (filterBy) {
                    s = values.filterByKey;
                }
                else {
                    s = values.saveInNotebookGuid;
                }
                boolean settingsChanged = false;
                // An empty guid while the save-in selection is linked means no business notebook
                // is set; unless the test preference suppresses it, the scheduler is disabled
                // until onActivityResult(1003) re-enables it and the picker is posted to run on
                // the handler.
                if (TextUtils.isEmpty(s) && Widget4x2SettingsActivity.this.settingsValues.saveInNotebookIsLinked && !PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.isEnabled()) {
                    this.setEnabled(false);
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startBusinessNotebookPicker(Widget4x2SettingsActivity.this, account);
                        }
                    });
                    return;
                }
                // When UpdateGuidManager returns a different guid for this notebook, the new guid
                // is stored and pushed at once so the widget does not keep the old one.
                final String updateGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, s);
                if (!TextUtils.equals(s, updateGuid)) {
                    final WidgetSettingsValues updated = Widget4x2SettingsActivity.this.settingsValues;
                    if (filterBy) {
                        updated.filterByKey = updateGuid;
                        updated.pushFilterSettings(context);
                    }
                    else {
                        updated.saveInNotebookGuid = updateGuid;
                        updated.pushSaveSettings(context);
                    }
                    ThrottledScheduler.LOGGER.debug("setNotebookName(): Updating notebookGuid to " + s, null);
                    s = updateGuid;
                }
                ThrottledScheduler.LOGGER.debug("setNotebookName(): notebookGuid: " + s, null);
                final WidgetSettingsValues current = Widget4x2SettingsActivity.this.settingsValues;
                boolean isLinked;
                if (filterBy) {
                    isLinked = current.filterByNotebookIsLinked;
                }
                else {
                    isLinked = current.saveInNotebookIsLinked;
                }
                String name;
                try {
                    // The "DEFAULT_GUID" marker has no notebook row, so it shows the localized
                    // default notebook label instead of a looked-up name.
                    if ("DEFAULT_GUID".equals(s)) {
                        name = context.getString(R.string.default_notebook);
                    }
                    else {
                        name = account.notebookHelper().getNotebookShareName(s, isLinked);
                        // When no share name comes back, the guid is replaced by
                        // pickNotebookGuid's default while the linked flag is kept; the name is
                        // then looked up again for that default. Example: a personal filter with
                        // isLinked false switches to the account's default notebook.
                        if (name == null) {
                            final boolean businessMode = Widget4x2SettingsActivity.this.isBusinessMode();
                            if (filterBy) {
                                s = Widget4x2SettingsActivity.pickNotebookGuid(Widget4x2SettingsActivity.this, businessMode, isLinked, account.info());
                                Widget4x2SettingsActivity.this.settingsValues.filterByKey = s;
                                Widget4x2SettingsActivity.this.settingsValues.filterByNotebookIsLinked = isLinked;
                                ThrottledScheduler.LOGGER.debug("setting filter by key to default", null);
                            }
                            else {
                                s = Widget4x2SettingsActivity.pickNotebookGuid(Widget4x2SettingsActivity.this, businessMode, isLinked, account.info());
                                Widget4x2SettingsActivity.this.settingsValues.saveInNotebookGuid = s;
                                Widget4x2SettingsActivity.this.settingsValues.saveInNotebookIsLinked = isLinked;
                                ThrottledScheduler.LOGGER.debug("setting save in key to default", null);
                            }
                            name = account.notebookHelper().getNotebookShareName(s, isLinked);
                            // Only a default that actually resolves to a name marks the settings
                            // as changed, which later triggers the push and the widget refresh on
                            // exit.
                            if (name != null) {
                                Widget4x2SettingsActivity.this.shouldRefreshWidget = true;
                                settingsChanged = true;
                            }
                        }
                    }
                    ThrottledScheduler.LOGGER.debug("setNotebookName(): notebookName is " + name, null);
                }
                catch (Exception ex) {
                    ThrottledScheduler.LOGGER.debug(new StringBuilder("setNotebookName()::").append(ex.toString()).toString(), null);
                    return;
                }
                // An empty or missing name leaves the text view and stored names as they were.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // Filter names go to selectNotebookText and save-in names to saveInNotebookText;
                // the stored name is updated here and the text itself is set on the handler.
                final TextView textView = filterBy ? Widget4x2SettingsActivity.this.selectNotebookText : Widget4x2SettingsActivity.this.saveInNotebookText;
                final WidgetSettingsValues latest = Widget4x2SettingsActivity.this.settingsValues;
                if (filterBy) {
                    latest.filterByNotebookName = name;
                    if (settingsChanged) {
                        latest.pushFilterSettings(Widget4x2SettingsActivity.this);
                    }
                }
                else {
                    latest.saveInNotebookName = name;
                    if (settingsChanged) {
                        latest.pushSaveSettings(Widget4x2SettingsActivity.this);
                    }
                }
                final String notebookName = name;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText((CharSequence)notebookName);
                    }
                });
            }

            @Override
            public void process(final Object obj) {
                Boolean item = (Boolean)obj;
                boolean saveIn = false;
                boolean filterBy = false;
                for (; item != null; item = (Boolean)this.pollItem()) {
                    if (item) {
                        ThrottledScheduler.LOGGER.debug("doWork(): should do filter by", null);
                        filterBy = true;
                    }
                    else {
                        ThrottledScheduler.LOGGER.debug("doWork(): should do save in", null);
                        saveIn = true;
                    }
                }
                final Account account = Widget4x2SettingsActivity.this.settingsValues.account;
                if (saveIn) {
                    this.setNotebookName((Context)Widget4x2SettingsActivity.this, account, false);
                }
                // A filter name is only shown for the Notebook list type; tag and saved-search
                // filters use the filter spinner instead.
                if (filterBy && Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.NOTEBOOK.getId()) {
                    this.setNotebookName((Context)Widget4x2SettingsActivity.this, account, true);
                }
            }
        };
        int widgetId;
        // The widget id comes first from PendingIntentUtils; when that yields -1, the appWidgetId
        // extra (default 0) is used, and only a -1 there cancels and closes the screen.
        if ((widgetId = PendingIntentUtils.getWidgetId(this.getIntent())) == -1) {
            if ((widgetId = this.getIntent().getIntExtra("appWidgetId", 0)) == -1) {
                this.setResult(Activity.RESULT_CANCELED);
                this.finishAndRemoveTask();
                return;
            }
            // loginChecked is true only when the id came from the appWidgetId extra; saveSettings
            // then returns RESULT_OK with that id and chooses the tracking labels by it.
            this.loginChecked = true;
        }
        else {
            this.loginChecked = false;
        }
        // Only these two flags are restored here; the settings themselves are reloaded by
        // initSettingsValues and then overwritten from the bundle further down.
        if (bundle != null) {
            this.shouldRefreshWidget = bundle.getBoolean("SHOULD_REFRESH_WIDGET", false);
            this.backupValue = bundle.getInt("BACKUP_VALUE", -1);
        }
        this.initSettingsValues(widgetId);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.listViewShowsLayout = this.findViewById(R.id.list_view_shows_layout);
        this.listOptionsText = (TextView)this.findViewById(R.id.list_options_text);
        this.viewOptionsTitle = (TextView)this.findViewById(R.id.view_options_title);
        this.customizeActionBar = this.findViewById(R.id.customize_action_bar);
        // Fills the first four icon slots from the four layout ids in this order.
        final int[] array = { R.id.action_bar_icon_1, R.id.action_bar_icon_2, R.id.action_bar_icon_3, R.id.action_bar_icon_4 };
        int index = 0;
        int iconIndex = 0;
        while (index < 4) {
            this.actionBarIcons[iconIndex] = (ImageView)this.findViewById(array[index]);
            ++index;
            ++iconIndex;
        }
        this.accountSpinner = (Spinner)this.findViewById(R.id.account_spinner);
        this.accountDivider = this.findViewById(R.id.account_divider);
        this.accountHeader = this.findViewById(R.id.account_header);
        // Lists every account, using separate personal and business row layouts.
        this.accountSpinner.setAdapter(this.accountSpinnerAdapter = new AccountListAdapter(this, Global2.accountManager().getAccounts(false), R.layout.account_spinner_item_personal, R.layout.account_spinner_item_personal_dropdown, R.layout.account_spinner_item_business, R.layout.account_spinner_item_business_dropdown));
        this.accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Switching accounts resets the save-in notebook to the new account's default, and
            // with the Notebook list type the filter notebook too. It then asks for a full name
            // refresh and re-checks saved searches, because the list types offered depend on the
            // account.
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long rowId) {
                final Account account = Widget4x2SettingsActivity.this.accountSpinnerAdapter.accounts.get(position);
                // Spinner callbacks also fire for programmatic selections such as refreshViews, so
                // reselecting the current account is ignored.
                if (account.equals(Widget4x2SettingsActivity.this.settingsValues.account)) {
                    Widget4x2SettingsActivity.LOG.error("onItemSelected(): selected info is the same as current", null);
                    return;
                }
                Widget4x2SettingsActivity.this.settingsValues.account = account;
                final boolean isLinked = account.isBusinessAccount();
                String notebookGuid;
                // Business accounts need a business default notebook; without one (and without the
                // test preference) the picker opens and this handler stops, having already
                // switched settingsValues.account.
                if (isLinked) {
                    notebookGuid = account.info().getBusinessDefaultNotebookGuid();
                    if (notebookGuid == null && !PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.isEnabled()) {
                        startBusinessNotebookPicker(Widget4x2SettingsActivity.this, account);
                        return;
                    }
                }
                else {
                    notebookGuid = account.info().getDefaultNotebookGuid();
                }
                // refresh is false here because requestRefresh below resolves both names in one
                // pass.
                Widget4x2SettingsActivity.this.setNotebookSelection(notebookGuid, isLinked, false);
                // Only the Notebook list type keeps its filter in step with the account's default
                // notebook.
                if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.NOTEBOOK.getId() && !notebookGuid.equals(Widget4x2SettingsActivity.this.settingsValues.filterByKey)) {
                    Widget4x2SettingsActivity.this.settingsValues.filterByKey = notebookGuid;
                    Widget4x2SettingsActivity.this.settingsValues.filterByNotebookIsLinked = isLinked;
                }
                requestRefresh(Widget4x2SettingsActivity.this);
                Widget4x2SettingsActivity.this.hasSavedSearches().subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean hasSearches) throws Exception {
                        // SAVED_SEARCH is removed first and re-added only when present, so the
                        // spinner never lists it twice; a list type that is no longer offered
                        // falls back to Last viewed.
                        Widget4x2SettingsActivity.this.noteListAdapter.remove(WidgetListType.SAVED_SEARCH);
                        if (hasSearches) {
                            Widget4x2SettingsActivity.this.noteListAdapter.add(WidgetListType.SAVED_SEARCH);
                        }
                        else if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.SAVED_SEARCH.getId()) {
                            Widget4x2SettingsActivity.this.settingsValues.noteListType = WidgetListType.LAST_VIEWED.getId();
                        }
                        else if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.TAG.getId()) {
                            Widget4x2SettingsActivity.this.loadNoteListItems(Widget4x2SettingsActivity.this.settingsValues.noteListType, null);
                            Widget4x2SettingsActivity.this.selectNotebookText.setVisibility(View.GONE);
                        }
                        Widget4x2SettingsActivity.this.refreshViews();
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // The account section is only shown when more than one account is signed in.
        if (Global2.accountManager().hasMultipleAccounts()) {
            this.accountDivider.setVisibility(View.VISIBLE);
            this.accountHeader.setVisibility(View.VISIBLE);
            this.accountSpinner.setVisibility(View.VISIBLE);
        }
        else {
            this.accountDivider.setVisibility(View.GONE);
            this.accountHeader.setVisibility(View.GONE);
            this.accountSpinner.setVisibility(View.GONE);
        }
        this.saveInNotebookText = (TextView)this.findViewById(R.id.select_save_in_notebook_text);
        this.selectNotebookText = (TextView)this.findViewById(R.id.select_notebook_spinner);
        this.filterBySpinner = (Spinner)this.findViewById(R.id.select_filter_by_key_spinner);
        this.emptyNoteListLayout = this.findViewById(R.id.empty_note_list_layout);
        this.emptyNoteListKey = (TextView)this.findViewById(R.id.empty_note_list_key);
        // Each filter spinner item is a Pair of name and guid from NoteListSpinnerAdapter.getItem;
        // the guid becomes filterByKey.
        this.filterBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long rowId) {
                try {
                    // getItem returns null for a position outside the cursor, which lands in the
                    // catch below and leaves filterByKey unchanged.
                    Widget4x2SettingsActivity.this.settingsValues.filterByKey = (String)((Pair<Object, String>)adapterView.getItemAtPosition(position)).second;
                }
                catch (Exception ex) {
                    Widget4x2SettingsActivity.LOG.error("Error in onItemClick(): ", ex);
                }
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // Opens the picker at the current save-in notebook; the answer comes back under request
        // code 1002.
        this.saveInNotebookText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = Widget4x2SettingsActivity.this.createNotebookPickerIntent(Widget4x2SettingsActivity.this.settingsValues.saveInNotebookGuid);
                Widget4x2SettingsActivity.this.startActivityForResult(intent, 1002);
            }
        });
        // The filter picker also allows read-only notebooks, since a filter only reads notes; the
        // answer comes back under request code 1001.
        this.selectNotebookText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = Widget4x2SettingsActivity.this.createNotebookPickerIntent(Widget4x2SettingsActivity.this.settingsValues.filterByKey);
                intent.putExtra("EXTRA_ALLOW_SELECT_OF_READ_ONLY", true);
                Widget4x2SettingsActivity.this.startActivityForResult(intent, 1001);
            }
        });
        this.noteListTypesSpinner = (Spinner)this.findViewById(R.id.note_list_types_spinner);
        this.noteListAdapter = new ArrayAdapter<WidgetListType>(this, R.layout.note_list_spinner_item, android.R.id.text1, this.noteListTypes);
        this.noteListAdapter.setDropDownViewResource(R.layout.note_list_spinner_dropdown_item);
        this.noteListTypesSpinner.setAdapter(this.noteListAdapter);
        this.noteListTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Shows the controls that match the chosen list type and loads or defaults its filter.
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long rowId) {
                final int id = ((WidgetListType)adapterView.getItemAtPosition(position)).getId();
                // A real type change clears filterByKey, so the next list load has no key to match
                // and picks the first row.
                if (Widget4x2SettingsActivity.this.settingsValues.noteListType != id) {
                    Widget4x2SettingsActivity.this.settingsValues.noteListType = id;
                    Widget4x2SettingsActivity.this.settingsValues.filterByKey = null;
                }
                // Shortcuts have no list options; Reminders open the sort dialog and every other
                // type opens the view-options dialog from the same row.
                if (id == WidgetListType.SHORTCUTS.getId()) {
                    Widget4x2SettingsActivity.this.listViewShowsLayout.setVisibility(View.GONE);
                }
                else {
                    Widget4x2SettingsActivity.this.listViewShowsLayout.setVisibility(View.VISIBLE);
                    if (id == WidgetListType.REMINDERS.getId()) {
                        Widget4x2SettingsActivity.this.listViewShowsLayout.setOnClickListener(Widget4x2SettingsActivity.this.reminderSortClickListener);
                        Widget4x2SettingsActivity.this.viewOptionsTitle.setText(R.string.widget_reminders_sort_by);
                    }
                    else {
                        Widget4x2SettingsActivity.this.listViewShowsLayout.setOnClickListener(Widget4x2SettingsActivity.this.viewOptionsClickListener);
                        Widget4x2SettingsActivity.this.viewOptionsTitle.setText(R.string.list_view_shows);
                    }
                    Widget4x2SettingsActivity.this.updateListOptionLabel();
                }
                // For the Notebook type an empty filter defaults to the business default notebook
                // in business mode, or the personal default otherwise (also when there is no
                // business default), and enqueue(true) then resolves its name.
                if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.NOTEBOOK.getId()) {
                    Widget4x2SettingsActivity.this.selectNotebookText.setVisibility(View.VISIBLE);
                    Widget4x2SettingsActivity.this.filterBySpinner.setVisibility(View.GONE);
                    Widget4x2SettingsActivity.this.emptyNoteListLayout.setVisibility(View.GONE);
                    // Example: business mode with no business default notebook ends with the
                    // personal default guid and filterByNotebookIsLinked false.
                    if (Widget4x2SettingsActivity.this.settingsValues.account != null && TextUtils.isEmpty(Widget4x2SettingsActivity.this.settingsValues.filterByKey)) {
                        final AccountInfo2 info = Widget4x2SettingsActivity.this.settingsValues.account.info();
                        if (Widget4x2SettingsActivity.this.isBusinessMode()) {
                            Widget4x2SettingsActivity.this.settingsValues.filterByKey = info.getBusinessDefaultNotebookGuid();
                            if (Widget4x2SettingsActivity.this.settingsValues.filterByKey == null) {
                                Widget4x2SettingsActivity.this.settingsValues.filterByKey = info.getDefaultNotebookGuid();
                                Widget4x2SettingsActivity.this.settingsValues.filterByNotebookIsLinked = false;
                            }
                            else {
                                Widget4x2SettingsActivity.this.settingsValues.filterByNotebookIsLinked = true;
                            }
                        }
                        else {
                            Widget4x2SettingsActivity.this.settingsValues.filterByKey = info.getDefaultNotebookGuid();
                            Widget4x2SettingsActivity.this.settingsValues.filterByNotebookIsLinked = false;
                        }
                    }
                    if (Widget4x2SettingsActivity.this.refreshTask != null) {
                        Widget4x2SettingsActivity.this.refreshTask.enqueue(true);
                    }
                }
                else if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.SAVED_SEARCH.getId()) {
                    // Saved searches and tags load into the filter spinner, preselecting the row
                    // whose guid equals filterByKey.
                    Widget4x2SettingsActivity.this.loadNoteListItems(Widget4x2SettingsActivity.this.settingsValues.noteListType, Widget4x2SettingsActivity.this.settingsValues.filterByKey);
                    Widget4x2SettingsActivity.this.selectNotebookText.setVisibility(View.GONE);
                }
                else if (Widget4x2SettingsActivity.this.settingsValues.noteListType == WidgetListType.TAG.getId()) {
                    Widget4x2SettingsActivity.this.loadNoteListItems(Widget4x2SettingsActivity.this.settingsValues.noteListType, Widget4x2SettingsActivity.this.settingsValues.filterByKey);
                    Widget4x2SettingsActivity.this.selectNotebookText.setVisibility(View.GONE);
                }
                else {
                    Widget4x2SettingsActivity.this.selectNotebookText.setVisibility(View.GONE);
                    Widget4x2SettingsActivity.this.filterBySpinner.setVisibility(View.GONE);
                    Widget4x2SettingsActivity.this.emptyNoteListLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // The toolbar gets a custom title view, a green background with 4dp rounded top corners,
        // 6dp of extra right padding and a close icon.
        ViewUtils.setBackgroundDrawable((View)this.noteListTypesSpinner, this.getResources().getDrawable(R.drawable.widget_spinner_background));
        final TextView textView = (TextView)View.inflate(this, R.layout.ab_title, (ViewGroup)null);
        textView.setTextColor(this.getResources().getColor(R.color.yxcommon_day_ffffff));
        textView.setText(R.string.customize_widget);
        this.toolbar.addView((View)textView);
        ViewUtils.setBackgroundWithTopRoundedCorners((View)this.toolbar, this.getResources().getColor(R.color.primary_accent_green), NetworkUtils.dpToPx(4.0f));
        this.toolbar.setPadding(this.toolbar.getPaddingLeft(), this.toolbar.getPaddingTop(), this.toolbar.getPaddingRight() + NetworkUtils.dpToPx(6.0f), this.toolbar.getPaddingBottom());
        this.toolbar.setNavigationIcon(R.drawable.vd_close_white);
        this.toolbar.getContext().setTheme(R.style.WidgetSettingsActivity);
        // Closing behaves like back: a pending refresh is sent, and the task is then finished
        // without saving.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (Widget4x2SettingsActivity.this.shouldRefreshWidget) {
                    Widget4x2SettingsActivity.LOG.debug("refreshing widget on navigation click", null);
                    Widget4x2SettingsActivity.this.sendWidgetUpdateBroadcast();
                }
                Widget4x2SettingsActivity.this.finishAndRemoveTask();
            }
        });
        this.toolbar.inflateMenu(R.menu.widget_settings_menu);
        // The save item is the only way to store settings and return RESULT_OK.
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_save) {
                    Widget4x2SettingsActivity.this.saveSettings();
                    return true;
                }
                return false;
            }
        });
        // A plain-color background is redrawn in the same color with 4dp rounded corners on the
        // flagged sides; any other drawable type is left as it is.
        final View viewById = this.findViewById(R.id.scroll_view);
        final Drawable background = viewById.getBackground();
        if (background instanceof ColorDrawable) {
            ViewUtils.setBackgroundWithSomeRoundedCorners(viewById, ((ColorDrawable)background).getColor(), NetworkUtils.dpToPx(4.0f), false, false, true, true);
        }
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.theme_selector_stub);
        // The theme selector is inflated from a ViewStub, so the radio group only exists after
        // this call.
        this.barStyleRadioGroup = (HorizontalIconRadioGroup)viewStub.inflate().findViewById(R.id.bar_style_radio_group);
        // Each child's id is set to its index so the checked id and settingsValues.theme are the
        // same number. Example: checking the second child stores theme 1, and refreshViews checks
        // child 1 for theme 1.
        for (int i = 0; i < this.barStyleRadioGroup.getChildCount(); ++i) {
            final View child = this.barStyleRadioGroup.getChildAt(i);
            if (child != null) {
                child.setId(i);
            }
        }
        this.barStyleRadioGroup.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final HorizontalIconRadioGroup horizontalIconRadioGroup, final int theme) {
                Widget4x2SettingsActivity.this.settingsValues.theme = theme;
            }
        });
        // The adapter may already exist when onCreateDialog built it first; the null check keeps a
        // single instance.
        if (this.viewOptionsAdapter == null) {
            this.viewOptionsAdapter = ViewOptionsDialog.createOptionsAdapter(this, this, new Widget4x2SettingsListener(this));
        }
        this.customizeActionBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Snapshots the buttons before editing so saveSettings can compare old and new
                // icons for tracking.
                System.arraycopy(Widget4x2SettingsActivity.this.settingsValues.buttons, 0, Widget4x2SettingsActivity.this.iconSnapshot, 0, Widget4x2SettingsActivity.this.iconSnapshot.length);
                final Widget4x2SettingsActivity activity = Widget4x2SettingsActivity.this;
                final WidgetSettingsValues settingsValues = Widget4x2SettingsActivity.this.settingsValues;
                final String[] extra_ITEM_KEYS = WidgetActionsSettingsActivity.EXTRA_ITEM_KEYS;
                final Intent intent = new Intent(activity, WidgetActionsSettingsActivity.class);
                // The child screen gets all settings as a bundle and answers under request code
                // 1000 with one extra per button slot.
                intent.putExtra("EXTRA_SETTINGS_VALUES", settingsValues.toBundle());
                activity.startActivityForResult(intent, 1000);
            }
        });
        // Saved settings are applied after every listener is attached but before refreshViews runs
        // from the saved-search check, so the restored values drive the controls.
        if (bundle != null) {
            this.settingsValues.loadFromSavedState(bundle);
        }
        // SAVED_SEARCH joins the list only when the account has one; refreshViews then selects the
        // stored list type, account, theme and icons.
        this.hasSavedSearches().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean hasSearches) throws Exception {
                if (hasSearches) {
                    Widget4x2SettingsActivity.this.noteListAdapter.add(WidgetListType.SAVED_SEARCH);
                }
                Widget4x2SettingsActivity.this.refreshViews();
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
        // A launch with FORCE_BUSINESS_NOTEBOOK_SELECT opens the save-in notebook picker
        // immediately.
        final Intent intent = this.getIntent();
        boolean booleanExtra = b;
        if (intent != null) {
            booleanExtra = intent.getBooleanExtra("FORCE_BUSINESS_NOTEBOOK_SELECT", false);
        }
        if (booleanExtra) {
            this.startActivityForResult(this.createNotebookPickerIntent(this.settingsValues.saveInNotebookGuid), 1002);
        }
    }

    /**
     * Builds dialog 1 (view options) and dialog 0 (reminder sort). Both edit settingsValues live
     * and roll back from backupValue on cancel; removeDialog after each button makes the next
     * showDialog build a fresh dialog.
     */
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 1: {
                // backupValue is captured only while it is -1, so a dialog rebuilt after
                // recreation keeps the value from before it first opened.
                if (this.backupValue == -1) {
                    this.backupValue = this.settingsValues.viewOptions;
                }
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // which equals DialogInterface.BUTTON_POSITIVE (-1): the live value is
                        // kept, the restore point is cleared and the label is updated.
                        if (which == -1) {
                            Widget4x2SettingsActivity.this.backupValue = -1;
                            Widget4x2SettingsActivity.this.updateListOptionLabel();
                            Widget4x2SettingsActivity.this.removeDialog(1);
                        }
                    }
                };
                final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // which equals DialogInterface.BUTTON_NEGATIVE (-2): the flags written
                        // live by Widget4x2SettingsListener are rolled back to backupValue.
                        if (which == -2) {
                            Widget4x2SettingsActivity.this.settingsValues.viewOptions = Widget4x2SettingsActivity.this.backupValue;
                            Widget4x2SettingsActivity.this.backupValue = -1;
                            Widget4x2SettingsActivity.this.removeDialog(1);
                        }
                    }
                };
                // The adapter is also created on demand here, since this method can run before the
                // one in onCreate.
                if (this.viewOptionsAdapter == null) {
                    Widget4x2SettingsActivity.LOG.debug("onCreateDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null);
                    if (this.viewOptionsAdapter == null) {
                        this.viewOptionsAdapter = ViewOptionsDialog.createOptionsAdapter(this, this, new Widget4x2SettingsListener(this));
                    }
                }
                return ViewOptionsDialog.createOptionsDialog(this, true, false, this.viewOptionsAdapter, onClickListener, cancelListener);
            }
            case 0: {
                // Same restore-point rule as dialog 1, applied to reminderSortOptions.
                if (this.backupValue == -1) {
                    this.backupValue = this.settingsValues.reminderSortOptions;
                }
                // The checked row is the stored sort index, and each tap writes it to
                // settingsValues at once; OK keeps it and Cancel restores backupValue.
                return (Dialog)new ENAlertDialogBuilder(new ContextThemeWrapper(this, R.style.FitsSystemWindowsFalse)).setSingleChoiceItems(R.array.list_reminder_sort_array, this.settingsValues.reminderSortOptions, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int reminderSortOptions) {
                        ViewAndStringUtils.logError("***selected ", reminderSortOptions, Widget4x2SettingsActivity.LOG, null);
                        Widget4x2SettingsActivity.this.settingsValues.reminderSortOptions = reminderSortOptions;
                    }
                }).setTitle(R.string.widget_reminders_sort_by).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        Widget4x2SettingsActivity.LOG.debug("***pressed ok, set to:" + Widget4x2SettingsActivity.this.settingsValues.reminderSortOptions, null);
                        Widget4x2SettingsActivity.this.backupValue = -1;
                        Widget4x2SettingsActivity.this.updateListOptionLabel();
                        Widget4x2SettingsActivity.this.removeDialog(0);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // Restores the sort option from before the dialog opened and clears the
                        // restore point.
                        Widget4x2SettingsActivity.this.settingsValues.reminderSortOptions = Widget4x2SettingsActivity.this.backupValue;
                        Widget4x2SettingsActivity.LOG.debug("***pressed cancel, restored to:" + Widget4x2SettingsActivity.this.settingsValues.reminderSortOptions, null);
                        Widget4x2SettingsActivity.this.backupValue = -1;
                        Widget4x2SettingsActivity.this.removeDialog(0);
                    }
                }).create();
            }
        }
    }

    /**
     * Stops the in-flight load, closes the adapter's cursor and shuts the scheduler down; setting
     * refreshTask to null turns later requestRefresh and enqueue calls into no-ops.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.listLoadTask != null) {
            this.listLoadTask.cancel(true);
            this.listLoadTask = null;
        }
        if (this.listAdapter != null) {
            this.listAdapter.closeCursor();
        }
        if (this.refreshTask != null) {
            this.refreshTask.shutdown();
            this.refreshTask = null;
        }
    }

    /**
     * Saves the full settings bundle along with the refresh flag and the dialog restore point, so
     * a recreated screen can continue an open dialog's edit.
     */
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBundle("WIDGET_SETTINGS_VALUE_BUNDLE", this.settingsValues.toBundle());
        bundle.putBoolean("SHOULD_REFRESH_WIDGET", this.shouldRefreshWidget);
        bundle.putInt("BACKUP_VALUE", this.backupValue);
    }

    /**
     * The chunk-done receiver only listens while the screen is started.
     */
    protected void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter("com.obnevio.action.CHUNK_DONE");
        this.registerReceiver(this.chunkDoneReceiver, intentFilter);
    }

    /**
     * Pending name lookups are cancelled once the screen is no longer visible.
     */
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(this.chunkDoneReceiver);
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
    }

    /**
     * Loads the rows for list type n in the background and shows them in the filter spinner,
     * preselecting the row whose guid equals s (null selects the first). A progress dialog covers
     * the load, and any earlier load is cancelled first so only the latest result is bound.
     */
    protected void loadNoteListItems(final int n, final String s) {
        if (this.listLoadTask != null) {
            this.listLoadTask.cancel(true);
        }
        (this.listLoadTask = (AsyncTask<Integer, Void, Boolean>)new AsyncTask<Integer, Void, Boolean>() {
            // Per-task state: the empty-list label, the key to find, the row index found, the
            // loaded cursor and the progress dialog.
            String emptyText;
            String keyToMatch;
            int selectedPosition;
            Cursor cursor;
            Dialog progressDialog;

            {
                this.keyToMatch = s;
                this.emptyText = null;
                this.cursor = null;
                this.selectedPosition = 0;
                this.progressDialog = null;
            }

            // The adapter never received this cursor, so it must be closed here or it would leak.
            protected void onCancelled() {
                Widget4x2SettingsActivity.LOG.debug("onCancelled", null);
                if (this.cursor != null) {
                    this.cursor.close();
                    this.cursor = null;
                }
                Widget4x2SettingsActivity.LOG.debug("Trying to dismiss progress Dialog", null);
                if (this.progressDialog != null) {
                    Widget4x2SettingsActivity.LOG.debug("Dismissing progress Dialog", null);
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
            }

            // Picks the loading message and empty-list label for the list type; an unknown type
            // keeps both null.
            protected void onPreExecute() {
                Widget4x2SettingsActivity.LOG.debug("loadListItems() - onPreExecute()", null);
                final WidgetListType noteListType = WidgetListType.getNoteListType(n);
                String message = null;
                if (noteListType != null) {
                    switch (noteListType) {
                        case NOTEBOOK: {
                            message = Widget4x2SettingsActivity.this.getString(R.string.loading_notebooks);
                            this.emptyText = Widget4x2SettingsActivity.this.getString(R.string.no_notebooks);
                            break;
                        }
                        case TAG: {
                            message = Widget4x2SettingsActivity.this.getString(R.string.loading_tags);
                            this.emptyText = Widget4x2SettingsActivity.this.getString(R.string.no_tags);
                            break;
                        }
                        case SAVED_SEARCH: {
                            message = Widget4x2SettingsActivity.this.getString(R.string.loading_searches);
                            this.emptyText = Widget4x2SettingsActivity.this.getString(R.string.no_savedsearches);
                            break;
                        }
                        default: {
                            message = Widget4x2SettingsActivity.this.getString(R.string.loading_settings);
                            this.emptyText = Widget4x2SettingsActivity.this.getString(R.string.none);
                            break;
                        }
                    }
                }
                final ProgressDialog dialog = new ProgressDialog(Widget4x2SettingsActivity.this);
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                // Back cannot dismiss the dialog; the cancel listener only fires if the dialog is
                // cancelled in code, and then it cancels the task.
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new ProgressDialogCancelListener(Widget4x2SettingsActivity.this));
                this.progressDialog = dialog;
                dialog.show();
            }

            // Queries the rows and, if a key was given, walks them to find its index. A null
            // cursor, a cancellation or an exception returns false.
            protected Boolean doInBackground(final Integer...array) {
                final int listType = array[0];
                ViewAndStringUtils.logError("loadListItems() - doInBackground() listType=", listType, Widget4x2SettingsActivity.LOG, null);
                try {
                    this.cursor = Widget4x2SettingsActivity.this.queryNoteListCursor(listType);
                    if (this.isCancelled()) {
                        return false;
                    }
                    if (this.cursor == null) {
                        return false;
                    }
                    // selectedPosition counts rows before the matching guid. Example: three rows
                    // with the key in the second gives 1; no match lets it reach 3, equal to the
                    // count, so it falls back to 0.
                    if (this.keyToMatch != null && this.cursor.moveToFirst()) {
                        do {
                            if (this.keyToMatch.equals(this.cursor.getString(1))) {
                                Widget4x2SettingsActivity.LOG.debug("found matching key", null);
                                break;
                            }
                            Widget4x2SettingsActivity.LOG.debug(this.keyToMatch + " doesn't match " + this.cursor.getString(1), null);
                            ++this.selectedPosition;
                        } while (this.cursor.moveToNext());
                        if (this.selectedPosition == this.cursor.getCount()) {
                            this.selectedPosition = 0;
                        }
                    }
                    return true;
                }
                catch (Exception ex) {
                    Widget4x2SettingsActivity.LOG.error(new StringBuilder("Caught exception while loading settings for widget id: ").append(Widget4x2SettingsActivity.this.settingsValues.widgetId).toString(), null);
                    return false;
                }
            }

            // Dismisses the progress dialog, then binds the cursor only if the screen is still
            // alive and the task was not cancelled; otherwise it closes the cursor itself.
            protected void onPostExecute(final Boolean obj) {
                Widget4x2SettingsActivity.LOG.debug("loadListItems() - onPostExecute() got cursor? " + obj, null);
                Widget4x2SettingsActivity.LOG.debug("Trying to dismiss progress Dialog", null);
                if (this.progressDialog != null) {
                    Widget4x2SettingsActivity.LOG.debug("Dismissing progress Dialog", null);
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
                if (!Widget4x2SettingsActivity.this.isFinishing() && !this.isCancelled()) {
                    if (this.cursor != null) {
                        // The adapter is created on the first successful load and then reused;
                        // swapCursor closes whatever cursor it held before.
                        if (Widget4x2SettingsActivity.this.listAdapter == null) {
                            Widget4x2SettingsActivity.this.listAdapter = new NoteListSpinnerAdapter((Context)Widget4x2SettingsActivity.this, 0, 1);
                            Widget4x2SettingsActivity.this.filterBySpinner.setAdapter(Widget4x2SettingsActivity.this.listAdapter);
                            ViewUtils.setBackgroundDrawable((View)Widget4x2SettingsActivity.this.filterBySpinner, Widget4x2SettingsActivity.this.getResources().getDrawable(R.drawable.widget_spinner_background));
                        }
                        Widget4x2SettingsActivity.this.listAdapter.swapCursor(this.cursor);
                        // A key selects its matched row; without one the first row is selected.
                        if (this.keyToMatch != null) {
                            Widget4x2SettingsActivity.this.filterBySpinner.setSelection(this.selectedPosition);
                        }
                        else if (Widget4x2SettingsActivity.this.filterBySpinner.getSelectedItemPosition() == 0) {
                            // An unchanged selection does not fire the spinner listener, so it is
                            // called directly to make filterByKey take the first row's guid.
                            final AdapterView.OnItemSelectedListener onItemSelectedListener = Widget4x2SettingsActivity.this.filterBySpinner.getOnItemSelectedListener();
                            if (onItemSelectedListener != null) {
                                onItemSelectedListener.onItemSelected((AdapterView)Widget4x2SettingsActivity.this.filterBySpinner, (View)null, 0, 0L);
                            }
                        }
                        else {
                            Widget4x2SettingsActivity.this.filterBySpinner.setSelection(0);
                        }
                    }
                    // A missing or empty cursor hides the spinner and shows the type's empty-list
                    // label instead.
                    if (this.cursor != null && this.cursor.getCount() > 0) {
                        Widget4x2SettingsActivity.this.filterBySpinner.setVisibility(View.VISIBLE);
                        Widget4x2SettingsActivity.this.emptyNoteListLayout.setVisibility(View.GONE);
                    }
                    else {
                        Widget4x2SettingsActivity.this.emptyNoteListKey.setText((CharSequence)this.emptyText);
                        Widget4x2SettingsActivity.this.emptyNoteListLayout.setVisibility(View.VISIBLE);
                        Widget4x2SettingsActivity.this.filterBySpinner.setVisibility(View.GONE);
                    }
                    Widget4x2SettingsActivity.this.listLoadTask = null;
                    return;
                }
                // Reached when cancelled or finishing: the cursor never reached the adapter, so it
                // is closed here.
                if (this.cursor != null) {
                    this.cursor.close();
                    this.cursor = null;
                }
            }
        }).execute(new Integer[] { n });
    }

    /**
     * Shows the option the list row currently stands for: backupValue while a dialog edit is open,
     * the stored value otherwise.
     */
    protected void updateListOptionLabel() {
        if (this.settingsValues.noteListType == WidgetListType.REMINDERS.getId()) {
            final String[] stringArray = this.getResources().getStringArray(R.array.list_reminder_sort_array);
            int backupValue;
            if ((backupValue = this.backupValue) < 0) {
                backupValue = this.settingsValues.reminderSortOptions;
            }
            int reminderSortOptions = backupValue;
            // An out-of-range sort index falls back to the first label. Example: a three-entry
            // array with index 5 shows entry 0.
            if (backupValue >= stringArray.length) {
                reminderSortOptions = 0;
            }
            this.listOptionsText.setText((CharSequence)stringArray[reminderSortOptions]);
        }
        else {
            // For all non-reminder types the label is built from the view-option flags.
            final TextView listOptionsText = this.listOptionsText;
            int viewOptions;
            if ((viewOptions = this.backupValue) < 0) {
                viewOptions = this.settingsValues.viewOptions;
            }
            listOptionsText.setText((CharSequence)ViewOptionsHelper.getViewOptionsText(this, viewOptions));
        }
    }

    /**
     * Pushes settingsValues into every control: theme, icons, list type and account spinners, the
     * option label and a save-in name refresh. Spinner selections made here call their listeners,
     * which handle list loads and the filter name.
     */
    protected void refreshViews() {
        this.currentBarStyle = this.settingsValues.theme;
        this.barStyleRadioGroup.check(this.currentBarStyle);
        int selected = 0;
        for (int i = 0; i < this.actionBarIcons.length; ++i) {
            final WidgetActionsSettingsActivity.ActionType actionBarIconType = WidgetActionsSettingsActivity.ActionType.getActionBarIconType(this.settingsValues.buttons[i]);
            if (actionBarIconType != null) {
                this.actionBarIcons[i].setImageResource(actionBarIconType.mDrawableId);
                this.actionBarIcons[i].setContentDescription(this.getResources().getText(actionBarIconType.mNameResId));
                this.actionBarIcons[i].setVisibility(View.VISIBLE);
            }
            else {
                this.actionBarIcons[i].setVisibility(View.GONE);
            }
        }
        // A stored list type missing from noteListTypes (for example SAVED_SEARCH when it was not
        // added) leaves selected at 0, and the setting is then rewritten to that first type so
        // spinner and settings agree.
        for (int i = 0; i < this.noteListTypes.size(); ++i) {
            if (this.noteListTypes.get(i).getId() == this.settingsValues.noteListType) {
                selected = i;
                break;
            }
        }
        this.settingsValues.noteListType = this.noteListTypes.get(selected).getId();
        this.noteListTypesSpinner.setSelection(selected);
        // Selecting the stored account fires the account listener, which ignores it when it
        // matches settingsValues.account.
        this.accountSpinner.setSelection(this.accountSpinnerAdapter.indexOf(this.settingsValues.account));
        ToolbarUtils.applyWindowColors(this, this.getResources().getColor(R.color.black_33_alpha));
        if (this.refreshTask != null) {
            this.refreshTask.enqueue(false);
        }
        this.updateListOptionLabel();
    }

    /**
     * Builds a RUN intent naming the widget id and asking for a data and button refresh, and
     * queues it on the widget list service. Failures are logged rather than thrown, so saving and
     * closing still go ahead.
     */
    protected void sendWidgetUpdateBroadcast() {
        try {
            final Intent intent = new Intent("android.intent.action.RUN").putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED").putExtra("WIDGET_ID", this.settingsValues.widgetId).putExtra("EXTRA_NOTIFY_DATA_CHANGED", true).putExtra("EXTRA_BUTTON_UPDATE", true);
            // Enqueues the same intent once for each entry in providerClassNames.
            for (final String providerClassName : EvernoteWidgetListService.providerClassNames) {
                EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
            }
        }
        catch (Exception ex) {
            Widget4x2SettingsActivity.LOG.error("Error updating widgets", ex);
        }
    }

    /**
     * Stores the settings first, then records analytics, sets the configuration result, requests
     * the widget update, runs any postponed action from the launch intent and finishes.
     */
    protected void saveSettings() {
        WidgetSettingsStore.put(this, this.settingsValues);
        // The snapshot stays all zeros unless the customize screen was opened with non-zero
        // buttons, so only then are old and new icons compared for tracking.
        boolean allZero = true;
        for (final int button : this.iconSnapshot) {
            if (button != 0) {
                allZero = false;
            }
        }
        if (!allZero) {
            WidgetTracker.trackCustomizeChanges(true, this.iconSnapshot, this.settingsValues.buttons);
        }
        // Any list type other than Last viewed is tracked, with the action and label chosen by
        // loginChecked and the type's text appended to the label.
        if (this.settingsValues.noteListType != WidgetListType.LAST_VIEWED.getId()) {
            final String value = String.valueOf(WidgetListType.getNoteListType(this.settingsValues.noteListType));
            Widget4x2SettingsActivity.LOG.debug("widget-analytics note list option was set to something other than the default: " + value, null);
            String action;
            if (this.loginChecked) {
                action = "view_note";
            }
            else {
                action = "customize_list";
            }
            String label;
            if (this.loginChecked) {
                label = "list_option_set";
            }
            else {
                label = "change_list_option";
            }
            // Example: with loginChecked true and type Tag the event is ("widget", "view_note",
            // "list_option_set" followed by the type's text).
            Tracker2.trackEvent("widget", action, label + value);
        }
        // Theme 1 is tracked as the dark theme and every other value as the light theme, but only
        // if the theme differs from the one refreshViews last applied.
        if (this.currentBarStyle != this.settingsValues.theme) {
            if (this.settingsValues.theme == 1) {
                Widget4x2SettingsActivity.LOG.debug("widget-analytics widget theme changed to black", null);
                Tracker2.trackEvent("widget", "customize_list", "change_to_dark_theme");
            }
            else {
                Widget4x2SettingsActivity.LOG.debug("widget-analytics widget theme changed to green", null);
                Tracker2.trackEvent("widget", "customize_list", "change_to_light_theme");
            }
        }
        // View options are tracked when they are not 6 and differ from backupValue.
        if (this.settingsValues.viewOptions != 6 && this.settingsValues.viewOptions != this.backupValue) {
            WidgetTracker.trackListViewOptions(this.settingsValues.viewOptions);
        }
        // The widget host's configuration flow expects RESULT_OK carrying the appWidgetId; without
        // it the result stays at the default.
        if (this.loginChecked) {
            final Intent intent = new Intent();
            intent.putExtra("appWidgetId", this.settingsValues.widgetId);
            this.setResult(Activity.RESULT_OK, intent);
        }
        this.sendWidgetUpdateBroadcast();
        // launchPostponedAction comes from the base class and receives the launch intent before
        // the screen closes.
        this.launchPostponedAction(this.getIntent());
        this.finishAndRemoveTask();
    }

    /**
     * The view-options dialog reads the checked flags from here, and Widget4x2SettingsListener
     * writes changes back to the same field.
     */
    @Override
    public int getOptionFlags() {
        return this.settingsValues.viewOptions;
    }

    @Override
    @Nullable
    protected Dialog onCreateDialog(final int id, final Bundle bundle) {
        return super.onCreateDialog(id, bundle);
    }

    /**
     * Spinner adapter over a cursor whose textColumnIndex column is shown and whose
     * valueColumnIndex column is returned with it. It owns its cursor and closes it when swapped
     * or when closeCursor is called; a missing or closed cursor, or an out-of-range position,
     * gives a count of 0 or null items and views.
     */
    private static class NoteListSpinnerAdapter extends BaseAdapter
    {
        private Cursor cursor;
        private LayoutInflater inflater;
        private int textColumnIndex;
        private int valueColumnIndex;

        /**
         * The field defaults are replaced by the arguments straight away; the activity passes 0
         * (name) and 1 (guid).
         */
        public NoteListSpinnerAdapter(final Context context, final int textColumnIndex, final int valueColumnIndex) {
            super();
            this.cursor = null;
            this.textColumnIndex = 0;
            this.valueColumnIndex = 1;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.textColumnIndex = textColumnIndex;
            this.valueColumnIndex = valueColumnIndex;
        }

        /**
         * Closes the current cursor without clearing the field; the isClosed checks in the getters
         * then return null for it.
         */
        public void closeCursor() {
            if (this.cursor != null) {
                this.cursor.close();
            }
        }

        public int getCount() {
            if (this.cursor == null) {
                return 0;
            }
            return this.cursor.getCount();
        }

        /**
         * Dropdown rows reuse a convert view through its ViewHolder tag and move the cursor to row
         * n before reading the label.
         */
        public View getDropDownView(final int n, View inflate, final ViewGroup viewGroup) {
            if (this.cursor == null || this.cursor.isClosed() || n < 0 || n >= this.cursor.getCount()) {
                return null;
            }
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.note_list_spinner_dropdown_item, (ViewGroup)null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.label = (TextView)inflate.findViewById(android.R.id.text1);
                inflate.setTag(viewHolder);
            }
            final ViewHolder tag = (ViewHolder)inflate.getTag();
            this.cursor.moveToPosition(n);
            tag.label.setText((CharSequence)this.cursor.getString(this.textColumnIndex));
            return inflate;
        }

        /**
         * Returns Pair(text, value), such as (name, guid) here; the filter spinner listener reads
         * the second element.
         */
        public Object getItem(final int n) {
            if (this.cursor == null || this.cursor.isClosed() || n < 0 || n >= this.cursor.getCount()) {
                return null;
            }
            this.cursor.moveToPosition(n);
            return new Pair(this.cursor.getString(this.textColumnIndex), this.cursor.getString(this.valueColumnIndex));
        }

        /**
         * Every row has id 0, since rows are looked up by position and guid, never by id.
         */
        public long getItemId(final int n) {
            return 0L;
        }

        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            if (this.cursor == null || this.cursor.isClosed() || n < 0 || n >= this.cursor.getCount()) {
                return null;
            }
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.note_list_spinner_item, (ViewGroup)null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.label = (TextView)inflate.findViewById(android.R.id.text1);
                inflate.setTag(viewHolder);
            }
            final ViewHolder tag = (ViewHolder)inflate.getTag();
            this.cursor.moveToPosition(n);
            tag.label.setText((CharSequence)this.cursor.getString(this.textColumnIndex));
            return inflate;
        }

        /**
         * Synchronized so the old cursor is closed and replaced as one step; notifyDataSetChanged
         * then redraws the spinner from the new rows.
         */
        public void swapCursor(final Cursor cursor) {
            synchronized (this) {
                Widget4x2SettingsActivity.LOG.debug("notifyDataSetChanged", null);
                if (this.cursor != null) {
                    this.cursor.close();
                }
                this.cursor = cursor;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Caches the label view of a row so recycled views skip findViewById.
         */
        private static class ViewHolder
        {
            TextView label;

            private ViewHolder() {
            }
        }
    }

    /** Keeps the view options checked in the dialog (a set of flags) in the widget's settings. */
    static class Widget4x2SettingsListener implements ViewOptionsDialog.OptionChangeListener {
        private final Widget4x2SettingsActivity activity;

        Widget4x2SettingsListener(Widget4x2SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOptionChanged(int optionFlags) {
            // Writes straight into settingsValues while the dialog is open; the dialog's cancel
            // button restores backupValue over this value.
            activity.settingsValues.viewOptions = optionFlags;
        }
    }

    /** A cancelled progress dialog stops the list load it stands for. */
    static class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
        private final Widget4x2SettingsActivity activity;

        ProgressDialogCancelListener(Widget4x2SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The null check covers a load that has already finished and cleared the field.
            if (activity.listLoadTask != null) {
                activity.listLoadTask.cancel(true);
            }
        }
    }
}
