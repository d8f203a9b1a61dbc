/*
 * Adapts a grouped note cursor list to a flat list in which each section's header row comes before
 * that section's item rows. Sections come from the data source, and updateSectionOffsets records
 * where each header sits in the flat list. getItem, getView and related methods split a flat
 * position into a header or a child index within its section. They then hand off to the
 * SnippetListAdapter delegate, which builds the views and holds the selection and loading state.
 * getCount, setDataSource and clearData hold dataLock while they read or reset the data source and
 * the cached row count.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.Account;
import com.evernote.ui.helper.CursorListBase;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NoteCursorList.GroupSection;
import com.evernote.ui.helper.SnippetListAdapter;
import com.evernote.ui.helper.ThumbnailLoader;

import logging.Logger2;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class NoteListAdapter extends BaseAdapter implements ThumbnailLoader.ThumbnailCallbackResult {

    static {
        Logger2.forClass(NoteListAdapter.class);
    }

    /**
     * Most public methods only forward to this delegate; several skip the call when it is null.
     */
    private SnippetListAdapter delegate;

    protected final Object dataLock = new Object();
    protected NoteCursorList dataSource = null;
    /**
     * -1 means not yet computed. getCount fills it in, and setDataSource and clearData reset it.
     */
    private int cachedCount = -1;
    protected List<GroupSection> sections;

    public NoteListAdapter(CursorListBase dataSource, SnippetListAdapter delegate) {
        this.delegate = delegate;
        this.dataSource = ((NoteCursorList) dataSource);
        sections = this.dataSource.getGroups();

        updateSectionOffsets();
    }

    /**
     * Sets each section's rawPosition to its header's flat position: its index plus the items of
     * all earlier sections. With item counts 3 and 2, the headers sit at 0 and 4, and the items at
     * 1–3 and 5–6.
     */
    private void updateSectionOffsets() {
        if (sections == null)
            return;
        int idx = 0;
        int offset = 0;
        for (GroupSection section : sections) {
            section.rawPosition = idx + offset;
            offset += section.itemCount;
            idx++;
        }
    }

    @Override
    public void onResult(String uri, int resultCode, Object result) {
        delegate.onResult(uri, resultCode, result);
    }

    public void clearData() {
        synchronized (dataLock) {
            if (delegate != null)
                delegate.release();
            dataSource = null;
            cachedCount = -1;
        }
    }

    public Account getAccount() {
        return delegate.getAccount_();
    }

    public int getTotalCount() {
        return delegate.getViewOptions();
    }

    /**
     * Maps a flat position to the delegate's value for that child. The position must be a child
     * row, because one slot is subtracted for the header. Returns 0 when there is no data source.
     */
    public int getChildItemIdAt(int position)  {
        if (dataSource == null) {
            return 0;
        }

        int index = dataSource.findGroupIndex(position, sections);
        GroupSection section = sections.get(index);
        int flatPosition = position - section.rawPosition - 1; // it's not a header

        return delegate.getFlatPosition(index, flatPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        synchronized (dataLock) {
            if (sections == null || dataSource == null) {
                return 0;
            }

            if (cachedCount >= 0)
                return cachedCount;

            // One row per header plus every item. For item counts 3 and 2 that is 2 + 5 = 7, which
            // stays cached until the data changes.
            int count = sections.size();  // add headers

            for (GroupSection section : sections) {
                count += section.itemCount;
            }

            cachedCount = count;
            return count;
        }
    }

    /**
     * Returns a Pair. For a header it holds the position and the delegate's group. For a child it
     * holds an index into the whole note list and that note's guid.
     */
    @Override
    public Object getItem(int position) {
        int sectionIndex = getSectionIndex(position);
        GroupSection section = getSection(sectionIndex);

        if (section.rawPosition == position) {
            // it's header
            return Pair.create(position, delegate.getGroupAt(sectionIndex));
        }
        else {
            // startOffset is where the section's notes begin in the full note list. In the 3-and-2
            // example, position 6 gives 6 - 4 - 1 = 1; if that section's startOffset is 3, the
            // note index is 4.
            int offset = sections.get(sectionIndex).startOffset;
            int flatPosition = position - getSection(getSectionIndex(position)).rawPosition - 1; // it's not a header
            flatPosition += offset;
            return Pair.create(flatPosition, delegate.getNoteGuid(flatPosition));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A header row takes the delegate's group type. A child row takes a child type, found from its
     * section index and its index inside that section.
     */
    @Override
    public int getItemViewType(int position)  {
        int sectionIndex = getSectionIndex(position);
        GroupSection section = getSection(sectionIndex);

        if (section.rawPosition == position) {
            // it's header
            return delegate.getGroupType(sectionIndex);
        }
        else {
            int flatPosition = position - section.rawPosition - 1; // it's not a header

            return delegate.getChildType(sectionIndex, flatPosition);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = getSectionIndex(position);
        GroupSection section = getSection(sectionIndex);

        if (section.rawPosition == position) {
            // it's header
            return delegate.getGroupView(sectionIndex, false, convertView, parent);
        }
        else {
            int flatPosition = position - section.rawPosition - 1; // it's not a header
            // True only for a section's final item; for example, index 1 when itemCount is 2.
            boolean last = flatPosition == section.itemCount - 1;
            return delegate.getChildView(sectionIndex, flatPosition, last, convertView, parent);
        }
    }

    /**
     * Four view types are reported, so the types the delegate returns from getItemViewType must
     * fall in 0..3 for the list's view recycling.
     */
    @Override
    public int getViewTypeCount() {
        Objects.requireNonNull(delegate);
        Objects.requireNonNull(delegate);
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public GroupSection getSection(int sectionIndex) {
        return sections.get(sectionIndex);
    }

    /**
     * With no data source this returns 0 without searching.
     */
    public int getSectionIndex(int position) {
        if (dataSource == null)
            return 0;
        return dataSource.findGroupIndex(position, sections);
    }

    /**
     * A list whose only section has no items counts as empty, even though getCount would still
     * report that section's header row.
     */
    @Override
    public boolean isEmpty() {
        return sections == null
                || sections.size() == 0
                || sections.size() == 1 && sections.get(0).itemCount == 0;
    }

    /**
     * Rows of view type 0 or 1 are disabled. The types come from the delegate, so which rows these
     * are depends on it.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) > 1;
    }

    /**
     * Finds the first section whose end (startOffset + itemCount) is past the given note index.
     * Returns -1 when there are no sections or the index lies beyond the last one.
     */
    public int findSectionIndex(int flatPosition) {
        if (sections == null || sections.size() == 0)
            return -1;

        int count = 0;

        for (GroupSection section : sections) {
            if (section.startOffset + section.itemCount > flatPosition)
                return count;

            count++;
        }
        return -1;
    }

    /**
     * The reverse of getItem's child mapping: a note index becomes a list row. With startOffset 3
     * and rawPosition 4, note index 4 maps to 4 + 1 + 1 = 6. Returns -1 when no section holds the
     * index.
     */
    public int getFlatPosition(int section) {
        int result = findSectionIndex(section);
        if (result >= 0) {
            GroupSection groupSection = sections.get(result);
            return groupSection.rawPosition + (section - groupSection.startOffset) + 1; // +1 for header offset
        }
        return -1;
    }

    public boolean handleResult(String action, Intent intent) {
        return delegate.onNoteChanged(action, intent);
    }

    public void renameGroup(String oldName, String newName) {
        if (!TextUtils.equals(oldName, newName)) {
            delegate.replaceTagName(oldName, newName);
            notifyDataSetChanged();
        }
    }

    public boolean isGroupExpanded(int groupPosition) {
        return delegate.isSpecialGroup(groupPosition);
    }

    public boolean isGroupSelectable(int groupPosition) {
        return delegate.isHeaderGroup(groupPosition);
    }

    /**
     * Under the lock, sections and offsets are rebuilt, or cleared for a null list. The delegate
     * receives the same list and the cached count is dropped. Listeners are notified only after
     * the lock is released.
     */
    public void setDataSource(CursorListBase listQuery) {
        synchronized (dataLock) {
            this.dataSource = (NoteCursorList) listQuery;
            if (dataSource != null) {
                sections = dataSource.getGroups();

                updateSectionOffsets();
            }
            else {
                sections = null;
            }

            delegate.swapHelper(listQuery);
            cachedCount = -1;
        }
        notifyDataSetChanged();
    }

    public void onResume() {
        if (delegate != null)
            delegate.cancelPendingLoads();
    }

    public void setLoading(boolean loading) {
        delegate.setInteractionDisabled(loading);
    }

    public void setSelectionMode(boolean mode) {
        if (delegate != null)
            delegate.setSelectionMode(mode);
    }

    public void setGroupCountHint(int listViewHeaderCount) {
        Objects.requireNonNull(delegate);
    }

    public void setSelectedNames(Collection<String> selectedGuids) {
        if (delegate != null)
            delegate.setCheckedGuids(selectedGuids);

        notifyDataSetChanged();
    }

    /**
     * Unlike the other selection setters, this one notifies listeners only when a delegate exists.
     */
    public void setSelectedItem(Object selectedItem) {
        if (delegate != null) {
            delegate.setSelectedGuid(selectedItem);

            notifyDataSetChanged();
        }
    }

    public void setCheckedNames(Collection<String> checkedGuids) {
        if (delegate != null)
            delegate.setSelectedGuids(checkedGuids);

        notifyDataSetChanged();
    }

    public void collapseAll() {
        if (delegate != null)
            delegate.reloadPending();
    }

    public void expandAll() {
        if (delegate != null)
            delegate.clearCache();
    }
}
