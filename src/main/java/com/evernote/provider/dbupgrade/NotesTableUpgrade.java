/*
 * Rebuilds the SQLite notes table into the column layout of a numbered schema version, and creates
 * that table from scratch for new databases. An upgrade first builds the target layout under the
 * name notes_new. It then copies every existing row across with a positional INSERT ... SELECT
 * that fills the version's new columns with literals, drops notes, renames notes_new in its place,
 * and rebuilds triggers and indices on notes. createTable and migrateRows must agree column for
 * column for the same version, because the copy matches columns by position, not by name. From
 * version 118 on, triggers keep the sort columns string_group and title_num_val in step with
 * title.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;


import logging.Logger2;
import app.util.ViewAndStringUtils;

/**
 * Holds only static methods and one static logger, so each call works purely from the database
 * handle and version number it is given; no state carries over between calls.
 */
public final class NotesTableUpgrade {
    /**
     * Used only by the version 118 copy, which logs how many milliseconds the sort-column backfill
     * took.
     */
    static final Logger2 LOGGER = Logger2.getLogger(NotesTableUpgrade.class);

    /** Rebuilds the notes table in the layout of the given version by copying all rows into a fresh table. */
    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // Built under a temporary name so the old notes table stays readable as the source of the
        // copy. For versions 85 through 111 this call also drops and re-creates the named indices,
        // which moves them from notes onto notes_new, because index names are unique across the
        // whole schema.
        createTable(database, "notes_new", version);
        // CREATE TABLE IF NOT EXISTS keeps any notes_new that is already present, such as one left
        // when an earlier run threw after creating it. Its leftover rows are cleared here, or the
        // copy would collide with them on the guid primary key.
        database.execSQL("DELETE FROM notes_new;");
        // Reads notes and writes notes_new, so both tables must exist at this point. Version 118
        // also reads string_grouping_lookup, and version 120 reads note_attribs_map_data.
        migrateRows(database, "notes_new", version);
        // Dropping notes also drops every trigger and any index still attached to it. None of
        // these steps opens a transaction, so if a later step throws, the earlier ones stay in
        // effect unless the caller wraps upgrade in a transaction.
        database.execSQL("DROP TABLE notes");
        // After the rename, indices that createTable built on notes_new belong to notes under the
        // same names, so versions below 118 need no further index work.
        database.execSQL("ALTER TABLE notes_new RENAME TO notes");
        // The trigger statements name the table notes directly, so they can only be attached after
        // the rename. Created earlier, they would sit on the table that was just dropped and
        // vanish with it.
        addTriggers(database, version);
        // Does nothing below 118. From 118 on it builds the whole index set, which the createTable
        // branches for those versions leave out.
        createIndices(database, version);
    }

    /**
     * Copies every row of notes into tableName with one INSERT INTO ... SELECT per version. The
     * insert has no column list, so the select must name columns in exactly the order createTable
     * declares them for the same version. Each column new in that version is given as a literal
     * with an AS alias, and the alias only labels the position. No trigger fires during the copy,
     * because every trigger here is defined on notes and not on tableName.
     */
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        // Version 85 adds state_mask. The select ends with content_class and then the literal 0,
        // matching a layout that ends content_class, state_mask.
        if (version == 85) {
            // Each branch rebuilds the same column prefix from guid through place_name. The
            // branches differ only in the tail from content_class on.
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            // Read in order, the fragments give content_class,0 AS state_mask FROM, and the
            // execute line completes the statement with notes;.
            ViewAndStringUtils.appendStrings(insert, "content_class", ",0 AS ", "state_mask", " FROM ");
            // FROM notes names the old table, which still exists here because upgrade drops it
            // only after this method returns.
            database.execSQL(insert.append("notes").append(";").toString());
            return;
        }
        // Version 86 places conflict_guid between content_class and state_mask. Copied rows get
        // NULL for it, while state_mask is carried over from the old table.
        if (version == 86) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            // The NULL alias fills conflict_guid and the real state_mask follows it, so the select
            // is one column longer than in the 85 copy, matching the 86 layout.
            ViewAndStringUtils.appendStrings(insert, "content_class", ",NULL AS ", "conflict_guid", ",");
            database.execSQL(insert.append("state_mask").append(" FROM ").append("notes").append(";").toString());
            return;
        }
        // Version 88 appends titleQuality after state_mask. Copied rows take -1, the same value
        // the column DEFAULT gives to newly inserted rows.
        if (version == 88) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            // The int -1 is appended as its decimal text, so after state_mask the statement
            // continues ,-1 AS titleQuality FROM notes;.
            insert.append("state_mask").append(",").append(-1).append(" AS ");
            database.execSQL(insert.append("titleQuality").append(" FROM ").append("notes").append(";").toString());
            return;
        }
        // Version 97 adds two columns in different places: last_editor_id between conflict_guid
        // and state_mask, and note_restrictions at the end. Copied rows get 0 for both.
        if (version == 97) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            // The trailing fragment opens a 0 AS alias, so last_editor_id on the next line is the
            // alias name and is not read from notes. state_mask after it is copied.
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ", 0 AS ");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            // Same pattern at the tail: titleQuality is copied, and note_restrictions is the alias
            // for a literal 0.
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",0 AS ", "note_restrictions", " FROM ");
            database.execSQL(insert.append("notes").append(";").toString());
            return;
        }
        // Version 104 appends last_viewed and fills it with 0 for every copied row.
        if (version == 104) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ", 0 AS ");
            // Copied rows start with last_viewed 0, the same value the column DEFAULT gives to
            // rows inserted later.
            database.execSQL(insert.append("last_viewed").append(" FROM ").append("notes").append(";").toString());
            return;
        }
        if (version == 97) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ", 0 AS ");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",0 AS ", "note_restrictions", " FROM ");
            database.execSQL(insert.append("notes").append(";").toString());
            return;
        }
        // Version 111 appends size and size_delta, both 0 for copied rows. Nothing in this branch
        // computes a real size from note content.
        if (version == 111) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ",");
            // last_viewed is copied. size and size_delta both become aliases for a literal 0.
            ViewAndStringUtils.appendStrings(insert, "last_viewed", ", 0 AS ", "size", ", 0 AS ");
            database.execSQL(insert.append("size_delta").append(" FROM ").append("notes").append(";").toString());
            return;
        }
        // Version 118 appends string_group and title_num_val. It copies with placeholder values
        // NULL and 0, then derives both from each row's title in three table-wide updates.
        if (version == 118) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(insert, "last_viewed", ",", "size", ",");
            // These placeholders last only until the updates below overwrite them, so their values
            // never reach a reader of the finished table.
            ViewAndStringUtils.appendStrings(insert, "size_delta", ", NULL AS ", "string_group", ",  0 AS ");
            database.execSQL(insert.append("title_num_val").append(" FROM ").append("notes").append(";").toString());
            // Backfill the new sorting columns for the copied rows
            long currentTimeMillis = System.currentTimeMillis();
            // The scalar subquery returns the lookup's group_char for the title's first character,
            // or NULL when string_grouping_lookup has no row for it. That table must already exist
            // or this statement throws. Every row is rewritten here, so this update must run
            // before the fallback below, or it would reset the fallback values to NULL.
            database.execSQL(new StringBuilder("UPDATE ").append(tableName).append(" SET ").append("string_group").append("=").append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )").toString());
            StringBuilder groupUpdate = new StringBuilder("UPDATE ").append(tableName);
            // Fallback for rows the lookup left NULL: the first character upper-cased. For
            // example, a title of apple with no lookup row gets string_group A. An empty title
            // gives an empty string, not NULL, since title is declared NOT NULL.
            ViewAndStringUtils.appendStrings(groupUpdate, " SET ", "string_group", "=UPPER(substr(", "title");
            database.execSQL(groupUpdate.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            StringBuilder titleUpdate = new StringBuilder();
            // In arithmetic, SQLite turns text into a number using its leading numeric part. A
            // title of 42 ideas gives title_num_val 42, and a title of apple gives 0. The
            // notes_title index sorts on this value after string_group.
            ViewAndStringUtils.appendStrings(titleUpdate, " UPDATE ", tableName, " SET ", "title_num_val");
            database.execSQL(titleUpdate.append("=").append("title").append(" * 1").toString());
            LOGGER.log("Time to fill in string group column for notes table: " + (System.currentTimeMillis() - currentTimeMillis));
            return;
        }
        // Version 119 appends unjoined_nb_shard as NULL for every row. The copy moves string_group
        // and title_num_val across unchanged, because only the 118 branch recomputes them.
        if (version == 119) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(insert, "last_viewed", ",", "size", ",");
            ViewAndStringUtils.appendStrings(insert, "size_delta", ",", "string_group", ", ");
            ViewAndStringUtils.appendStrings(insert, "title_num_val", ",  NULL AS ", "unjoined_nb_shard", " FROM ");
            // Ends FROM notes; the 118 layout has no unjoined_nb_shard column, which is why it
            // appears here only as an alias.
            database.execSQL(insert.append("notes").append(";").toString());
            return;
        }
        // Version 120 keeps the 119 column set. The copy moves every column as it is. What changes
        // in this version is the row removal below and the extra trigger that addTriggers adds.
        if (version == 120) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(insert, "last_viewed", ",", "size", ",");
            ViewAndStringUtils.appendStrings(insert, "size_delta", ",", "string_group", ", ");
            ViewAndStringUtils.appendStrings(insert, "title_num_val", ", ", "unjoined_nb_shard", " FROM ");
            // Drop publicly shared notes that carry no restrictions
            database.execSQL(insert.append("notes").append(";").toString());
            // Builds a DELETE FROM tableName WHERE guid IN a subquery. The subquery joins
            // tableName to note_attribs_map_data on guid and keeps rows whose key is
            // PUBLIC_SHARED_NOTE and whose note_restrictions is 0. note_attribs_map_data must
            // exist. Since this runs against the new table and notes is dropped right after, the
            // removed rows are gone for good.
            StringBuilder delete = new StringBuilder("DELETE FROM ");
            ViewAndStringUtils.appendStrings(delete, tableName, " WHERE ", "guid", " IN ( SELECT ");
            ViewAndStringUtils.appendStrings(delete, tableName, ".", "guid", " FROM ");
            ViewAndStringUtils.appendStrings(delete, tableName, " JOIN ", "note_attribs_map_data", " ON ");
            ViewAndStringUtils.appendStrings(delete, tableName, ".", "guid", "=");
            ViewAndStringUtils.appendStrings(delete, "note_attribs_map_data", ".", "guid", " WHERE ");
            // IN only tests membership, so a note matched by several attribute rows is still
            // deleted once, with no error.
            ViewAndStringUtils.appendStrings(delete, "key", "='", "PUBLIC_SHARED_NOTE", "' AND ");
            database.execSQL(delete.append("note_restrictions").append("=0)").toString());
            return;
        }
        // Version 134 appends highest_service_level as NULL for every copied row.
        if (version == 134) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(",");
            ViewAndStringUtils.appendStrings(insert, "notebook_guid", ",", "title", ",");
            ViewAndStringUtils.appendStrings(insert, "content_length", ",", "content_hash", ",");
            ViewAndStringUtils.appendStrings(insert, "created", ",", "updated", ",");
            ViewAndStringUtils.appendStrings(insert, "deleted", ",", "is_active", ",");
            ViewAndStringUtils.appendStrings(insert, "usn", ",", "cached", ",");
            ViewAndStringUtils.appendStrings(insert, "dirty", ",", "city", ",");
            ViewAndStringUtils.appendStrings(insert, "state", ",", "country", ",");
            ViewAndStringUtils.appendStrings(insert, "subject_date", ",", "latitude", ",");
            ViewAndStringUtils.appendStrings(insert, "longitude", ",", "altitude", ",");
            ViewAndStringUtils.appendStrings(insert, "author", ",", "source", ",");
            ViewAndStringUtils.appendStrings(insert, "source_url", ",", "source_app", ",");
            ViewAndStringUtils.appendStrings(insert, "note_share_date", ",", "note_share_key", ",");
            ViewAndStringUtils.appendStrings(insert, "task_date", ",", "task_complete_date", ",");
            ViewAndStringUtils.appendStrings(insert, "task_due_date", ",", "place_name", ",");
            ViewAndStringUtils.appendStrings(insert, "content_class", ",", "conflict_guid", ",");
            ViewAndStringUtils.appendStrings(insert, "last_editor_id", ",", "state_mask", ",");
            ViewAndStringUtils.appendStrings(insert, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(insert, "last_viewed", ",", "size", ",");
            ViewAndStringUtils.appendStrings(insert, "size_delta", ",", "string_group", ", ");
            ViewAndStringUtils.appendStrings(insert, "title_num_val", ", ", "unjoined_nb_shard", ",  NULL AS ");
            // The 134 layout declares highest_service_level DEFAULT NULL, so the copied value
            // equals what a new row would get.
            database.execSQL(insert.append("highest_service_level").append(" FROM ").append("notes").append(";").toString());
            return;
        }
        // Reached for any version without a branch above. For 134 and above, createTable has
        // already built notes_new, so a version such as 135 leaves that table behind, and the
        // DELETE in upgrade clears its rows on the next run.
        throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }

    /**
     * Creates notes in the newest layout together with its triggers and indices. If notes already
     * exists, CREATE TABLE IF NOT EXISTS keeps it as it is, but the triggers and indices are still
     * dropped and rebuilt.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "notes");
    }

    /**
     * Runs the CREATE TABLE for one version's layout, declaring columns in the same order
     * migrateRows selects them. For versions 85 through 111 it also rebuilds that version's named
     * indices on tableName. Range tests come first: 119 to 133 share one layout, and 134 and above
     * share the newest. Every other value must match a branch exactly, or the method throws.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version < 134) {
            // Versions 119 to 133 all get this layout, which ends with unjoined_nb_shard. Version
            // 120 uses it as well, because it adds no column.
            if (version >= 119) {
                // SQLite does not enforce VARCHAR lengths, so 36 and 255 only give these columns
                // text affinity. It is the guid primary key that rejects duplicate rows during a
                // copy.
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
                // Written with separate appends because the DEFAULT value is built from the int
                // -1, giving titleQuality INTEGER DEFAULT -1,.
                create.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
                ViewAndStringUtils.appendStrings(create, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
                ViewAndStringUtils.appendStrings(create, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
                // title_num_val has no declared type, so SQLite stores whatever number or text the
                // assignment produces without converting it.
                ViewAndStringUtils.appendStrings(create, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
                database.execSQL(create.append("unjoined_nb_shard").append(" TEXT);").toString());
                return;
            }
            // The version 85 layout ends content_class, state_mask. It has only two indices, on
            // notebook_guid and content_class.
            if (version == 85) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                database.execSQL(create.append("content_class").append(" TEXT,").append("state_mask").append(" INTEGER DEFAULT 0);").toString());
                // Dropping by name first matters. CREATE INDEX IF NOT EXISTS would otherwise find
                // the name still held by the old notes table's index and skip, leaving tableName
                // without the index once notes is dropped.
                database.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
                database.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (notebook_guid);");
                database.execSQL("DROP INDEX IF EXISTS notes_content_class");
                database.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (content_class);");
                return;
            }
            // Version 86 adds conflict_guid. Alongside the notebook_guid and content_class indices
            // it builds single-column indices on city, state and country, each dropped by name
            // before being created on tableName.
            if (version == 86) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                database.execSQL(create.append("state_mask").append(" INTEGER DEFAULT 0);").toString());
                // Same drop-then-create order as the version 85 branch, for the same reason: index
                // names are shared across all tables in the schema.
                StringBuilder dropNotebookIndex = new StringBuilder("DROP INDEX IF EXISTS ");
                dropNotebookIndex.append("notes_notebook_guid");
                database.execSQL(dropNotebookIndex.toString());
                StringBuilder notebookIndex = new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid");
                ViewAndStringUtils.appendStrings(notebookIndex, " ON ", tableName, " (", "notebook_guid");
                database.execSQL(notebookIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
                StringBuilder contentClassIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(contentClassIndex, "notes_content_class", " ON ", tableName, " (");
                database.execSQL(contentClassIndex.append("content_class").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
                StringBuilder cityIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(cityIndex, "notes_city", " ON ", tableName, " (");
                database.execSQL(cityIndex.append("city").append(");").toString());
                database.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("notes_state").toString());
                StringBuilder stateIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_state");
                ViewAndStringUtils.appendStrings(stateIndex, " ON ", tableName, " (", "state");
                database.execSQL(stateIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
                StringBuilder countryIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(countryIndex, "notes_country", " ON ", tableName, " (");
                database.execSQL(countryIndex.append("country").append(");").toString());
                return;
            }
            // Version 88 appends titleQuality as the last column. Its index set is the same five
            // single-column indices as version 86.
            if (version == 88) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state_mask", " INTEGER DEFAULT 0,", "titleQuality", " INTEGER DEFAULT ");
                // Appending -1 completes the DEFAULT clause opened by the previous fragment, so
                // the statement ends titleQuality INTEGER DEFAULT -1);.
                database.execSQL(create.append(-1).append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
                StringBuilder notebookIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid");
                ViewAndStringUtils.appendStrings(notebookIndex, " ON ", tableName, " (", "notebook_guid");
                database.execSQL(notebookIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
                StringBuilder contentClassIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(contentClassIndex, "notes_content_class", " ON ", tableName, " (");
                database.execSQL(contentClassIndex.append("content_class").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
                StringBuilder cityIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(cityIndex, "notes_city", " ON ", tableName, " (");
                database.execSQL(cityIndex.append("city").append(");").toString());
                database.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("notes_state").toString());
                StringBuilder stateIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_state");
                ViewAndStringUtils.appendStrings(stateIndex, " ON ", tableName, " (", "state");
                database.execSQL(stateIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
                StringBuilder countryIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(countryIndex, "notes_country", " ON ", tableName, " (");
                database.execSQL(countryIndex.append("country").append(");").toString());
                return;
            }
            // Version 97 inserts last_editor_id before state_mask and appends note_restrictions
            // after titleQuality. The index set again matches version 86.
            if (version == 97) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
                create.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
                database.execSQL(create.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
                StringBuilder dropNotebookIndex = new StringBuilder("DROP INDEX IF EXISTS ");
                dropNotebookIndex.append("notes_notebook_guid");
                database.execSQL(dropNotebookIndex.toString());
                StringBuilder notebookIndex = new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid");
                ViewAndStringUtils.appendStrings(notebookIndex, " ON ", tableName, " (", "notebook_guid");
                database.execSQL(notebookIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
                StringBuilder contentClassIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(contentClassIndex, "notes_content_class", " ON ", tableName, " (");
                database.execSQL(contentClassIndex.append("content_class").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
                StringBuilder cityIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(cityIndex, "notes_city", " ON ", tableName, " (");
                database.execSQL(cityIndex.append("city").append(");").toString());
                database.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("notes_state").toString());
                StringBuilder stateIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_state");
                ViewAndStringUtils.appendStrings(stateIndex, " ON ", tableName, " (", "state");
                database.execSQL(stateIndex.append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
                StringBuilder countryIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(countryIndex, "notes_country", " ON ", tableName, " (");
                database.execSQL(countryIndex.append("country").append(");").toString());
                return;
            }
            // Version 104 appends last_viewed. It adds single-column indices on updated and
            // created to the earlier five, seven in all.
            if (version == 104) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
                create.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
                // Closes the column list. The index statements follow only after the table exists,
                // because CREATE INDEX needs its table.
                database.execSQL(create.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
                StringBuilder notebookIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(notebookIndex, "notes_notebook_guid", " ON ", tableName, " (");
                database.execSQL(notebookIndex.append("notebook_guid").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
                StringBuilder contentClassIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_content_class");
                ViewAndStringUtils.appendStrings(contentClassIndex, " ON ", tableName, " (", "content_class");
                database.execSQL(contentClassIndex.append(");").toString());
                StringBuilder dropCityIndex = new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city");
                database.execSQL(dropCityIndex.toString());
                StringBuilder cityIndex = new StringBuilder();
                ViewAndStringUtils.appendStrings(cityIndex, "CREATE INDEX IF NOT EXISTS ", "notes_city", " ON ", tableName);
                database.execSQL(cityIndex.append(" (").append("city").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
                StringBuilder stateIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(stateIndex, "notes_state", " ON ", tableName, " (");
                database.execSQL(stateIndex.append("state").append(");").toString());
                database.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("notes_country").toString());
                StringBuilder countryIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_country");
                ViewAndStringUtils.appendStrings(countryIndex, " ON ", tableName, " (", "country");
                database.execSQL(countryIndex.append(");").toString());
                StringBuilder dropUpdatedIndex = new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated");
                database.execSQL(dropUpdatedIndex.toString());
                StringBuilder updatedIndex = new StringBuilder();
                ViewAndStringUtils.appendStrings(updatedIndex, "CREATE INDEX IF NOT EXISTS ", "notes_updated", " ON ", tableName);
                database.execSQL(updatedIndex.append(" (").append("updated").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
                StringBuilder createdIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(createdIndex, "notes_created", " ON ", tableName, " (");
                database.execSQL(createdIndex.append("created").append(");").toString());
                return;
            }
            // Version 111 appends size and size_delta and adds an index on size, giving eight
            // single-column indices in all.
            if (version == 111) {
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
                ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
                ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
                ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
                ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
                ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
                ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
                create.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
                ViewAndStringUtils.appendStrings(create, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
                database.execSQL(create.append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
                StringBuilder notebookIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(notebookIndex, "notes_notebook_guid", " ON ", tableName, " (");
                database.execSQL(notebookIndex.append("notebook_guid").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
                StringBuilder contentClassIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_content_class");
                ViewAndStringUtils.appendStrings(contentClassIndex, " ON ", tableName, " (", "content_class");
                database.execSQL(contentClassIndex.append(");").toString());
                StringBuilder dropCityIndex = new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city");
                database.execSQL(dropCityIndex.toString());
                StringBuilder cityIndex = new StringBuilder();
                ViewAndStringUtils.appendStrings(cityIndex, "CREATE INDEX IF NOT EXISTS ", "notes_city", " ON ", tableName);
                database.execSQL(cityIndex.append(" (").append("city").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
                StringBuilder stateIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(stateIndex, "notes_state", " ON ", tableName, " (");
                database.execSQL(stateIndex.append("state").append(");").toString());
                database.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("notes_country").toString());
                StringBuilder countryIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("notes_country");
                ViewAndStringUtils.appendStrings(countryIndex, " ON ", tableName, " (", "country");
                database.execSQL(countryIndex.append(");").toString());
                StringBuilder dropUpdatedIndex = new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated");
                database.execSQL(dropUpdatedIndex.toString());
                StringBuilder updatedIndex = new StringBuilder();
                ViewAndStringUtils.appendStrings(updatedIndex, "CREATE INDEX IF NOT EXISTS ", "notes_updated", " ON ", tableName);
                database.execSQL(updatedIndex.append(" (").append("updated").append(");").toString());
                database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
                StringBuilder createdIndex = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                ViewAndStringUtils.appendStrings(createdIndex, "notes_created", " ON ", tableName, " (");
                database.execSQL(createdIndex.append("created").append(");").toString());
                StringBuilder dropSizeIndex = new StringBuilder("DROP INDEX IF EXISTS ");
                dropSizeIndex.append("notes_size");
                database.execSQL(dropSizeIndex.toString());
                StringBuilder sizeIndex = new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_size");
                ViewAndStringUtils.appendStrings(sizeIndex, " ON ", tableName, " (", "size");
                ViewAndStringUtils.appendAndExecute(sizeIndex, ");", database);
                return;
            }
            // Any value below 119 that matched none of the branches above, such as 87, fails here
            // before any statement has run. An upgrade to such a version therefore leaves the
            // database untouched.
            if (version != 118) {
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
            // Version 118 adds string_group and title_num_val but builds no index here.
            // createIndices adds the composite indices on notes after the rename.
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
            ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
            ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
            // Here the default is written in parentheses as (-1), where the other layouts use a
            // bare -1. SQLite accepts both forms and stores the same default.
            create.append("titleQuality").append(" INTEGER DEFAULT (").append(-1).append("),");
            ViewAndStringUtils.appendStrings(create, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(create, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
            // Closes the 118 column list after title_num_val. There is no unjoined_nb_shard column
            // yet, which is why the 119 copy supplies it as NULL.
            database.execSQL(create.append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0);").toString());
            return;
        }
        // Versions 134 and above, including the 137 used for new databases, get the full layout
        // ending in highest_service_level, which defaults to NULL. No index is created in this
        // branch.
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        ViewAndStringUtils.appendStrings(create, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
        ViewAndStringUtils.appendStrings(create, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
        ViewAndStringUtils.appendStrings(create, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
        ViewAndStringUtils.appendStrings(create, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
        ViewAndStringUtils.appendStrings(create, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
        ViewAndStringUtils.appendStrings(create, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "state", " TEXT,", "country", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "subject_date", " INTEGER,", "latitude", " REAL,");
        ViewAndStringUtils.appendStrings(create, "longitude", " REAL,", "altitude", " REAL,");
        ViewAndStringUtils.appendStrings(create, "author", " TEXT,", "source", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "source_url", " TEXT,", "source_app", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "note_share_date", " INTEGER, ", "note_share_key", " TEXT, ");
        ViewAndStringUtils.appendStrings(create, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
        ViewAndStringUtils.appendStrings(create, "task_due_date", " INTEGER,", "place_name", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "content_class", " TEXT,", "conflict_guid", " TEXT,");
        ViewAndStringUtils.appendStrings(create, "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ", "state_mask", " INTEGER DEFAULT 0,");
        create.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
        ViewAndStringUtils.appendStrings(create, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
        ViewAndStringUtils.appendStrings(create, "size", " INTEGER NOT NULL DEFAULT 0, ", "size_delta", " INTEGER NOT NULL DEFAULT 0, ");
        ViewAndStringUtils.appendStrings(create, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
        ViewAndStringUtils.appendStrings(create, "unjoined_nb_shard", " TEXT, ", "highest_service_level", " INTEGER DEFAULT NULL);");
        // Runs as a single statement. With IF NOT EXISTS, an existing table under this name keeps
        // its current layout and rows.
        database.execSQL(create.toString());
    }

    /**
     * Builds tableName in the layout for version 137, which createTable serves from its
     * 134-and-above branch. Only the table uses tableName: addTriggers and createIndices always
     * act on notes, so a table created under any other name gets neither.
     */
    public static void createTable(SQLiteDatabase database, String tableName) throws SQLException {
        createTable(database, tableName, 137);
        addTriggers(database, 137);
        createIndices(database, 137);
    }

    /**
     * Drops each trigger before re-creating it. These CREATE TRIGGER statements have no IF NOT
     * EXISTS and would fail on a trigger that already exists, and dropping first lets repeated
     * calls leave exactly one copy of each. Below version 118 the method does nothing.
     */
    public static void addTriggers(SQLiteDatabase database, int version) {
        // Versions 120 and above get the upload-state trigger in addition to the two string-group
        // triggers that 118 and 119 also receive.
        if (version >= 120) {
            database.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // After each insert, the new row is found again by guid and gets the same three steps
            // as the 118 backfill: lookup group, then the upper-cased first character as fallback,
            // then title * 1. Whatever values the insert gave string_group and title_num_val are
            // replaced.
            database.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Fires only when an UPDATE names title in its SET list. Its own updates set only
            // string_group and title_num_val, so they do not fire this trigger again.
            database.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // Has no BEFORE or AFTER keyword, so SQLite runs it before the row changes. It fires
            // on updates that name dirty, and the WHEN clause limits it to rows being set to
            // dirty=1 that already have a note_upload_state row, which then gets
            // edited_during_upload=1. Setting dirty to 0, or dirtying a note without an
            // upload-state row, changes nothing.
            database.execSQL("CREATE TRIGGER notes_update_upload_state UPDATE OF dirty ON notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (version >= 118) {
            // Versions 118 and 119 get the same two string-group triggers as 120, without the
            // upload-state trigger.
            database.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            database.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            database.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
        }
    }

    /**
     * Rebuilds the index set on notes for version 118 and later. Lower versions are skipped
     * because createTable already placed their indices on the table.
     */
    private static void createIndices(SQLiteDatabase database, int version) {
        if (version >= 118) {
            // The city, state and country indices are dropped and not re-created, so layouts from
            // 118 on have none of them.
            database.execSQL("DROP INDEX IF EXISTS notes_city");
            database.execSQL("DROP INDEX IF EXISTS notes_state");
            database.execSQL("DROP INDEX IF EXISTS notes_country");
            database.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");
            database.execSQL("DROP INDEX IF EXISTS notes_updated");
            // Both composite indices lead with is_active and note_restrictions. A query filtering
            // on those two can then read rows already ordered by updated, newest first, and the
            // created index below works the same way.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_updated ON notes (is_active,note_restrictions,updated DESC);");
            database.execSQL("DROP INDEX IF EXISTS notes_created");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_created ON notes (is_active,note_restrictions,created DESC);");
            database.execSQL("DROP INDEX IF EXISTS notes_title");
            // Sorts by string_group under the Android LOCALIZED collation, then by string_group
            // under UNICODE to break ties, then by title_num_val, then by title, after the same
            // two leading filter columns.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_title ON notes (is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS notes_title_nb_guid");
            // Same ordering restricted to one notebook by leading with notebook_guid. Here
            // title_num_val is also given the LOCALIZED collation.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_title_nb_guid ON notes (notebook_guid,is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS notes_content_class");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            database.execSQL("DROP INDEX IF EXISTS notes_size");
            // Each index is dropped by name before it is created, so after the call every one
            // exists once and is built over the current notes table.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_size ON notes (size);");
        }
    }
}
