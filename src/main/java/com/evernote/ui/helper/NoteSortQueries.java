/*
 * Builds SQL fragments for ordering and grouping note lists. Local notes and linked notes live in
 * different tables, and each uses a different notebook name column. buildSortQuery returns a
 * projection, ORDER BY and GROUP BY for criteria whose results can be grouped, with each row
 * carrying a group key and a count of notes. getSortOrder returns only the ORDER BY for listing
 * notes one by one. Both return null for criteria they don't handle, so callers must check before
 * use.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.util.Global2;

import logging.Logger2;

public final class NoteSortQueries {

    private static final Logger2 LOG = Logger2.getLogger(NoteSortQueries.class);

    /**
     * Read once when the class loads, so a later change to the debug setting doesn't change
     * logging here.
     */
    private static final boolean DEBUG_LOG = Global2.features().isDebug();

    public static final int NO_FLAGS = 0;

    private NoteSortQueries() {
    }

    @Nullable
    public static SortQuery buildSortQuery(boolean linked, NoteCursorList.SortCriteria sortByOption) {
        // Linked notes read from separate tables and name their notebook by share_name, so the
        // column references below are built from these three names.
        final String NOTES_TABLE = linked ? "linked_notes" : "notes";
        final String NOTEBOOK_TABLE = linked ? "remote_notebooks" : "notebooks";
        final String NOTEBOOK_NAME_COL = linked ? "share_name" : "name";

        String sortOrder;
        String groupBy;
        String[] projection;

        switch (sortByOption) {
            case BY_NOTEBOOK_AZ:
                projection = new String[]{
                        "notebook_name",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                // Groups by the notebook key column, whose name also differs for linked notes.
                groupBy = new StringBuilder().append(NOTES_TABLE).append(".")
                        .append(linked ? "linked_notebook_guid" : "notebook_guid")
                        .toString();
                // Orders notebooks by string group under the locale collation, then by the numeric
                // value, then by name; the added UNICODE pass breaks ties between names that the
                // localized collation treats as equal.
                sortOrder = NOTEBOOK_TABLE + "." + "name_string_group" +
                        " COLLATE LOCALIZED ASC, " +
                        NOTEBOOK_TABLE + "." + "name_num_val" + " ASC, " +
                        NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE LOCALIZED ASC";
                sortOrder += ", " + NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE UNICODE ASC";
                break;
            case BY_TITLE_AZ:
                projection = new String[]{
                        "string_group",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                sortOrder = NOTES_TABLE + "." + "string_group" + " COLLATE LOCALIZED ASC, " +
                        NOTES_TABLE + "." + "string_group" + " COLLATE UNICODE ASC";
                // Grouping by string_group yields one row per title group, each with its note
                // count.
                groupBy = "string_group";
                break;
            case BY_REMINDER_NOTEBOOK:
                projection = new String[]{
                        "notebook_name",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                sortOrder = NOTEBOOK_TABLE + "." + "name_string_group" +
                        " COLLATE LOCALIZED ASC, " + NOTEBOOK_TABLE + "." +
                        "name_num_val" + " ASC, " +
                        NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE LOCALIZED ASC";
                sortOrder += ", " + NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE UNICODE ASC";
                groupBy = NOTES_TABLE + "." + "notebook_guid";
                break;
            case BY_DATE_CREATED_19:
                // created holds milliseconds, so it is divided by 1000 for unixepoch and formatted
                // as year-month in local time; all notes created in the same local month fall into
                // one group.
                projection = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                // The month key has the form YYYY-MM with zero-padded parts, so plain text order
                // is also chronological order.
                sortOrder = "month ASC";
                groupBy = "month";
                break;
            case BY_DATE_CREATED_91:
                projection = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                sortOrder = "month DESC";
                groupBy = "month";
                break;
            case BY_DATE_UPDATED_19:
                projection = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                sortOrder = "month ASC";
                groupBy = "month";
                break;
            case BY_DATE_UPDATED_91:
                projection = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + NOTES_TABLE + "." + "guid" + ")",
                        "notebook_str_grp"
                };
                sortOrder = "month DESC";
                groupBy = "month";
                break;
            default:
                return null;
        }

        return new SortQuery(projection, sortOrder, groupBy);
    }

    /**
     * Returns an ORDER BY clause for a flat note list, or null for any criterion without a case
     * below.
     */
    public static String getSortOrder(NoteCursorList.SortCriteria order, boolean isLinked) {
        final String NOTES_TABLE = isLinked ? "linked_notes" : "notes";
        final String NOTEBOOK_TABLE = isLinked ? "remote_notebooks" : "notebooks";
        final String NOTEBOOK_NAME_COL = isLinked ? "share_name" : "name";

        String str = null;
        switch (order) {
            case BY_NOTE_SIZE:
                str = "size DESC";
                break;
            case BY_NOTEBOOK_AZ:
                // Sorts by notebook the same way as the grouped query, then within each notebook
                // by title group, numeric title value and title.
                str = NOTEBOOK_TABLE + "." + "name_string_group" +
                        " COLLATE LOCALIZED ASC, " + NOTEBOOK_TABLE + "." + "name_num_val" + " ASC, " +
                        NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE LOCALIZED ASC, " +
                        NOTEBOOK_TABLE + "." + NOTEBOOK_NAME_COL + " COLLATE UNICODE ASC, " +
                        NOTES_TABLE + "." + "string_group" + " COLLATE LOCALIZED ASC, " +
                        NOTES_TABLE + "." + "title_num_val" + " ASC, " +
                        NOTES_TABLE + "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_TITLE_AZ:
                str = NOTES_TABLE + "." + "string_group" +
                        " COLLATE LOCALIZED ASC, " + NOTES_TABLE + "." + "string_group" +
                        " COLLATE UNICODE ASC, " + NOTES_TABLE + "." + "title_num_val" +
                        " ASC, " + NOTES_TABLE + "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_DATE_CREATED_19:
                // The trailing space on these date clauses does not affect the SQL.
                str = "created ASC ";
                break;
            case BY_DATE_CREATED_91:
                str = "created DESC ";
                break;
            case BY_DATE_UPDATED_19:
                str = "updated ASC ";
                break;
            case BY_DATE_UPDATED_91:
                str = "updated DESC ";
                break;
            // Task and reminder clauses use unqualified column names, so isLinked has no effect on
            // them.
            case BY_TASK_DATE_19:
                str = "task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case BY_TASK_DUE_DATE_19:
                str = "task_due_date ASC , task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case BY_REMINDER_NOTEBOOK:
                str = "name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, notebook_name COLLATE LOCALIZED ASC, "
                        + "task_date DESC , title_num_val COLLATE LOCALIZED ASC, title COLLATE LOCALIZED ASC";
                break;
        }
        // Logged only when debug features were on at class load.
        if (DEBUG_LOG) {
            LOG.debug("getSortString()::sortOrder=" + str, null);
        }
        return str;
    }

    /**
     * Immutable holder for one grouped query; the columns array is stored as passed, not copied.
     */
    public static class SortQuery {

        public final String[] columns;
        public final String sortOrder;
        public final String groupBy;

        public SortQuery(String[] columns, String sortOrder, String groupBy) {
            this.columns = columns;
            this.sortOrder = sortOrder;
            this.groupBy = groupBy;
        }
    }
}
