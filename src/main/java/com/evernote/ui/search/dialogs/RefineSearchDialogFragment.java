/*
 * Shows a dialog for choosing one refine-search filter: tags, notebooks, date ranges, a nearby
 * location, attachment kinds or to-do states. onCreateView reads the filter type and the earlier
 * choice from the arguments, or from saved state when there is any, then starts a
 * RefineSearchUpdater on a new thread with this fragment. ListAdapter2 keeps the user's taps in a
 * key-to-boolean map. The Apply button turns that map into the parameter type for the filter and
 * hands it to the RefineSearchFragment found by tag. Two LocationListeners store the newest fix
 * and swap the progress bar for the list.
 */
package com.evernote.ui.search.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.tagtree.TagTreeCursor;
import logging.Logger2;
import android.utils.ThemeUtilsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A dialog fragment whose rows come either from categoryItems, grouped under a category chosen in
 * the title spinner, or from the flat items list, depending on listType.
 */
public class RefineSearchDialogFragment extends EnDialogFragment<BetterFragmentActivity> {

    protected static final Logger2 LOG = Logger2.getLogger(RefineSearchDialogFragment.class);

    /**
     * Looked up by the tag "AdvancedSearchFragment" in onCreateView and dereferenced there at
     * once, so that fragment must already be in the fragment manager when this dialog builds its
     * view.
     */
    protected RefineSearchFragment parentFragment;

    /**
     * Maps a category name, shown in the title spinner, to its row labels: "Default" for tags,
     * "Personal" or "Business" for notebooks, and one entry per date category, where all date
     * categories share the same list object.
     */
    protected HashMap<String, ArrayList<String>> categoryItems;
    /**
     * Notebook ids that match categoryItems row for row, each stored as "guid:n": n is 0 for rows
     * from the notebooks query, 1 for linked non-business notebooks and 2 for linked business
     * notebooks.
     */
    private HashMap<String, ArrayList<String>> categoryItemIds;
    /**
     * Row labels for the filter types without categories (attachments, near-here, to-do), filled
     * from a string array by loadItemOptions.
     */
    protected ArrayList<String> items;
    /**
     * Stays -1 until onCreateView reads LIST_TYPE; after that it holds one of the FILTER_TYPE_
     * values, and most adapter methods branch on it.
     */
    protected int listType = -1;
    private boolean businessAccount;
    protected String initialCategory; //the category selected once the options are loaded
    /**
     * The category whose rows the adapter shows. The spinner changes it, and getCount, getItem and
     * getView read it on every call, so changing it switches the visible rows and their keys.
     */
    protected String selectedCategory;

    /**
     * Built from the arguments only so that onSaveInstanceState can write the same notebook back
     * out.
     */
    private SearchActivity.NotebookParam notebookParam;
    /**
     * Set only when the arguments carry a saved location; onSaveInstanceState writes it back under
     * the same keys.
     */
    private SearchActivity.LocationParam locationParam;
    /**
     * Date category name mapped to a chosen specific date as "MM-dd-yyyy". A new map is created on
     * each onCreateView, then refilled from DATE_SPINNER/DATE_VALUE.
     */
    protected HashMap<String, String> dateValues;
    /**
     * In this class it is only read from the bundle and written back to saved state, so it
     * survives recreation.
     */
    protected boolean askedLocationPermissions;
    /**
     * The newest fix from either listener, or a Location seeded from saved coordinates.
     * getLocationParam returns null while this is null, and initAdapter keeps the near-here list
     * hidden until it is set.
     */
    protected Location lastLocation;

    protected ListView listView = null;
    protected ProgressBar progressBar = null;
    private TextView titleView;
    private Spinner titleSpinner = null;

    /**
     * Kept in a field so its own listeners can dismiss it.
     */
    protected DatePickerDialog datePicker;
    private LocationManager locationManager;
    /**
     * Guards requestLocationUpdates against registering the listeners twice, and removeUpdates
     * against running when nothing is registered.
     */
    private boolean locationUpdatesActive;
    /**
     * The row passed to the most recent toggleItem call, whether it selected or deselected the
     * row; -1 until the first tap. Apply uses it to pick the notebook.
     */
    protected int selectedPosition = -1;

    //keeps track of user selections while the drop down dialog is up
    protected ArrayList<String> selectedItems;

    //adapter for the option list
    protected ListAdapter2 adapter;

    /**
     * Each network fix replaces lastLocation and reveals the list. The GPS listener does the same,
     * so whichever provider reports last wins.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Only logs incoming messages; nothing else is done with them here.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            LOG.debug("mHandler()::handleMessage()", null);
            //do nothing
        }
    };
    /**
     * Set by updateMultiSelect and copied into ListAdapter2 when it is built, so it must be set
     * before initAdapter to have any effect.
     */
    private boolean multiSelect = false;

    /**
     * One cursor field shared by loadNotebookOptions and loadLinkedNotebooks; each query
     * overwrites it, so the two must run one after the other.
     */
    private Cursor cursor = null;

    // list types
    protected static final int FILTER_TYPE_TAG = 0;
    protected static final int FILTER_TYPE_NOTEBOOK = 1;
    protected static final int FILTER_TYPE_NEAR_HERE = 2;
    protected static final int FILTER_TYPE_LAST_UPDATED = 3;
    protected static final int FILTER_TYPE_TRASHED_AND_FAILED = 4;

    protected static final int FILTER_TYPE_ATTACHMENTS = 6;
    protected static final int FILTER_TYPE_ML = 10;

    /**
     * Apply converts the adapter's selection into the value type the parent expects for listType
     * and passes it on; Clear empties the selection and passes null. Both then close the dialog.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if(id == R.id.btn_apply) {
                if (parentFragment != null) {
                    switch(listType) {
                    case FILTER_TYPE_NOTEBOOK:
                        SearchActivity.NotebookParam notebookParam = null;
                        // The notebook chosen is the last tapped row, tracked by selectedPosition;
                        // with no row tapped, it is the row of the notebook selected on opening.
                        // A null param means no notebook is selected.
                        if(adapter.getSelectedItems() != null && adapter.getSelectedItems().size() != 0) {
                            int position = selectedPosition;
                            ArrayList<String> selected = adapter.getSelectedItems();
                            // Runs only while no tapped row is known, and takes the first row
                            // whose guid is in the selection. Example: opened with notebook guid X
                            // at row 3 and nothing tapped, so position becomes 3 and row 3's name
                            // and type build the param. If X is not among the rows, position stays
                            // -1 and null is sent.
                            for(int i = 0; position == -1 && i < adapter.getCount(); i++) {
                                if(selected.contains(adapter.getItem(i)))
                                    position = i;
                            }
                            if(position != -1)
                                notebookParam = buildNotebookParam(selectedCategory, position);
                        }
                        parentFragment.setFilterValue(listType, notebookParam);
                        break;
                    case FILTER_TYPE_NEAR_HERE:
                        // Null when nothing is selected or no fix has arrived yet.
                        parentFragment.setFilterValue(listType, adapter.getLocationParam());
                        break;
                    case FILTER_TYPE_LAST_UPDATED:
                        // Never null; with no date rows selected, an empty list is sent.
                        ArrayList<SearchActivity.DateParam> dateParams = adapter.getDateParams();
                        parentFragment.setFilterValue(listType, dateParams);
                        break;
                    default:
                        // Tag, attachment and to-do choices go as raw row keys, or null when none
                        // is selected.
                        parentFragment.setFilterValue(listType, adapter.getSelectedItems());
                        break;
                    }
                } else {
                    LOG.warn("mBtnClickListener/onClick - btn_apply case, mParentFragment is null", null);
                }
                // The dialog closes even when the parent is missing, and the choice is then
                // dropped.
                dismiss();
            } else if(id == R.id.btn_clear) {
                if (adapter != null) {
                    adapter.clearSelection();
                } else {
                    LOG.warn("mBtnClickListener/onClick - btn_clear case, mAdapter is null", null);
                }

                if (parentFragment != null) {
                    // Null tells the parent to drop this filter, whatever the list type.
                    parentFragment.setFilterValue(listType, null);
                } else {
                    LOG.warn("mBtnClickListener/onClick - btn_clear case, mParentFragment is null", null);
                }
                dismiss();
            }
        }
    };

    /**
     * Row keys are what getItem returns: tag names, notebook guids, "option@category" for dates,
     * and plain labels otherwise. In selectedMap, true means selected and false means tapped off;
     * a missing key means never selected.
     */
    public class ListAdapter2 extends BaseAdapter {

        LayoutInflater inflater;
        boolean multiSelect;
        private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();

        /**
         * Seeds the map from selectedItems as it is at construction time, so onCreateView must
         * fill selectedItems before the adapter is built.
         */
        public ListAdapter2(Activity activity, boolean multiSelect) {
            inflater = LayoutInflater.from(activity);
            if(selectedItems != null) {
                for(String selectedItem : selectedItems) {
                    selectedMap.put(selectedItem, true);
                }
            }
            this.multiSelect = multiSelect;
        }

        /**
         * For dates, only the current category's rows are removed, so one option per category
         * stays selected and other categories keep theirs. Example: "A@Before" and "B@After"
         * selected, then "C@After" is picked, leaving "A@Before" and "C@After". Other lists are
         * cleared entirely unless they are multi-select.
         */
        private void updateSelection(String item) {
            if(listType == FILTER_TYPE_LAST_UPDATED) {
                if(categoryItems.get(selectedCategory) != null) {
                    for (int i=0; i<categoryItems.get(selectedCategory).size(); i++)
                        selectedMap.remove(getItem(i));
                }
            } else {
                if(!multiSelect)
                    selectedMap.clear();
            }

            selectedMap.put(item, true);
        }

        /**
         * Returns null rather than an empty list when no key is true. The order follows HashMap
         * iteration, so it is not the row order.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> selectedList = null;

            Set<String> keys = selectedMap.keySet();
            for (String key : keys) {
                if(selectedMap.get(key)) {
                    if(selectedList == null) {
                        selectedList = new ArrayList<String>();
                    }
                    selectedList.add(key);
                }
            }

            return selectedList;
        }

        public SearchActivity.LocationParam getLocationParam() {
            SearchActivity.LocationParam value = null;
            // getSelectedItems is null when no key is true, so a row tapped off yields no
            // location.
            if(getSelectedItems() == null || getSelectedItems().size() == 0) {
                return value;
            }

            String key = null;
            // Takes the last key in iteration order, whatever its flag. Near-here is
            // single-select, so after any tap the map holds just one key, and here that key is
            // known to be selected.
            Set<String> keys = selectedMap.keySet();
            for (String k : keys)
                key = k;

            // The label comes from the row and the coordinates from the newest fix, so the param
            // pairs the chosen radius text with wherever the device was last seen.
            if(key != null && lastLocation != null)
                value = new SearchActivity.LocationParam(lastLocation.getLatitude(), lastLocation.getLongitude(), key);

            return value;
        }

        public ArrayList<SearchActivity.DateParam> getDateParams() {
            ArrayList<SearchActivity.DateParam> dateParamList = new ArrayList<SearchActivity.DateParam>();

            Set<String> keys = selectedMap.keySet();
            SearchActivity.DateParam dateParam;
            for (String key : keys) {
                // A row tapped off stays in the map as false and is skipped.
                if(key == null || !selectedMap.get(key))
                    continue;
                // Splits the key back into the option and the category that getItem joined. Keys
                // without an "@" are skipped.
                String[] keyArr = key.split("@");
                if(keyArr.length < 2)
                    continue;

                String value = keyArr[0];
                // The "Specify date" option stands for a concrete date, so its value is replaced
                // by the category's stored "MM-dd-yyyy" string. Example: "Specify date@X" with
                // dateValues X→"01-31-yyyy" gives DateParam(X, "01-31-yyyy").
                if(getString(R.string.specify_date).equalsIgnoreCase(value))
                    value = dateValues.get(keyArr[1]);

                dateParam = new SearchActivity.DateParam(keyArr[1], value);
                dateParamList.add(dateParam);
            }

            return dateParamList;
        }

        /**
         *
         * @param position the row to toggle; for dates, "Specify Date" is always the last item
         * @param forceSelect select the row even if it is already selected
         */
        public void toggleItem(int position, boolean forceSelect) {
            // The key, not the label, is what is stored; for notebooks that is the guid.
            String key = (String) getItem(position);
            selectedPosition = position;

            // A selected row is switched off unless forceSelect is set. The date picker passes
            // true so that choosing a new date keeps "Specify date" on instead of toggling it off.
            if(selectedMap.containsKey(key)) {
                if(selectedMap.get(key) && !forceSelect) {
                    selectedMap.put(key, false);
                } else {
                    updateSelection(key);
                }
            } else {
                updateSelection(key);
            }

            // Redraws the rows so that check marks and colours follow the map.
            notifyDataSetChanged();
        }

        public void clearSelection() {
            selectedMap.clear();
            if(selectedItems != null) {
                // Also empties the shared selectedItems, so a save or a later adapter does not
                // bring the old choice back.
                selectedItems.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Categorised types count the current category's rows. Before any categories are
            // loaded, the count falls back to items, which gives 0 while that is null.
            if(listType == FILTER_TYPE_TAG || listType == FILTER_TYPE_NOTEBOOK || listType == FILTER_TYPE_LAST_UPDATED) {
                if (categoryItems != null) {
                    return categoryItems.get(selectedCategory).size();
                }
            }

            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            switch(listType) {
                case FILTER_TYPE_TAG:
                    return categoryItems.get(selectedCategory).get(position);
                case FILTER_TYPE_NOTEBOOK:
                    return getNotebookGuid(selectedCategory, position);
                case FILTER_TYPE_LAST_UPDATED:
                    // Joins the option label and the category with "@", the format getDateParams
                    // and onCreateView split or build.
                    return categoryItems.get(selectedCategory).get(position) + "@" + selectedCategory;
                default:
                    return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Any error while binding is logged, and the view is returned as far as it got, so one
            // bad row does not crash the list.
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.search_dialog_spinner_item, parent, false);
                }

                // The rounded-bottom background is used only on the last row of a list with at
                // least 8 rows. Example: with 10 rows, row 9 gets it; with 5 rows, row 4 still
                // gets the top style.
                if(position == getCount() - 1 && position >= 7) {
                    convertView.setBackgroundResource(R.drawable.dialog_background_rounded_bottom);
                } else {
                    convertView.setBackgroundResource(R.drawable.dialog_background_rounded_top);
                }

                TextView mainText = (TextView)convertView.findViewById(R.id.item_text);
                ImageView check = ((ImageView)convertView.findViewById(R.id.item_check));
                TextView subText = (TextView)convertView.findViewById(R.id.item_sub_text);

                // The label shown can differ from the key: notebook rows show the name but are
                // keyed by guid.
                String label;
                if(listType == FILTER_TYPE_TAG || listType == FILTER_TYPE_NOTEBOOK || listType == FILTER_TYPE_LAST_UPDATED)
                    label = categoryItems.get(selectedCategory).get(position);
                else
                    label = items.get(position);

                String key = (String)getItem(position);
                mainText.setText(label);

                // A key present but set to false draws as unselected, the same as a missing key.
                if(selectedMap.containsKey(key) && selectedMap.get(key)) {
                    mainText.setTextColor(ThemeUtilsKt.getThemeColor(activity, R.attr.accentGreen));
                    check.setVisibility(View.VISIBLE);
                }
                else {
                    mainText.setTextColor(ThemeUtilsKt.getThemeColor(activity, R.attr.typePrimary));
                    check.setVisibility(View.INVISIBLE);
                }

                // Only the last date row ("Specify date") shows a sub-line: the stored date when
                // that row is selected in this category, otherwise "not selected".
                if(listType == FILTER_TYPE_LAST_UPDATED) {
                    if(position == getCount() - 1) {
                        if (dateValues.containsKey(selectedCategory) && selectedMap.containsKey(key) && selectedMap.get(key)) {
                            subText.setTextColor(ThemeUtilsKt.getThemeColor(activity, R.attr.accentGreen));
                            subText.setText(dateValues.get(selectedCategory));
                        } else {
                            subText.setTextColor(ThemeUtilsKt.getThemeColor(activity, R.attr.typeTertiary));
                            subText.setText(R.string.not_selected);
                        }
                        subText.setVisibility(View.VISIBLE);
                    } else {
                        subText.setVisibility(View.GONE);
                    }
                }
            } catch(Exception e) {
                LOG.error("error converting view", e);
            }

            return convertView;
        }
    }

    /**
     * Reads multiSelect and selectedItems as they are now, so both must be ready first. Near-here
     * stays behind the progress bar until a listener delivers a fix.
     */
    protected void initAdapter() {
        adapter = new ListAdapter2(activity, multiSelect);
        listView.setAdapter(adapter);
        //for the location filter, the list is shown once a location is known
        if (!(listType == FILTER_TYPE_NEAR_HERE && lastLocation == null)) {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected String getNotebookGuid(String notebookType, int position) {
        // The guid is the part before the first ':'. Example: "abc:1" gives "abc".
        return categoryItemIds.get(notebookType).get(position).split(":")[0];
    }

    protected SearchActivity.NotebookParam buildNotebookParam(String notebookType, int position) {
        // The suffix after ':' picks the flags. Example: "abc:2" gives guid "abc" with the fourth
        // argument true; "abc:1" sets the third instead; with no suffix both are false.
        String[] notebookIdParams = categoryItemIds.get(notebookType).get(position).split(":");
        String guid = notebookIdParams[0];
        int notebookType2 = 0;
        if (notebookIdParams.length > 1)
            notebookType2 = Integer.parseInt(notebookIdParams[1]);
        // The name is read from selectedCategory while the id is read from notebookType, so
        // callers pass selectedCategory for both to line up.
        String name = categoryItems.get(selectedCategory).get(position);
        return new SearchActivity.NotebookParam(guid, name, notebookType2 == 1, notebookType2 == 2);
    }

    /**
     * Every date category maps to the same option list, and the dialog opens on the "updated
     * after" category.
     */
    protected void loadDateOptions() {
        String[] dateCategories = activity.getResources().getStringArray(R.array.adv_srch_dates);
        ArrayList<String> items = new ArrayList<String>();
        Collections.addAll(items, activity.getResources().getStringArray(R.array.adv_srch_date_options));

        if(categoryItems == null) {
            categoryItems = new HashMap<String, ArrayList<String>>();
        } else {
            categoryItems.clear();
        }

        for(String c:dateCategories) {
            categoryItems.put(c, items);
        }

        initialCategory = activity.getResources().getString(R.string.updated_after);
    }

    /**
     * Business accounts get one "Business" category holding only business linked notebooks. Other
     * accounts get one "Personal" category: local notebooks sorted by upper-cased name, then
     * linked non-business notebooks, with names and ids kept in the same order.
     */
    protected void loadNotebookOptions() {
        ArrayList<String> items;
        ArrayList<String> itemsId;

        if (categoryItems != null) {
            categoryItems.clear();
            categoryItemIds.clear();
        } else {
            categoryItems = new HashMap<String, ArrayList<String>>();
            categoryItemIds = new HashMap<String, ArrayList<String>>();
        }

        if (businessAccount) {
            items = new ArrayList<String>();
            itemsId = new ArrayList<String>();
            loadLinkedNotebooks(items, itemsId, true);
            categoryItems.put("Business", items);
            categoryItemIds.put("Business", itemsId);
            initialCategory = "Business";
        } else {
            items = new ArrayList<String>();
            ArrayList<String> sharedItems = new ArrayList<String>();
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> sharedIds = new ArrayList<String>();

            // Copied while items and ids are still empty; they are filled after the query, so
            // "Personal" holds the local rows first and the shared rows after them.
            ArrayList<String> personalNotebookItems = new ArrayList<String>(items);
            ArrayList<String> personalNotebookIds = new ArrayList<String>(ids);
            try {
                cursor = getAccount().provider().query(ProviderUris.NotebookUris
                        .notebooksUri, null, null, null, " UPPER (name)" + " COLLATE LOCALIZED ASC");

                if (cursor != null && cursor.moveToFirst()) {
                    String defaultNotebookGuid = getAccount().accountInfo().getDefaultNotebookGuid();

                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        String guid = cursor.getString(cursor.getColumnIndex("guid"));
                        // The default notebook is left out, but only when its guid is known; with
                        // an empty default guid, every row is kept.
                        if (StringUtils.isEmpty(defaultNotebookGuid) || !StringUtils.contentEquals(guid, defaultNotebookGuid)) {
                            items.add(cursor.getString(cursor.getColumnIndex("name")));
                            ids.add(guid + ":0");
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("error in readPersonalNotebooks", e);
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ;
                    }
            }

            personalNotebookItems.addAll(items);
            personalNotebookIds.addAll(ids);
            // Runs after the personal cursor is closed, because it overwrites the same cursor
            // field.
            loadLinkedNotebooks(sharedItems, sharedIds, false);
            items.addAll(sharedItems);
            ids.addAll(sharedIds);
            personalNotebookItems.addAll(sharedItems);
            personalNotebookIds.addAll(sharedIds);
            categoryItems.put("Personal", personalNotebookItems);
            categoryItemIds.put("Personal", personalNotebookIds);
            initialCategory = "Personal";
        }
    }

    /**
     * Tag names are read into a single "Default" category. Linked tags are included only for
     * non-business accounts, and each name appears only once.
     */
    protected void loadTagOptions() {
        ArrayList<String> items = new ArrayList<String>();
        TagTreeCursor tagCursor = null;

        try {
            if (businessAccount) {
                tagCursor = getAccount().getNoteProvider().getAllTags(3);
            } else {
                tagCursor = getAccount().getNoteProvider().getAllTagsWithLinked(3);
            }
            if (tagCursor != null) {
                for (int i = 0; i <  tagCursor.getCount(); i++) {
                    // Rows that cannot be moved to, and names already listed, are skipped. The
                    // contains check is a linear scan per row.
                    if (tagCursor.moveTo(i) &&  !items.contains(tagCursor.getName())) {
                        items.add(tagCursor.getName());
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("Can't read tags::error" + ex.toString(), ex);
        } finally {
            if (tagCursor != null) {
                tagCursor.close();
            }
        }

        if(categoryItems != null) {
            categoryItems.clear();
        } else {
            categoryItems = new HashMap<String, ArrayList<String>>();
        }
        categoryItems.put("Default", items);
        initialCategory = "Default";
    }

    protected void loadItemOptions() {
        items = new ArrayList<String>();

        //Load list
        int arrayResourceId = -1;
        // Only attachments, near-here and to-do have a string array here.
        switch(listType) {
            case FILTER_TYPE_ATTACHMENTS:
                arrayResourceId = R.array.attachments;
                break;
            case FILTER_TYPE_NEAR_HERE:
                arrayResourceId = R.array.adv_srch_location;
                break;
            case FILTER_TYPE_TRASHED_AND_FAILED:
                arrayResourceId = R.array.adv_srch_todo;
                break;
        }

        String[] values = activity.getResources().getStringArray(arrayResourceId);
        Collections.addAll(items, values);
    }

    /**
     * Types not listed leave multiSelect at its current value, which starts as false.
     */
    protected void updateMultiSelect() {
        switch(listType) {
            case FILTER_TYPE_TAG:
            case FILTER_TYPE_LAST_UPDATED:
            case FILTER_TYPE_ATTACHMENTS:
            case FILTER_TYPE_ML:
                multiSelect = true;
                break;
            case FILTER_TYPE_NOTEBOOK:
            case FILTER_TYPE_NEAR_HERE:
            case FILTER_TYPE_TRASHED_AND_FAILED:
                multiSelect = false;
                break;
        }
    }

    /**
     * With at most one category, the spinner is hidden. Otherwise the category names are sorted
     * alphabetically and the spinner starts on selectedCategory, which must already be set; an
     * unknown name gives position -1 from getPosition.
     */
    protected void setupSpinner() {
        if (categoryItems == null || categoryItems.size() <= 1) {
            titleSpinner.setVisibility(View.GONE);
        } else if(categoryItems.keySet().size() > 1) {
            Set<String> set = categoryItems.keySet();
            String[] values = set.toArray(new String[set.size()]);
            Arrays.sort(values);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            titleSpinner.setAdapter(adapter);
            final int spinnerPosition = adapter.getPosition(selectedCategory);
            titleSpinner.setSelection(spinnerPosition);
            titleSpinner.setVisibility(View.VISIBLE);
            titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Changing the category only switches which rows are shown; choices made in
                    // other categories stay in the adapter's map.
                    selectedCategory = adapter.getItem(i);
                    if(RefineSearchDialogFragment.this.adapter != null)
                        RefineSearchDialogFragment.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if(listType == FILTER_TYPE_NOTEBOOK && businessAccount) {
                // hide the dropdown if it is a business account
                titleSpinner.setVisibility(View.GONE);
                selectedCategory = adapter.getItem(1);
                if(RefineSearchDialogFragment.this.adapter != null)
                    RefineSearchDialogFragment.this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadLinkedNotebooks(ArrayList<String> items, ArrayList<String> itemsIds,
                                     boolean business) {
        try {
            // The business flag is appended as a "true" or "false" path segment to choose which
            // linked notebooks the provider returns.
            cursor = getAccount().provider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri.buildUpon().appendEncodedPath(Boolean.toString(business)).build(),
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst() == true) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String shareName = cursor.getString(cursor.getColumnIndex("share_name"));

                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                    items.add(shareName);
                    // The suffix 2 or 1 is what buildNotebookParam later turns into its two flags.
                    itemsIds.add(guid + ":" + (business ? 2 : 1));

                }
            }
            cursor.close();
        } catch (Exception e) {
            LOG.error("error reading data for linked notebooks", e);
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ;
                }
        }
    }

    /**
     * Opens a date picker preset to the category's stored date, or to today when none is stored or
     * it fails to parse as MM-dd-yyyy.
     */
    protected void showDatePicker(final int position) {
        Calendar cur_calendar = Calendar.getInstance();
        if(dateValues.containsKey(selectedCategory)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            try {
                cur_calendar.setTime(sdf.parse(dateValues.get(selectedCategory)));
            } catch (ParseException pe) {
                LOG.error("Exception while parsing the date", pe);
            }
        }

        int year = cur_calendar.get(Calendar.YEAR);
        int month = cur_calendar.get(Calendar.MONTH);
        int day = cur_calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Day and month are zero-padded to two digits, and the month is shifted by one
                // because DatePicker months start at 0. Example: month 2 and day 5 are stored as
                // "03-05-" followed by the year.
                String dayForDisplay = String.valueOf(selectedDay);
                if (dayForDisplay.length() == 1) {
                    dayForDisplay = "0" + dayForDisplay;
                }
                String monthForDisplay = String.valueOf(selectedMonth+1);
                if (monthForDisplay.length() == 1) {
                    monthForDisplay = "0" + monthForDisplay;
                }
                dateValues.put(selectedCategory,monthForDisplay + "-" + dayForDisplay + "-" + selectedYear);
                // Forces the "Specify date" row on, so a new date never deselects it.
                adapter.toggleItem(position, true);
                datePicker.dismiss();
            }
        }, year, month, day);

        datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling drops the stored date for this category but leaves the row's
                // selection as it was.
                dateValues.remove(selectedCategory);
                datePicker.dismiss();
            }
        });

        datePicker.show();
    }

    /**
     * Does nothing once the fragment has no activity. The positive button opens the system
     * location settings with request code 1, which onActivityResult handles.
     */
    private void showLocationDisabledDialog() {
        if (activity == null) {
            return;
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //go to the location settings
                if (isAdded()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1);
                }
            }
        };

        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_disabled_mesg)
                .setTitle(R.string.location_disabled_prompt)
                .setPositiveButton(R.string.enable_location, onClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the return from location settings. Both listeners are registered again unless
        // they are already active; provider errors are logged or ignored.
        if (requestCode == 1) {
            //handle what happens when you got back from enabling location
            boolean networkEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean GPSEnabled = locationManager != null && !networkEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            //grab a new fix using the new settings
            try {
                if (locationManager != null && !locationUpdatesActive) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                    locationUpdatesActive = true;
                }
            } catch (SecurityException ex) {
                LOG.error("onActivityResult() Security Exception::error" + ex.toString(), ex);

            } catch (Exception ex) {
                //do nothing
            }
        }
    }

    /**
     * Reads LIST_TYPE and the previous selection, sets the title, then starts the updater thread.
     * Click listeners are attached even when the dialog is dismissing because it has no arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_dialog_layout, container, false);

        parentFragment = (RefineSearchFragment)getFragmentManager().findFragmentByTag("AdvancedSearchFragment");
        listView = (ListView)view.findViewById(R.id.dialog_list);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        titleView = (TextView)view.findViewById(R.id.dialog_title);
        titleSpinner = (Spinner)view.findViewById(R.id.title_spinner);
        View applyButton = view.findViewById(R.id.btn_apply);
        View clearButton = view.findViewById(R.id.btn_clear);
        // Created before the switch, because the date case fills it from the bundle.
        dateValues = new HashMap<String, String>();

        businessAccount = parentFragment.searchActivity.isBusinessSearch();

        Bundle intentData = getArguments();
        if(intentData == null) {
            dismiss();
        } else {
            // A non-empty saved state replaces the arguments entirely; onSaveInstanceState writes
            // the same keys that are read below.
            if(savedInstanceState != null && !savedInstanceState.isEmpty()) {
                intentData = savedInstanceState;
            }
            listType = intentData.getInt("LIST_TYPE");
            int titleId = -1;

            // Some cases below replace this list with the one from the bundle, which can be null.
            if(selectedItems == null)
                selectedItems = new ArrayList<String>();

            askedLocationPermissions = intentData.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);
            //Load list and title
            switch(listType) {
                case FILTER_TYPE_ATTACHMENTS:
                    titleId = R.string.attachments;
                    selectedItems = intentData.getStringArrayList("SELECTED_STRING_LIST");
                    break;
                case FILTER_TYPE_NOTEBOOK:
                    titleId = businessAccount ? R.string.business_notebooks_capitalized : R.string.personal_notebooks_capitalized;
                    final String notebookGuid = intentData.getString("NOTEBOOK_GUID");
                    final String notebookName = intentData.getString("NOTEBOOK_NAME");
                    notebookParam = new SearchActivity.NotebookParam(notebookGuid, notebookName);
                    // The selection is keyed by guid, matching notebook row keys.
                    selectedItems.add(notebookGuid);
                    break;
                case FILTER_TYPE_NEAR_HERE:
                    titleId = R.string.near_here;
                    String locationName = intentData.getString("SELECTED_STRING_LIST");
                    double latitude = intentData.getDouble("LOCATION_LAT", -1.0);
                    double longitude = intentData.getDouble("LOCATION_LON", -1.0);

                    // -1.0 is the default for absent coordinates. A saved location is restored
                    // only when the label and both coordinates are present.
                    if(locationName != null && latitude != -1.0 && longitude != -1.0) {
                        latitude = intentData.getDouble("LOCATION_LAT");
                        longitude = intentData.getDouble("LOCATION_LON");
                        locationName = intentData.getString("SELECTED_STRING_LIST");

                        locationParam = new SearchActivity.LocationParam(latitude,longitude, locationName);

                        selectedItems.add(locationName);
                        
                        // Seeding lastLocation from the saved coordinates lets the list show at
                        // once and lets Apply build a LocationParam without a new fix.
                        if (lastLocation == null) {
                            lastLocation = new Location("");
                        }
                        lastLocation.setLatitude(locationParam.latitude);
                        lastLocation.setLongitude(locationParam.longitude);
                    } else if (PreferenceRegistry.gpsAndOrNetworkUseEnabled.isEnabled()) {
                        // A new fix is requested only when there is no fix, or when the fix's time
                        // is less than 5 × 60 × 1000 = 300,000 ms before now.
                        if (lastLocation == null || lastLocation.getTime() > System.currentTimeMillis() - 5 * 60 * 1000) {
                            // With request code 2 and no network, a toast is shown and the dialog
                            // is dismissed instead of waiting for a fix.
                            if (getTargetRequestCode() == 2 && NetworkUtils.isNetworkUnreachable(activity)) {
                                ToastUtils.showResourceAtGravity(R.string.network_is_unreachable, 1, 0);
                                dismiss();
                            } else if (PermissionManager.get().isGranted(Permission.LOCATION)) {
                                LocationManager mLocationmanager = locationManager = SystemServices.getLocationManager(Evernote.getAppContext());
                                try {
                                    //Checking for location updates before registering for updates
                                    if (!locationUpdatesActive) {
                                        mLocationmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                                                networkLocationListener);
                                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                                                gpsLocationListener);
                                        locationUpdatesActive = true;
                                    }
                                } catch (SecurityException ex) {
                                    LOG.error("getCurrentLocation() Security Exception::error" + ex.toString(), ex);

                                } catch (Exception ex) {
                                    LOG.error("getCurrentLocation()::error=", ex);
                                    // Leaves the switch early, skipping the provider check, but
                                    // the title is still set after the switch.
                                    break;
                                }

                                boolean networkEnabled = mLocationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                // GPS is checked only when the network provider is off; the dialog
                                // appears only when neither is on.
                                boolean GPSEnabled = !networkEnabled && mLocationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                if (!(networkEnabled || GPSEnabled)) {
                                    showLocationDisabledDialog();
                                }
                            } else {
                                LOG.error("No location permission", null);
                            }
                        }
                    }
                    break;
                case FILTER_TYPE_LAST_UPDATED:
                    titleId = R.string.dates;

                    // The two lists pair up by index: a category name and its value. A value
                    // outside the fixed options is a concrete date: it is stored in dateValues,
                    // and the row key becomes "Specify date@category".
                    ArrayList<String> dateSpinnerItems = intentData.getStringArrayList("DATE_SPINNER");
                    ArrayList<String> dateValueItems = intentData.getStringArrayList("DATE_VALUE");
                    List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.adv_srch_date_options));

                    if(dateSpinnerItems != null && dateValueItems != null) {
                        for(int i = 0; i < dateSpinnerItems.size(); i++) {
                            String dateValue = dateValueItems.get(i);
                            if(!items.contains(dateValue)) {
                                dateValues.put(dateSpinnerItems.get(i), dateValue);
                                dateValue = getString(R.string.specify_date);
                            }
                            selectedItems.add(dateValue + "@" + dateSpinnerItems.get(i));
                        }
                    }
                    break;
                case FILTER_TYPE_TRASHED_AND_FAILED:
                    titleId = R.string.to_do;
                    selectedItems = intentData.getStringArrayList("SELECTED_STRING_LIST");
                    break;
                case FILTER_TYPE_TAG:
                    titleId = R.string.tags;
                    selectedItems = intentData.getStringArrayList("SELECTED_STRING_LIST");
                    break;
            }

            titleView.setText(titleId);
            // The rest of the setup runs on a new thread through RefineSearchUpdater, which
            // receives this fragment.
            RefineSearchUpdater updater = new RefineSearchUpdater(this);
            Thread updateThread= new Thread(updater);
            updateThread.start();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last date row opens the date picker instead of toggling; toggleItem runs
                // only once a date is set.
                if(listType == FILTER_TYPE_LAST_UPDATED && position == adapter.getCount() - 1) {
                    showDatePicker(position);
                } else {
                    adapter.toggleItem(position, false);
                }
            }
        });
        applyButton.setOnClickListener(mButtonClickListener);
        clearButton.setOnClickListener(mButtonClickListener);

        return view;
    }

    @Override
    public void onDestroy() {
        // Removes both listeners so that no updates arrive after the fragment is gone.
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * The flag is reset even when removal threw, so the next request registers the listeners
     * again.
     */
    private void stopLocationUpdates() {
        if (locationManager != null && locationUpdatesActive) {
            try {
                locationManager.removeUpdates(networkLocationListener);
                locationManager.removeUpdates(gpsLocationListener);
            } catch (SecurityException ex) {
                LOG.error("onDestroy() Security Exception::error" + ex.toString(), ex);

            } catch (Exception ex) {
                //do nothing
            }
            locationUpdatesActive = false;
        }
    }

    @Override
    public void onPause() {
        // Updates stop on pause. onResume does not restart them; only onActivityResult or a new
        // onCreateView does.
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Centres the dialog window each time it resumes.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the adapter exists, the seed list is saved unchanged. For near-here, this key is
        // overwritten just below with the location label string, which is the form onCreateView
        // reads for that type.
        outState.putStringArrayList("SELECTED_STRING_LIST", adapter == null ? selectedItems : adapter.getSelectedItems());
        outState.putInt("LIST_TYPE", listType);
        outState.putBoolean("SI_ASKED_LOCATION_PERMISSIONS", askedLocationPermissions);
        if(locationParam != null) {
            outState.putDouble("LOCATION_LAT", locationParam.latitude);
            outState.putDouble("LOCATION_LON", locationParam.longitude);
            outState.putString("SELECTED_STRING_LIST", locationParam.label);
        }
        if(notebookParam != null) {
            outState.putString("NOTEBOOK_NAME", notebookParam.name);
            outState.putString("NOTEBOOK_GUID", notebookParam.guid);
        }
        if(listType == FILTER_TYPE_LAST_UPDATED) {
            // Dates are saved as the DATE_SPINNER/DATE_VALUE pairs that onCreateView reads; before
            // the adapter exists, they come from the selection parsed there.
            ArrayList<String> dateTypes = new ArrayList<String>();
            ArrayList<String> dateValueItems = new ArrayList<String>();
            for(SearchActivity.DateParam date : (adapter == null ? new ListAdapter2(activity, multiSelect) : adapter).getDateParams()) {
                dateTypes.add(date.dateType);
                dateValueItems.add(date.dateValue);
            }
            outState.putStringArrayList("DATE_SPINNER", dateTypes);
            outState.putStringArrayList("DATE_VALUE", dateValueItems);
        }
        // Called last, after the extra keys are written into outState.
        super.onSaveInstanceState(outState);
    }

}
