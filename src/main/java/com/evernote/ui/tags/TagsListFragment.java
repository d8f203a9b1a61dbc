package com.evernote.ui.tags;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.TabletDetector;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import datasource.TagsCursor;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * The tags screen: the account's tags with their note counts, in letter sections. A tap opens the
 * tag's notes, a long press marks the tag, and the row's shortcut button adds or removes the tag's
 * shortcut. The list reloads when the tags change, at once while resumed and on the next resume
 * otherwise.
 */
public class TagsListFragment extends EvernoteFragment {

    protected static final Logger2 LOG = new Logger2(TagsListFragment.class.getSimpleName(), null);

    /**
     * Alphabetical sections, the list's default view mode.
     */
    private static final int VIEW_MODE_ALPHABETICAL = 1;

    ListView listView;
    /**
     * 1 while resumed; 0 otherwise, when a change only marks the list stale.
     */
    int activeState;
    boolean contentChanged;

    private TagsListAdapter adapter;
    private TagsContentObserver contentObserver;
    private final ListController listController = new ListController(this);
    private TagsListAdapter.TagItem selectedTag;
    private final Map<String, Boolean> selectedMap = new HashMap<>();

    /**
     * Moves the list on the main thread once it has been refilled.
     */
    static class ListController {
        final TagsListFragment fragment;

        ListController(TagsListFragment fragment) {
            this.fragment = fragment;
        }

        void scrollTo(int position) {
            fragment.mHandler.post(new ListSelectionRunnable(this, position));
        }

        void selectTagLater(String tagName) {
            fragment.mHandler.post(new TagNameRunnable(this, tagName));
        }
    }

    @Override
    protected String getFragmentName() {
        return "TagsListFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(mActivity);
        adapter = new TagsListAdapter(mActivity, getAccount(), this, null, VIEW_MODE_ALPHABETICAL, true);
        listView.setAdapter(adapter);
        contentObserver = new TagsContentObserver(this, mHandler);
        mActivity.getContentResolver().registerContentObserver(ProviderUris.TagUris.tagsUri, true, contentObserver);
        refreshList();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activeState = 1;
        if (contentChanged) {
            refreshList();
        }
    }

    @Override
    public void onPause() {
        activeState = 0;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (contentObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (adapter != null) {
            adapter.swapCursor(null, VIEW_MODE_ALPHABETICAL, true);
        }
        listView = null;
        super.onDestroyView();
    }

    /**
     * Queries the tags with their note counts, sorted by name, off the main thread, then swaps
     * them into the list and keeps the scroll position. A tag named in the arguments ("NAME") is
     * selected after the first load.
     */
    void refreshList() {
        contentChanged = false;
        final Account account = getAccount();
        final int firstVisible = listView == null ? 0 : listView.getFirstVisiblePosition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = account.provider().query(ProviderUris.TagUris.tagsUri.buildUpon().appendEncodedPath("notecount").build(),
                            null, null, null, TagNoteCountList.SortOrder.sortOrderFor(1));
                } catch (Exception e) {
                    LOG.error("refreshList - query failed", e);
                }
                final TagsCursor tags = cursor == null ? null : new TagsCursor(cursor, VIEW_MODE_ALPHABETICAL);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            if (tags != null) {
                                tags.close();
                            }
                            return;
                        }
                        adapter.swapCursor(tags, VIEW_MODE_ALPHABETICAL, true);
                        mHandler.post(new FragmentSelectionRunnable(TagsListFragment.this, firstVisible));
                        Bundle args = getArguments();
                        if (args != null && args.getString("NAME") != null) {
                            listController.selectTagLater(args.getString("NAME"));
                            args.remove("NAME");
                        }
                    }
                });
            }
        }, "TagsListFragment.refresh").start();
    }

    /**
     * Scrolls to the row of the tag with this name and marks it selected.
     */
    void selectTag(String tagName) {
        if (adapter == null || tagName == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            TagNoteCountList.CountItem item = adapter.getItem(position);
            if (item != null && tagName.equals(item.title)) {
                TagsListAdapter.TagItem tag = new TagsListAdapter.TagItem();
                tag.setGuid(item.guid);
                tag.setName(item.title);
                tag.setPosition(position);
                selectedTag = tag;
                adapter.notifyDataSetChanged();
                listController.scrollTo(position);
                return;
            }
        }
    }

    /**
     * Opens the notes of the tag.
     */
    public void onTagClick(TagsListAdapter.TagItem item) {
        selectedTag = item;
        Intent intent = new Intent(mActivity, DrawerNoteListActivity.class);
        intent.putExtra("NAME", item.getName());
        intent.putExtra("KEY", item.getGuid());
        intent.putExtra("FILTER_BY", 1);
        launchIntent(intent);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the first child tag, which follows its parent in the list.
     */
    public void onChildTagsClick(int position) {
        listController.scrollTo(position + 1);
    }

    /**
     * Marks the tag, or unmarks a marked one.
     */
    public void onTagLongClick(TagsListAdapter.TagItem item) {
        if (item.getGuid() == null) {
            return;
        }
        if (selectedMap.remove(item.getGuid()) == null) {
            selectedMap.put(item.getGuid(), Boolean.TRUE);
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isShortcutVisible() {
        return true;
    }

    /**
     * On a tablet the opened tag's notes show beside the list, so its row stays highlighted.
     */
    public boolean isSelectedTagVisible() {
        return TabletDetector.isTablet();
    }

    public TagsListAdapter.TagItem getSelectedTag() {
        return selectedTag;
    }

    public Map<String, Boolean> getSelectedMap() {
        return selectedMap;
    }

    void addShortcut(TagsListAdapter.TagItem item) {
        boolean linked = item.getNotebookGuid() != null;
        new ShortcutAdditionTask(mActivity.getApplicationContext(), getAccount(), ItemType.TAG, item.getGuid(), item.getNotebookGuid(), linked, null).execute();
    }

    void removeShortcut(TagsListAdapter.TagItem item) {
        boolean linked = item.getNotebookGuid() != null;
        new ShortcutDeletionTask(mActivity.getApplicationContext(), getAccount(), ItemType.TAG, item.getGuid(), item.getNotebookGuid(), linked, null).execute();
    }
}
