/*
 * Supplies tag-name suggestions to an autocomplete list. Typed text goes through the Filter:
 * performFiltering runs searchNames off the UI thread, and publishResults stores the names in
 * suggestions and refreshes the list that getCount, getItem and getView read. searchNames picks
 * local, business or one linked notebook's tags from notebookGuid and linkedNotebookSearch, tries
 * a substring match in the provider first, and falls back to queryNames only when that finds
 * nothing.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import query.Converter;

public class NameSuggestionAdapter extends BaseAdapter implements Filterable {

    private static final String[] nameProjection = {"name"};
    private static final String[] notebookNameProjection = {"name"};

    private final Account account;
    private final LayoutInflater inflater;
    // Used for local or linked notebook tags
    private final String notebookGuid;
    /**
     * Only consulted when notebookGuid is set: true searches business tags, false searches the
     * tags of that one linked notebook.
     */
    private final boolean linkedNotebookSearch;

    /**
     * Null until the first non-empty filter result; getCount treats null as zero.
     */
    protected List<String> suggestions;

    public NameSuggestionAdapter(Context context, Account account, String mNotebookGuid, boolean isLinkedNotebookSearch) {
        super();
        this.account = account;
        this.notebookGuid = mNotebookGuid;
        linkedNotebookSearch = isLinkedNotebookSearch;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Fallback search: the provider matches the first character of text in either case, then the
     * loop keeps only names that start with the whole text, ignoring case. For text "Wor" the args
     * are "%w%" and "%W%"; "Work" is kept and "Network" is dropped. Kept names stay in the
     * provider's localized name order.
     */
    private List<String> queryNames(Uri uri, String[] projection, @NonNull String text, boolean addLinkedWhere, String notebookGuid) {
        String where = "(name LIKE ? OR name LIKE ?)";
        // The guid clause comes first in where, and selectionArgs puts the guid first whenever
        // notebookGuid is non-null, so placeholders and args line up.
        if (addLinkedWhere) {
            String preWhere = notebookGuid != null
                    ? "linked_notebook_guid=? AND "
                    : "";
            where = preWhere + where;
        }
        // text must be non-empty here; performFiltering only calls searchNames for non-empty
        // input.
        String match = "" + text.charAt(0);

        final String caseInsensitiveText = text.toLowerCase();
        String[] selectionArgs = notebookGuid != null
                ? new String[]{notebookGuid, "%" + match.toLowerCase() + "%", "%" + match.toUpperCase() + "%"}
                : new String[]{"%" + match.toLowerCase() + "%", "%" + match.toUpperCase() + "%"};

        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(
                uri,
                projection,
                where,
                selectionArgs,
                "name COLLATE LOCALIZED ASC"
            );

            // A null cursor or zero rows falls through to the empty list once the finally block
            // has closed the cursor.
            if(cursor != null && cursor.moveToFirst()) {
                ArrayList<String> suggestions = new ArrayList<String>();
                do {
                    String name = cursor.getString(0);
                    if(name.toLowerCase().startsWith(caseInsensitiveText)) {
                        suggestions.add(name);
                    }
                } while(cursor.moveToNext());
                return suggestions;
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Each branch first runs a "%text%" LIKE query; a non-empty list is returned as is, and only
     * an empty one leads to queryNames.
     */
    protected List<String> searchNames(@NonNull String text) {

        String [] args;
        Uri uri;
        DataQueries.UriQuery query;

        List<String> suggestions;

        if(notebookGuid == null) {
            // selecting tags from local notebooks only
            args = new String[] {"%" + text + "%"};
            uri = ProviderUris.TagUris.tagsUri;
            query = DataQueries.queryUri(uri)
                    .projection(nameProjection)
                    .selection("name LIKE ?")
                    .selectionArgs(args)
                    .sortOrder("name COLLATE LOCALIZED ASC");

            suggestions = query.forAccount(account).toList(Converter.STRING);
            if(!suggestions.isEmpty()) {
                return suggestions;
            }
            return queryNames(uri, nameProjection, text, false, null);
        }
        else if(linkedNotebookSearch) {
            // selecting tags from business notebooks
            args = new String[] {"%" + text + "%"};
            uri = ProviderUris.BusinessTagUris.businessTagsUri;
            query = DataQueries.queryUri(uri)
                    .projection(notebookNameProjection)
                    .selection("name LIKE ?")
                    .selectionArgs(args)
                    .sortOrder("name COLLATE LOCALIZED ASC");

            suggestions = query.forAccount(account).toList(Converter.STRING);
            if(!suggestions.isEmpty()) {
                return suggestions;
            }
            // No guid is passed, so queryNames adds no linked_notebook_guid clause and business
            // tags from every notebook are searched.
            return queryNames(uri, notebookNameProjection, text, true, null);
        }
        else {
            // selecting tags from the selected linked notebook only
            args = new String[] {"%" + text + "%", notebookGuid};
            uri = ProviderUris.LinkedTagUris.linkedTagsUri;
            query = DataQueries.queryUri(uri)
                    .projection(notebookNameProjection)
                    .selection("name LIKE ? AND linked_notebook_guid=?")
                    .selectionArgs(args)
                    .sortOrder("name COLLATE LOCALIZED ASC");

            suggestions = query.forAccount(account).toList(Converter.STRING);
            if(!suggestions.isEmpty()) {
                return suggestions;
            }
            // Here the guid is passed, so the where clause becomes linked_notebook_guid=? AND
            // (name LIKE ? OR name LIKE ?).
            return queryNames(uri, notebookNameProjection, text, true, notebookGuid);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults filterResults = new FilterResults();
                // Empty input yields count 0, which publishResults ignores, so the previous
                // suggestions stay shown.
                if (!TextUtils.isEmpty(text)) {
                    List<String> names = searchNames(text.toString());
                    filterResults.values = names;
                    filterResults.count = names.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults (CharSequence text, FilterResults results) {
                // An empty result does not clear the list; suggestions keep the last non-empty
                // match.
                if (results != null && results.count > 0) {
                    suggestions = (List<String>)results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; they change whenever the list is replaced, and hasStableIds
        // reports false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      	
    	// Rows are recycled: the holder caches the title TextView so findViewById runs once per
    	// inflated row.
    	if(convertView == null) {
    		
    		convertView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.titleView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        
        holder.titleView.setText(suggestions.get(position).toString());

        return convertView;
    }

    private static class ViewHolder {
        public TextView titleView;
    }
}
