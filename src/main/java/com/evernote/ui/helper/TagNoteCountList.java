/*
 * Loads the tag provider's note-count view into a cursor, filtered by tag guids and sorted by one
 * of several sort codes. Rows are exposed as a list keyed by column 0, with column 1 as secondary
 * text. createList runs the query and retries without the filter when the filtered result is
 * empty. queryCount counts rows from the open cursor or from a separate count query. CountItem is
 * a sortable value holding one tag and its note count.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import java.util.ArrayList;

import logging.Logger2;

public class TagNoteCountList extends CursorListBase {

    protected static final Logger2 log;

    /**
     * Each guid adds one EXISTS clause to the selection, joined with AND; an empty list means no
     * filter.
     */
    protected ArrayList<String> tagGuids;

    protected Uri baseUri;

    static {
        log = new Logger2(TagNoteCountList.class.getSimpleName(), null);
    }

    /**
     * Identity is the guid alone: equals and hashCode ignore title, note count and parent.
     */
    public static class CountItem extends SortableItem {

        public String title;

        public String guid;

        public int noteCount;

        public String parentGuid;

        public CountItem(String title, String guid, int noteCount, String parentGuid) {
            this.title = title;
            this.guid = guid;
            this.noteCount = noteCount;
            this.parentGuid = parentGuid;
        }

        /**
         * Orders by title, ignoring case. Returns 0 for anything that is not a CountItem, for
         * items with equal guids, or when either title is null. Example: "apple" against "Banana"
         * gives a negative value.
         */
        @Override
        public int compareTo(SortableItem item) {
            int i = 0;
            if (item == null || !(item instanceof CountItem)) {
                return 0;
            }
            CountItem other = (CountItem) item;
            if (!other.equals(this)) {
                String otherTitle = other.title;
                if (otherTitle != null) {
                    if (title != null) {
                        i = title.compareToIgnoreCase(otherTitle);
                    }
                }
            }
            return i;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj == null) {
                    return false;
                }
                if (CountItem.class != obj.getClass()) {
                    return false;
                }
                CountItem other = (CountItem) obj;
                if (guid == null) {
                    if (other.guid != null) {
                        return false;
                    }
                } else if (!guid.equals(other.guid)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String s1 = guid;
            int i;
            if (s1 == null) {
                i = 0;
            } else {
                i = guid.hashCode();
            }
            // The guid's hash plus 31; a null guid hashes to 31.
            return i + 31 * 1;
        }

        @Override
        public String toString() {
            return (new StringBuilder()).append("title=").append(title).append(" guid=").append(guid).append(" noteCount=").append(noteCount).append(" parentGuid=").append(parentGuid).toString();
        }

        public CountItem() {
        }

    }

    public static class SortOrder {

        /**
         * Codes 1 and 5 sort by upper-cased name ascending, and 2 and 6 descending. Code 3 sorts
         * by note count ascending and 4 descending, with name ascending as tie-breaker. Any other
         * code returns null, leaving the provider's default order.
         */
        public static String sortOrderFor(int i) {
            String ret = null;
            // Only index 3 is read, supplying the note_count column.
            String as[] = {
                "name", "guid", "parent_guid", "note_count"
            };
            switch (i) {
                case 1:
                case 5:
                    ret = (new StringBuilder()).append(" UPPER (").append("name").append(") COLLATE LOCALIZED").append(" ASC").toString();
                    break;

                case 2:
                case 6:
                    ret = (new StringBuilder()).append(" UPPER (").append("name").append(") COLLATE LOCALIZED").append(" DESC").toString();
                    break;

                case 3:
                    ret = (new StringBuilder()).append(as[3]).append(" ASC").append(" , UPPER (").append("name").append(") COLLATE LOCALIZED ASC").toString();
                    break;

                case 4:
                    ret = (new StringBuilder()).append(as[3]).append(" DESC").append(" , UPPER (").append("name").append(") COLLATE LOCALIZED ASC").toString();
                    break;

                default:
                    ret = null;
            }
            return ret;
        }

    }

    public TagNoteCountList(@NonNull Account mgr) {
        super(mgr);
        new ArrayList();
        new ArrayList();
        new ArrayList();
        tagGuids = new ArrayList();
        baseUri = ProviderUris.TagUris.tagsUri;
    }

    /**
     * With no tag guids the selection is empty and every row qualifies. Otherwise each guid
     * becomes a nested EXISTS over notes and note_tag matching that tag guid, and the clauses are
     * joined with AND.
     */
    protected String buildTagFilterSql() {
        if (tagGuids == null || tagGuids.isEmpty()) {
            return "";
        }
        boolean flag = true;
        StringBuilder stringbuilder = new StringBuilder();
        for (String s1 : tagGuids) {
            if (!flag) {
                stringbuilder.append(" AND ");
            }
            flag = false;
            // quotes in the guid are doubled so it stays inside the SQL string literal
            String escaped = s1 == null ? null : s1.replace("'", "''");
            stringbuilder.append("EXISTS (SELECT * FROM ").append("notes").append(" as ").append("notesub").append(" WHERE ").append("EXISTS (SELECT * from ").append("note_tag").append(" as ").append("nt").append(" WHERE ").append("nt").append(".").append("note_guid").append("=").append("guid").append(" and ").append("nt").append(".").append("tag_guid").append("='")
                    .append(escaped).append("' AND ").append("nt").append(".").append("note_guid").append("=").append("notesub").append(".").append("guid").append(") AND ").append("notesub").append(".").append("guid").append("=").append("note_tag").append(".").append("note_guid").append(") ");
        }

        return stringbuilder.toString();
    }

    /**
     * Closes any previous cursor first. Returns true whenever the provider returned a cursor, even
     * an empty one. If a query throws, the cursor is closed and cleared and false is returned.
     */
    public boolean createList(int sort, ListFilter node) {
        closeCursor();
        if (sort < 1 && sort > 6) {
            return false;
        }
        boolean flag = false;
        Uri uri = baseUri.buildUpon().appendEncodedPath("notecount").build();
        try {
            long l = System.currentTimeMillis();
            cursor = account.provider().query(uri, null, buildTagFilterSql(), null, SortOrder.sortOrderFor(sort));
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    log.info((new StringBuilder()).append("cursor()::count=").append(cursor.getCount()).append(" coulncount=").append(cursor.getColumnCount()).toString(), null);
                } else {
                    cursor.close();
                    cursor = account.provider().query(uri, null, null, null, SortOrder.sortOrderFor(sort));
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        log.info((new StringBuilder()).append("backup query cursor()::count=").append(cursor.getCount()).append(" coulncount=").append(cursor.getColumnCount()).toString(), null);
                    }
                }
                flag = true;
            }
        } catch (Exception x) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            log.warning((new StringBuilder()).append("createList()::error=").append(x.toString()).toString(), null);
            return false;
        }
        return flag;
    }

    /**
     * Returns the open cursor's row count when possible. Otherwise it queries the count sub-URI
     * and reads column 0 of the first row, returning 0 when that throws or has no rows. The local
     * cursor shadows the field and is closed in finally.
     */
    public int queryCount() {
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception x) {
                log.warning("getCount() failed cursor: ", x);
            }
        }
        Cursor cursor = null;
        Uri uri = baseUri.buildUpon().appendPath("count").build();
        int i = 0;
        try {
            cursor = account.provider().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception x1) {
            log.warning("getCountBySql() : failed ", x1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }

    @Override
    public String getKey(int i) {
        // Column 0 of row i, read through the inherited getString.
        return getString(i, 0);
    }

    @Override
    public String getSecondaryText(int i) {
        // Column 1 of row i, read the same way.
        return getString(i, 1);
    }
}
