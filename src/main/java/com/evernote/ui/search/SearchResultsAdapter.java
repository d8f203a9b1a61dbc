/*
 * List adapter over a single Cursor that renders search suggestion rows in one of two styles
 * chosen at construction. getItem returns the cursor itself moved to the requested row, so click
 * handlers read columns straight from it. The adapter owns the cursor: swapCursor closes the
 * previous one, and closeCursor closes and drops it. getView reuses a recycled view only if its
 * tag matches the expected layout, inflating a new one otherwise. It then fills either a type
 * badge plus highlighted text or token views, or, in simple mode, an optional header on row 0,
 * token views and a search icon. setQuery supplies the typed text used for highlighting and for
 * token views.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class SearchResultsAdapter extends BaseAdapter {

    private static final Logger2 LOG = new Logger2(SearchResultsAdapter
            .class.getSimpleName(), null);

    /**
     * Chooses the layout and view-type scheme used by getItemViewType, getViewTypeCount and
     * getView.
     */
    public static enum SearchListItemType {
        SIMPLE_LIST_ITEM(1), IMAGE_PREFIXED_LIST_ITEM(2);
        private int mListType;

        private SearchListItemType(int listType) {
            mListType = listType;
        }

        public int getListType() {
            return mListType;
        }
    }

    public static final class SearchCursorColumns {
        /**
         * Column order matches the indices read elsewhere: 0 is the type code, 1 the display name,
         * 2 the query or id value and 3 the business flag.
         */
        public static final String[] COLUMNS = {"type", "name", "query", "is_business"};
    }

    private Context context;
    private Cursor cursor;
    private SearchListItemType listType;
    /**
     * Text shown on row 0 in simple mode; it stays null when the four-argument constructor is
     * used.
     */
    private String header = null;
    /**
     * Typed text from setQuery, used for highlighting and token views; null until setQuery is
     * called.
     */
    private String query;
    private LayoutInflater inflater;
    /**
     * Index of the cursor column whose text becomes the row's label.
     */
    private int titleColumn;

    public SearchResultsAdapter(Context context, Cursor cursor, SearchListItemType listType, int titleColumn) {
        this.context = context;
        this.listType = listType;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        this.titleColumn = titleColumn;
    }

    public SearchResultsAdapter(Context context, Cursor cursor, SearchListItemType
            listType, String header, int titleColumn) {
        this.header = header;
        this.context = context;
        this.listType = listType;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        this.titleColumn = titleColumn;
    }

    /**
     * After this, getCount returns 0 and getItem returns null; observers are not notified.
     */
    public void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The previous cursor is closed before replacement, and the adapter takes over the new one;
     * notifyDataSetChanged makes the list rebind with it.
     */
    public void swapCursor(Cursor cursor) {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int arg0) {
        // A missing or closed cursor yields null, which click handlers treat as nothing to open.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // Every position returns the same Cursor object, so an item obtained earlier reflects
        // whatever row the cursor was moved to last.
        cursor.moveToPosition(arg0);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Image-prefixed rows are always type 0. Simple rows are 0 for the first row, 1 for the
        // last and 2 in between: with 4 rows, positions 0, 3, 1 and 2 give 0, 1, 2 and 2. A single
        // row is type 0 because position 0 is checked first.
        int listType = 1;
        switch (this.listType) {
            case IMAGE_PREFIXED_LIST_ITEM:
                listType = 0;
                break;
            case SIMPLE_LIST_ITEM:
                int count = getCount() - 1;
                if (position == 0) {
                    listType = 0;
                } else if (position == count) {
                    listType = 1;
                } else {
                    listType = 2;
                }
        }
        return listType;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType: one type in image-prefixed mode and three in simple
        // mode.
        if (this.listType == SearchListItemType.IMAGE_PREFIXED_LIST_ITEM) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // stays null when the cursor cannot be moved to the requested position
        View itemView = null;
        // A recycled view is identified by comparing its tag string with the name expected for
        // this mode; on a mismatch it is discarded and a fresh one is inflated below.
        if (convertView != null) {
            if (listType == SearchListItemType.SIMPLE_LIST_ITEM) {
                if (position == 0 && !"SimpleListItemHeader".equals
                        (convertView.getTag().toString()) || !"SimpleListItem".equals(convertView
                        .getTag().toString())) {
                    convertView = null;
                }
            } else if (listType == SearchListItemType.IMAGE_PREFIXED_LIST_ITEM && !"DynamicListItem"
                    .equals(convertView.getTag().toString())) {
                convertView = null;
            }
        }

        if (convertView == null) {
            switch (listType) {
                case IMAGE_PREFIXED_LIST_ITEM:
                    convertView = inflater.inflate(R.layout.search_suggestion_list_item,
                            parent, false);
                    break;
                case SIMPLE_LIST_ITEM:
                    // Row 0 in simple mode gets the header layout; every other row gets the plain
                    // root layout.
                    convertView = inflater.inflate(position == 0 ? R.layout.search_item_header
                            : R.layout.search_item_root, parent, false);
                    break;
            }
        }

        switch (listType) {
            case IMAGE_PREFIXED_LIST_ITEM:
                // Binding happens only if the cursor is open and can reach this row; otherwise
                // itemView stays null.
                if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
                    boolean useTokens = false;
                    String queryString = cursor.getString(titleColumn);
                    TextView typeView = (TextView) convertView.findViewById(R.id.result_type);
                    // Clears any drawable left on a recycled badge before the type switch sets a
                    // new one.
                    typeView.setBackgroundColor(0);
                    // Codes 0 and 1 show the SEARCH letter, and 1 additionally renders token
                    // views; 4 shows the SAVED_SEARCH letter. Codes 2, 3, 5 and 6 replace the text
                    // with a tag, notebook or note icon. Any other code keeps the recycled text
                    // with a cleared background.
                    switch (cursor.getInt(0)) {
                        case 0:
                            typeView.setText(ImageQueryItem.QueryType.SEARCH.getLetter());
                            break;
                        case 1:
                            typeView.setText(ImageQueryItem.QueryType.SEARCH.getLetter());
                            useTokens = true;
                            break;
                        case 3:
                            typeView.setText("");
                            typeView.setBackground(typeView.getContext().getResources().getDrawable(R.drawable
                                    .ic_search_suggest_notebook));
                            break;
                        case 2:
                            typeView.setText("");
                            typeView.setBackground(typeView.getContext().getResources().getDrawable(R.drawable
                                    .redesign_vd_tag));
                            break;
                        case 4:
                            typeView.setText(ImageQueryItem.QueryType.SAVED_SEARCH.getLetter());
                            break;
                        case 5:
                            typeView.setText("");
                            typeView.setBackground(typeView.getContext().getResources().getDrawable(R.drawable
                                    .ic_search_suggest_notebook));
                            break;
                        case 6:
                            typeView.setText("");
                            typeView.setBackground(typeView.getContext().getResources().getDrawable(R.drawable
                                    .ic_search_suggest_note));
                            break;
                    }
                    ViewGroup queryContainer = (ViewGroup) convertView.findViewById
                            (R.id.item_root);
                    // Emptying the container first keeps a recycled row from accumulating query
                    // views from earlier bindings.
                    queryContainer.removeAllViews();
                    if (useTokens) {
                        SearchQueryParser.parseQuery(context, queryString).addTokenViews(context,
                                queryContainer, query);
                    } else if (queryString != null) {
                        View queryView = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null);
                        SpannableStringBuilder text = new SpannableStringBuilder(queryString);
                        String trimmedQuery = query.trim();
                        // highlight the first occurrence of the typed query
                        if (!TextUtils.isEmpty(trimmedQuery)) {
                            // Case-insensitive match of the first occurrence. For "Meeting notes"
                            // and a query of " note ", the trimmed text is "note", start is 8 and
                            // end is 12, so "note" is colored.
                            int start = queryString.toLowerCase().indexOf(trimmedQuery.toLowerCase());
                            if (start != -1) {
                                int end = trimmedQuery.length() + start;
                                // The indices come from lowercased strings, whose length can
                                // differ from the original for some characters, so the span is set
                                // only if it fits.
                                if (end <= queryString.length()) {
                                    text.setSpan(new ForegroundColorSpan(context.getResources()
                                            .getColor(R.color.green_primary)), start, end, 0);
                                }
                            }
                        }
                        ((TextView) queryView.findViewById(R.id.search_query)).setText(text);
                        queryContainer.addView(queryView);
                    }
                    itemView = convertView;
                }
                break;
            case SIMPLE_LIST_ITEM:
                // Unlike the image-prefixed branch, this branch checks only that the cursor can
                // move to the row before binding.
                if (cursor.moveToPosition(position)) {
                    if (position == 0) {
                        View v = convertView.findViewById(R.id.header_root);
                        // Removes any click listener left on the header from earlier use, so
                        // tapping it does nothing.
                        v.setOnClickListener(null);
                        TextView tv = (TextView) convertView.findViewById(R.id
                                .search_item_header);
                        if (tv != null) {
                            tv.setText(header);
                        }
                    }
                    String queryString = cursor.getString(titleColumn);
                    ViewGroup queryContainer = (ViewGroup) convertView.findViewById
                            (R.id.search_item_root);
                    queryContainer.removeAllViews();
                    SearchQueryParser.parseQuery(context, queryString).addTokenViews(context,
                            queryContainer, query);
                    try {
                        TextView tv = (TextView) queryContainer.findViewById
                                (R.id.query_type);
                        TextView tv2 = (TextView) queryContainer.findViewById
                                (R.id.search_query);

                        // setCompoundDrawables uses the drawable's own bounds, so they are set
                        // first. The search icon goes on the query text view and the type view
                        // loses its drawables.
                        Resources res = convertView.getResources();
                        Drawable d = res.getDrawable(R.drawable.ic_search_item);
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

                        if (tv2 != null) {
                            tv2.setCompoundDrawables(d, null, null, null);
                            if (tv != null) {
                                tv.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The last row hides its bottom divider unless the header is the
                        // recent-searches title, in which case the divider stays visible.
                        if (position == getCount() - 1) {

                            View divLine = convertView.findViewById(R.id.search_btm_line);
                            if (divLine != null) {
                                divLine.setVisibility(View.GONE);
                                if (header.equals(convertView.getResources().getString(R
                                        .string.recent_search_header))) {
                                    divLine.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemView = convertView;
                }
                break;
            default:
                return convertView;
        }


        // Null when the cursor could not be positioned on this row.
        return itemView;
    }
}
