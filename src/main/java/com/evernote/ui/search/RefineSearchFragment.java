/*
 * Shows a refine-search screen with one row per available filter, opens a dialog for each filter,
 * and keeps a live count of matching notes. Selections come from the host in onCreate, change
 * through setFilterValue, and return to the host through pushFiltersToHost on apply or clear. Each
 * change starts an UpdateEntityHelper task: it copies the fields on the UI thread, counts in the
 * background, and writes the count into the header row. The places filter first needs location
 * permission, and may pass through an explanation screen, before its dialog opens.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messages.PermissionExplanationActivity.ExplanationType;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.SearchActivity.DateParam;
import com.evernote.ui.SearchActivity.LocationParam;
import com.evernote.ui.SearchActivity.NotebookParam;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NoteCursorList.SortCriteria;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.search.dialogs.RefineSearchDialogFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;
import component.ComponentLocator;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Scanner;

@SuppressWarnings("deprecation")
public class RefineSearchFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final Logger2 LOGGER = Logger2.create(RefineSearchFragment.class);

    protected String searchQuery; // The search query passed in from search activity
    protected Bundle filterArguments; // fragment arguments, also passed to the filter dialogs

    /**
     * Current selections, one field per filter; null or an empty list means that filter is unset.
     * They are loaded from the host in onCreate, replaced by setFilterValue and reset by the clear
     * button.
     */
    protected NotebookParam selectedNotebook;
    ArrayList<String> selectedTags, selectedAttachments, selectedTodos;
    ArrayList<DateParam> selectedDates;
	protected LocationParam selectedLocation;

    /**
     * Set only when the adapter binds the header row, so it stays null until the list first draws,
     * and UpdateEntityHelper skips the display in that case.
     */
    protected TextView resultCountView; // amount of results e.g. "23 results"

    protected boolean isFromSearchList; // true if search is from the SearchList screen
    /**
     * Filter mode read from FILTER_BY in onResume; when counting, the values 0 and 7 with a
     * non-empty query are switched to a text search mode.
     */
    protected int filterBy;
    @NonNull
    protected SortCriteria sortCriteria; // Holds the search's current criteria for sort

    public SearchActivity searchActivity; // The Activity that started the search screen
    protected ArrayList<SearchFilterType> filterTypes; // each type which the filter screen shows

    private View rootView;
    protected ListView listView;
    private View applyButton, clearButton;
    protected FilterAdapter filterAdapter;
    /**
     * Updates the list padding on layout, on resume and on configuration changes.
     */
    private SearchListPadding listController;
    /**
     * The attached activity, cast in onAttach; the cast throws ClassCastException if the activity
     * does not implement RefineSearchHost.
     */
    private RefineSearchHost host;
    private PluralFormatter pluralsFormatter;
    /**
     * Filter kinds the screen can show, each pairing an icon letter from ImageQueryItem.QueryType
     * with a title string resource; getView reads only the title and picks its own drawable per
     * type.
     */
    public enum SearchFilterType {
        SEARCH_NOTEBOOKS    (ImageQueryItem.QueryType.NOTEBOOK.getLetter(), R.string.notebooks),
        SEARCH_TAGS         (ImageQueryItem.QueryType.TAG.getLetter(), R.string.tags),
        SEARCH_DATES        (ImageQueryItem.QueryType.DATE.getLetter(), R.string.dates),
        SEARCH_PLACES       (ImageQueryItem.QueryType.LOCATION.getLetter(), R.string.near_here),
        SEARCH_ATTACHMENTS  (ImageQueryItem.QueryType.ATTACHMENT.getLetter(), R.string.attachments),
        SEARCH_TODO         (ImageQueryItem.QueryType.TODO.getLetter(), R.string.to_do);

        private String mIcon;
        private int mTitleResId;
        SearchFilterType(String mIcon, int titleResId) {
            this.mIcon = mIcon;
            this.mTitleResId = titleResId;
        }
        public String getIcon() { return mIcon; }
        public int getTitleResId() { return this.mTitleResId; }


    }

    /**
     * Fill the filter list (each item in the list is a filter type)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        filterTypes = new ArrayList<>();		// Init filters list (the filters are all the advanced search options available to the user)
        searchActivity = (SearchActivity) mActivity;		// Can assume mActivity is always a SearchActivity
        if(searchActivity.getSearchContext() != 1) {
            filterTypes.add(SearchFilterType.SEARCH_NOTEBOOKS);		// Show notebook filter, unless we're in a notebook only search
        }
        if (searchActivity.getSearchContext() != 2) {
            filterTypes.add(SearchFilterType.SEARCH_TAGS);		// Show tag filter, unless we're in a tag only search
        }
        // These four filters are added in every search context, so the list has four to six rows.
        filterTypes.add(SearchFilterType.SEARCH_DATES);
        filterTypes.add(SearchFilterType.SEARCH_PLACES);
        filterTypes.add(SearchFilterType.SEARCH_ATTACHMENTS);
        filterTypes.add(SearchFilterType.SEARCH_TODO);
        rootView = inflater.inflate(R.layout.advanced_search_layout, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setToolbar(toolbar);
        listView = rootView.findViewById(R.id.adv_search_list);

        // A missing bundle is reported and replaced by an empty one, so filterArguments is never
        // null after this point; showFilterDialog writes into it without a check.
        Bundle args = getArguments();
        if (args != null) {
            isFromSearchList = args.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
        } else {
            LOGGER.error("A bundle should have been passed into AdvancedSearchFragment", null);
            ErrorReporter.report(new Exception("A bundle should have been passed into AdvancedSearchFragment"));
            args = new Bundle();
        }
        filterArguments = args;

        filterAdapter = new FilterAdapter(mActivity);

        // padding footer at the end of the list
        View fillerView = inflater.inflate(R.layout.dummy_padding_list_footer, null);
        // Added before setAdapter and marked not selectable; its row carries null data, so the
        // click handler ignores it.
        listView.addFooterView(fillerView, null, false);

        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(itemClickListener);

        clearButton = rootView.findViewById(R.id.btn_clear);
        applyButton = rootView.findViewById(R.id.btn_apply_filter);
        clearButton.setOnClickListener(buttonClickListener);
        applyButton.setOnClickListener(buttonClickListener);
        searchActivity.refreshToolbar();

        listController = new SearchListPadding(mActivity, listView);
        // Each layout pass calls onGlobalLayout to update the padding; the listener is removed in
        // onDestroyView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a result that carries EXTRA_EXPLANATION; on OK with either location explanation
        // type, the places dialog is tried again, and that attempt rechecks the permission.
        switch (requestCode) {
            case 8290:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    ExplanationType explanationType = (ExplanationType)data.getSerializableExtra("EXTRA_EXPLANATION");
                    if (explanationType == ExplanationType.LOCATION_REFINE_SEARCH
                            || explanationType == ExplanationType.LOCATION_REFINE_SEARCH_DENIED) {
                        showFilterDialog(SearchFilterType.SEARCH_PLACES);
                    }
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * When clicking on a list item, start a filter dialog
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the list's own adapter rather than filterAdapter, because a list with a
            // footer wraps the adapter and its positions include the footer row.
            Object object = listView.getAdapter().getItem(position);
            if(object instanceof SearchFilterType) {
                showFilterDialog((SearchFilterType)object);
            }
        }
    };

    @Override
    public void finishOrIntercept() {
        // Closing just pops this screen off the back stack and does not push the selections to the
        // host.
        getFragmentManager().popBackStack();
    }

    // Handles the apply and clear buttons
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The host gets the selections first, so performSearch, which runs after this screen
            // is popped, works on them.
            if (id == R.id.btn_apply_filter) {
                pushFiltersToHost();
                new UpdateEntityHelper().execute(true);
                getFragmentManager().popBackStack();
                searchActivity.performSearch();
            } else if (id == R.id.btn_clear) {
                selectedNotebook = null;
                if (selectedTags != null) selectedTags.clear();
                if (selectedAttachments != null) selectedAttachments.clear();
                if (selectedTodos != null) selectedTodos.clear();
                if (selectedDates != null) selectedDates.clear();
                selectedLocation = null;
                if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
                filterArguments.clear();
                pushFiltersToHost();
                new UpdateEntityHelper().execute(true);
            }
        }
    };

    /**
     * Passes the current selection of the given filter type to a dialog;
     * Dialog fragment for advanced search options is created based on filter type
     */
    protected void showFilterDialog(SearchFilterType filterType) {
        String tag;
        int listType;
        // Each case writes the current selection into filterArguments, or explicit nulls so a
        // value left in the shared bundle by an earlier selection is not shown again. It then
        // picks a list type, using the same numbers setFilterValue maps back to fields.
        switch (filterType) {
            case SEARCH_NOTEBOOKS:
                if(selectedNotebook != null) {
                    filterArguments.putString("NOTEBOOK_GUID", selectedNotebook.guid);
                    filterArguments.putString("NOTEBOOK_NAME", selectedNotebook.name);
                }
                else {
                    filterArguments.putString("NOTEBOOK_GUID", null);
                    filterArguments.putString("NOTEBOOK_NAME", null);
                }
                listType = 1;
                tag = "DIALOG_NOTEBOOKS";
                break;
            case SEARCH_TAGS:
                // Tags, attachments and to-dos share the SELECTED_STRING_LIST key, and each
                // opening overwrites it, so the bundle only holds the values of the filter being
                // opened.
                if(selectedTags != null) {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", selectedTags);
                }
                else {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                listType = 0;
                tag = "DIALOG_TAGS";
                break;
            case SEARCH_ATTACHMENTS:
                if(selectedAttachments != null) {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", selectedAttachments);
                }
                else {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                listType = 6;
                tag = "DIALOG_ATTACHMENTS";
                break;
            case SEARCH_TODO:
                if(selectedTodos != null) {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", selectedTodos);
                }
                else {
                    filterArguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                listType = 4;
                tag = "DIALOG_TODO";
                break;
            case SEARCH_DATES:
                if(selectedDates != null) {
                    // The DateParam values are split into two parallel lists with the same
                    // indices; for two dates, DATE_SPINNER holds two types and DATE_VALUE holds
                    // two values.
                    ArrayList<String> dateTypes = new ArrayList<>();
                    ArrayList<String> dateValues = new ArrayList<>();
                    for(DateParam date : selectedDates) {
                        dateTypes.add(date.dateType);
                        dateValues.add(date.dateValue);
                    }
                    filterArguments.putStringArrayList("DATE_SPINNER", dateTypes);
                    filterArguments.putStringArrayList("DATE_VALUE", dateValues);
                }
                else {
                    filterArguments.putStringArrayList("DATE_SPINNER", null);
                    filterArguments.putStringArrayList("DATE_VALUE", null);
                }
                listType = 3;
                tag = "DIALOG_DATES";
                break;
            case SEARCH_PLACES:
                // Without location permission, the request is started and the method returns;
                // onRequestPermissionsResult opens this dialog again once the permission is
                // granted.
                if (PermissionManager.get().isGranted(Permission.LOCATION)) {
                    if(selectedLocation != null) {
                        filterArguments.putDouble("LOCATION_LAT", selectedLocation.latitude);
                        filterArguments.putDouble("LOCATION_LON", selectedLocation.longitude);
                        // Here the label goes under SELECTED_STRING_LIST as a single string, not a
                        // list.
                        filterArguments.putString("SELECTED_STRING_LIST", selectedLocation.label);
                    }
                    else {
                        filterArguments.putDouble("LOCATION_LAT", 0);
                        filterArguments.putDouble("LOCATION_LON", 0);
                        filterArguments.putString("SELECTED_STRING_LIST", null);
                    }
                    listType = 2;
                    tag = "DIALOG_PLACES";
                } else {
                    PermissionManager.get().requestPermissionAsyncInActivity(Permission.LOCATION, mActivity);
                    return;
                }
                break;
            // This branch lets Java treat tag and listType as definitely assigned below; it
            // reports the error and returns without showing a dialog.
            default:
                LOGGER.error("Undefined filter type for search", null);
                ErrorReporter.report(new IllegalArgumentException("Undefined filter type for search"));
                return;
        }

        // Starts filter dialogs
        filterArguments.putInt("LIST_TYPE", listType);
        RefineSearchDialogFragment dialog = new RefineSearchDialogFragment();
        dialog.setStyle(1, 0);
        dialog.setArguments(filterArguments);
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Counts the notes matching the current selections off the UI thread. Execute with true after
     * a selection change, so the query is rebuilt from the fields, or with false on resume, so
     * SEARCH_QUERY is used as given. A result of -1 means no count was made.
     */
    class UpdateEntityHelper extends AsyncTask<Boolean, Void, Integer> {

        private boolean fromSearchList;
        private int filterByValue;
        private SortCriteria sort;
        private String query;
        private String builtQuery;

        @Override
        protected void onPreExecute() {
            // Taken on the UI thread so the count runs on one consistent set of filters.
            fromSearchList = isFromSearchList;
            filterByValue = filterBy;
            sort = sortCriteria;
            query = searchQuery;
            // The query is built only when a count will run, because a return from the search list
            // skips counting altogether.
            if (!fromSearchList) {
                builtQuery = searchActivity.buildQueryString(true, true, selectedNotebook,
                        selectedTags, selectedAttachments, selectedTodos, selectedDates, selectedLocation);
            }
        }


        @Override
        protected Integer doInBackground(Boolean... fromUIChanges) {

            // Do not update list if we are returning from the search list
            if (fromSearchList) {
		        // No count is made when returning from the search list.
		        return -1;
            }

	        int navNamingFilterBy = filterByValue;

	        // With true, the query built in onPreExecute replaces the stored one; for example,
	        // after a tag is picked, the count uses the rebuilt query and onPostExecute then saves
	        // it as searchQuery.
	        if (fromUIChanges[0]) {
		        // we haven't applied the new search yet to the search activity so do it now so we can evaluate the filterBy
		        query = builtQuery;
	        }

	        int searchFilterBy = navNamingFilterBy;
	        // Example: filterBy 0 with the query "cats" counts with mode 3, or with 9 for a
	        // business search; with an empty query, mode 0 stays.
	        if ((filterByValue == 0 || filterByValue == 7) && !TextUtils.isEmpty(query)) {
		        searchFilterBy = searchActivity.isBusinessSearch() ? 9 : 3;
	        }

            NoteFilter noteFilter = new NoteFilter(searchActivity.getAccount());
            NotebookParam contextNotebook = searchActivity.notebook;
            // restrict to the activity's notebook only when it is linked or business
            noteFilter.setTypeGuid(searchFilterBy, query,
                    contextNotebook != null && (contextNotebook.isLinked || contextNotebook.isBusinessNotebook)
                            ? contextNotebook.guid : null);
            // The list is regrouped with the filter before getCount; a count of -1 is returned
            // unchanged and is not tracked.
            NoteCursorList resultList = new NoteCursorList(getAccount(), 0, sort, noteFilter, true);
            resultList.regroupWithFilter();
            int itemCount = resultList.getCount();
            if (itemCount != -1) {
                Tracker2.trackSearchResults(filterByValue, sort, itemCount);
            }

            return itemCount;
        }

        @Override
        protected void onPostExecute(Integer itemCount) {
            // Stores the query that was counted back on the fragment, except for runs from the
            // search list, which build no query.
            if (!fromSearchList) {
                searchQuery = query;
            }
            // Returns early when the header row has not been bound yet.
            if (resultCountView == null) {
	            return;
            }
            resultCountView.setVisibility(View.VISIBLE);
            if (itemCount == -1) { 	// no result count available
                resultCountView.setText(mActivity.getResources().getString(R.string.redesign_search_refine));
            } else {
                // The count replaces the N placeholder in the plural string, and the formatter
                // picks the plural form for that count.
                String str = pluralsFormatter.format(R.string.plural_num_results, "N", Integer.toString(itemCount));
                resultCountView.setText(str);
            }
        }
    }

    /**
     * Binds each filter type to a row showing its title, its icon and a subtitle built from the
     * current selection; the row at position 0 also carries the header and the result count view.
     */
    public class FilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // one item per filter type; the first row also holds the header
            return filterTypes.size();
        }

        @Override
        public int getViewTypeCount(){ return 3; }

        @Override
        public Object getItem(int position) {
            return filterTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position){

            // Example with six filters: positions 0 to 5 get types 0, 2, 2, 2, 2, 1. Types 1 and 2
            // inflate the same item layout, so separating them only splits the recycling pools.
            if(position == 0) return 0;
            if(position == getCount() - 1) return 1;

            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type= getItemViewType(position);

            // Recycled views come from the pool of the same view type, so a header view is only
            // reused at position 0.
            if(convertView == null)
                convertView = inflater.inflate(type == 0 ? R.layout.advanced_search_list_header : R.layout.advanced_search_list_item, parent, false);
            View rowView = convertView;

            // Set the header of the list
            if (type == 0) {
                TextView advSearchHeader = rowView.findViewById(R.id.advanced_search_item_header);
                String name = mActivity.getResources().getString(R.string.refine_search);
                advSearchHeader.setText(name);

                // Captured again each time the header binds; UpdateEntityHelper writes the count
                // into it.
                resultCountView = rowView.findViewById(R.id.advanced_search_item_count);
            }

            if(type == 0){
                getCount();
            }

            // Get the TextViews and ImageView
            rowView = rowView.findViewById(R.id.advanced_search_root);
            final SearchFilterType filterType = filterTypes.get(position);
            ImageView titleImage = rowView.findViewById(R.id.menu_image);
            TextView titleText = rowView.findViewById(R.id.menu_title);
            TextView subTitleText = rowView.findViewById(R.id.menu_subtitle);
	        String subtitleVal = null;

            // Set the item and subtitle text and item image
            int imageResId = R.drawable.ic_search_advanced_notebook;
            switch (filterType) {
                case SEARCH_NOTEBOOKS:
                    if (selectedNotebook != null) {
                        subtitleVal = selectedNotebook.name;
                    }
                    break;
                case SEARCH_DATES:
                    if (selectedDates != null) {
                        // Two date values give "v1, v2" once the trailing separator is cut; an
                        // empty list leaves the builder null, so the subtitle is hidden.
                        StringBuilder buff = null;
                        for (DateParam date : selectedDates) {
                            if (buff == null) {
                                buff = new StringBuilder();
                            }
                            buff.append(date.dateValue);
                            buff.append(", ");
                        }
                        if (buff != null) {
                            subtitleVal = buff.substring(0, buff.length() - 2); // Trim separator off end
                        }
                    }
                    imageResId = R.drawable.ic_search_advanced_date;
                    break;
                case SEARCH_PLACES:
                    if (selectedLocation != null) {
	                    Context context = mActivity.getApplicationContext();
	                    String address = NetworkUtils.getAddressFromLocation(context, selectedLocation.latitude, selectedLocation.longitude);
	                    // The first run of digits in the label is read as the distance, so a label
	                    // like "within 5 km" gives 5; nextInt throws if the label has no digits.
	                    // The address comes from a lookup of the coordinates.
	                    Scanner scanner = new Scanner(selectedLocation.label);
	                    scanner.useDelimiter("[^0-9]+");
	                    int distance = scanner.nextInt();
	                    subtitleVal = context.getResources().getString(R.string.location_parameter, distance, address);
                    }
                    imageResId = R.drawable.ic_search_advanced_place;
                    break;
                case SEARCH_TAGS:
                    subtitleVal = joinStrings(selectedTags);
                    imageResId = R.drawable.ic_search_advanced_tag;
                    break;
                case SEARCH_ATTACHMENTS:
                    subtitleVal = joinStrings(selectedAttachments);
                    imageResId = R.drawable.ic_search_advanced_attachment;
                    break;
                case SEARCH_TODO:
                    subtitleVal = joinStrings(selectedTodos);
                    imageResId = R.drawable.ic_search_advanced_todo;
                    break;
            }
	        // A null subtitle hides the line, so a row with no selection shows only its title.
	        if(subtitleVal == null) {
                subTitleText.setVisibility(View.GONE);
            } else {
                subTitleText.setText(subtitleVal);
                subTitleText.setVisibility(View.VISIBLE);
            }

            titleImage.setImageDrawable(getResources().getDrawable(imageResId, null));		// Set the icons and titles
            titleText.setText(mActivity.getResources().getString(filterType.getTitleResId()));


            return convertView;
        }
    }

    /**
     * Concatenates a list's string values to a single string
     */
    protected String joinStrings(ArrayList<String> array) {
        StringBuilder buff = null;
        if(array != null && array.size() != 0) {
            buff = new StringBuilder();
            for(String s : array) {
                buff.append(s);
                buff.append(", ");
            }
        }
        if(buff != null) {
            return buff.substring(0, buff.length() - 2); // Trim separator off end
        }
        else {
            return null;
        }
    }

    @Override
    protected String getFragmentName() {
        return "RefineSearchFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    public String getLogTag() {
        return "AdvSrchFrag";
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate reads the host, and that works because the fragment lifecycle calls onAttach
        // before onCreate.
        host = (RefineSearchHost) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listController.onConfigurationChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate; UpdateEntityHelper uses it to format the count.
        pluralsFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);

        // The host returns untyped values, so each one is cast to its filter's type; a value of
        // another type fails here with ClassCastException, and null leaves the filter unset.
        selectedNotebook = (NotebookParam) host.getFilterValue(SearchFilterType.SEARCH_NOTEBOOKS);
        selectedTags = (ArrayList<String>) host.getFilterValue(SearchFilterType.SEARCH_TAGS);
        selectedAttachments = (ArrayList<String>) host.getFilterValue(SearchFilterType.SEARCH_ATTACHMENTS);
        selectedTodos = (ArrayList<String>) host.getFilterValue(SearchFilterType.SEARCH_TODO);
        selectedDates = (ArrayList<DateParam>) host.getFilterValue(SearchFilterType.SEARCH_DATES);
        selectedLocation = (LocationParam) host.getFilterValue(SearchFilterType.SEARCH_PLACES);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so no padding updates run against a
        // destroyed view.
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        listController.updatePaddingOnLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager manager = PermissionManager.get();
        // GRANTED opens the places dialog; EXPLAIN and DENIED start the explanation screen with
        // the matching type, and its result is handled in onActivityResult. Any other result does
        // nothing.
        switch (manager.resultFor(Permission.LOCATION, permissions, grantResults)) {
            case GRANTED:
                showFilterDialog(SearchFilterType.SEARCH_PLACES);
                break;
            case EXPLAIN:
                PermissionExplanationActivity.startFromSupportFragment(this, ExplanationType.LOCATION_REFINE_SEARCH);
                break;
            case DENIED:
                PermissionExplanationActivity.startFromSupportFragment(this, ExplanationType.LOCATION_REFINE_SEARCH_DENIED);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listController.updatePaddingOnResume();
        // Sort falls back to BY_DATE_UPDATED_91 when SORT_CRITERIA is missing, since the key then
        // reads as -1. The count runs with false, so it uses SEARCH_QUERY as given and does not
        // rebuild it from the selections.
        if (filterArguments != null) {
            sortCriteria = SortCriteria.restoreFromId(filterArguments.getInt("SORT_CRITERIA", -1), SortCriteria.BY_DATE_UPDATED_91);
            isFromSearchList = filterArguments.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
            searchQuery = filterArguments.getString("SEARCH_QUERY");
            filterBy = filterArguments.getInt("FILTER_BY");
            new UpdateEntityHelper().execute(false);
        }

        KeyboardUtils.hideKeyboardFromActivity(mActivity);
    }

    /**
     * Recounts from the current selections, with the query rebuilt.
     */
    public void refreshResults() {
        new UpdateEntityHelper().execute(true);
    }

    /**
     * Hands all six selections to the host; the apply and clear buttons both call this.
     */
    public void pushFiltersToHost() {
        host.applyFilters(selectedNotebook, selectedTags, selectedAttachments, selectedTodos, selectedLocation, selectedDates);
    }

	/**
	 * Stores a dialog's result under the list type that showFilterDialog put under LIST_TYPE, then
	 * redraws the rows and recounts with a rebuilt query. An unknown list type changes no field,
	 * but the rows still redraw and the count still runs. Example: listType 3 with two DateParam
	 * values sets selectedDates, and the dates row subtitle then shows both values.
	 */
	public void setFilterValue(int listType, Object object) {
        switch (listType) {
            case 1:
                selectedNotebook = (NotebookParam) object;
                break;
            case 0:
                selectedTags = (ArrayList<String>) object;
                break;
            case 6:
                selectedAttachments = (ArrayList<String>) object;
                break;
            case 4:
                selectedTodos = (ArrayList<String>) object;
                break;
            case 3:
                selectedDates = (ArrayList<DateParam>) object;
                break;
            case 2:
                selectedLocation = (LocationParam) object;
                break;
        }
        if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
        new UpdateEntityHelper().execute(true);
    }
}
