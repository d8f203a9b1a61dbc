/*
 * Adapts a list of tag names to list rows, each showing the name and a check icon whose state
 * comes from a shared selection marker. Rows are recycled through a ViewHolder kept in the view's
 * tag, so the child views are looked up only when a row is first inflated.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

import app.types.TypedMarker;

import java.util.List;

/**
 * List adapter used in displaying the list of tags
 */
public class TagEditListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, so the caller's list is what gets shown; it may be null.
     */
    private final List<String> tags;
    /**
     * Queried for each row on every bind; the adapter only reads the selection.
     */
    private final TypedMarker<String> tagSelection;

    public TagEditListAdapter(Context context, List<String> tags, TypedMarker<String> tagSelection) {
        inflater = LayoutInflater.from(context);
        this.tagSelection = tagSelection;
        this.tags = tags;
    }

    public int getCount() {
        // A null list reports zero rows.
        return tags == null ? 0 : tags.size();
    }

    public Object getItem(int position) {
        return tags.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // inflate a new view and setup the view holder for future use
            convertView = inflater.inflate(R.layout.edit_tag_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the inflate branch.
            holder = (ViewHolder) convertView.getTag();
        }

        String tag = tags.get(position);

        // Set on every bind, since a recycled row may still show the previous tag's state.
        holder.checkBox.setImageResource(tagSelection.isSelected(tag) ? R.drawable.redesign_vd_shortcut_select : R.drawable.redesign_vd_shortcut_unselect);
        holder.label.setText(tag);

        return convertView;
    }

    /**
     * Caches a row's two child views so rebinding skips the lookups.
     */
    public static class ViewHolder {
        TextView label;
        ImageView checkBox;
    }
}
