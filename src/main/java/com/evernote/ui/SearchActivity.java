/*
 * Hosts note search: a toolbar text field, a container whose fragment is swapped between a search
 * home list, a refine (advanced filter) screen and a results list, and the filter state (notebook,
 * tags, attachments, to-dos, dates, location) that parcels and saved state carry across restarts.
 * Typing goes through a TextWatcher into a PublishSubject that is debounced 500 ms. The debounced
 * emission then refreshes the refine fragment, returns to the home list, or switches the home list
 * into result mode. An explicit search action instead builds a query string from the text and all
 * filters and opens the results fragment. Filters come from parsed query chips, from the refine
 * screen through the RefineSearchHost callbacks, and from the launching intent's search context.
 * The ignoreTextChange flag lets a programmatic setText bypass the watcher once, and pendingQuery
 * keeps a raw query whose displayed text differs so getCurrentQuery can fall back to it.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.paywall.PayWallDiscountHelper;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.search.ImageQueryItem;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.RefineSearchHost;
import com.evernote.ui.search.SearchChip;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchQueryParser;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.OfflineSearchUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.ToolbarUtils;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class SearchActivity
    extends EvernoteFragmentActivity
    implements FragmentManager.OnBackStackChangedListener, RefineSearchHost, binding.RebindListener {


    /**
     * Parcelable notebook filter. The guid may be null while a background lookup is still running,
     * and name is what goes into the notebook:"..." query term. When isLinked is set,
     * performSearch leaves the notebook term out of the query and the guid is passed as LINKED_NB
     * instead.
     */
    public static class NotebookParam implements Parcelable {

        public final boolean isLinked;
        public final boolean isBusinessNotebook;
        public final String guid;
        public final String name;

        /**
         * Personal-notebook form with both flags false.
         */
        public NotebookParam(String guid, String name) {
            this.guid = guid;
            this.name = name;
            this.isLinked = false;
            this.isBusinessNotebook = false;
        }

        public NotebookParam(String guid, String name, boolean isLinked, boolean isBusinessNotebook) {
            this.guid = guid;
            this.name = name;
            this.isLinked = isLinked;
            this.isBusinessNotebook = isBusinessNotebook;
        }

        /**
         * Returns null for a null intent or any context other than 1. A non-empty LINKED_NB extra
         * wins over NB_GUID and marks the result linked: LINKED_NB "abc" gives guid "abc" with
         * isLinked true, while an absent LINKED_NB falls back to NB_GUID with isLinked false. The
         * name comes from SEARCH_CONTEXT_QUERY and the business flag from the caller.
         */
        static NotebookParam fromIntent(Intent intent, boolean isBusiness) {
            // search context 1 limits the search to a notebook
            if (intent != null && intent.getIntExtra("SEARCH_CONTEXT", -1) == 1) {
                String name = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
                String linked_guid = intent.getStringExtra("LINKED_NB");
                boolean linked = !TextUtils.isEmpty(linked_guid);
                String nb_guid = (linked == true) ? linked_guid : intent.getStringExtra(NBGUID);
                return new NotebookParam(nb_guid, name, linked, isBusiness);
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here is the read order in CREATOR: guid, name, then each boolean as its
            // own one-element array. Changing one side without the other shifts every later field.
            dest.writeString(guid);
            dest.writeString(name);
            dest.writeBooleanArray(new boolean[]{this.isLinked});
            dest.writeBooleanArray(new boolean[]{this.isBusinessNotebook});
        }

        public static final Creator<NotebookParam> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                final String guid = source.readString();
                final String name = source.readString();
                // readBooleanArray needs an array of the written length, so each flag is read into
                // a fresh array of length 1.
                boolean[] boolArray = new boolean[1];
                source.readBooleanArray(boolArray);
                boolean isLinked = boolArray[0];
                boolArray = new boolean[1];
                source.readBooleanArray(boolArray);
                boolean isBusinessNotebook = boolArray[0];
                return new NotebookParam(guid, name, isLinked, isBusinessNotebook);
            }

            @Override
            public Object[] newArray(int size) {
                return new NotebookParam[size];
            }
        };
    }

    /**
     * Parcelable location filter. buildQueryString matches label against the adv_srch_location
     * names to pick a radius, so a label outside that list drops the location from the query.
     */
    public static class LocationParam implements Parcelable {
        public final double latitude, longitude;
        public final String label;

        public LocationParam(double lat, double lng, String label) {
            this.latitude = lat;
            this.longitude = lng;
            this.label = label;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as latitude, longitude, label; the creator reads them back positionally in
            // that same order.
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
            dest.writeString(this.label);
        }

        public static final Creator<LocationParam> CREATOR = new Creator() {

            @Override
            public LocationParam createFromParcel(Parcel source) {
                return new LocationParam(source.readDouble(),
                        source.readDouble(),
                        source.readString());
            }

            @Override
            public LocationParam[] newArray(int size) {
                return new LocationParam[size];
            }
        };
    }

    /**
     * Parcelable date filter split from a "type:value" chip. getQueryText joins it back, and
     * buildQueryString maps both halves through resource arrays.
     */
    public static class DateParam implements Parcelable {
        public final String dateType, dateValue;

        public DateParam(String type, String value) {
            this.dateType = type;
            this.dateValue = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dateType);
            dest.writeString(dateValue);
        }

        /**
         * Type "a" and value "b" give "a:b". buildFilterChip uses this as the chip text when the
         * only filter set is a single date.
         */
        public String getQueryText() {
            return dateType + ":" + dateValue;
        }

        public static final Creator<DateParam> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new DateParam(source.readString(),
                        source.readString());
            }

            @Override
            public Object[] newArray(int size) {
                return new DateParam[size];
            }
        };
    }

    protected static final logging.Logger2 LOG = new logging.Logger2("SearchActivity", null);

    /**
     * Fragment tags. Restore and findAdvancedFragment find fragments through findFragmentByTag, so
     * these must match the tags passed to add and replace.
     */
    private static final String SEARCH_HOME_FRAGMENT_TAG        = "SearchHomeFragment";
    private static final String ADVANCED_SEARCH_FRAGMENT_TAG    = "AdvancedSearchFragment";

    private static final String NBGUID                              = "NB_GUID";

    /**
     * When false, the watcher's onTextChanged swallows the next text change and sets the flag back
     * to true. setSearchText and applySearchItem clear it just before their own setText, so
     * programmatic text does not emit into searchSubject.
     */
    protected boolean ignoreTextChange = true;

    /**
     * True when the launching intent carries extra_from_mainactivity as true. It suppresses
     * recreate() and the forced focus and soft keyboard in onCreate.
     */
    public boolean fromMainActivity = false;

    protected View clearButton;

    private View customView;           // the ActionBar custom view
    private View progressView;         // the progress view

    protected ActionModeListeningEditText searchEditText;       // the search query edit control, on the ActionBar custom view
    protected View toolbarPlaceholder;

    /**
     * -1 when the intent has no SEARCH_CONTEXT. NotebookParam.fromIntent reads 1 and
     * parseQueryItems reads 2, and either value forces searchType 5.
     */
    protected int searchContext;
    /**
     * Starts as the intent's SEARCH_CONTEXT_QUERY and is overwritten with the current query by
     * each debounced search, including with null.
     */
    protected String searchContextQuery;

    /**
     * Copied from the account in onCreate. It decides the hint text, searchType 3 or 2, and the
     * FILTER_BY and LINKED_NB values in buildSearchArgs.
     */
    private boolean isBusiness;

    protected SearchListFragment homeFragment;  // the 'home' fragment: switched in and out in the container
    /**
     * Set when handleFragmentAction opens a refine screen, or taken from the fragment tag on
     * restore. executeSearch reads it to push the refine screen's filters first.
     */
    private RefineSearchFragment refineFragment;
    /**
     * Only assigned on restore, by tag. When present it gets options items, sync intents and
     * account updates first.
     */
    private NoteListFragment noteListFragment;

    /**
     * The fragment last put into the container. getMainFragment and shouldToolbarCastShadow read
     * it, and onNewIntent reruns the search only when it is a results fragment.
     */
    public EvernoteFragment currentFragment;

    // emits search requests; debounced before the query is applied
    protected io.reactivex.subjects.PublishSubject<Boolean> searchSubject;

    /**
     * Current subscription to searchSubject. setupSearchSubject disposes it before subscribing
     * again, so only one debounced consumer is active.
     */
    private io.reactivex.disposables.Disposable searchDisposable;

    /**
     * Raw query whose parsed display text differs from it. getCurrentQuery uses it when the field
     * is empty. It is cleared when the field becomes empty and when a new item is applied.
     */
    protected String pendingQuery;

    /**
     * afterTextChanged runs on every change, skipped ones included, so emptying the field always
     * hides the clear button and drops pendingQuery.
     */
    private TextWatcher textWatcher = new com.evernote.ui.widget.SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            LOG.debug("afterTextChanged called!!", null);
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                pendingQuery = null;
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A programmatic setText cleared the flag: this single change is consumed, the flag is
            // re-armed and no search starts.
            if (!ignoreTextChange) {
                ignoreTextChange = true;
                return;
            }
            RefineSearchFragment advancedFragment = findAdvancedFragment();
            // An empty field returns to the search home. If the refine screen is open, the
            // emission in the else branch is sent instead, and the debounced consumer refreshes
            // the refine screen.
            if (TextUtils.isEmpty(s) && advancedFragment == null) {
                showSearchHome(SearchActivity.this);
            } else {
                // Each keystroke only emits. The 500 ms debounce collapses a burst of keystrokes
                // into one search.
                searchSubject.onNext(true);
            }
        }
    };

    // search type chosen for the current query
    private int searchType;

    /**
     * Current filter state. A field is null when that filter is unset; lists may also be empty,
     * which hasActiveFilters treats as unset. applyFilters, applySearchChip, showSearchHome and
     * state restore all write these fields directly.
     */
    public NotebookParam notebook;
    public ArrayList<String> tags;
    public ArrayList<String> attachments;
    public ArrayList<String> todos;
    private ArrayList<DateParam> dates;
    private LocationParam location;

    /**
     * Returns null; onCreate puts the first fragment into the container itself.
     */
    @Nullable
    @Override
    public EvernoteFragment createFragment() {
        return null;
    }

    /**
     * Skipped when opened from the main activity, so a recreate request leaves this instance and
     * its fragment stack in place.
     */
    @Override
    public void recreate() {
        if(fromMainActivity) {
            return;
        }
        super.recreate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    @NonNull
    public String getGAName() {
        return "/search";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Sets up the toolbar search field and the first fragment. Filter state and saved text are
     * restored before setupSearchListeners attaches the watcher, so those setText calls never
     * reach the debounce subject.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The paywall discount config is cleared on every create, before the login check.
        PayWallDiscountHelper.INSTANCE.clearPaywallConfig();

        final Intent intent = getIntent();
        if(intent.hasExtra("extra_from_mainactivity")) {
            fromMainActivity = intent.getBooleanExtra("extra_from_mainactivity", false);
        }

        isBusiness = getAccount().isBusinessAccount();

        // Ensure that the activity is launched by a logged-in user.
        if (!"com.obnevio.action.VIEW_SEARCH_RESULT".equals(intent.getAction()) && !"com.obnevio.action.SEARCH".equals(intent.getAction())
                || Global2.accountManager().getAccountFromIntent(getIntent()) != null && getAccount().isLoggedIn()) {

            // This branch runs when the action is neither VIEW_SEARCH_RESULT nor SEARCH, or when
            // the intent resolves to a logged-in account. Because && binds tighter than ||, any
            // other action skips the account check entirely.
            if (savedInstanceState != null) {
                // Saved state wins over the intent. searchContextQuery is only read back when the
                // restored context is not -1.
                searchContext = savedInstanceState.getInt("searchContext");
                if (searchContext != -1) {
                    searchContextQuery = savedInstanceState.getString("searchContextQuery");
                }
            } else {
                searchContext = intent.getIntExtra("SEARCH_CONTEXT", -1);
                if (searchContext != -1) {
                    searchContextQuery = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
                    // For context 1 this yields a notebook filter and parseQueryItems returns
                    // null; for context 2 it is the reverse. Each context therefore fills at most
                    // one of notebook and tags.
                    notebook = NotebookParam.fromIntent(intent, isBusiness);

                    ArrayList<String> preSelectedSearchItems = parseQueryItems(intent);
                    tags = preSelectedSearchItems;
                }
            }

            // Inflated with a null parent, so the search field and the clear button are looked up
            // in this custom view, not in the activity layout.
            customView = getLayoutInflater().inflate(R.layout.search_ab_custom_view, null);
            progressView = findViewById(R.id.circle_progress);

            searchEditText = (ActionModeListeningEditText)customView.findViewById(R.id.search);

            String currentBusiness = getAccount().getInfo().getBusinessName();
            String hintString = null;
            // A business account with a known business name gets the business hint, and everything
            // else gets the personal hint. A notebook context with a non-empty name then overrides
            // both, using the same search_business string.
            if (isBusiness && currentBusiness != null) {
                hintString = getString(R.string.search_business, currentBusiness);
            } else {
                hintString = getString(R.string.search_personal);
            }
            // The context is read from the intent again, not from the field, so after a restore
            // the hint still follows the launching intent.
            int searchContext = intent.getIntExtra("SEARCH_CONTEXT", -1);
            if (searchContext == 1) {
                String nbName = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
                if (!TextUtils.isEmpty(nbName)) {
                    hintString = getString(R.string.search_business, nbName);
                }
            }
            searchEditText.setHint(hintString);

            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    LOG.debug("Search focus has changed to " + hasFocus, null);
                }
            });
            // Focus and the soft keyboard are forced only when not opened from the main activity.
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard whenever the window gains
            // focus.
            if(!fromMainActivity) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            // While a non-floating action mode is shown, the toolbar placeholder gets top padding
            // equal to the action bar height; the padding is removed when the mode ends. Floating
            // modes, matched by class name, get no padding.
            searchEditText.setActionModeListener(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Looked up again on each action mode. A null placeholder skips the padding
                    // both here and in onDestroyActionMode.
                    toolbarPlaceholder = findViewById(R.id.toolbar_placeholder);
                    if (toolbarPlaceholder != null) {
                        final String className = mode.getClass().getName();
                        if(!className.equals("com.android.internal.view.FloatingActionMode")) {
                            toolbarPlaceholder.setPadding(0, ToolbarUtils.getActionBarSize(SearchActivity.this), 0, 0);
                        }
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (toolbarPlaceholder != null) {
                        toolbarPlaceholder.setPadding(0, 0, 0, 0);
                    }
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });

            clearButton = customView.findViewById(R.id.search_clear);
            clearButton.setVisibility(View.GONE);
            // Clearing does not touch ignoreTextChange, so the watcher handles the empty text: it
            // returns to the search home unless the refine screen is open.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEditText.setText("");
                }
            });

            // If we are viewing a search result (saved search), go there first.
            if ("com.obnevio.action.VIEW_SEARCH_RESULT".equals(intent.getAction())) {
                // The saved-search extras are copied into the results fragment's arguments, with
                // FILTER_BY defaulting to 3. No home fragment is created on this path.
                String searchString = intent.getStringExtra("KEY");

                Bundle args = new Bundle();
                args.putString("KEY", searchString);
                args.putString("NAME", intent.getStringExtra("NAME"));
                args.putInt("FILTER_BY", intent.getIntExtra("FILTER_BY", 3));
                args.putBoolean("IS_BUSINESS_NB", intent.getBooleanExtra("IS_BUSINESS_NB", false));
                args.putString("LINKED_NB",     intent.getStringExtra("LINKED_NB"));

                showResultsFragment(args);
            } else {
                if (savedInstanceState == null) {
                    // Fresh start: an optional "query" extra is put into the field, the home
                    // fragment is added, and a search runs at once if the field is then non-empty.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    String initialQuery = intent.getStringExtra("query");

                    if(!TextUtils.isEmpty(initialQuery)) {
                        setSearchText(initialQuery);
                    }

                    final String searchString = getSearchText();

                    homeFragment = new SearchListFragment();
                    currentFragment = homeFragment;
                    ft.add(R.id.fragment_container, homeFragment, SEARCH_HOME_FRAGMENT_TAG);
                    final boolean searchActive = !TextUtils.isEmpty(searchString);
                    ft.commitAllowingStateLoss();
                    // Runs the add now, so the home fragment is attached before performSearch
                    // replaces it with the results fragment.
                    getSupportFragmentManager().executePendingTransactions();

                    if (searchActive) {
                        performSearch();
                    }
                }else {
                    // Restart: the field text and all six filters come back from the keys written
                    // in onSaveInstanceState. The FragmentManager restores the fragments
                    // themselves, so only references are looked up here.
                    String searchString = savedInstanceState.getString("searchString");
                    setSearchText(searchString);
                    tags = savedInstanceState.getStringArrayList("tags");
                    attachments = savedInstanceState.getStringArrayList("attachments");
                    todos = savedInstanceState.getStringArrayList("todo");
                    dates = savedInstanceState.getParcelableArrayList("date");
                    notebook = savedInstanceState.getParcelable("notebook");
                    location = savedInstanceState.getParcelable("location");

                    // The casts by tag may throw. Any exception is logged and leaves the remaining
                    // references unset.
                    try {
                        FragmentManager mgr = getSupportFragmentManager();
                        Fragment fragment = mgr.findFragmentById(R.id.fragment_container);
                        if (fragment instanceof SearchListFragment) {
                            homeFragment = (SearchListFragment) fragment;
                        }
                        refineFragment = (RefineSearchFragment) mgr.findFragmentByTag(ADVANCED_SEARCH_FRAGMENT_TAG);
                        noteListFragment = (NoteListFragment) mgr.findFragmentByTag("NoteListFragment");
                    } catch (Exception e) {
                        LOG.debug("Exception (possibly valid) while trying to restore references to fragments", e);
                    }
                }
            }

            // setSearchText above clears the flag while the watcher is not attached yet, so
            // nothing resets it. Without this line the first real keystroke would be swallowed.
            ignoreTextChange = true;
            setupSearchListeners();

        } else {
            // An account-bound action without a logged-in account closes the activity before any
            // view setup.
            LOG.error("launched by user who is not logged in anymore", null);
            finish();
        }
    }

    /**
     * Runs from onCreate and again after a note-list menu item. Removing each listener before
     * adding it keeps exactly one text watcher and one back stack listener, and setupSearchSubject
     * replaces the old subscription.
     */
    private void setupSearchListeners() {
        setupSearchSubject();
        this.searchEditText.removeTextChangedListener(textWatcher);
        this.searchEditText.addTextChangedListener(textWatcher);
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action or an Enter key-down runs an immediate search, and
                // returning true marks the event as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    executeSearch();
                    return true;
                }
                return false;
            }
        });

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

    }

    /**
     * Replaces the container content with a new results fragment built from args, without adding a
     * back stack entry, and shows the progress view. executePendingTransactions makes the swap
     * happen before this method returns.
     */
    private void showResultsFragment(Bundle args) {
        progressView.setVisibility(View.VISIBLE);
        SearchResultsListFragment searchFragment = new SearchResultsListFragment();
        searchFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        currentFragment = searchFragment;
        ft.replace(R.id.fragment_container, searchFragment, "SearchResultsListFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * Static with an explicit activity so the text watcher and the debounced consumer can share
     * it. Resets the filters to what the launching intent implies (a notebook for context 1,
     * comma-separated items as tags for context 2) and clears the rest. It then shows the home
     * list in search mode, either reusing an attached home fragment or replacing the container
     * with it.
     */
    static void showSearchHome(SearchActivity activity) {
        NotebookParam nb = NotebookParam.fromIntent(activity.getIntent(), activity.isBusiness);
        ArrayList<String> searchItems = activity.parseQueryItems(activity.getIntent());
        activity.notebook = nb;
        activity.tags = searchItems;
        activity.attachments = null;
        activity.todos = null;
        activity.location = null;
        activity.dates = null;

        if (activity.homeFragment != null && activity.homeFragment.isAdded()) {
            activity.homeFragment.switchSearchMode(true);
        } else {
            if (activity.homeFragment == null) {
                activity.homeFragment = new SearchListFragment();
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            activity.currentFragment = activity.homeFragment;
            ft.replace(R.id.fragment_container, activity.currentFragment, SEARCH_HOME_FRAGMENT_TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            activity.homeFragment.switchSearchMode(true);
        }
    }

    /**
     * Adds the item's query text unless an equal string is already present (case-sensitive). A
     * null list is created first, so callers must store the returned list.
     */
    private ArrayList<String> addUniqueItem(ArrayList<String> list, ImageQueryItem item) {
	    if(list == null) {
	        list = new ArrayList<>();
	    }
        if(!list.contains(item.getQueryText(this))) {
            list.add(item.getQueryText(this));
        }
        return list;
    }


    @Nullable
    private RefineSearchFragment findAdvancedFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(ADVANCED_SEARCH_FRAGMENT_TAG);
        if(f != null && f.isAdded()) {
            if(f instanceof RefineSearchFragment) {
                return (RefineSearchFragment) f;
            }
        }
        return null;
    }

    /**
     * Builds the "N filters selected" chip; filterType names the first category the caller has not
     * counted yet. Example: 2 already counted and SEARCH_ATTACHMENTS, with no attachments, 2
     * to-dos, no dates and a location, adds 0+2+0+1 for a total of 5. A null type or
     * SEARCH_NOTEBOOKS adds nothing.
     */
    private SearchChip buildFilterLabel(int filterCount, RefineSearchFragment.SearchFilterType filterType) {
        if(filterType != null) {
            // each type also counts the filters of the types that follow it
            switch (filterType) {
                case SEARCH_NOTEBOOKS:
                    break;
                case SEARCH_TAGS:
                    filterCount += tags == null ? 0 : tags.size();
                case SEARCH_ATTACHMENTS:
                    filterCount += attachments == null ? 0 : attachments.size();

                case SEARCH_TODO:
                    filterCount += todos == null ? 0 : todos.size();

                case SEARCH_DATES:
                    filterCount += dates == null ? 0 : dates.size();
                case SEARCH_PLACES:
                    filterCount += (location == null) ? 0 : 1;
                default:
                    break;
            }
        }
        return new SearchChip(getResources().getString(R.string.num_filters_selected, Integer.toString(filterCount)));
    }


    /**
     * Splits SEARCH_CONTEXT_QUERY on commas and trims each token, so "a, b ,c" gives [a, b, c].
     * Empty middle tokens are kept, so "a,,b" gives three items. Returns null for other contexts
     * or a missing extra.
     */
    private ArrayList<String> parseQueryItems(Intent intent) {
        ArrayList<String> searchItems = null;
        String intentString = null;

        // search context 2 carries a comma separated list of items
        if(intent != null && intent.getIntExtra("SEARCH_CONTEXT", -1) == 2) {
            intentString = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
        }

        if(intentString != null){
            String[] tokens = intentString.split(",");
            searchItems = new ArrayList<>();
            for (String token : tokens) {
                searchItems.add(token.trim());
            }
        }

        return searchItems;
    }

    /**
     * Creates the subject once and rebinds its subscriber. Emissions are debounced on the
     * computation scheduler, dropped while the activity is finishing, and handled on the main
     * thread. The subscription is also bound to the activity lifecycle through
     * LifecycleTransformers.
     */
    private void setupSearchSubject() {
        if (this.searchSubject == null) {
            this.searchSubject = io.reactivex.subjects.PublishSubject.create();
        }

        if (this.searchDisposable != null) {
            this.searchDisposable.dispose();
        }
        this.searchDisposable = this.searchSubject
                .compose(lifecycle.LifecycleTransformers.<Boolean>bindToActivity(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .debounce(500L, TimeUnit.MILLISECONDS)
                .filter(value -> !isFinishing())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object aBoolean) throws Exception {
                        // With the refine screen open, only its results are refreshed; the text is
                        // not applied to the home list.
                        RefineSearchFragment advanced = findAdvancedFragment();
                        if (advanced != null) {
                            advanced.refreshResults();
                        } else {
                            // The typed text, or pendingQuery when the field is empty. It is
                            // stored as searchContextQuery even when null.
                            final String searchString = getCurrentQuery();
                            searchContextQuery = searchString;
                            if (TextUtils.isEmpty(searchString)) {
                                showSearchHome(SearchActivity.this);
                            } else {
                                if (searchContext == 1 || searchContext == 2) {
                                    searchType = 5;
                                } else {
                                    if (isBusinessSearch()) {
                                        searchType = 3;
                                    } else {
                                        searchType = 2;
                                    }
                                }


                                // The home list switches to results only while attached; otherwise
                                // only searchType and searchContextQuery change.
                                if (homeFragment != null && homeFragment.isAdded()) {
                                    homeFragment.switchSearchMode(false);
                                    homeFragment.applySearchText(searchString);
                                }
                            }
                        }
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer());
    }


    /**
     * Parses a query into display text and chips. The chips are applied synchronously, while the
     * field update is posted to mHandler and runs later. If the display text differs from the
     * query, the raw query is kept in pendingQuery so getCurrentQuery still returns it. removeTemp
     * is passed on as applySearchChip's isExecutable argument.
     */
    public void applySearchItem(final String query, boolean removeTemp) {
        pendingQuery = null;

        final SearchQueryParser parser = SearchQueryParser.parseQuery(getApplicationContext(), query);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String displayText = parser.getDisplayText(SearchActivity.this);

                if (!TextUtils.equals(displayText, query)) {
                    pendingQuery = query;
                }

                // Makes the watcher skip this setText. afterTextChanged still runs and clears
                // pendingQuery again if the display text is empty.
                ignoreTextChange = false;
                searchEditText.setText(displayText);
                if (displayText != null) {
                    searchEditText.setSelection(displayText.length());
                }
            }
        });

        Iterator<SearchChip> iterator = parser.getTokenIterator();
        while (iterator.hasNext()) {
            applySearchChip(iterator.next(), null, removeTemp);
        }
    }

    /**
     * Builds the full query only to choose the tracking label; buildSearchArgs builds it again for
     * the results arguments. The notebook term is left out of the query when the notebook is
     * linked, and its guid is then passed as LINKED_NB.
     */
    public void performSearch() {
        String builtQuery = buildSearchQuery(true, true);

        if (!TextUtils.isEmpty(builtQuery)) {
            Tracker2.trackEvent("search", "search_scope", "personal_notes", 0L);
        } else {
            Tracker2.trackEvent("search", "search_scope", "all_notes", 0L);
        }

        showResultsFragment(buildSearchArgs(searchContext, notebook, isBusiness, !(notebook != null && notebook.isLinked)));
    }

    /**
     * False makes the watcher skip the next text change, once.
     */
    public void setIgnoreTextChange(boolean ignoreTextChange) {
        this.ignoreTextChange = ignoreTextChange;
    }

    /**
     * A null query or missing field does nothing. The flag makes the watcher skip this change, so
     * no debounced search starts; the cursor is moved to the end.
     */
    public void setSearchText(String query) {
        if (searchEditText != null && query != null) {
            ignoreTextChange = false;
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
        }
    }



    /**
     * INVISIBLE rather than GONE keeps the view's layout space while hidden.
     */
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Opens the refine screen on the back stack, so Back returns to the previous fragment. Only
     * some args carry over, renamed: is_linked becomes IS_LINKED, current_sort_criteria becomes
     * SORT_CRITERIA and filter_by becomes FILTER_BY. A value of -1, or an empty SEARCH_QUERY,
     * means absent and the key is left out.
     */
    public void showAdvancedSearch(Bundle args, boolean action, String caller) {
        Tracker2.trackEvent("internal_android_show", caller, "/advanced", 0L);
        String gaName = "/advancedSearch";
        Tracker2.trackPageView(gaName);

        RefineSearchFragment searchFragment = new RefineSearchFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        int searchType = args.getInt("SearchType", -1);
        boolean isLinked = args.getBoolean("is_linked");
        String searchQuery = args.getString("SEARCH_QUERY", null);
        int searchSort = args.getInt("current_sort_criteria", -1);
        int searchFilter = args.getInt("filter_by", -1);

        Bundle refineArgs = new Bundle();
        if (searchType != -1) {
            refineArgs.putInt("SearchType", searchType);
        }
        refineArgs.putBoolean("IS_LINKED", isLinked);
        refineArgs.putBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", action);
        if (!TextUtils.isEmpty(searchQuery)) {
            refineArgs.putString("SEARCH_QUERY", searchQuery);
        }
        if(searchSort != -1) {
            refineArgs.putInt("SORT_CRITERIA", searchSort);
        }
        if(searchFilter != -1) {
            refineArgs.putInt("FILTER_BY", searchFilter);
        }

        searchFragment.setArguments(refineArgs);
        currentFragment = searchFragment;
        ft.replace(R.id.fragment_container, searchFragment, ADVANCED_SEARCH_FRAGMENT_TAG);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Merges one parsed chip into the filter state; only type 2 chips, whose item is an
     * ImageQueryItem, are handled. List filters skip duplicates, while notebook and location are
     * replaced.
     */
    protected void applySearchChip(SearchChip chip, String linkedGuid, boolean isExecutable) {
        if(chip.getType() == 2) {
            final ImageQueryItem item = (ImageQueryItem) chip.getItem();

            switch (item.getQueryType()) {
                case NOTEBOOK: {
                    final String name = item.getQueryText(this);

                    if (!TextUtils.isEmpty(name)) {
                        // Applying the name of the notebook already selected changes nothing.
                        if (notebook == null || !name.equals(notebook.name)) {
                            String guid = null;

                            if (!TextUtils.isEmpty(linkedGuid)) {
                                guid = linkedGuid;
                            } else  {
                                // the notebook guid is looked up in the background
                                Callable<String> callable = new Callable<String>() {
                                    @Override
                                    public String call() throws Exception {
                                        return getAccount().notebooks().findNotebookGuid(name, isExecutable);
                                    }
                                };

                                // The lookup result arrives later on the main thread, after the
                                // assignment below has stored the notebook with a null guid. The
                                // callback fills in the guid only if that same notebook (null
                                // guid, same name) is still selected, so a newer notebook choice
                                // makes a late result be ignored.
                                io.reactivex.Single.fromCallable(callable)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new io.reactivex.functions.Consumer<Object>() {
                                            @Override
                                            public void accept(Object value) throws Exception {
                                                String nbGuid = (String) value;
                                                if(!TextUtils.isEmpty(nbGuid) && notebook != null && notebook.guid == null
                                                        && name.equals(notebook.name)) {
                                                    notebook = new NotebookParam(nbGuid, name, false, isExecutable);
                                                    // Switches the attached home list to result mode
                                                    // once the guid is known.
                                                    if(homeFragment != null && homeFragment.isAttachedToActivity()) {
                                                        homeFragment.switchSearchMode(false);
                                                    }

                                                }
                                            }
                                        }, io.reactivex.internal.functions.Functions.emptyConsumer());
                            }
                            // Stored at once with the linked guid or null. isLinked is true
                            // whenever a non-null linkedGuid was passed.
                            notebook = new NotebookParam(guid, name, linkedGuid != null, isExecutable);
                        }
                    }
                }
                break;

                case TAG:
                    tags = addUniqueItem(tags, item);
                    break;

                case ATTACHMENT:
                    attachments = addUniqueItem(attachments, item);
                    break;

                case TODO:
                    todos = addUniqueItem(todos, item);
                    break;

                case LOCATION:

                    // A location chip replaces any previous location.
                    location = item.parseLocation(this);
                    break;

                case DATE:
                    try {
                        // Expects "type:value". A chip without a colon throws on dates[1], which
                        // is caught below and leaves this.dates unchanged. Text after a second
                        // colon is dropped.
                        String dates[] = item.getQueryText(this).split(":");

                        String dateType = dates[0].trim();
                        String dateValue = dates[1].trim();
                        boolean dateExists = false;

                        if (this.dates == null) {
                            this.dates = new ArrayList<DateParam>();
                        }
                        DateParam param = new DateParam(dateType, dateValue);

                        // Duplicates are compared case-insensitively on both halves, so
                        // "Created:X" matches an existing "created:x".
                        for (DateParam date : this.dates) {
                            boolean typeEquals = (date.dateType != null && date.dateType.equalsIgnoreCase(param.dateType));
                            boolean valueEquals = (date.dateValue != null && date.dateValue.equalsIgnoreCase(param.dateValue));
                            if(typeEquals && valueEquals) {
                                dateExists = true;
                                break;
                            }
                        }
                        if(!dateExists) {
                            this.dates.add(param);
                        }

                    } catch (Exception e) {
                        LOG.error("Error while parsing Date Query", e);
                    }
                    break;
            }
        }
    }

    /**
     * Filters on a visible refine screen are pushed to this host first, so performSearch sees
     * them. The keyboard is then hidden and the subject gets an emission, which after the debounce
     * takes the same path as typing.
     */
    protected void executeSearch() {
        if (refineFragment != null && refineFragment.isVisible()) {
            refineFragment.pushFiltersToHost();
        }
        performSearch();
        KeyboardUtils.hideKeyboardWithToken(this, searchEditText.getApplicationWindowToken(), 0);
        searchSubject.onNext(false);
    }

    /**
     * Returns the trimmed field text, or null for an empty or missing field. Whitespace-only text
     * gives an empty string, not null. An exception while reading is logged and gives null.
     */
    public String getSearchText() {
        String query = null;
        try {
            if (searchEditText != null) {
                Editable text = searchEditText.getText();
                if (searchEditText.length() <= 0 || text == null) {
                    query = null;
                } else {
                    query = text.toString().trim();
                }
            }
        } catch (Exception e) {
            LOG.error("getSearchString - exception thrown: ", e);
        }

        return query;
    }


    public int getSearchType() {
        return searchType;
    }

    @Deprecated
    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public EvernoteFragment getMainFragment() {
        return currentFragment;
    }


    /**
     * FILTER_BY depends on the context only when the query is non-empty: context 1 gives 2,
     * context 2 gives 1, and any other context gives 9 for business or 3 for personal. An empty
     * query gives 7 or 0 and no KEY. Example: a personal account with context -1 and one tag gives
     * FILTER_BY 3 and KEY tag:"x". The query is always built from the activity's fields;
     * includeNotebook only controls its notebook term.
     */
    @NonNull
    public Bundle buildSearchArgs(int searchContext, @Nullable NotebookParam notebook, boolean isBusiness, boolean includeNotebook) {
        Bundle args = new Bundle();

        String query = buildSearchQuery(includeNotebook, true);

        if (!TextUtils.isEmpty(query)) {
            if (searchContext == 1){
                args.putInt("FILTER_BY", 2);
            } else if (searchContext == 2) {
                args.putInt("FILTER_BY", 1);
            } else {
                args.putInt("FILTER_BY", isBusiness ? 9 : 3);
            }
            args.putString("KEY", query);
        } else {
            args.putInt("FILTER_BY", isBusiness ? 7 : 0);
        }

        args.putBoolean("IS_BUSINESS_NB", isBusiness);
        // LINKED_NB carries the notebook guid for a linked notebook and for any notebook on a
        // business account.
        if (notebook != null && (notebook.isLinked ||  isBusiness)) {
            args.putString("LINKED_NB", notebook.guid);
        }

        return args;
    }


    /**
     * Intercepts launches of the advanced search screen: instead of starting it, a new refine
     * fragment replaces the container on the back stack. A NoteViewActivity launch is only tracked
     * and, like every other intent, handed to the superclass. Intents without a component also go
     * to the superclass.
     */
    @Override
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle args) {
        LOG.debug("handleFragmentAction() fragment=" + fragment + " intent=" + intent, null);

        LOG.debug("handleFragmentAction() component=" + intent.getComponent(), null);
        ComponentName component = intent.getComponent();

        String shortClassName = null;
        if (component != null) {
            shortClassName = component.getShortClassName();
            LOG.debug("handleFragmentAction() shortClassName=" + shortClassName, null);
        }

        EvernoteFragment replacementFragment = null;
        String replacementTag = null;
        if (shortClassName != null && shortClassName.contains("AdvanceSearchActivity")) {
            Tracker2.trackEvent("internal_android_show", getGAName(), "/advanced", 0L);
            String gaName = "/advancedSearch";
            Tracker2.trackPageView(gaName);

            refineFragment = new RefineSearchFragment();
            replacementFragment = refineFragment;
            replacementTag = ADVANCED_SEARCH_FRAGMENT_TAG;
        } else if (shortClassName != null && shortClassName.contains("NoteViewActivity")) {
            String className = getClass().getSimpleName();
            String affectedView = "/results";
            Tracker2.trackEvent("internal_android_show", className, affectedView, 0L);
        }

        if (replacementFragment != null) {
            // The keyboard is hidden, and any visible home or refine fragment is hidden in the
            // same transaction before the replace.
            KeyboardUtils.hideKeyboardWithToken(this, searchEditText.getApplicationWindowToken(), 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (homeFragment != null && homeFragment.isVisible()) {
                LOG.debug("Hiding fragment=" + homeFragment, null);
                ft.hide(homeFragment);
            }

            if (refineFragment != null && refineFragment.isVisible()) {
                LOG.debug("Hiding fragment=" + refineFragment, null);
                ft.hide(refineFragment);
            }

            currentFragment = replacementFragment;
            ft.replace(R.id.fragment_container, replacementFragment, replacementTag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            super.handleFragmentAction(fragment, intent, requestCode, args);
        }
    }

    /**
     * Routes sync broadcasts. A visible home list sees every intent, but routing continues after
     * it; a visible note list alone decides the result. A search-result broadcast counts as
     * handled only when its query equals the current one after both pass
     * OfflineSearchUtil.cleanSearchWords, and then the visible results fragment is told. Other
     * intents go to the visible results fragment, or the method returns false.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (homeFragment != null && homeFragment.isVisible()) {
            homeFragment.handleExternalIntent(context, intent);
        }

        if (noteListFragment != null && noteListFragment.isVisible()) {
            return noteListFragment.handleExternalIntent(context, intent);
        }

        SearchResultsListFragment searchFragment =
                (SearchResultsListFragment) getSupportFragmentManager()
                        .findFragmentByTag("SearchResultsListFragment");
        String action = intent.getAction();
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED".equals(action)) {
            String incomingQuery = intent.getStringExtra("SEARCH_QUERY");
            String currentQuery = getCurrentQuery();

            boolean cleanEquals = TextUtils.equals(
                    OfflineSearchUtil.cleanSearchWords(incomingQuery, true, true),
                    OfflineSearchUtil.cleanSearchWords(currentQuery, true, true));
            if (!cleanEquals) {
                return false;
            } else {
                if (searchFragment != null && searchFragment.isVisible()) {
                    searchFragment.onSearchResultsReceived(currentQuery);
                }
                return true;
            }
        } else if (searchFragment != null && searchFragment.isVisible()) {
            return searchFragment.handleExternalIntent(context, intent);
        } else {
            return false;
        }
    }

    /**
     * The REBIND_TAG_SEARCH id rebuilds the debounced subscription; other ids are ignored.
     */
    @Override
    public void onRebind(@NonNull String id) {
        switch (id) {
            case "REBIND_TAG_SEARCH":
                setupSearchSubject();
                break;
            default:
                break;
        }
    }

    /**
     * Non-empty field text comes first, then a non-empty pendingQuery, else null. For example, an
     * empty field with pendingQuery "tag:x" returns "tag:x".
     */
    public String getCurrentQuery() {
        return !TextUtils.isEmpty(getSearchText()) ? getSearchText() : !TextUtils.isEmpty(pendingQuery) ? pendingQuery : null;
    }

    public boolean isBusinessSearch() {
        return isBusiness;
    }

    /**
     * Builds the query from the current fields. includeNotesInNotebook adds the notebook term, and
     * includeAll adds the typed keywords.
     */
    @NonNull
    public String buildSearchQuery(boolean includeNotesInNotebook, boolean includeAll) {
        return buildQueryString(includeNotesInNotebook, includeAll, notebook, tags, attachments, todos, dates, location);
    }

    /**
     * Appends, in this fixed order, the notebook term, the joined keywords, tag terms, attachment
     * and to-do query fragments, date terms and a location box. Each piece is followed by a space
     * and the result is trimmed, so all-null input gives "". Example: notebook Work, no text and
     * tags [a, b] give notebook:"Work" tag:"a" tag:"b". Names are placed between quotes exactly as
     * stored.
     */
    @NonNull
    public String buildQueryString(boolean includeNotesInNotebook, boolean includeAll, @Nullable NotebookParam nb, @Nullable ArrayList<String> tagNames, @Nullable ArrayList<String> attachmentTypes, @Nullable ArrayList<String> noteflags, @Nullable ArrayList<DateParam> dates, @Nullable LocationParam location) {
        Resources resources = getResources();
        StringBuilder builder = new StringBuilder();
        if (includeNotesInNotebook && nb != null) {
            builder.append("notebook" + ":" + "\"");
            builder.append(nb.name);
            builder.append("\" ");
        }
        if (includeAll) {
            String searchStuff = getSearchText();
            String joinedKeywords = OfflineSearchUtil.joinWords(searchStuff);
            if (!TextUtils.isEmpty(joinedKeywords)) {
                builder.append(joinedKeywords);
                builder.append(" ");
            }
        }
        if (tagNames != null) {
            for (String s : tagNames) {
                builder.append("tag" + ":" + "\"");
                builder.append(s);
                builder.append("\"");
                builder.append(" ");
            }
        }


        // Attachment and to-do labels are mapped by index between parallel resource arrays of
        // display names and query text. A label not found is skipped, so each pair of arrays must
        // keep the same length and order.
        if (attachmentTypes != null) {
            String[] values = resources.getStringArray(R.array.attachments_values);
            List<String> keys = Arrays.asList(resources.getStringArray(R.array.attachments));
            for (String s : attachmentTypes) {
                int index = keys.indexOf(s);
                if (index != -1) {
                    builder.append(values[index]);
                    builder.append(" ");
                }
            }
        }
        if (noteflags != null) {
            List<String> keys = Arrays.asList(resources.getStringArray(R.array.adv_srch_todo));
            String[] values = resources.getStringArray(R.array.adv_srch_todo_query);
            for (String s : noteflags) {
                int index = keys.indexOf(s);
                if (index != -1) {
                    builder.append(values[index]);
                    builder.append(" ");
                }
            }
        }

        if (dates != null) {
            List<String> dateKeys = Arrays.asList(resources.getStringArray(R.array.adv_srch_dates));
            String[] dateValues = resources.getStringArray(R.array.adv_srch_dates_query);
            List<String> rangeKeys = Arrays.asList(resources.getStringArray(
                    R.array.adv_srch_date_options));
            String[] rangeValues = resources.getStringArray(
                    R.array.adv_srch_date_options_query);
            // Each date needs a known type. A known range label maps to its query text. Otherwise
            // the value must split on "-" into at least three parts, which are emitted third,
            // first, second (A-B-C becomes CAB). An unknown type or a shorter value is dropped; a
            // null value throws and is logged.
            for (DateParam param : dates) {
                StringBuilder bb = new StringBuilder();
                try {
                    boolean valid = false;
                    int index = dateKeys.indexOf(param.dateType);
                    if (index != -1) {
                        bb.append(dateValues[index]);
                        valid = true;
                        index = rangeKeys.indexOf(param.dateValue);
                        if (index != -1) {
                            bb.append(rangeValues[index]);
                        } else {
                            String customDate = param.dateValue;
                            String ymd[] = customDate.split("-");
                            if (ymd.length > 2) {
                                bb.append(ymd[2]);
                                bb.append(ymd[0]);
                                bb.append(ymd[1]);
                                bb.append(" ");
                            } else {
                                valid = false;
                            }
                        }
                    }
                    if (valid) {
                        builder.append(bb.toString());
                        builder.append(" ");
                    }
                } catch (Exception e) {
                    LOG.error("Exception while parsing DateParameter", e);
                }
            }
        }


        if (location != null) {
            List<String> searchRadii = Arrays.asList(resources.getStringArray(R.array.adv_srch_location));
            int[] searchRadiiValues = resources.getIntArray(R.array.adv_srch_radius);
            // The label picks a radius by index from a parallel int array. An unknown label, a NaN
            // coordinate or a zero radius adds nothing.
            int index = searchRadii.indexOf(location.label);
            if (index >= 0 && index < searchRadiiValues.length) {
                int radius = searchRadiiValues[index];
                double latitude = location.latitude;
                double longitude = location.longitude;
                String locationString = null;
                if (!Double.isNaN(latitude) && !Double.isNaN(longitude) && radius != 0) {
                    // radius in degrees, about 69 miles per degree
                    double delta = radius / 69.0;
                    // The box uses longitude:/-longitude: and latitude:/-latitude: pairs for the
                    // lower and upper edges. Radius 5 at latitude 40 and longitude -75 gives delta
                    // ≈ 0.0725, so longitude runs from about -75.0725 to -74.9275.
                    locationString = "longitude:" + (longitude - delta) + " -longitude:" + (longitude + delta)
                            + " latitude:" + (latitude - delta) + " -latitude:" + (latitude + delta);
                }
                if (!TextUtils.isEmpty(locationString)) {
                    builder.append(locationString);
                    builder.append(" ");
                }
            }
        }
        LOG.verbose("\nAfter Location", null);

        String builtQuery = builder.toString().trim();
        return builtQuery;
    }

    /**
     * Returns one typed chip when exactly one filter value is set, a count chip when there are
     * more, and null with no filters. Categories are checked in the order notebook, tags,
     * attachments, to-dos, dates, location. The first category that brings the total above one
     * hands over to buildFilterLabel, passing the next category so the rest is counted there.
     * Example: a notebook plus one tag gives a count of 2, plus whatever later categories hold.
     */
    public SearchChip buildFilterChip() {
        SearchChip quickLabel = null;
        boolean label = false;
        int filterCount = 0;

        if(notebook != null) {
            quickLabel = new SearchChip(ImageQueryItem.QueryType.NOTEBOOK, notebook.name);
            filterCount += 1;
        }
        if(tags != null && !tags.isEmpty()) {
            if(tags.size() > 1 || (tags.size() == 1 && filterCount >= 1)) {
                filterCount += tags.size();
                label = true;
            } else {
                quickLabel = new SearchChip(ImageQueryItem.QueryType.TAG, tags.get(0));
                filterCount += 1;
            }
        }
        if(label) {
            return buildFilterLabel(filterCount, RefineSearchFragment.SearchFilterType.SEARCH_ATTACHMENTS);
        }

        if(attachments != null && !attachments.isEmpty()) {
            if(attachments.size() > 1 || (attachments.size() == 1 && filterCount >= 1)) {
                filterCount += attachments.size();
                label = true;
            } else {
                quickLabel = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, attachments.get(0));
                filterCount += 1;
            }
        }
        if(label) {
            return buildFilterLabel(filterCount, RefineSearchFragment.SearchFilterType.SEARCH_TODO);
        }
        if(todos != null && !todos.isEmpty()) {
            if(todos.size() > 1 || (todos.size() == 1 && filterCount >= 1)) {
                filterCount += todos.size();
                label = true;
            } else {
                quickLabel = new SearchChip(ImageQueryItem.QueryType.TODO, todos.get(0));
                filterCount += 1;
            }
        }
        if(label) {
            return buildFilterLabel(filterCount, RefineSearchFragment.SearchFilterType.SEARCH_DATES);
        }
        if(dates != null && !dates.isEmpty()) {
            if(dates.size() > 1 || (dates.size() == 1 && filterCount >= 1)) {
                filterCount += dates.size();
                label = true;
            } else {
               quickLabel = new SearchChip(ImageQueryItem.QueryType.DATE, dates.get(0).getQueryText());
                filterCount += 1;
            }
        }
        if(label) {
            return buildFilterLabel(filterCount, RefineSearchFragment.SearchFilterType.SEARCH_PLACES);
        }
        if(location != null) {
            // A lone location gets a chip labelled by NetworkUtils.getLocationLabel; after any
            // other filter it only adds to the count.
            if(filterCount < 1) {
                quickLabel = new SearchChip(ImageQueryItem.QueryType.LOCATION,
                        NetworkUtils.getLocationLabel(getApplicationContext(), location.latitude, location.longitude));
            } else {
                label = true;
            }
            filterCount += 1;
        }

        if(label) {
            return buildFilterLabel(filterCount, null);
        }
        return quickLabel;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        // With no current fragment the toolbar casts a shadow.
        return currentFragment == null || currentFragment.shouldToolbarCastShadow();
    }

    /**
     * The refine screen can intercept the home icon through finishOrIntercept; otherwise the icon
     * acts as Back.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        RefineSearchFragment advanced = findAdvancedFragment();
        if (advanced != null) {
            advanced.finishOrIntercept();
        } else {
            onBackPressed();
        }
    }

    /**
     * When the home list is visible again, focus returns to the field with a second, delayed
     * keyboard attempt, and the trimmed field text is reapplied to the home list.
     */
    @Override
    public void onBackStackChanged() {
        LOG.debug("onBackStackChanged()", null);
        if (homeFragment != null && homeFragment.isVisible()) {
            try {
                NetworkUtils.setKeyboardFocus(searchEditText, 200);
            } catch (Exception e) {
                // keyboard focus errors are ignored here
            }
            // Lets try once more to put the keyboard on the screen
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shows the soft keyboard only when a hardware keyboard is not exposed.
                    if (getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
                        SystemServices.getInputMethodManagerWrapper(SearchActivity.this).showSoftInput(searchEditText, 1);
                    }
                }
            }, 200L);
        }
        if (homeFragment != null && homeFragment.isVisible()) {
            Tracker2.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
            homeFragment.applySearchText(searchEditText.getText().toString().trim());
        } else if (refineFragment != null && refineFragment.isAttachedToActivity() && refineFragment.isVisible()) {
            Tracker2.trackEvent("internal_android_show", getClass().getSimpleName(), "/advanced", 0L);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // activate the edit box again after the configuration change.
        try {
            NetworkUtils.setKeyboardFocus(searchEditText, 500);
        } catch (Exception e) {
            LOG.debug("exception setting keyboard focus...", e);
        }
    }

    /**
     * mContextMenuFragment, when set, gets the first chance to handle the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mContextMenuFragment != null) {
            if (mContextMenuFragment.onContextItemSelected(item)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }



    /**
     * Ids in the results fragment's block of 75 (for example 3000 to 3074 when its dialog id is
     * 3000) or from 2100 to 2174 are created by the attached results fragment; any other id goes
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        SearchResultsListFragment frag = (SearchResultsListFragment)
                getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment");
        if (frag != null && frag.isAdded()) {
            if ((id >= frag.getDialogId() && id < frag.getDialogId() + 75) || (id >= 2100 && id < 2100 + 75)) {
                return frag.onCreateDialog(id);
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Removes the back stack listener added in setupSearchListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * A non-empty query extra replaces the field text. The search reruns at once only while
     * results are showing; otherwise nothing is emitted, because setSearchText makes the watcher
     * skip the change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String query = intent == null ? null : intent.getStringExtra("query");
        if (!TextUtils.isEmpty(query)) {
            setSearchText(query);
            if (currentFragment instanceof SearchResultsListFragment) {
                performSearch();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The listeners are set up again after the note list handles a menu item. The text watcher
        // is replaced rather than added once more.
        if (noteListFragment != null && noteListFragment.onOptionsItemSelected(item)) {
            setupSearchListeners();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For dialog 451, prefills its shortcut_title field with the current search text and puts the
     * cursor at the end. A null text leaves the field empty and the cursor unmoved.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 451:
                EditText edit = (EditText) dialog.findViewById(R.id.shortcut_title);
                if (edit != null) {
                    String query = getSearchText();
                    edit.setText(query);
                    if (query != null) {
                        edit.setSelection(query.length());
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView(getGAName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String query = getSearchText();
        outState.putString("searchString", query);
        outState.putInt("searchContext", searchContext);
        outState.putString("searchContextQuery", searchContextQuery);
        outState.putStringArrayList("tags", tags);
        outState.putStringArrayList("attachments", attachments);
        outState.putStringArrayList("todo", todos);
        outState.putParcelableArrayList("date", dates);
        outState.putParcelable("notebook", notebook);
        outState.putParcelable("location", location);
    }



    /**
     * Only the note list, when present, is told of account changes.
     */
    @Override
    protected void refreshActivity() {
        if (noteListFragment != null) {
            noteListFragment.onAccountUpdated();
        }
    }

    /**
     * Adds the search-result broadcast so handleSyncEvent receives it.
     */
    @Override
    public void setSyncIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.SEARCH_RESULT_RECEIVED");
        super.setSyncIntentFilter(intentFilter);
    }

    /**
     * Returns the activity's own filter objects, not copies, so the refine screen sees the live
     * lists. An unhandled type gives null.
     */
    @Override
    public Object getFilterValue(RefineSearchFragment.SearchFilterType type) {
        switch (type) {
            case SEARCH_ATTACHMENTS:
                return attachments;
            case SEARCH_NOTEBOOKS:
                return notebook;
            case SEARCH_TAGS:
                return tags;
            case SEARCH_PLACES:
                return location;
            case SEARCH_DATES:
                return dates;
            case SEARCH_TODO:
                return todos;
        }
        return null;
    }

    /**
     * Replaces all six filters at once; a null argument clears that filter.
     */
    @Override
    public void applyFilters(NotebookParam notebookParam, ArrayList<String> tagNames, ArrayList<String> attachmentTypes,
                             ArrayList<String> noteFlags, LocationParam location, ArrayList<DateParam> dates) {
        notebook = notebookParam;
        tags = tagNames;
        attachments = attachmentTypes;
        todos = noteFlags;
        this.location = location;
        this.dates = dates;
    }

    /**
     * True when any filter is set. Empty lists count as unset, so tags = [] with everything else
     * null gives false.
     */
    public boolean hasActiveFilters() {
        return !(location == null && notebook == null && (dates == null || dates.isEmpty())
                && (tags == null || tags.isEmpty())
                && (attachments == null || attachments.isEmpty())
                && (todos == null || todos.isEmpty()));
    }

    public int getSearchContext() {
        return searchContext;
    }

    public String getSearchContextQuery() {
        return searchContextQuery;
    }

    /** The search covers all notes: it was not started in a notebook (1) or tag (2) context. */
    public boolean isGlobalScope() {
        return searchContext != 1 && searchContext != 2;
    }

    /**
     * Posts a SearchRunnable with the saved search's key, linked guid and business flag to
     * mHandler, then shows the results fragment with the same args.
     */
    public void handleSavedSearch(Bundle args) {
        final String key = args.getString("KEY");
        final String linkedGuid = args.getString("LINKED_NB");
        final boolean isBusiness = args.getBoolean("IS_BUSINESS_NB", false);

        mHandler.post(new SearchRunnable(this, key, linkedGuid, isBusiness));
        showResultsFragment(args);
    }
}
