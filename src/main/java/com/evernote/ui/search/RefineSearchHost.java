/*
 * Contract for the activity hosting the refine screen: getFilterValue supplies each filter's
 * selection when the screen is created, and applyFilters takes all six selections back.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity.DateParam;
import com.evernote.ui.SearchActivity.LocationParam;
import com.evernote.ui.SearchActivity.NotebookParam;
import com.evernote.ui.search.RefineSearchFragment.SearchFilterType;

import java.util.ArrayList;

public interface RefineSearchHost {
    void applyFilters(NotebookParam notebookParam, ArrayList<String> tagNames, ArrayList<String> attachmentTypes, ArrayList<String> noteFlags, LocationParam location, ArrayList<DateParam> dates);
    Object getFilterValue(SearchFilterType searchFilterType);
}
