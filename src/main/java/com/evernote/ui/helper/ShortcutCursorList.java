/*
 * Wraps a provider cursor over the account's shortcuts and turns its rows into navigation data.
 * loadCursor fills the inherited cursor from the detailed-shortcuts URI, and the per-position
 * getters read fixed column indexes from that cursor. getShortcutIntent combines those getters,
 * case by shortcut type, into an Intent for the matching screen. groupByStack walks the rows to
 * build ShortcutGroup entries, skipping trash rows and applying the business split chosen by
 * groupingMode. queryCount uses the loaded cursor when it is open and otherwise queries a separate
 * count URI.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.evernote.util.TabletDetector;
import com.obnevio.notebookstack.NotebookStackActivity;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import app.sharing.model.SharePrivilege;
import app.prilator.TaskNavigation;

/**
 * Cursor list over the account's shortcuts.
 */
public class ShortcutCursorList extends CursorListBase {
    protected static final Logger2 LOGGER = new Logger2(ShortcutCursorList.class.getSimpleName(), null);
    /**
     * In groupByStack, mode 0 keeps rows that are not business rows, and any other value keeps
     * business rows, unless the account ignores the business split.
     */
    private int groupingMode = 0;
    protected Uri baseUri = ProviderUris.ShortcutUris.detailedShortcutsUri;

    /**
     * compareTo always returns 0, so all groups compare equal. position holds the cursor row index
     * the group starts at.
     */
    public class ShortcutGroup extends SortableItem {
        public int position;
        public int groupCount;

        @Override
        public int compareTo(SortableItem another) {
            return 0;
        }
    }

    public ShortcutCursorList(@NonNull Account account) {
        super(account);
    }

    public ShortcutCursorList(@NonNull Account account, int groupingMode) {
        super(account);
        this.groupingMode = groupingMode;
    }

    private boolean isBusinessAt(int position) {
        // True only when the account has a nonzero business ID and it equals column 7 of the row,
        // so an account with business ID 0 never matches.
        return account.info().getBusinessId() != 0 && account.info().getBusinessId() == getBusinessId(position);
    }

    /**
     * If getCount on the open cursor throws, the error is logged and the count URI is used
     * instead. That query returns its first integer column, or 0 when it is empty or fails, and
     * its cursor is closed in the finally block.
     */
    public int queryCount() {
        Cursor countCursor = null;
        int count;
        if (cursor != null && !cursor.isClosed()) {
            try {
                count = cursor.getCount();
                return count;
            } catch (Exception exception) {
                LOGGER.error("getCount() failed mCursor: ", exception);
            }

        }
        try {
            countCursor = account.provider().query(ProviderUris.ShortcutUris.shortcutsCountUri, null, null, null, null);

            if (countCursor != null && countCursor.moveToFirst()) {
                return countCursor.getInt(0);
            }

            return 0;

        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
            return 0;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    public String getGuid(int position) {
        return getString(position, 2);
    }

    public int getNoteRestrictions(int position) {
        return getInt(position, 13);
    }

    public String getNotebookGuid(int position) {
        return getString(position, 3);
    }

    public int getLinkedNotebookRestrictions(int position) {
        return getInt(position, 6);
    }

    public String getSearchKey(int position) {
        return getString(position, 11);
    }

    @NonNull
    public Intent getShortcutIntent(int position) {
        // Never returns null: a missing type or an unknown type falls back to the task-list
        // intent.
        Intent intent;
        ItemType type = getShortcutType(position);
        if (type == null) {
            LOGGER.error("Cursor position didn't have a shortcut type.", null);
            return TaskNavigation.INSTANCE.taskListIntent(context);
        }
        switch (type) {
            case NOTEBOOK:
                boolean isLinked = isLinked(position);
                // Business status is checked only for linked rows; an unlinked notebook is never
                // treated as business here.
                boolean isBusiness = isLinked && isBusinessAt(position);

                String guid = getString(position, 3);

                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);

                if (isBusiness || isLinked) {
                    SharePrivilege privilege = getSharingStatus(position);
                    // A revoked notebook yields a fresh, empty Intent, and the break skips the
                    // fragment and class setup, so the caller gets an Intent with no target and no
                    // extras.
                    if (privilege == SharePrivilege.REVOKED) {
                        //The notebook has been revoked; don't show it
                        intent = new Intent();
                        break;
                    }

                    intent.putExtra("NAME", getString(position, 4));
                    intent.putExtra("KEY", guid);
                    intent.putExtra("FILTER_BY", 2);

                    if (isLinked) {
                        intent.putExtra("LINKED_NB", guid);
                    }

                    // Both the restrictions and the business flag are added for every linked
                    // notebook.
                    intent.putExtra("LINKED_NB_RESTRICTIONS", getLinkedNotebookRestrictions(position));
                    intent.putExtra("IS_BUSINESS_NB", isBusiness);

                } else {
                    intent.putExtra("NAME", getString(position, 4));
                    intent.putExtra("KEY", guid);
                    intent.putExtra("FILTER_BY", 2);
                }
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                break;
            case TAG:
                boolean linkedTag = isLinked(position);
                String name = getString(position, 4);
                String key = getString(position, 2);

                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", name);
                intent.putExtra("KEY", key);
                // Linked tags use filter 10 and all other tags use filter 1.
                intent.putExtra("FILTER_BY", linkedTag ? 10 : 1);

                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);

                if (linkedTag) {
                    intent.putExtra("IS_BUSINESS_TAG", isBusinessAt(position));
                }
                break;
            case NOTE:
                intent = new Intent();
                Intent listInfoIntent = new Intent();

                guid = getString(position, 2);
                name = getString(position, 4);
                isLinked = isLinked(position);
                String notebookGuid;
                if (isLinked) {
                    // The notebook GUID comes from the note store, through a different lookup for
                    // linked notes.
                    notebookGuid = account.notes().getLinkedNotebookGuidForNote2(guid);
                } else {
                    notebookGuid = account.notes().getNotebookGuidForNote2(guid, false);
                }

                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("GUID", guid);
                intent.putExtra("NAME", name);

                int restrictions = getNoteRestrictions(position);
                intent.putExtra("NOTE_RESTRICTIONS", restrictions);
                intent.putExtra("ACTION_CAUSE", 6);

                // The fragment id depends on whether this is a CE account on a non-tablet device.
                int fragmentId = (TaskNavigation.INSTANCE.isCeAccount() && !TabletDetector.isTablet()) ? 3375 : 300;
                intent.putExtra("FRAGMENT_ID", fragmentId);
                try {
                    // If the content-class lookup fails, the error is logged and the intent is
                    // still returned without CONTENT_CLASS.
                    intent.putExtra("CONTENT_CLASS", account.notes().getContentClass(guid, isLinked));
                } catch (Exception e) {
                    LOGGER.error("getShowNoteIntent()", e);
                }

                // listInfoIntent carries the notebook context for the note and is nested under
                // NOTE_LIST_INFO.
                listInfoIntent.putExtra("KEY", notebookGuid);
                listInfoIntent.putExtra("FILTER_BY", 2);

                if (isLinked) {
                    intent.putExtra("LINKED_NB", notebookGuid);
                    int nbRestrictions = getLinkedNotebookRestrictions(position);
                    intent.putExtra("LINKED_NB_RESTRICTIONS", nbRestrictions);
                    listInfoIntent.putExtra("LINKED_NB", notebookGuid);

                    if (isBusinessAt(position)) {
                        intent.putExtra("IS_BUSINESS_NB", true);
                    }
                }

                intent.putExtra("NOTE_LIST_INFO", listInfoIntent);
                intent.setClass(context, TaskNavigation.NoteRouter.INSTANCE.noteActivityClass());
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", guid);
                intent.putExtra("SOURCE", getString(position, 14));
                break;
            case STACK:
                intent = new Intent();

                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("ex1", getString(position, 2));
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", getString(position, 2));
                intent.putExtra("IS_BUSINESS_STACK", isBusinessAt(position));
                intent.putExtra("FRAGMENT_ID", 75);
                intent.setClass(context, NotebookStackActivity.class);
                break;
            case BUSINESS_TRASH:
                // The trash cases hand off to notebookUtil, passing true for business trash and
                // false for regular trash.
                intent = account.notebookUtil().getTrashIntent(true);
                break;
            case TRASH:
                intent = account.notebookUtil().getTrashIntent(false);
                break;
            case SAVED_SEARCH:
                name = getString(position, 4);
                key = getString(position, 11);

                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", name);
                intent.putExtra("KEY", key);

                // The account flag decides between filter 9 and filter 3.
                if (account.info().usesAlternateSearchFilter()) {
                    intent.putExtra("FILTER_BY", 9);
                } else {
                    intent.putExtra("FILTER_BY", 3);
                }

                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                // Of all the shortcut types, only saved searches attach the account to the intent.
                Global2.accountManager().putAccountInIntent(intent, account);
                break;
            default:
                LOGGER.error("Unknown shortcut type", null);
                intent = TaskNavigation.INSTANCE.taskListIntent(context);
                break;
        }
        return intent;
    }

    public @Nullable
    SharePrivilege getSharingStatus(int position) {
        // Maps the integer in column 5 to a privilege; the annotation allows null.
        return SharePrivilege.Companion.fromValue(getInt(position, 5));
    }


    @Override
    public String getKey(int position) {
        // Returns column 4, the same column used for the NAME extra.
        return getString(position, 4);
    }

    public @Nullable ItemType getShortcutType(int position) {
        // Parses the string in column 1 and returns null when it matches no ItemType.
        return ItemType.Companion.findByValue(getString(position, 1));
    }


    /**
     * Groups the shortcuts by stack; the first entry of each stack carries the number of entries in that stack.
     */
    public List<ShortcutGroup> groupByStack() {
        // A null cursor, or a cursor with no rows, gives an empty list.
        if (cursor == null || !cursor.moveToFirst()) {
            LOGGER.info("groupBy()::cursor is empty", null);
            return new ArrayList<ShortcutGroup>();
        }
        int count = cursor.getCount();

        List<ShortcutGroup> groups = new ArrayList<ShortcutGroup>();
        String currentGroup = null;
        ShortcutGroup lastSection = null;
        for (int i = 0; i < count; ++i) {
            String section = null;
            ItemType type = getShortcutType(i);
            // Stack rows use their GUID as the section; trash rows are skipped entirely; all other
            // rows have no section.
            if (ItemType.STACK == type) {
                section = getGuid(i);
            } else if (ItemType.TRASH == type || ItemType.BUSINESS_TRASH == type) {
                continue;
            }
            ShortcutGroup newGroup = new ShortcutGroup();
            int pos = 0;
            getInt(i, 0);
            newGroup.position = i;
            newGroup.groupCount = 0;
            


            // When the account ignores the business split, every non-trash row passes this check,
            // whatever the grouping mode.
            boolean isFirstBusiness = account.info().ignoresBusinessSplit();
            boolean thisBusiness = groupingMode == 0;
            thisBusiness = (isBusinessAt(i) != thisBusiness);

            if (isFirstBusiness || thisBusiness) {
                if (section != null) {
                    // A later row of the same stack increments the open group's count instead of
                    // adding a group. For example, three consecutive rows of one stack give one
                    // group at the first row's position, with groupCount 1 raised to 3. Trash rows
                    // between them do not break the run.
                    if (section.equals(currentGroup)) {
                        lastSection.groupCount++;
                        continue;
                    } else {
                        currentGroup = section;
                        lastSection = newGroup;
                        pos++;
                        newGroup.groupCount = pos;
                    }
                } else {
                    // A non-stack row ends the current stack run and is added with groupCount 0,
                    // so a later row of the same stack opens a new group.
                    currentGroup = null;
                    lastSection = null;
                }
                groups.add(newGroup);
            }
        }

        return groups;
    }

    public boolean isLinked(int position) {
        // A row is linked only when column 8 holds exactly 1.
        return getInt(position, 8) == 1;
    }

    public int getBusinessId(int position) {
        return getInt(position, 7);
    }

    public boolean loadCursor() {
        // Returns true for any non-null cursor, even one with zero rows. On an exception the
        // cursor is closed, set to null, and false is returned.
        boolean ret = false;
        try {
            this.cursor = account.provider().query(baseUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                }

                ret = true;
            }


        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOGGER.error("createList()::error=" + e.toString(), null);
        }
        return ret;
    }
}
