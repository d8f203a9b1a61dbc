/*
 * Presents note rows from the account's content provider as one positioned list with section
 * headers, either over a single cursor (a leaf) or as a composite whose children's rows are
 * concatenated in order. In a composite, almost every accessor maps a flat position to a child and
 * an offset through findSubHelper and forwards the call; a leaf reads its own cursor under its
 * lock at a fixed column index of the note projection. Loading goes through queryInSegments, which
 * pages the provider query with limit and offset parameters and merges the pages. In group mode 1
 * the first load is capped, and loadNextChunk or refreshAsync fetch the rest later. regroup builds
 * GroupSection lists from a separate group-by query for the sort criteria and reconciles them with
 * the row count, and cachedCount must return to -1 whenever a cursor or the child list changes.
 */
package com.evernote.ui.helper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.content.ContentClass;
import app.ui.EnumConverter;
import query.Converter;
import app.account.Contact2;
import app.account.NoteRestrictions;
import app.account.SharePrivilege;
import enml.EnmlConverter;
import app.draft.DraftLockManager;
import logging.Logger2;
import app.search.RecipientSettings;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.messaging.ChatParticipant;
import com.evernote.note.Reminder;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;
import com.obnevio.oldEverTask.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cursor, lock, context, calendar, account and listener used throughout are inherited from
 * CursorListBase. A leaf guards every cursor move-and-read pair with lock, because moveToPosition
 * and the following get share the cursor's single current position.
 */
public class NoteCursorList extends CursorListBase {
    protected static final Logger2 LOGGER = Logger2.getLogger(NoteCursorList.class);
    /**
     * One entry per row of a leaf, built by rebuildReminderCache. The list index is the displayed
     * order and entry.position is the cursor row it stands for. While this is null, the reminder
     * getters read the cursor directly.
     */
    ArrayList<ReminderCacheEntry> reminderCache;
    /**
     * Non-null makes this list a composite: its rows are the children's rows in list order, and
     * nearly every accessor forwards to a child. It stays null for a leaf that owns a cursor.
     */
    protected List<NoteCursorList> children;
    /**
     * Replaced by each load; loadNextChunk casts it to NoteProjection to re-run the query with the
     * same columns.
     */
    protected Projection projection;
    /**
     * Children taken out by extractFilteredChildren. A further extraction only runs while this is
     * null or empty.
     */
    protected List<NoteCursorList> removedChildren;
    /**
     * Sections over the rows, replaced by regroup. closeCursor and releaseResources set it to
     * null, so callers of getGroups must cope with null.
     */
    private List<GroupSection> groups = new ArrayList<>();
    /**
     * Value 1 is the chunked mode: the first query is capped, and hasMoreChunks together with
     * loadNextChunk fetch the remainder. Any other value loads all rows at once.
     */
    protected int groupMode = 0;
    /**
     * Queries read this through getSortCriteria, which can substitute another value; buildGroups
     * switches on the raw field.
     */
    SortCriteria sortCriteria = SortCriteria.BY_DATE_UPDATED_91;
    boolean singleGroup = false;
    ListFilter filter = null;
    /**
     * Recorded by queryInSegments only in mode 1, so loadNextChunk can repeat exactly the last
     * query.
     */
    Uri lastUri = null;
    String lastSelection = null;
    String[] lastArgs = null;
    Uri notesUri = null;
    Uri resourcesUri = null;
    /**
     * Written by queryInSegments after each page and consulted only in mode 1 through
     * hasMoreChunksInSet.
     */
    boolean hasMoreChunks = true;
    /**
     * Set by releaseResources. queryInSegments checks it after every page and abandons the load,
     * closing the pages it has read so far.
     */
    protected boolean cancelled = false;
    /**
     * Index into children used by getRawCount, or -1 for none. extractFilteredChildren lowers it
     * by the number of children removed.
     */
    private int primaryChildIndex = -1;
    /**
     * Memoised row count, or -1 when it must be recomputed. Every change of cursor or children
     * resets it, otherwise getCount and findSubHelper would use a stale total.
     */
    int cachedCount = -1;

    public enum NoteListType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS,
        SINGLE,
        COOPERATION_SPACE_SHARE_NOTE,
        PUBLIC_SHARE
    }

    /**
     * The column order is the contract for every position accessor in this class: for example 0
     * guid, 1 title, 7 usn, 14 dirty, 20 task_due_date, 21 task_complete_date, 22 task_date, 25
     * note_restrictions, 30 snippet and 33 source_app. Inserting or reordering a name shifts all
     * of those indexes.
     */
    public static class NoteProjection implements Projection {
        protected String[] columns = {"guid", "title", "created", "updated", "latitude", "longitude", "altitude", "usn", "author", "city", "country", "source", "source_url", "state", "dirty", "notebook_guid", "content_class", "content_length", "content_hash", "cached", "task_due_date", "task_complete_date", "task_date", "state_mask", "titleQuality", "note_restrictions", "thumbnail_mime", "resource_count", "has_multiple_mime_types", "thumbnail_usn", "snippet", "res_guid", "bit_mask", "source_app"};

        public String[] getColumns() {
            return this.columns;
        }
    }

    public static class NotebookProjection extends NoteProjection {
        /**
         * Copies the 34 base columns and appends two more, giving 36. notebook_name lands at index
         * 34, the column getNotebookTitle reads, and notebook_str_grp at 35.
         */
        public NotebookProjection() {
            String[] allColumns = new String[columns.length + 2];
            int i = 0;
            while (true) {
                String[] baseColumns = columns;
                if (i < baseColumns.length) {
                    allColumns[i] = baseColumns[i];
                    i++;
                } else {
                    allColumns[baseColumns.length] = "notebook_name";
                    allColumns[allColumns.length - 1] = "notebook_str_grp";
                    this.columns = allColumns;
                    return;
                }
            }
        }
    }

    /**
     * Each _19/_91 pair shares one analytics label. save persists ordinals and getProjection
     * switches on them, so constants must keep their declared order or stored preferences and
     * projections change meaning.
     */
    public enum SortCriteria {
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size");

        private String analyaticsLabel;

        SortCriteria(String analyticsLabel) {
            this.analyaticsLabel = analyticsLabel;
        }

        /**
         * Builds the group-by query that buildGroups turns into sections. A non-empty filter URI
         * replaces the given uri, and the filter's selection is applied. NoteSortQueries supplies
         * the GROUP BY clause, the columns and the sort order, passed as the "groupby" and
         * "sort_criteria" query parameters. Returns null when no sort query exists for this
         * criteria, and the caller owns and must close the returned cursor.
         */
        public static Cursor getGroupByCursor(@NonNull Account account, Uri uri, NoteFilter noteFilter, boolean linked, SortCriteria sortCriteria) {
            String selection;
            if (noteFilter != null) {
                String filterUri = noteFilter.getUri();
                if (!TextUtils.isEmpty(filterUri)) {
                    uri = Uri.parse(filterUri);
                }
                selection = noteFilter.getSelection();
            } else {
                selection = null;
            }
            NoteSortQueries.SortQuery buildSortQuery = NoteSortQueries.buildSortQuery(linked, sortCriteria);
            if (buildSortQuery != null) {
                Uri.Builder buildUpon = uri.buildUpon();
                buildUpon.appendQueryParameter("groupby", buildSortQuery.groupBy);
                buildUpon.appendQueryParameter("sort_criteria", sortCriteria.toString());
                return account.getProvider().query(buildUpon.build(), buildSortQuery.columns, selection, null, buildSortQuery.sortOrder);
            }
            return null;
        }

        /**
         * For example, the tag "notes" gives the preference key "notesSORT_BY".
         */
        public static String getPrefKeyForTag(@NonNull String tag) {
            return tag + "SORT_BY";
        }

        /**
         * Ordinals 0 to 4 and 10 (title, both created, both updated and note size) need only the
         * plain note columns. Every other criteria gets NotebookProjection, whose extra notebook
         * columns serve notebook and reminder sorting.
         */
        public static Projection getProjection(SortCriteria sortCriteria) {
            switch (sortCriteria.ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 10:
                    return new NoteProjection();
                default:
                    return new NotebookProjection();
            }
        }

        /**
         * A missing preference reads as -1, which matches no ordinal, so the given default is
         * returned.
         */
        public static SortCriteria load(@NonNull String tag, @NonNull SortCriteria sortCriteria) {
            return restoreFromId(AppPreferences.getAppPreferences(Evernote.getAppContext()).getInt(getPrefKeyForTag(tag), -1), sortCriteria);
        }

        /**
         * Linear scan over the constants; any id outside 0 to 10 yields the default.
         */
        public static SortCriteria restoreFromId(int id, @NonNull SortCriteria sortCriteria) {
            for (SortCriteria criteria : values()) {
                if (criteria.ordinal() == id) {
                    return criteria;
                }
            }
            return sortCriteria;
        }

        /**
         * Null removes the key, so a later load falls back to its default; otherwise the ordinal
         * is stored with apply(), which writes asynchronously.
         */
        public static void save(@NonNull String tag, @Nullable SortCriteria sortCriteria) {
            SharedPreferences preferences = AppPreferences.getAppPreferences(Evernote.getAppContext());
            if (sortCriteria == null) {
                preferences.edit().remove(getPrefKeyForTag(tag)).apply();
            } else {
                preferences.edit().putInt(getPrefKeyForTag(tag), sortCriteria.ordinal()).apply();
            }
        }

        public String getAnalyaticsLabel() {
            return this.analyaticsLabel;
        }
    }

    public enum ShareType {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    public interface Projection {
    }

    /**
     * A URI the note helper recognises as note content gets a TagCursorAdapter, any other a plain
     * NoteCursorList. Returns null when the load gives no cursor.
     */
    @Nullable
    public static NoteCursorList createForUri(@NonNull Account account, Uri uri) {
        NoteCursorList tagCursorAdapter;
        if (account.getNoteHelper().isNoteContentUri(uri)) {
            tagCursorAdapter = new TagCursorAdapter(account);
        } else {
            tagCursorAdapter = new NoteCursorList(account);
        }
        if (!tagCursorAdapter.loadAllUris(uri)) {
            return null;
        }
        return tagCursorAdapter;
    }

    /**
     * The encoded path is appended as is, so a notebook guid becomes the last path segment of the
     * URI.
     */
    public static NoteCursorList createForUriPath(@NonNull Account account, Uri uri, String path) {
        return createForUri(account, uri.buildUpon().appendEncodedPath(path).build());
    }

    /**
     * Splits the rows, which are expected in due-date order, into "due today" (due at or before
     * 23:59:59 today) and "upcoming". The column dueDateColumn holds the due time in milliseconds.
     */
    private ArrayList<GroupSection> buildReminderGroups(int dueDateColumn) {
        // The cursor must already be sorted by due date ascending, otherwise the rows after the
        // first upcoming one still land in the upcoming section.
        ArrayList<GroupSection> arrayList = new ArrayList<>();
        int count = this.cursor.getCount();
        this.cursor.moveToFirst();
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        this.calendar.set(Calendar.HOUR_OF_DAY, 23);
        this.calendar.set(Calendar.MINUTE, 59);
        this.calendar.set(Calendar.SECOND, 59);
        // End of today is the cutoff. It becomes -1 once the upcoming section begins, so the inner
        // loop never splits again.
        long timeInMillis = this.calendar.getTimeInMillis();
        // Trace with four rows due today, today, tomorrow and next week: "due today" starts at 0,
        // the inner loop meets row 2 past the cutoff, so the section gets 2 rows and position
        // steps back to 1. The outer ++ then opens "upcoming" at 2, which runs to the end with 2
        // rows.
        for (int position = 0; position < count; position++) {
            this.cursor.moveToPosition(position);
            String title;
            if (this.cursor.getLong(dueDateColumn) <= timeInMillis) {
                title = this.context.getString(R.string.reminders_due_today);
            } else {
                title = this.context.getString(R.string.reminders_upcoming);
                timeInMillis = -1L;
            }
            GroupSection groupSection = new GroupSection(title, position, 0);
            while (++position < count) {
                this.cursor.moveToPosition(position);
                if (timeInMillis > 0L && this.cursor.getLong(dueDateColumn) > timeInMillis) {
                    groupSection.itemCount = position - groupSection.startOffset;
                    addGroup(arrayList, groupSection);
                    // Steps back so the outer loop's increment lands on the first row past the
                    // cutoff, which then opens the next section.
                    position--;
                    break;
                }
            }
            // A section that ran to the end of the cursor is still unclosed here; one closed by
            // the break already has a positive count and was already added.
            if (groupSection.itemCount == 0) {
                groupSection.itemCount = position - groupSection.startOffset;
                addGroup(arrayList, groupSection);
            }
        }
        return arrayList;
    }

    /**
     * A composite only rebuilds the children whose filter is a NoteFilter with a task clause. A
     * leaf gets one identity entry per row, so cache index n maps to cursor row n with no cached
     * order (-1), discarding any earlier swaps.
     */
    private void rebuildReminderCache() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                ListFilter childFilter = noteCursorList.filter;
                if (childFilter != null && (childFilter instanceof NoteFilter) && ((NoteFilter) childFilter).hasTaskClause()) {
                    noteCursorList.rebuildReminderCache();
                }
            }
            return;
        }
        int count = getCount();
        this.reminderCache = new ArrayList<>();
        for (int position = 0; position < count; position++) {
            this.reminderCache.add(new ReminderCacheEntry(position));
        }
    }

    /**
     * Hook for subclasses; this version picks the columns from the sort criteria alone and ignores
     * the filter.
     */
    protected Projection createProjection(SortCriteria sortCriteria, ListFilter listFilter) {
        return SortCriteria.getProjection(sortCriteria);
    }

    /**
     * Column 14 is dirty; any non-zero value counts as modified.
     */
    public boolean isDirty(int position) {
        return getInt(position, 14) != 0;
    }

    /**
     * True for a row with usn 0 (column 7) that is also dirty, a note changed locally that has no
     * server sequence number yet.
     */
    public boolean isPendingDirty(int position) {
        if (getInt(position, 7) == 0 && isDirty(position)) {
            return true;
        }
        return false;
    }

    /**
     * A positive usn in column 7 means the row has a server sequence number.
     */
    public boolean isSynced(int position) {
        return getInt(position, 7) > 0;
    }

    public Account getAccount() {
        return this.account;
    }

    @Override
    public String getKey(int position) {
        return getString(position, 1);
    }

    public String getTitle(int position) {
        return getString(position, 1);
    }

    @Override
    public String getSecondaryText(int position) {
        return getString(position, 0);
    }

    public boolean canUpdateContent(int position) {
        // A restriction value that converts to null places no limits, so the update is allowed.
        NoteRestrictions restrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        if (restrictions != null && restrictions.isNoUpdateContent()) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as canUpdateContent, checking the no-update-title flag instead.
     */
    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        if (restrictions != null && restrictions.isNoUpdateTitle()) {
            return false;
        }
        return true;
    }

    public String getThumbnailMime(int position) {
        // Column 26, thumbnail_mime.
        return getString(position, 26);
    }

    /**
     * Linked notebooks query the linked note URI, personal ones the all-notes URI, with the
     * notebook guid appended as a path segment.
     */
    public static NoteCursorList createForNotebook(@NonNull Account account, String notebookGuid, boolean linked) {
        Uri uri;
        if (linked) {
            uri = ProviderUris.LinkedNoteUris.allDaldaRoUri;
        } else {
            uri = ProviderUris.NoteUris.allNotesUri;
        }
        return createForUriPath(account, uri, notebookGuid);
    }

    /**
     * The outcome of loadAllUris is not checked, so the list comes back even when no cursor was
     * loaded; isClosed then reports true.
     */
    public static NoteCursorList createForSharedNotebook(@NonNull Account account, String notebookGuid, boolean linked) {
        NoteCursorList tagCursorAdapter;
        if (linked) {
            tagCursorAdapter = new TagCursorAdapter(account);
            tagCursorAdapter.loadAllUris(ProviderUris.LinkedNoteUris.daldaRoUri.buildUpon().appendEncodedPath(notebookGuid).build());
        } else {
            tagCursorAdapter = new NoteCursorList(account);
            tagCursorAdapter.loadAllUris(ProviderUris.NoteUris.notesUri.buildUpon().appendEncodedPath(notebookGuid).build());
        }
        return tagCursorAdapter;
    }

    public ContentClass parseContentClass(int position) {
        // Column 16 holds the content class name; ContentClass.forName maps it to a value.
        return ContentClass.forName(getString(position, 16));
    }

    /**
     * A composite sums each child's count under the same filter; a leaf counts itself.
     */
    public int countRowsFor(ListFilter listFilter) {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            int total = 0;
            for (NoteCursorList noteCursorList : list) {
                total += noteCursorList.countRows(listFilter);
            }
            return total;
        }
        return countRows(listFilter);
    }

    /**
     * Called from the constructor, so by the time any query runs, notesUri and resourcesUri point
     * at the personal note and resource tables. Subclasses can override it to target other tables.
     */
    protected void initUris() {
        this.notesUri = ProviderUris.NoteUris.notesUri;
        this.resourcesUri = ProviderUris.ResourceUris.resourcesUri;
        Uri uri = ProviderUris.TagUris.tagsUri;
    }

    /**
     * Once one child fails to refresh, the && short-circuits and later children are not refreshed
     * at all. The result is true only if every child refreshed.
     */
    public boolean refreshAll() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            boolean allRefreshed = true;
            for (NoteCursorList noteCursorList : list) {
                if (allRefreshed && noteCursorList.refreshCursor(false)) {
                    allRefreshed = true;
                } else {
                    allRefreshed = false;
                }
            }
            return allRefreshed;
        }
        return refreshCursor(false);
    }

    /**
     * Reload and regroup run under one lock, so no reader sees the new cursor paired with the old
     * groups. The result is that of the reload.
     */
    public boolean regroupWithFilter() {
        boolean allSatisfyFilter;
        synchronized (this.lock) {
            allSatisfyFilter = allSatisfyFilter(-1);
            regroup();
        }
        return allSatisfyFilter;
    }

    /**
     * A leaf reloads with its current sort criteria and filter. A rowLimit of -1 in mode 1 is
     * raised to 1000 by loadWithCriteria, since -1 % 1000 is -1 and the <= 0 branch applies.
     */
    public boolean allSatisfyFilter(int rowLimit) {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            Iterator<NoteCursorList> it = list.iterator();
            boolean allSatisfied = true;
            // stops at the first child that fails
            while (it.hasNext() && (allSatisfied = allSatisfied & it.next().allSatisfyFilter(rowLimit))) {
            }
            return allSatisfied;
        }
        // The leaf path; children is null here, so only the final loadWithCriteria call runs.
        SortCriteria sortCriteria = getSortCriteria();
        ListFilter currentFilter = this.filter;
        List<NoteCursorList> childList = this.children;
        if (childList != null) {
            Iterator<NoteCursorList> childIterator = childList.iterator();
            boolean allLoaded = true;
            while (childIterator.hasNext() && (allLoaded = allLoaded & childIterator.next().loadWithCriteria(sortCriteria, currentFilter, rowLimit))) {
            }
            return allLoaded;
        }
        return loadWithCriteria(sortCriteria, currentFilter, rowLimit);
    }

    /**
     * Moves every child whose filter is a NoteFilter with a task clause into removedChildren and
     * returns true if any moved. Groups are not rebuilt here, so regroup must follow before
     * getGroups matches the remaining rows.
     */
    public boolean extractFilteredChildren() {
        List<NoteCursorList> list = this.children;
        boolean extracted = false;
        if (list != null) {
            List<NoteCursorList> removed = this.removedChildren;
            if (removed == null || removed.size() == 0) {
                this.removedChildren = new ArrayList<>();
                for (NoteCursorList noteCursorList : this.children) {
                    ListFilter childFilter = null;
                    if (noteCursorList != null) {
                        childFilter = noteCursorList.filter;
                    }
                    if (childFilter != null && (childFilter instanceof NoteFilter) && ((NoteFilter) childFilter).hasTaskClause()) {
                        this.removedChildren.add(noteCursorList);
                        extracted = true;
                    }
                }
                this.children.removeAll(this.removedChildren);
                // For example, with primary index 3 and two children removed the index becomes 1.
                this.primaryChildIndex -= this.removedChildren.size();
                // The child list changed, so the summed row count must be recomputed.
                this.cachedCount = -1;
            }
        }
        return extracted;
    }

    /**
     * Drops this list's task-clause children, puts all of other's children at the front in their
     * order and releases the dropped ones. other.children must be non-null. The inserted children
     * are the same objects other holds, so both lists then share them.
     */
    public void appendGroupsFrom(NoteCursorList other) {
        if (this.children != null && other != null) {
            ArrayList<NoteCursorList> arrayList = new ArrayList<>();
            for (NoteCursorList child : this.children) {
                ListFilter childFilter = child.filter;
                if (childFilter != null && (childFilter instanceof NoteFilter) && ((NoteFilter) childFilter).hasTaskClause()) {
                    arrayList.add(child);
                }
            }
            this.children.removeAll(arrayList);
            int insertIndex = 0;
            for (NoteCursorList otherChild : other.children) {
                this.children.add(insertIndex, otherChild);
                insertIndex++;
            }
            Iterator<NoteCursorList> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().releaseResources();
            }
            this.cachedCount = -1;
            regroup();
        }
    }

    /**
     * Searches only children with a task-clause filter and returns the title of the first row
     * whose task_complete_date (column 21) reads as empty; null when none does.
     */
    public String findFirstNoGuidTitle() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                ListFilter childFilter = noteCursorList.filter;
                if (childFilter != null && (childFilter instanceof NoteFilter) && ((NoteFilter) childFilter).hasTaskClause()) {
                    for (int position = 0; position < noteCursorList.getCount(); position++) {
                        if (TextUtils.isEmpty(noteCursorList.getString(position, 21))) {
                            return noteCursorList.getString(position, 1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sums the rows of children whose filter is a NoteFilter with a task clause; a leaf returns 0.
     */
    public int countCachedNotes() {
        List<NoteCursorList> list = this.children;
        int total = 0;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                ListFilter childFilter = noteCursorList.filter;
                if (childFilter != null && (childFilter instanceof NoteFilter) && ((NoteFilter) childFilter).hasTaskClause()) {
                    total += noteCursorList.getCount();
                }
            }
        }
        return total;
    }

    /**
     * Sums the rows of children whose filter is a NoteFilter without a task clause. Children with
     * no filter, or another filter type, count in neither this nor countCachedNotes.
     */
    public int countUnlinked() {
        List<NoteCursorList> list = this.children;
        int total = 0;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                ListFilter childFilter = noteCursorList.filter;
                if (childFilter != null && (childFilter instanceof NoteFilter) && !((NoteFilter) childFilter).hasTaskClause()) {
                    total += noteCursorList.getCount();
                }
            }
        }
        return total;
    }

    public String getNotebookGuid(int position) {
        return getString(position, 15);
    }

    public String getContentClass(int position) {
        return getString(position, 16);
    }

    /** The linked notebook's permissions for the note at position; personal notes carry none. */
    public int getHeaderOffset(int position) {
        return 0;
    }

    /**
     * Column 22, task_date. This is the order value the reminder cache overrides after a drag.
     */
    public long getReminderOrder(int position) {
        return getLong(position, 22);
    }

    public long getTaskCompleteDate(int position) {
        return getLong(position, 21);
    }

    public long getTaskDueDate(int position) {
        return getLong(position, 20);
    }

    public int getStateMask(int position) {
        return getInt(position, 23);
    }

    public boolean canShare(int position) {
        NoteRestrictions restrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        if (restrictions != null && restrictions.isNoShare()) {
            return false;
        }
        return true;
    }

    /** The note's guid, column 0 of the note projections. */
    public String getGuid(int position) {
        return getString(position, 0);
    }

    public NoteRestrictions getNoteRestrictions(int position) {
        return getRestrictions(position);
    }

    /** Null when the column holds no value, the position is in no child, or the read fails. */
    public Double getDouble(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            return findSubHelper != null ? findSubHelper.helper.getDouble(findSubHelper.offset, column) : null;
        }
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                // isNull is checked first because Cursor.getDouble returns 0.0 for a null column,
                // which could not be told apart from a real zero.
                return this.cursor.isNull(column) ? null : this.cursor.getDouble(column);
            }
        } catch (Exception e) {
            CursorListBase.LOG.error("getDouble()::error=", e);
            return null;
        }
    }

    public NoteRestrictions getRestrictions(int position) {
        return EnumConverter.toNoteRestrictions(getInt(position, 25));
    }

    /**
     * Lists the distinct mime types of the note's resources from the owning child's resource table
     * and returns true on the first one in mimeTypes. Any query failure returns false, and the
     * cursor is closed on every path.
     */
    public boolean hasResourceOfMimeType(int position, Set<String> mimeTypes) {
        ListPosition findSubHelper = findSubHelper(position);
        if (findSubHelper == null) {
            return false;
        }
        Uri uri = findSubHelper.helper.resourcesUri;
        Cursor cursor = null;
        try {
            try {
                // The selection argument is the row's guid, read through the flat position so it
                // resolves to the same child.
                cursor = this.account.getProvider().query(uri, new String[]{" DISTINCT mime"}, "note_guid=?", new String[]{getString(position, 0)}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (mimeTypes.contains(cursor.getString(0))) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
                return false;
            } catch (Exception e) {
                LOGGER.error("Error in hasResourceOfMimeType", e);
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Null without a context. The guid comes from the owning child at its offset, and a
     * TagCursorAdapter child flags the note as linked.
     */
    public ArrayList<Uri> getNoteImageUris(int position) {
        if (this.context == null) {
            return null;
        }
        ListPosition findSubHelper = findSubHelper(position);
        return this.account.getNoteHelper().getImageHashUris2(findSubHelper.helper.getSecondaryText(findSubHelper.offset), findSubHelper.helper instanceof TagCursorAdapter);
    }

    public ArrayList<String> getTagsForNote(int position) {
        // Second argument null; queryTags reads tags from this list's notesUri.
        return queryTags(getString(position, 0), null);
    }

    public int getUsn(int position) {
        return getInt(position, 7);
    }

    public Reminder getReminder(int position) {
        // Argument order is task_date (22), task_due_date (20), task_complete_date (21).
        return new Reminder(getLong(position, 22), getLong(position, 20), getLong(position, 21));
    }

    /**
     * Maps a displayed position to the cursor row it shows after drags. A composite hands the flat
     * position, not findSubHelper's offset, to the child, and returns the position unchanged when
     * no child holds it.
     */
    public int getReminderCachePosition(int position) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getReminderCachePosition(position);
            }
            return position;
        }
        ArrayList<ReminderCacheEntry> arrayList = this.reminderCache;
        // Without a cache, or past its end, the position maps to itself.
        ReminderCacheEntry reminderCacheEntry = (arrayList == null || position >= arrayList.size()) ? null : this.reminderCache.get(position);
        int cachedPosition = reminderCacheEntry != null ? reminderCacheEntry.position : position;
        if (cachedPosition != position && NoteListFragment.DEBUG) {
            LOGGER.debug("getReminderCachePosition requested " + position + ", returning " + cachedPosition, null);
        }
        return cachedPosition;
    }

    /**
     * Returns the order assigned by swap or the update methods when one is cached, otherwise the
     * cursor's task_date for that entry's row. A composite returns -1 when no child holds the
     * position.
     */
    public long getReminderOrderCached(int position) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getReminderOrderCached(position);
            }
            return -1L;
        } else if (this.reminderCache == null || position >= this.reminderCache.size()) {
            return getReminderOrder(position);
        } else {
            ReminderCacheEntry reminderCacheEntry = this.reminderCache.get(position);
            if (reminderCacheEntry != null && reminderCacheEntry.reminderOrder != -1) {
                if (NoteListFragment.DEBUG) {
                    LOGGER.debug("getReminderOrderConsideringCache had cached value for " + position + " of " + reminderCacheEntry.reminderOrder, null);
                }
                return reminderCacheEntry.reminderOrder;
            } else if (reminderCacheEntry != null) {
                return getReminderOrder(reminderCacheEntry.position);
            } else {
                return getReminderOrder(position);
            }
        }
    }

    /**
     * Moves the cursor that holds the row (a child's, where the list has children) onto it;
     * false when there is no such row.
     */
    public boolean prepareRow(int position) {
        ListPosition row = findSubHelper(position);
        if (row == null) {
            return false;
        }
        // The child's own lock is taken because it is that child's cursor whose position moves.
        synchronized (row.helper.lock) {
            return row.helper.cursor != null && row.helper.cursor.moveToPosition(row.offset);
        }
    }

    /**
     * Example with children holding 3 and 5 rows: position 4 skips the first (3 > 4 fails, start
     * becomes 3), then 5 + 3 > 4 gives the second child at offset 1. Position 8 gives null. A leaf
     * always returns itself at the same position, with no range check.
     */
    public ListPosition findSubHelper(int position) {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            int start = 0;
            for (NoteCursorList noteCursorList : list) {
                int count = noteCursorList.getCount();
                if (count + start > position) {
                    return new ListPosition(noteCursorList, position - start);
                }
                start += count;
            }
            return null;
        }
        return new ListPosition(this, position);
    }

    /**
     * Returns the index of the last section whose rawPosition is at most position. With
     * rawPositions 0, 4 and 9, position 5 stops at the third section and returns 1. An empty list
     * gives -1 and a null list 0.
     */
    public int findGroupIndex(int position, List<GroupSection> list) {
        if (list != null) {
            int groupIndex = 0;
            for (GroupSection groupSection : list) {
                if (groupSection.rawPosition > position) {
                    return groupIndex - 1;
                }
                groupIndex++;
            }
            return groupIndex - 1;
        }
        return 0;
    }

    /**
     * Queries notesUri/<guid>/tags for tag names ordered case-insensitively by the localized
     * collation. Any failure is logged and yields an empty list, never null.
     */
    public ArrayList<String> queryTags(String noteGuid, String linkedNotebookGuid) {
        Uri uri = this.notesUri.buildUpon().appendEncodedPath(noteGuid).appendPath("tags").build();
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            ((DataQueries.UriQuery) ((DataQueries.UriQuery) DataQueries.queryUri(uri).columns("name")).orderBy(" UPPER (name) COLLATE LOCALIZED ASC")).execute(this.account).addAllTo(Converter.STRING, arrayList);
            return arrayList;
        } catch (Exception e) {
            LOGGER.error("getTags() failed to retrieve tags", e);
            return new ArrayList<>(0);
        }
    }

    /**
     * Adds an untitled zero-length section at index 0 marked isHeader = 1, at most once. When
     * groups is null (after a close or release) nothing happens. Later sections keep the index
     * values addGroup gave them.
     */
    public void insertHeader() {
        List<GroupSection> list = this.groups;
        if (list != null) {
            if (list.size() > 0 && this.groups.get(0).isHeader == 1) {
                return;
            }
            GroupSection groupSection = new GroupSection("", 0, 0);
            groupSection.isHeader = 1;
            this.groups.add(0, groupSection);
        }
    }

    /**
     * Read errors are swallowed and give null; a composite also gives null for a position outside
     * every child.
     */
    public byte[] getBlob(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getBlob(findSubHelper.offset, column);
            }
            return null;
        }
        byte[] bArr = null;
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                bArr = this.cursor.getBlob(column);
            }
            return bArr;
        } catch (Exception unused) {
            return bArr;
        }
    }

    public int getBitMask(int position) {
        return getInt(position, 32);
    }

    public String getSnippet(int position) {
        return getString(position, 30);
    }

    @NonNull
    protected SortCriteria getSortCriteria() {
        if ((this instanceof TagCursorAdapter) && this.sortCriteria == SortCriteria.BY_NOTE_SIZE) {
            LOGGER.warn("getSortCriteria - is linked and sorting by size; defaulting to recents", null);
            return SortCriteria.BY_DATE_UPDATED_91;
        }
        return this.sortCriteria;
    }

    public String getSource(int position) {
        return getString(position, 11);
    }

    public String getSourceApp(int position) {
        return getString(position, 33);
    }

    public String getSourceUrl(int position) {
        return getString(position, 12);
    }

    /**
     * The literal guid "DEFAULT_GUID" maps to the localized default notebook name. Other rows read
     * column 34, notebook_name, which exists only in NotebookProjection.
     */
    public String getNotebookTitle(int position) {
        if ("DEFAULT_GUID".equals(getNotebookGuid(position))) {
            return this.context.getString(R.string.default_notebook);
        }
        return getString(position, 34);
    }

    /**
     * Uses task_due_date (column 20). Zero or negative values and formatting errors both give an
     * empty string.
     */
    public String getReminderDateString(int position) {
        try {
            long longValue = getLong(position, 20);
            if (longValue > 0) {
                return ReminderUtil.formatDate(Evernote.getAppContext(), new Date(longValue));
            }
        } catch (Exception e) {
            LOGGER.error("getDateStringReminder::", e);
        }
        return "";
    }

    @Override
    public void closeCursor() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                noteCursorList.closeCursorBase();
                noteCursorList.groups = null;
                noteCursorList.cachedCount = -1;
            }
            return;
        }
        super.closeCursor();
        this.groups = null;
        this.cachedCount = -1;
    }

    public List<GroupSection> getGroups() {
        return this.groups;
    }

    /**
     * A composite is true if any child still has chunks; a leaf checks itself.
     */
    public boolean hasMoreChunksAny() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                if (noteCursorList.hasMoreChunksInSet()) {
                    return true;
                }
            }
            return false;
        }
        return hasMoreChunksInSet();
    }

    /**
     * Hands the owning child's guid and this list's notesUri to the note helper's removeNote and
     * returns its result. Returns 0 with an error log when no child holds the position.
     */
    public int countNoteResources(int position) {
        ListPosition findSubHelper = findSubHelper(position);
        if (findSubHelper != null) {
            return this.account.getNoteHelper().removeNote(findSubHelper.helper.getSecondaryText(findSubHelper.offset), this.notesUri);
        }
        LOGGER.error("notes helper doesn't exist at position.", null);
        return 0;
    }

    public String getResGuid(int position) {
        return getString(position, 31);
    }

    /**
     * Moves a cached reminder entry from fromPosition to toPosition and stores its new order. The order stays in the
     * cache only, not in the cursor.
     */
    public void swapReminderCache(int fromPosition, int toPosition, long reminderOrder) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(fromPosition);
            if (findSubHelper != null) {
                findSubHelper.helper.swapReminderCache(fromPosition, toPosition, reminderOrder);
                return;
            }
            return;
        }
        ArrayList<ReminderCacheEntry> arrayList = this.reminderCache;
        // Both positions must lie inside the cache or nothing moves. With cache [e0, e1, e2],
        // swap(0, 2) removes e0 to give [e1, e2], then inserts it at 2, giving [e1, e2, e0].
        if (arrayList != null && arrayList.size() > fromPosition && this.reminderCache.size() > toPosition) {
            ReminderCacheEntry reminderCacheEntry = this.reminderCache.get(fromPosition);
            if (NoteListFragment.DEBUG) {
                LOGGER.debug("swapping from " + fromPosition + " (" + reminderCacheEntry.position + ") to " + toPosition + " with order " + reminderOrder, null);
            }
            reminderCacheEntry.reminderOrder = reminderOrder;
            this.reminderCache.remove(fromPosition);
            this.reminderCache.add(toPosition, reminderCacheEntry);
        }
    }

    /**
     * Walks cache entries fromPosition..toPosition forward and pushes each order to at least minGap above the one before
     * it. It stops at the first entry that already has more than that gap. The first entry is
     * moved by 2*minGap. An order of -1 means "not cached", so the cursor value is read.
     */
    public void updateRemindersDown(int fromPosition, int toPosition, int minGap) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(fromPosition);
            if (findSubHelper != null) {
                findSubHelper.helper.updateRemindersDown(fromPosition, toPosition, minGap);
                return;
            }
            return;
        }
        ArrayList<ReminderCacheEntry> arrayList = this.reminderCache;
        if (arrayList != null && arrayList.size() > fromPosition && this.reminderCache.size() > toPosition) {
            if (NoteListFragment.DEBUG) {
                LOGGER.debug("updateRemindersInCacheDown from " + fromPosition + " to " + toPosition + " with inc " + minGap, null);
            }
            ReminderCacheEntry reminderCacheEntry = this.reminderCache.get(fromPosition);
            long previousOrder = reminderCacheEntry.reminderOrder;
            if (previousOrder == -1) {
                previousOrder = getReminderOrder(reminderCacheEntry.position);
            }
            // The first pass compares the from entry with itself (a difference of 0), so values
            // change only when minGap is negative. Trace with minGap -10 and orders 100, 95, 60:
            // the first becomes 100 - 10 - 10 = 80; 95 - 80 = 15 is not <= -10, so the second
            // becomes 70; 60 - 70 = -10 <= -10 returns.
            for (int position = fromPosition; position <= toPosition; position++) {
                ReminderCacheEntry entry = this.reminderCache.get(position);
                long cachedOrder = entry.reminderOrder;
                long reminderOrder = cachedOrder == -1 ? getReminderOrder(entry.position) : cachedOrder;
                long gap = minGap;
                if (reminderOrder - previousOrder <= gap) {
                    return;
                }
                entry.reminderOrder = previousOrder + gap;
                if (position == fromPosition) {
                    entry.reminderOrder = entry.reminderOrder + gap;
                }
                previousOrder = entry.reminderOrder;
            }
        }
    }

    /**
     * Mirror of updateRemindersDown. It walks from toPosition back to fromPosition, with the gap check reversed.
     */
    public void updateRemindersUp(int fromPosition, int toPosition, int minGap) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(fromPosition);
            if (findSubHelper != null) {
                findSubHelper.helper.updateRemindersUp(fromPosition, toPosition, minGap);
                return;
            }
            return;
        }
        ArrayList<ReminderCacheEntry> arrayList = this.reminderCache;
        if (arrayList != null && arrayList.size() > fromPosition && this.reminderCache.size() > toPosition) {
            if (NoteListFragment.DEBUG) {
                LOGGER.debug("updateRemindersInCacheUp from " + fromPosition + " to " + toPosition + " with inc " + minGap, null);
            }
            ReminderCacheEntry reminderCacheEntry = this.reminderCache.get(toPosition);
            long previousOrder = reminderCacheEntry.reminderOrder;
            if (previousOrder == -1) {
                previousOrder = getReminderOrder(reminderCacheEntry.position);
            }
            // The first pass again compares the to entry with itself, so values change only when
            // minGap is positive. Trace with minGap 10 and orders 100, 105, 200 from toPosition
            // backwards: the first becomes 120; 105 - 120 = -15 < 10, so the next becomes 130; 200
            // - 130 = 70 >= 10 returns.
            for (int position = toPosition; position >= fromPosition; position--) {
                ReminderCacheEntry entry = this.reminderCache.get(position);
                long cachedOrder = entry.reminderOrder;
                long reminderOrder = cachedOrder == -1 ? getReminderOrder(entry.position) : cachedOrder;
                long gap = minGap;
                if (reminderOrder - previousOrder >= gap) {
                    return;
                }
                entry.reminderOrder = previousOrder + gap;
                if (position == toPosition) {
                    entry.reminderOrder = entry.reminderOrder + gap;
                }
                previousOrder = entry.reminderOrder;
            }
        }
    }

    /**
     * Reads the note's ENML, pulls out the media hashes and returns resource URIs for those hashes
     * whose resource is an image or video, in ENML order. Returns null when the note stream is
     * missing, the note has no media hashes or reading fails with an IOException.
     */
    public ArrayList<Uri> getResourceUris(int position, String extraSelection) {
        ListPosition findSubHelper = findSubHelper(position);
        Uri uri = findSubHelper.helper.resourcesUri;
        ArrayList<Uri> arrayList = new ArrayList<>();
        InputStream stream = null;
        BufferedReader bufferedReader = null;
        try {
            EnmlConverter parser = new EnmlConverter();
            String string = getString(position, 0);
            List<String> parseResourceHashes;
            try {
                // The note guid stays locked only while the stream is opened and parsed; the
                // finally unlocks it even when opening or parsing throws.
                DraftLockManager.getInstance().lock(string);
                stream = this.account.getLocalStore().openNoteStream(string, findSubHelper.helper instanceof TagCursorAdapter);
                if (stream == null) {
                    return null;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(stream), 2048);
                parseResourceHashes = parser.extractMediaHashes(bufferedReader);
            } finally {
                DraftLockManager.getInstance().unlock(string);
            }
            // the ENML is no longer needed once the hashes are read
            try {
                stream.close();
                bufferedReader.close();
            } catch (Exception unused) {
            }
            if (parseResourceHashes.size() == 0) {
                return null;
            }
            // The IN clause is built from the hash list, and selectionArgs supplies the guid first
            // and then one argument per hash, matching hex of the stored blob hash in lower case.
            String inClause = NetworkUtils.buildInClause(parseResourceHashes);
            HashMap<String, String> hashMap = new HashMap<>();
            Cursor cursor = null;
            try {
                String selection = "note_guid=? AND lower(hex(hash) ) IN " + inClause;
                if (extraSelection != null) {
                    selection = selection + " AND " + extraSelection;
                }
                String[] selectionArgs = new String[parseResourceHashes.size() + 1];
                selectionArgs[0] = string;
                for (int i = 0; i < parseResourceHashes.size(); i++) {
                    selectionArgs[i + 1] = parseResourceHashes.get(i);
                }
                // A query error is swallowed, leaving the map empty so the method returns an empty
                // list, not null.
                cursor = this.account.getProvider().query(uri, null, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String mime = cursor.getString(cursor.getColumnIndex("mime"));
                        // Only image/ and video/ resources enter the map; other hashes find no
                        // guid below and are skipped.
                        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                            hashMap.put(NoteStoreClientFactory.bytesToHex(cursor.getBlob(cursor.getColumnIndex("hash"))), cursor.getString(cursor.getColumnIndex("guid")));
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception unused2) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Iterating the ENML list, not the map, keeps the URIs in the order the media appear
            // in the note.
            for (String hash : parseResourceHashes) {
                String resourceGuid = hashMap.get(hash);
                if (!TextUtils.isEmpty(resourceGuid)) {
                    arrayList.add(ProviderUris.ResourceUriFactory.buildResourceUri(this.account.getUserId(), findSubHelper.helper instanceof TagCursorAdapter, resourceGuid));
                }
            }
            return arrayList;
        } catch (IOException e) {
            LOGGER.error("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception unused3) {
            }
        }
    }

    /**
     * With a primary child and more than one child, this is that child's own cursor count, read
     * past its cachedCount. Otherwise it is the total row count; a leaf reads the base count
     * directly.
     */
    public int getRawCount() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            if (this.primaryChildIndex != -1 && list.size() != 1) {
                return this.children.get(this.primaryChildIndex).getCountBase();
            }
            return getCount();
        }
        return super.getCount();
    }

    public String getNotebookGuidAt(int position) {
        return getNotebookGuid(position);
    }

    @Override
    public String getString(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getString(findSubHelper.offset, column);
            }
            return null;
        }
        return super.getString(position, column);
    }

    @Override
    public int getInt(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getInt(findSubHelper.offset, column);
            }
            return -1;
        }
        return super.getInt(position, column);
    }

    public long getLong(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getLong(findSubHelper.offset, column);
            }
            return -1L;
        }
        // A read error is logged and returns 0, and a null column also reads as 0, so 0 does not
        // mean the column was set.
        long value = 0;
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                value = this.cursor.getLong(column);
            }
            return value;
        } catch (Exception e) {
            CursorListBase.LOG.error("getLong()::error=", e);
            return value;
        }
    }

    /**
     * Unlike getDouble, a composite position outside every child throws IllegalArgumentException
     * instead of returning null.
     */
    public Double getNullableDouble(int position, int column) {
        if (this.children == null) {
            Double value = null;
            try {
                synchronized (this.lock) {
                    this.cursor.moveToPosition(position);
                    if (!this.cursor.isNull(column)) {
                        value = this.cursor.getDouble(column);
                    }
                }
                return value;
            } catch (Exception e) {
                CursorListBase.LOG.error("getNullableDouble()::error=", e);
                return null;
            }
        }
        ListPosition findSubHelper = findSubHelper(position);
        if (findSubHelper != null) {
            return findSubHelper.helper.getNullableDouble(findSubHelper.offset, column);
        }
        throw new IllegalArgumentException("Could not find helper for position " + position);
    }

    @Override
    public String getDateString(int position, int column) {
        if (this.children != null) {
            ListPosition findSubHelper = findSubHelper(position);
            if (findSubHelper != null) {
                return findSubHelper.helper.getDateString(findSubHelper.offset, column);
            }
            return null;
        }
        return super.getDateString(position, column);
    }

    /**
     * A composite stops at the first closed child and returns true; an empty child list returns
     * false. A leaf with no cursor, or whose check throws, counts as closed.
     */
    public boolean isClosed() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            boolean closed = false;
            for (NoteCursorList noteCursorList : list) {
                closed = noteCursorList.isClosed();
                if (closed) {
                    break;
                }
            }
            return closed;
        }
        try {
            Cursor cursor = this.cursor;
            if (cursor != null) {
                return cursor.isClosed();
            }
        } catch (Exception unused) {
        }
        return true;
    }

    /**
     * The listener is set on every child as well as here, so child refreshes notify the same
     * listener.
     */
    public void setListener(CursorListBase.CursorListListener cursorListListener) {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                noteCursorList.setListener(cursorListListener);
            }
            this.listener = cursorListListener;
            return;
        }
        this.listener = cursorListListener;
    }

    @Override
    public void releaseResources() {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            for (NoteCursorList noteCursorList : list) {
                noteCursorList.cancelled = true;
                noteCursorList.releaseResourcesBase();
                noteCursorList.groups = null;
                noteCursorList.cachedCount = -1;
            }
            return;
        }
        this.cancelled = true;
        super.releaseResources();
        this.groups = null;
        this.cachedCount = -1;
    }

    /**
     * Only mode 1 ever reports more chunks, whatever hasMoreChunks holds.
     */
    private boolean hasMoreChunksInSet() {
        return this.groupMode == 1 && this.hasMoreChunks;
    }

    /**
     * Needs a handler, a listener, mode 1 with chunks left and an existing cursor; otherwise
     * false. It repeats the last recorded query with 100000-row pages and no cap, and swaps
     * cursors only when the new count is positive and differs from the current one.
     */
    private boolean loadNextChunk(Handler handler) {
        if (handler != null && this.listener != null) {
            if (!hasMoreChunksInSet()) {
                return false;
            }
            Cursor cursor = this.cursor;
            if (cursor != null) {
                int count = cursor.getCount();
                // The sort order is recomputed from the current criteria, while uri, selection and
                // args come from the last capped query.
                Cursor queryInSegments = queryInSegments(this.lastUri, ((NoteProjection) this.projection).columns, NoteSortQueries.getSortOrder(getSortCriteria(), this instanceof TagCursorAdapter), this.lastSelection, this.lastArgs, 0, 100000, 0);
                if (queryInSegments != null) {
                    int count2 = queryInSegments.getCount();
                    if (count2 > 0 && count2 != count) {
                        // Cleared before the swap so a second call cannot start another full load.
                        this.hasMoreChunks = false;
                        final Cursor oldCursor = cursor;
                        final Cursor newCursor = queryInSegments;
                        // The cursor is swapped and the old one closed on the handler's thread;
                        // until that runs, readers keep using the old cursor.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoteCursorList noteCursorList = NoteCursorList.this;
                                noteCursorList.cursor = newCursor;
                                noteCursorList.cachedCount = newCursor.getCount();
                                oldCursor.close();
                            }
                        });
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * A composite starts from true and ANDs in loadNextChunk only for children with chunks left,
     * so when no child has more chunks it still regroups and notifies. When true, the count is
     * reset, groups are rebuilt and onCursorClosed is posted to the listener.
     */
    public boolean refreshAsync(Handler handler) {
        boolean hasMoreChunksInSet;
        synchronized (this.lock) {
            List<NoteCursorList> list = this.children;
            if (list != null) {
                hasMoreChunksInSet = true;
                for (NoteCursorList noteCursorList : list) {
                    if (noteCursorList.hasMoreChunksAny()) {
                        hasMoreChunksInSet &= noteCursorList.loadNextChunk(handler);
                    }
                }
            } else {
                hasMoreChunksInSet = loadNextChunk(handler);
            }
            if (hasMoreChunksInSet) {
                this.cachedCount = -1;
                regroup();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CursorListBase.CursorListListener cursorListListener = NoteCursorList.this.listener;
                        if (cursorListListener != null) {
                            cursorListListener.onCursorClosed(NoteCursorList.this);
                        }
                    }
                });
            }
        }
        return hasMoreChunksInSet;
    }

    /**
     * A composite concatenates each child's sections and then rebuilds the reminder cache; a leaf
     * only builds its own sections.
     */
    public void regroup() {
        List<GroupSection> list;
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (this.lock) {
            LOGGER.debug("groupBy - start", null);
            if (this.children != null) {
                list = new ArrayList<>();
                int offset = 0;
                for (NoteCursorList noteCursorList : this.children) {
                    List<GroupSection> buildGroups = noteCursorList.buildGroups();
                    // Child sections start at 0, so each is shifted by the rows of earlier
                    // children; with children of 10 and 5 rows, the second child's section at 0
                    // becomes 10.
                    if (offset > 0) {
                        for (GroupSection groupSection : buildGroups) {
                            groupSection.startOffset += offset;
                        }
                    }
                    list.addAll(buildGroups);
                    offset += noteCursorList.getCount();
                }
                rebuildReminderCache();
                LOGGER.debug("groupBy - end", null);
            } else {
                list = buildGroups();
            }
        }
        // Assigned after the lock is released, with one reference write, so readers see either the
        // old or the new list.
        this.groups = list;
    }

    /**
     * Needs a context and a cursor; otherwise it returns an empty list. singleGroup gives one
     * "SingleGroup" section over every row. Otherwise a group-by query for the sort criteria is
     * run, and that cursor is closed on every path, including the rethrow of a Throwable.
     */
    private List<GroupSection> buildGroups() {
        List<GroupSection> arrayList = new ArrayList<>();
        if (this.context != null && this.cursor != null) {
            if (this.singleGroup) {
                ArrayList<GroupSection> singleGroupList = new ArrayList<>();
                addGroup(singleGroupList, new GroupSection("SingleGroup", 0, this.cursor.getCount()));
                return singleGroupList;
            }
            synchronized (this.lock) {
                Cursor cursor = null;
                try {
                    try {
                        ListFilter currentFilter = this.filter;
                        NoteFilter noteFilter = currentFilter instanceof NoteFilter ? (NoteFilter) currentFilter : null;
                        // Some cases ignore this cursor: note size, task due date and task date
                        // build sections from the list's own cursor.
                        cursor = SortCriteria.getGroupByCursor(this.account, this.notesUri, noteFilter, this instanceof TagCursorAdapter, this.sortCriteria);
                        Resources resources = this.context.getResources();
                        switch (this.sortCriteria) {
                            case BY_TITLE_AZ:
                                // A null group-by cursor makes buildTitleGroups throw, which the
                                // catch turns into an empty list; buildDateGroups checks for null
                                // itself.
                                arrayList = buildTitleGroups(cursor, resources.getString(R.string.unknown_title));
                                break;
                            case BY_DATE_CREATED_19:
                            case BY_DATE_CREATED_91:
                                arrayList = buildDateGroups(cursor);
                                break;
                            case BY_DATE_UPDATED_19:
                            case BY_DATE_UPDATED_91:
                                arrayList = buildDateGroups(cursor);
                                break;
                            case BY_NOTE_SIZE:
                                arrayList = buildNoteSizeGroups();
                                break;
                            case BY_NOTEBOOK_AZ:
                                arrayList = buildTitleGroups(cursor, resources.getString(R.string.unknown_notebook));
                                // A section titled with the account's co-space notebook guid is
                                // renamed to the localized cooperation space label.
                                if (!arrayList.isEmpty() && this.context != null) {
                                    String coSpaceNotebookGuid = this.account.getAccountInfo().getCoSpaceNotebookGuid();
                                    if (!TextUtils.isEmpty(coSpaceNotebookGuid)) {
                                        for (GroupSection groupSection : arrayList) {
                                            if (TextUtils.equals(coSpaceNotebookGuid, groupSection.title)) {
                                                groupSection.title = this.context.getString(R.string.cooperation_space);
                                            }
                                        }
                                    }
                                }
                                break;
                            case BY_REMINDER_NOTEBOOK:
                                arrayList = buildTitleGroups(cursor, resources.getString(R.string.unknown_notebook));
                                Iterator<GroupSection> it0 = arrayList.iterator();
                                while (it0.hasNext()) {
                                    it0.next().isReminderSection = true;
                                }
                                break;
                            case BY_TASK_DUE_DATE_19:
                                // Column 20 is task_due_date, so the due-today and upcoming split
                                // uses this list's own rows.
                                arrayList = buildReminderGroups(20);
                                Iterator<GroupSection> it = arrayList.iterator();
                                while (it.hasNext()) {
                                    it.next().isReminderSection = true;
                                }
                                break;
                            case BY_TASK_DATE_19:
                                arrayList = createSingleGroup(resources.getString(R.string.reminders_unscheduled));
                                Iterator<GroupSection> it2 = arrayList.iterator();
                                while (it2.hasNext()) {
                                    it2.next().isReminderSection = true;
                                }
                                break;
                            // Reached by BY_REMINDER_DATE_SECTIONS: one untitled section over all
                            // rows, returned without fixGroupCounts.
                            default:
                                ArrayList<GroupSection> fallbackGroups = new ArrayList<>();
                                addGroup(fallbackGroups, new GroupSection("", 0, this.cursor.getCount()));
                                if (cursor != null) {
                                    cursor.close();
                                }
                                return fallbackGroups;
                        }
                        // Section counts come from a separate query, so they are reconciled with
                        // the list's actual row count before use.
                        List<GroupSection> fixGroupCounts = fixGroupCounts(arrayList);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return fixGroupCounts;
                    } catch (Exception e) {
                        LOGGER.error("Failed to groupBy", e);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return arrayList;
                    }
                } catch (Throwable t) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw t;
                }
            }
        }
        return arrayList;
    }

    /**
     * Stores the criteria, picks columns, applies the filter's URI and selection and replaces the
     * cursor. Filters of type 9 or marked linked get the TagCursorAdapter projection, whatever
     * this list's class.
     */
    private boolean loadWithCriteria(@NonNull SortCriteria sortCriteria, ListFilter listFilter, int rowLimit) {
        String[] columns;
        this.sortCriteria = sortCriteria;
        Uri uri = this.notesUri;
        if ((listFilter instanceof NoteFilter) && (((NoteFilter) listFilter).getType() == 9 || ((NoteFilter) listFilter).isLinked())) {
            NoteProjection linkedProjection = new TagCursorAdapter.TagProjection();
            this.projection = linkedProjection;
            columns = linkedProjection.columns;
        } else {
            Projection createProjection = createProjection(getSortCriteria(), listFilter);
            this.projection = createProjection;
            columns = ((NoteProjection) createProjection).columns;
        }
        String selection = null;
        if (listFilter != null) {
            String filterUri = listFilter.getUri();
            if (!TextUtils.isEmpty(filterUri)) {
                uri = Uri.parse(filterUri);
            }
            selection = listFilter.getSelection();
        }
        // In mode 1 the limit rounds up to whole thousands: 1500 becomes 2000, 2000 stays 2000,
        // and 0 or any negative value becomes 1000.
        int mode = this.groupMode;
        if (mode == 1) {
            if (rowLimit % 1000 > 0) {
                rowLimit = ((rowLimit / 1000) + 1) * 1000;
            } else if (rowLimit <= 0) {
                rowLimit = 1000;
            }
        }
        // In mode 1 with 0 < rowLimit < 100000 the page size equals the cap, so one full page
        // reaches the cap and stops paging. In any other case the pages are 100000 rows, and a
        // positive cap outside mode 1 is dropped with a warning.
        this.cursor = queryInSegments(uri, columns, NoteSortQueries.getSortOrder(getSortCriteria(), this instanceof TagCursorAdapter), selection, null, 0, (mode != 1 || rowLimit <= 0 || rowLimit >= 100000) ? 100000 : rowLimit, rowLimit);
        return this.cursor != null;
    }

    /**
     * As in refreshAll, children after the first failed load are not loaded.
     */
    public boolean loadAllUris(Uri uri) {
        List<NoteCursorList> list = this.children;
        if (list != null) {
            boolean allLoaded = true;
            for (NoteCursorList noteCursorList : list) {
                if (allLoaded && noteCursorList.loadUri(uri)) {
                    allLoaded = true;
                } else {
                    allLoaded = false;
                }
            }
            return allLoaded;
        }
        return loadUri(uri);
    }

    /**
     * Columns come from the sort criteria with no filter, and the query runs unsorted in
     * 100000-row pages without a cap.
     */
    private boolean loadUri(Uri uri) {
        Projection createProjection = createProjection(getSortCriteria(), null);
        this.projection = createProjection;
        this.cursor = queryInSegments(uri, ((NoteProjection) createProjection).columns, null, null, null, 0, 100000, 0);
        return this.cursor != null;
    }

    @Override
    public int getCount() {
        int cached = this.cachedCount;
        if (cached != -1) {
            return cached;
        }
        List<NoteCursorList> list = this.children;
        if (list != null) {
            int total = 0;
            for (CursorListBase cursorListBase : list) {
                total += cursorListBase.getCount();
            }
            this.cachedCount = total;
        } else {
            this.cachedCount = super.getCount();
        }
        return this.cachedCount;
    }

    /**
     * Returns an empty list when the cursor has no rows, so no empty section appears.
     */
    private ArrayList<GroupSection> createSingleGroup(String title) {
        ArrayList<GroupSection> arrayList = new ArrayList<>();
        if (this.cursor.getCount() > 0) {
            arrayList.add(new GroupSection(title, 0, this.cursor.getCount()));
        }
        return arrayList;
    }

    /**
     * Loads the query in pages of pageSize rows starting at offset offset and stitches the pages into one
     * MergeCursor. A cap maxLimit > 0 is only honoured in group mode 1; otherwise it is dropped to 0.
     * Returns null if any page query fails, the thread is interrupted or the list is cancelled,
     * and every page opened so far is closed.
     */
    protected Cursor queryInSegments(Uri uri, String[] projection, String sortOrder, String selection, String[] selectionArgs, int offset, int pageSize, int maxLimit) {
        LOGGER.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit, null);
        if (this.groupMode != 1 && maxLimit > 0) {
            LOGGER.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.", null);
            maxLimit = 0;
        }
        // Only mode 1 records the query, because only loadNextChunk repeats it.
        if (this.groupMode == 1) {
            this.lastUri = uri;
            this.lastSelection = selection;
            this.lastArgs = selectionArgs;
        }
        ArrayList<Cursor> arrayList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        Cursor cursor = null;
        // Stays 1 while pages come back full and no cap has been reached.
        int keepPaging = 1;
        try {
            do {
                // Every page carries the limit; offset is added from the second page on, after the
                // rows already read.
                Uri.Builder appendQueryParameter = uri.buildUpon().appendQueryParameter("limit", Integer.toString(pageSize));
                if (offset != 0) {
                    appendQueryParameter.appendQueryParameter("offset", Integer.toString(offset));
                }
                cursor = this.account.getProvider().query(appendQueryParameter.build(), projection, selection, selectionArgs, sortOrder);
                if (cursor == null) {
                    keepPaging = 0;
                } else {
                    int pageCount = cursor.getCount();
                    offset += pageCount;
                    arrayList.add(cursor);
                    // With a cap of 1000 and pages of 1000, a full page takes offset to 1000, so
                    // more chunks may exist and paging stops; a page of 600 leaves offset below
                    // the cap, so nothing is left to fetch.
                    if (maxLimit > 0) {
                        if (offset < maxLimit) {
                            this.hasMoreChunks = false;
                        } else {
                            this.hasMoreChunks = true;
                            keepPaging = 0;
                        }
                    } else {
                        this.hasMoreChunks = true;
                    }
                    // A page shorter than pageSize means the result is exhausted. For example,
                    // 100000 rows and then 20 give two pages merged into one cursor.
                    keepPaging = (keepPaging != 0 && pageCount == pageSize) ? 1 : 0;
                }
                // Thread.interrupted() also clears the thread's interrupt flag. The "break"
                // message marks this abort so the catch does not log it as an error.
                if (Thread.interrupted() || this.cancelled) {
                    throw new Exception("break");
                }
            } while (keepPaging != 0);
            // A single page is returned as it is; only several pages are wrapped in a MergeCursor.
            if (arrayList.size() > 1) {
                cursor = new MergeCursor(arrayList.toArray(new Cursor[arrayList.size()]));
            }
        } catch (Exception e) {
            if (!"break".equals(e.getMessage())) {
                LOGGER.error("createList()::error=", e);
            }
            if (cursor != null) {
                cursor.close();
            }
            for (Cursor page : arrayList) {
                if (page != null && !page.isClosed()) {
                    page.close();
                }
            }
            cursor = null;
        }
        LOGGER.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit + " time: " + (System.currentTimeMillis() - currentTimeMillis) + "ms cursors: " + arrayList.size(), null);
        return cursor;
    }

    /**
     * Resets the count, then requeries an open cursor. A non-silent successful requery regroups
     * and calls onCursorChanged. A null or closed cursor gives false, and so does an empty cursor
     * after the requery, even though it succeeded.
     */
    private boolean refreshCursor(boolean silent) {
        this.cachedCount = -1;
        Cursor cursor = this.cursor;
        boolean requeried = false;
        if (cursor != null && !cursor.isClosed()) {
            synchronized (this.lock) {
                requeried = this.cursor.requery();
                if (requeried && !silent) {
                    regroup();
                    CursorListBase.CursorListListener cursorListListener = this.listener;
                    if (cursorListListener != null) {
                        cursorListListener.onCursorChanged(this);
                    }
                }
                // Still inside the lock, so the count belongs to the cursor just requeried.
                if (this.cursor.getCount() == 0) {
                    return false;
                }
            }
        }
        return requeried;
    }

    /**
     * Compares the end of the last section with the row count. In chunk mode with chunks left,
     * sections past the loaded rows are trimmed. Otherwise it requeries silently, since a
     * non-silent refresh would call regroup and re-enter this method. A larger count widens the
     * last section: sections ending at 9 with 12 rows add 3 to the last one. A smaller count
     * trims.
     */
    private List<GroupSection> fixGroupCounts(List<GroupSection> list) {
        if (!list.isEmpty()) {
            int count = getCount();
            GroupSection groupSection = list.get(list.size() - 1);
            int startOffset = groupSection.startOffset;
            int itemCount = groupSection.itemCount;
            if (count == startOffset + itemCount) {
                return list;
            }
            if (hasMoreChunksAny()) {
                return trimGroupsToCount(list);
            }
            refreshCursor(true);
            int count2 = getCount();
            if (count2 == startOffset + itemCount) {
                return list;
            }
            LOGGER.warn("Notes and groups cursors are inconsistent!", null);
            if (count2 > startOffset + itemCount) {
                groupSection.itemCount += count2 - (startOffset + itemCount);
                return list;
            }
            return trimGroupsToCount(list);
        }
        return list;
    }

    /**
     * An open cursor's count is used first; without one the provider's count endpoint is queried
     * with the filter's selection, giving 0 when it fails or returns nothing.
     */
    private int countRows(ListFilter listFilter) {
        Cursor cursor = this.cursor;
        if (cursor != null && !cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOGGER.error("getCount() failed mCursor: ", e);
            }
        }
        Uri build = this.notesUri.buildUpon().appendPath("count").build();
        try {
            DataQueries.UriQuery queryUri = DataQueries.queryUri(build);
            if (listFilter != null) {
                queryUri.where(listFilter.getSelection());
            }
            return (Integer) queryUri.execute(this.account).first(Converter.INTEGER).orElse(0);
        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
            return 0;
        }
    }

    /**
     * index records the section's place in this list, which compareTo uses to break ties on
     * startOffset.
     */
    private void addGroup(ArrayList<GroupSection> arrayList, GroupSection groupSection) {
        arrayList.add(groupSection);
        arrayList.get(arrayList.size() - 1).index = arrayList.size() - 1;
    }

    /**
     * Expects the group-by cursor's column 0 to be the label and column 1 the row count. Rows
     * ("A", 3) and ("", 2) give A at 0 with 3 rows and the default title at 3 with 2 rows.
     */
    private ArrayList<GroupSection> buildTitleGroups(Cursor cursor, String defaultTitle) {
        ArrayList<GroupSection> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int offset = 0;
            do {
                String string = cursor.getString(0);
                if (TextUtils.isEmpty(string)) {
                    string = defaultTitle;
                }
                int itemCount = cursor.getInt(1);
                addGroup(arrayList, new GroupSection(string, offset, itemCount));
                offset += itemCount;
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * One section over every row, because size order has no natural breaks.
     */
    private ArrayList<GroupSection> buildNoteSizeGroups() {
        ArrayList<GroupSection> arrayList = new ArrayList<>();
        addGroup(arrayList, new GroupSection(this.context.getString(R.string.sorted_by_note_size), 0, this.cursor.getCount()));
        return arrayList;
    }

    /**
     * Each group-by label's first digits-dash-digits pair is read as year and month and shown as a
     * localized month and year. A label that does not parse keeps its raw text. Empty labels are
     * skipped without moving the offset, so fixGroupCounts later reconciles the totals.
     */
    private ArrayList<GroupSection> buildDateGroups(Cursor cursor) {
        ArrayList<GroupSection> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int offset = 0;
            StringBuilder sb2 = new StringBuilder(50);
            Formatter formatter = new Formatter(sb2, Locale.getDefault());
            Pattern compile = Pattern.compile("([0-9]+)-([0-9]+)");
            Matcher matcher = compile.matcher("");
            do {
                String string = cursor.getString(0);
                if (!TextUtils.isEmpty(string)) {
                    // Clearing leaves the day at 1 and the time at midnight, so only the year and
                    // month set below decide the date.
                    this.calendar.clear();
                    try {
                        matcher.reset(string);
                        matcher.find();
                        // The month is zero-based,
                        // hence the minus one.
                        this.calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
                        this.calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
                        long time = this.calendar.getTime().getTime();
                        sb2.setLength(0);
                        string = DateUtils.formatDateRange(this.context, formatter, time, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY).toString();
                    } catch (Exception e) {
                        LOGGER.error("error while setting time or fetching formatted time", e);
                        string = cursor.getString(0);
                    }
                    int itemCount = cursor.getInt(1);
                    addGroup(arrayList, new GroupSection(string, offset, itemCount));
                    offset += itemCount;
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Keeps sections until their counts cover the rows and cuts the last kept one to fit. With 7
     * rows and counts 5, 4 and 3: 7 - 5 = 2, then 2 - 4 = -2, so the second becomes 4 - 2 = 2 and
     * only two sections remain. The returned subList is a view of the input list.
     */
    private List<GroupSection> trimGroupsToCount(List<GroupSection> list) {
        int count = getCount();
        Iterator<GroupSection> it = list.iterator();
        int groupCount = 0;
        while (it.hasNext()) {
            groupCount++;
            GroupSection next = it.next();
            count -= next.itemCount;
            if (count <= 0) {
                next.itemCount += count;
                break;
            }
        }
        if (groupCount < list.size()) {
            return list.subList(0, groupCount);
        }
        return list;
    }

    /**
     * initUris runs here, so every constructor below starts from the personal note and resource
     * URIs.
     */
    public NoteCursorList(@NonNull Account account) {
        super(account);
        this.projection = null;
        initUris();
    }

    public NoteCursorList(@NonNull Account account, int groupMode, @NonNull SortCriteria sortCriteria, ListFilter listFilter) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = false;
        this.filter = listFilter;
        this.groupMode = groupMode;
    }

    /**
     * A composite: the children are kept by reference, not copied, and the primary index is used
     * by getRawCount.
     */
    public NoteCursorList(@NonNull Account account, List<NoteCursorList> children, int primaryChildIndex) {
        this(account);
        this.children = children;
        this.primaryChildIndex = primaryChildIndex;
    }

    public NoteCursorList(@NonNull Account account, int groupMode, @NonNull SortCriteria sortCriteria, ListFilter listFilter, boolean singleGroup) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = singleGroup;
        this.filter = listFilter;
        this.groupMode = groupMode;
    }

    /**
     * These three call the CursorListBase versions directly, skipping this class's overrides, so a
     * composite acts on each child's own cursor without the child's cached count or child
     * forwarding.
     */
    private void releaseResourcesBase() {
        super.releaseResources();
    }

    private void closeCursorBase() {
        super.closeCursor();
    }

    private int getCountBase() {
        return super.getCount();
    }

    /**
     * position is the cursor row the entry stands for; reminderOrder -1 means no order is cached
     * and the cursor value applies.
     */
    private static class ReminderCacheEntry {
        int position;
        long reminderOrder;

        public ReminderCacheEntry(int position) {
            this.position = position;
            this.reminderOrder = -1L;
        }
    }

    /**
     * The child list that holds a flat position, and the row within that child.
     */
    public class ListPosition {
        public NoteCursorList helper;
        public int offset;

        public ListPosition(NoteCursorList helper, int offset) {
            this.helper = helper;
            this.offset = offset;
        }
    }

    /**
     * startOffset is the section's first row in the flat list and itemCount its length. isHeader 1
     * marks the section from insertHeader, and findGroupIndex compares positions against
     * rawPosition.
     */
    public class GroupSection extends CursorListBase.SortableItem {
        public boolean isReminderSection;
        public String title;
        public int startOffset = -1;
        public int itemCount = 0;
        public int rawPosition = 0;
        public int isHeader = 0;
        public int index;

        public GroupSection(String title, int startOffset, int itemCount) {
            this.title = title;
            this.startOffset = startOffset;
            this.itemCount = itemCount;
        }

        @Override
        public int compareTo(CursorListBase.SortableItem sortableItem) {
            int result = 0;
            if (sortableItem != null && (sortableItem instanceof GroupSection)) {
                GroupSection groupSection = (GroupSection) sortableItem;
                result = (this.startOffset + this.index) - (groupSection.startOffset + groupSection.index);
            }
            return result;
        }

        @Override
        public String toString() {
            return new StringBuilder("title=").append(this.title).append(" startOffset=").append(this.startOffset)
                    .append(" itemCount=").append(this.itemCount).append(" rawPosition=").append(this.rawPosition)
                    .append(" index=").append(this.index).toString();
        }
    }

    /**
     * privilege holds the numeric SharePrivilege value, -1 until it is set.
     */
    public static class ShareRecipient extends ChatParticipant {
        public int privilege = -1;

        public ShareRecipient(Contact2 contact) {
            super(contact);
        }

        /**
         * Builds a contact carrying only the display name, then copies the recipient's identity id
         * and privilege value.
         */
        public static ShareRecipient fromRecipient(RecipientSettings recipientSettings) {
            Contact2 contact = new Contact2();
            contact.setName(recipientSettings.getDisplayName());
            ShareRecipient shareRecipient = new ShareRecipient(contact);
            shareRecipient.identityId = recipientSettings.getRecipientIdentityId();
            shareRecipient.privilege = recipientSettings.getPrivilege().getValue();
            return shareRecipient;
        }

        /**
         * Null permissions leave the privilege as is. Without noShare the recipient gets full
         * access. With noShare, noUpdateContent or an existing FULL_ACCESS keeps FULL_ACCESS or
         * MODIFY_NOTE and turns anything else into READ_NOTE; otherwise MODIFY_NOTE is set. For
         * example, noShare with noUpdateContent turns an unset -1 into READ_NOTE.
         */
        public void applyShareSettings(@Nullable NotePermissions notePermissions) {
            if (notePermissions == null) {
                return;
            }
            SharePrivilege findByValue = SharePrivilege.findByValue(this.privilege);
            if (!notePermissions.noShare) {
                this.privilege = SharePrivilege.FULL_ACCESS.getValue();
            } else if (notePermissions.noUpdateContent || findByValue == SharePrivilege.FULL_ACCESS) {
                if (findByValue == SharePrivilege.FULL_ACCESS || findByValue == SharePrivilege.MODIFY_NOTE) {
                    return;
                }
                this.privilege = SharePrivilege.READ_NOTE.getValue();
            } else {
                this.privilege = SharePrivilege.MODIFY_NOTE.getValue();
            }
        }
    }
}
