/*
 * Rebuilds most tables of the app's Room database while moving it from schema version 126 to 127,
 * so that key and required columns become NOT NULL and the primary keys, defaults, index names and
 * triggers take the shape the new version expects. The single migrate method walks the tables one
 * after another, and most blocks follow the same steps: delete rows whose key columns are NULL,
 * fill NULLs in other required columns, rename the table to an _old copy, create the new
 * definition, copy the rows by position and drop the copy. Indexes and triggers are created only
 * after the copy is dropped. Two join tables only get their indexes renamed, and
 * NotebookDbUtil.migrateRemoteNotebooks runs once between two of the blocks.
 */
package com.evernote.android.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction
import app.notebook.NotebookDbUtil

/**
 * Stateless Room migration object that Room picks when an opened database is at version 126 and
 * must reach 127. Because it holds no fields, the single instance can be reused for every database
 * it is handed.
 */
object Migration126To127 : Migration(126, 127) {
    /**
     * Works on db in a fixed table order, with each table's statements in their own db.transaction
     * block. A block marks its transaction successful only when its body returns normally. A
     * failing statement throws out of migrate, so the later blocks never run. After migrations,
     * Room compares the finished tables with its entity schema, so column names, types, NOT NULL
     * flags, primary keys and index names written here must match that schema exactly.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // data_loss_reports. SQLite's ALTER TABLE cannot add NOT NULL to an existing column or
        // change a primary key, so the table is rebuilt by rename, create, copy and drop. The NULL
        // clean-up must come before the copy: SELECT * passes NULL explicitly, and a column
        // DEFAULT is used only when an insert leaves the column out, so a NOT NULL column would
        // reject the row.
        db.transaction {
            // guid becomes the NOT NULL primary key below. A row without a guid cannot be copied,
            // so it is discarded rather than given an invented key.
            execSQL("""
                DELETE FROM data_loss_reports WHERE guid IS NULL
            """.trimIndent())
            // Old NULL error codes become 1, not the new column default of 0. For example, a row
            // (guid 'g', error_code NULL) is copied as (guid 'g', error_code 1), while a row
            // inserted later without an error_code gets 0.
            execSQL("""
                UPDATE data_loss_reports SET error_code = 1 WHERE error_code IS NULL
            """.trimIndent())
            // do_not_prompt_user becomes NOT NULL, so its NULLs are turned into 0 before the copy,
            // matching the column's new default.
            execSQL("""
                UPDATE data_loss_reports SET do_not_prompt_user = 0 WHERE do_not_prompt_user IS NULL
            """.trimIndent())
            // Renaming keeps the data and frees the name for the new definition. Any indexes or
            // triggers on the old table travel with it under its new name and disappear when it is
            // dropped.
            execSQL("""
                ALTER TABLE data_loss_reports RENAME TO data_loss_reports_old
            """.trimIndent())
            // The column order here must match the old table's column order one for one, because
            // the copy below uses SELECT * and matches columns by position, not by name.
            execSQL("""
                CREATE TABLE data_loss_reports (
                    guid TEXT NOT NULL,
                    error_code INTEGER NOT NULL DEFAULT 0,
                    param TEXT DEFAULT NULL,
                    do_not_prompt_user INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid)
                );
            """.trimIndent())
            // Positional copy. The old table must have exactly as many columns as this definition,
            // in the same order, or the statement fails. Rows must also be unique on the new
            // primary key: a second row with the same guid makes the insert fail and stops the
            // migration.
            execSQL("""
                INSERT INTO data_loss_reports SELECT * FROM data_loss_reports_old
            """.trimIndent())
            // Dropping the renamed copy also removes whatever indexes and triggers it carried. For
            // that reason, later blocks create their indexes after this step.
            execSQL("""
                DROP TABLE data_loss_reports_old
            """.trimIndent())
        }

        // duplicate_remote_notebooks gets the same rebuild, plus an index on notebook_guid that is
        // created after the old copy is gone.
        db.transaction {
            // Rows without a guid are dropped because guid is the new primary key. notebook_guid
            // and usn are also NOT NULL in the new table but are not patched here, so old rows
            // must already hold values for them.
            execSQL("""
                DELETE FROM duplicate_remote_notebooks WHERE guid IS NULL
            """.trimIndent())
            // permissions, remote_source and notebook_usn each get 0 in place of NULL, matching
            // the DEFAULT 0 declared for them in the new table.
            execSQL("""
                UPDATE duplicate_remote_notebooks SET permissions = 0 WHERE permissions IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE duplicate_remote_notebooks SET remote_source = 0 WHERE remote_source IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE duplicate_remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE duplicate_remote_notebooks RENAME TO duplicate_remote_notebooks_old
            """.trimIndent())
            // guid alone is the key. usn and the three integer flags carry DEFAULT 0, while
            // share_name, share_key and stack stay nullable.
            execSQL("""
                CREATE TABLE duplicate_remote_notebooks (
                    guid TEXT NOT NULL,
                    usn INTEGER NOT NULL DEFAULT 0,
                    share_name TEXT DEFAULT NULL,
                    share_key TEXT DEFAULT NULL,
                    stack TEXT DEFAULT NULL,
                    notebook_guid TEXT NOT NULL,
                    permissions INTEGER NOT NULL DEFAULT 0,
                    remote_source INTEGER NOT NULL DEFAULT 0,
                    notebook_usn INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid)
                );
            """.trimIndent())
            // Copies by position, so the old table has to list these nine columns in this same
            // order.
            execSQL("""
                INSERT INTO duplicate_remote_notebooks SELECT * FROM duplicate_remote_notebooks_old
            """.trimIndent())
            execSQL("""
                DROP TABLE duplicate_remote_notebooks_old
            """.trimIndent())
            // Created after the drop so its name cannot clash with a same-named index still
            // attached to the renamed copy. It covers queries that filter by notebook_guid.
            execSQL("""
                CREATE INDEX index_duplicate_remote_notebooks_notebook_guid ON duplicate_remote_notebooks (notebook_guid)
            """.trimIndent())
        }

        // error_log_table. No rows are deleted or patched first, so operation and err_time must
        // already be non-NULL in every old row, or the copy fails.
        db.transaction {
            execSQL("""
                ALTER TABLE error_log_table RENAME TO error_log_table_old
            """.trimIndent())
            // AUTOINCREMENT makes SQLite record the largest id ever used in sqlite_sequence, and
            // explicit ids copied in raise that record. If the old table's highest id is 42, the
            // next new row gets at least 43, and old ids are not handed out again.
            execSQL("""
                CREATE TABLE error_log_table (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    operation TEXT NOT NULL,
                    err_time INTEGER NOT NULL,
                    message TEXT DEFAULT NULL
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO error_log_table SELECT * FROM error_log_table_old
            """.trimIndent())
            execSQL("""
                DROP TABLE error_log_table_old
            """.trimIndent())
        }

        // guid_updates is rebuilt without a clean-up step, so new_guid and old_guid must already
        // be non-NULL in every row. _id keeps its old values through the copy, and AUTOINCREMENT
        // continues above the largest one.
        db.transaction {
            execSQL("""
                ALTER TABLE guid_updates RENAME TO guid_updates_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE guid_updates (
                    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    usn INTEGER NOT NULL DEFAULT 0,
                    new_guid TEXT NOT NULL,
                    old_guid TEXT NOT NULL
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO guid_updates SELECT * FROM guid_updates_old
            """.trimIndent())
            execSQL("""
                DROP TABLE guid_updates_old
            """.trimIndent())
        }

        // identities. identity_id becomes the NOT NULL primary key, so rows without it are removed
        // before the copy.
        db.transaction {
            execSQL("""
                DELETE FROM identities WHERE identity_id IS NULL
            """.trimIndent())
            // deactivated, same_business and blocked are NOT NULL DEFAULT 0 below. Existing NULLs
            // are set to 0 so that the explicit values passed by SELECT * satisfy the constraint.
            execSQL("""
                UPDATE identities SET deactivated = 0 WHERE deactivated IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE identities SET same_business = 0 WHERE same_business IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE identities SET blocked = 0 WHERE blocked IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE identities RENAME TO identities_old
            """.trimIndent())
            // Apart from identity_id and the three flag columns, every column in this definition
            // stays nullable with a NULL default.
            execSQL("""
                CREATE TABLE identities (
                  identity_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  photo_last_updated INTEGER DEFAULT NULL,
                  user_id INTEGER DEFAULT NULL,
                  deactivated INTEGER DEFAULT 0 NOT NULL,
                  same_business INTEGER DEFAULT 0 NOT NULL,
                  blocked_timestamp INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  blocked INTEGER DEFAULT 0 NOT NULL,
                  PRIMARY KEY (identity_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO identities SELECT * FROM identities_old
            """.trimIndent())
            execSQL("""
                DROP TABLE identities_old
            """.trimIndent())
        }

        // linked_notes. The primary key spans guid and linked_notebook_guid, so a row is deleted
        // if either part is NULL. Keeping such a row would break the NOT NULL key of the new
        // table.
        db.transaction {
            execSQL("""
                DELETE FROM linked_notes WHERE (guid IS NULL OR linked_notebook_guid IS NULL)
            """.trimIndent())
            // NULL state_mask values become 0, the column's new default.
            execSQL("""
                UPDATE linked_notes SET state_mask = 0 WHERE state_mask IS NULL
            """.trimIndent())
            // titleQuality uses -1 both as its new default and as the value for old NULLs. A row
            // with titleQuality NULL is therefore copied with -1, not 0.
            execSQL("""
                UPDATE linked_notes SET titleQuality = -1 WHERE titleQuality IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE linked_notes RENAME TO linked_notes_old
            """.trimIndent())
            // Other NOT NULL columns without defaults, such as title, content_length,
            // content_hash, created and updated, are not patched above. Every old row must already
            // hold them, or the copy fails.
            execSQL("""
                CREATE TABLE linked_notes (
                    guid TEXT NOT NULL,
                    notebook_guid TEXT NOT NULL,
                    title TEXT NOT NULL,
                    content_length INTEGER NOT NULL,
                    content_hash TEXT NOT NULL,
                    created INTEGER NOT NULL,
                    updated INTEGER NOT NULL,
                    deleted INTEGER NOT NULL DEFAULT 0,
                    is_active INTEGER NOT NULL DEFAULT 0,
                    usn INTEGER NOT NULL DEFAULT 0,
                    cached INTEGER NOT NULL DEFAULT 0,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    city TEXT DEFAULT NULL,
                    state TEXT DEFAULT NULL,
                    country TEXT DEFAULT NULL,
                    subject_date INTEGER DEFAULT NULL,
                    latitude REAL DEFAULT NULL,
                    longitude REAL DEFAULT NULL,
                    altitude REAL DEFAULT NULL,
                    author TEXT DEFAULT NULL,
                    source TEXT DEFAULT NULL,
                    source_url TEXT DEFAULT NULL,
                    source_app TEXT DEFAULT NULL,
                    task_date INTEGER DEFAULT NULL,
                    task_complete_date INTEGER DEFAULT NULL,
                    task_due_date INTEGER DEFAULT NULL,
                    place_name TEXT DEFAULT NULL,
                    content_class TEXT DEFAULT NULL,
                    note_share_date INTEGER DEFAULT NULL,
                    note_share_key TEXT DEFAULT NULL,
                    linked_notebook_guid TEXT NOT NULL,
                    creator_id INTEGER NOT NULL DEFAULT 0,
                    last_editor_id INTEGER NOT NULL DEFAULT 0,
                    conflict_guid TEXT DEFAULT NULL,
                    state_mask INTEGER NOT NULL DEFAULT 0,
                    titleQuality INTEGER NOT NULL DEFAULT -1,
                    note_restrictions INTEGER NOT NULL DEFAULT 0,
                    last_viewed INTEGER NOT NULL DEFAULT 0,
                    string_group TEXT DEFAULT NULL,
                    title_num_val TEXT NOT NULL DEFAULT "0",
                    was_moved INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid, linked_notebook_guid)
                );
            """.trimIndent())
            // Copies by position, so the old linked_notes must have these columns in this order. A
            // row that repeats an existing (guid, linked_notebook_guid) pair stops the copy with a
            // constraint error.
            execSQL("""
                INSERT INTO linked_notes SELECT * FROM linked_notes_old
            """.trimIndent())
            execSQL("""
                DROP TABLE linked_notes_old
            """.trimIndent())
            // The indexes are built only once the data is in place and the renamed copy, along
            // with any indexes of the same names, has been dropped.
            execSQL("""
                CREATE INDEX index_linked_notes_content_class ON linked_notes (content_class)
            """.trimIndent())
            // is_active and note_restrictions lead this index, so a query that matches both and
            // orders by newest created can read rows in index order without sorting.
            execSQL("""
                CREATE INDEX index_linked_notes_created ON linked_notes (is_active, note_restrictions, created DESC)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_linked_notes_notebook_guid ON linked_notes (linked_notebook_guid)
            """.trimIndent())
            // LOCALIZED and UNICODE are collations that Android's SQLite registers on its
            // connections. string_group appears twice so that ties under the locale-aware order
            // are broken by the Unicode order, then by title_num_val, and finally by the title
            // itself.
            execSQL("""
                CREATE INDEX index_linked_notes_title ON linked_notes (
                     is_active,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val ASC,
                     title COLLATE LOCALIZED ASC
                     );
            """.trimIndent())
            // Uses the same ordering as the index above but starts with notebook_guid, so it fits
            // title-sorted listings inside one notebook. Here title_num_val is also compared under
            // LOCALIZED.
            execSQL("""
                CREATE INDEX index_linked_notes_title_notebook_guid ON linked_notes (
                     notebook_guid,
                     is_active,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val COLLATE LOCALIZED ASC,
                     title COLLATE LOCALIZED ASC
                );
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_linked_notes_updated ON linked_notes (is_active, note_restrictions, updated DESC)
            """.trimIndent())
            // The same three names are dropped again, and then recreated on notes, in the notes
            // block further down. IF EXISTS keeps each DROP from failing when no such trigger is
            // present.
            execSQL("""
                DROP TRIGGER IF EXISTS notes_insert_string_group
            """.trimIndent())
            execSQL("""
                DROP TRIGGER IF EXISTS notes_update_string_group
            """.trimIndent())
            execSQL("""
                DROP TRIGGER IF EXISTS notes_update_upload_state
            """.trimIndent())
            // After each inserted row, string_group is first looked up in string_grouping_lookup
            // by the title's first character. If no row matches, the subquery yields NULL and the
            // second UPDATE falls back to that character upper-cased. title_num_val gets the title
            // times 1, which SQLite evaluates from the title's leading number, or 0 if there is
            // none. Example: with no lookup rows, title '12 ideas' gives string_group '1' and
            // title_num_val '12', and title 'abc' gives 'A' and '0'.
            execSQL("""
                CREATE TRIGGER trigger_linked_notes_insert_string_group
                AFTER INSERT ON linked_notes
                FOR EACH ROW

                BEGIN
                    UPDATE linked_notes
SET string_group = (
       SELECT group_char
       FROM string_grouping_lookup
       WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE linked_notes.guid = NEW.guid;

UPDATE linked_notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (linked_notes.guid = NEW.guid AND string_group IS NULL);

UPDATE linked_notes
SET title_num_val = NEW.title * 1
WHERE linked_notes.guid = NEW.guid;
                END
            """.trimIndent())
            // Runs the same three updates as the insert trigger, but fires only when an UPDATE
            // names title in its SET list. Updates to other columns leave string_group and
            // title_num_val as they were. The trigger's own updates set only those two columns, so
            // they do not fire it again.
            execSQL("""
                CREATE TRIGGER trigger_linked_notes_update_string_group
                AFTER UPDATE OF title ON linked_notes
                FOR EACH ROW

                BEGIN
                    UPDATE linked_notes
SET string_group = (
       SELECT group_char
       FROM string_grouping_lookup
       WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE linked_notes.guid = NEW.guid;

UPDATE linked_notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (linked_notes.guid = NEW.guid AND string_group IS NULL);

UPDATE linked_notes
SET title_num_val = NEW.title * 1
WHERE linked_notes.guid = NEW.guid;
                END
            """.trimIndent())
            // No BEFORE or AFTER is written, so SQLite creates this as a BEFORE trigger. It fires
            // when an UPDATE sets dirty, the new value is 1, and note_upload_state already has a
            // row for the old guid; it then sets that row's edited_during_upload to 1. A note with
            // no upload-state row is left alone.
            execSQL("""
                CREATE TRIGGER trigger_linked_notes_update_upload_state

                UPDATE OF dirty ON linked_notes
                FOR EACH ROW WHEN NEW.dirty = 1
                     AND EXISTS (
                          SELECT s.note_guid
                          FROM note_upload_state s
                          WHERE s.note_guid = OLD.guid
                          )

                BEGIN
                     UPDATE note_upload_state
                     SET edited_during_upload = 1
                     WHERE note_guid = OLD.guid;
                END
            """.trimIndent())
            // Fires after any update of a linked_notes row whose new values have dirty 0 and
            // was_moved 1, and resets was_moved to 0 for rows with that guid. Example: changing
            // dirty from 1 to 0 on a row with was_moved 1 leaves it with was_moved 0. The inner
            // update writes was_moved 0, so the WHEN condition no longer holds if the trigger is
            // reached again.
            execSQL("""
                CREATE TRIGGER trigger_linked_notes_update_was_moved
                AFTER UPDATE ON linked_notes WHEN (NEW.dirty = 0 AND NEW.was_moved = 1)

                BEGIN
                     UPDATE linked_notes
                     SET was_moved = 0
                     WHERE guid = NEW.guid;
                END
            """.trimIndent())
        }

        // linked_note_tag keeps its data. Its two indexes are dropped under their old names and
        // created under index_ names that cover both column orders, so a lookup by note or by tag
        // each has a matching leading column.
        db.transaction {
            execSQL("""
                DROP INDEX IF EXISTS linked_note_tag_idx
            """.trimIndent())
            execSQL("""
                DROP INDEX IF EXISTS linked_tag_note_idx
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_linked_note_tag ON linked_note_tag (note_guid, tag_guid)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_linked_tag_note ON linked_note_tag (tag_guid, note_guid)
            """.trimIndent())
        }

        // linked_resources. Rows without a guid are removed, and NULL attachment values become 0,
        // before the rebuild. note_guid, mime, hash, length, has_recognition and
        // linked_notebook_guid are NOT NULL with no patch here, so old rows must already carry
        // them.
        db.transaction {
            execSQL("""
                DELETE FROM linked_resources WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE linked_resources SET attachment = 0 WHERE attachment IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE linked_resources RENAME TO linked_resources_old
            """.trimIndent())
            // The key lists linked_notebook_guid before guid, which is the reverse of linked_notes
            // and linked_tags_table. That order decides which column leads the key's automatic
            // index.
            execSQL("""
                CREATE TABLE linked_resources (
                  guid TEXT NOT NULL,
                  note_guid TEXT NOT NULL,
                  resource_file TEXT DEFAULT NULL,
                  mime TEXT NOT NULL,
                  width INTEGER DEFAULT NULL,
                  height INTEGER DEFAULT NULL,
                  usn INTEGER DEFAULT NULL,
                  hash TEXT NOT NULL,
                  cached INTEGER NOT NULL DEFAULT 0,
                  length INTEGER NOT NULL,
                  dirty INTEGER NOT NULL DEFAULT 0,
                  has_recognition INTEGER NOT NULL,
                  source_url TEXT DEFAULT NULL,
                  timestamp INTEGER DEFAULT NULL,
                  latitude REAL DEFAULT NULL,
                  longitude REAL DEFAULT NULL,
                  altitude REAL DEFAULT NULL,
                  camera_make TEXT DEFAULT NULL,
                  camera_model TEXT DEFAULT NULL,
                  filename TEXT DEFAULT NULL,
                  attachment INTEGER NOT NULL DEFAULT 0,
                  linked_notebook_guid TEXT NOT NULL,
                  reco_cached INTEGER NOT NULL DEFAULT 0,
                  ink_signature TEXT DEFAULT NULL,
                  PRIMARY KEY (linked_notebook_guid, guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO linked_resources SELECT * FROM linked_resources_old
            """.trimIndent())
            execSQL("""
                DROP TABLE linked_resources_old
            """.trimIndent())
            // Index on note_guid, created after the copy is dropped, for lookups of a note's
            // resources.
            execSQL("""
                CREATE INDEX index_linked_resources_note_guid ON linked_resources (note_guid)
            """.trimIndent())
        }

        // linked_search_history. _id becomes an AUTOINCREMENT key, and rows whose _id is NULL are
        // removed before the copy.
        db.transaction {
            execSQL("""
                DELETE FROM linked_search_history WHERE _id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE linked_search_history RENAME TO linked_search_history_old
            """.trimIndent())
            // query is wrapped in backticks because QUERY is an SQLite keyword. The quoting makes
            // SQLite read it as a column name.
            execSQL("""
                CREATE TABLE linked_search_history (
                  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                  `query` TEXT NOT NULL,
                  updated INTEGER DEFAULT NULL,
                  linked_notebook_guid TEXT DEFAULT NULL
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO linked_search_history SELECT * FROM linked_search_history_old
            """.trimIndent())
            execSQL("""
                DROP TABLE linked_search_history_old
            """.trimIndent())
            // Unique index. If the copied rows contain the same query text twice, creating it
            // fails and the migration stops, so old rows must already be distinct by query.
            execSQL("""
                CREATE UNIQUE INDEX index_linked_search_history_query ON linked_search_history (`query`)
            """.trimIndent())
        }

        // linked_tags_table. Both parts of the key must be non-NULL, so rows missing either one
        // are deleted, and NULL id_type values become 0. name is NOT NULL without a patch, so old
        // rows must already have a name.
        db.transaction {
            execSQL("""
                DELETE FROM linked_tags_table WHERE guid IS NULL OR linked_notebook_guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE linked_tags_table SET id_type = 0 WHERE id_type IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE linked_tags_table RENAME TO linked_tags_table_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE linked_tags_table (
                  guid TEXT NOT NULL,
                  parent_guid TEXT DEFAULT NULL,
                  name TEXT NOT NULL,
                  usn INTEGER NOT NULL DEFAULT 0,
                  dirty INTEGER NOT NULL DEFAULT 0,
                  linked_notebook_guid TEXT NOT NULL,
                  id_type INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY (guid, linked_notebook_guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO linked_tags_table SELECT * FROM linked_tags_table_old
            """.trimIndent())
            execSQL("""
                DROP TABLE linked_tags_table_old
            """.trimIndent())
            // The primary key starts with guid, so it cannot serve filters on linked_notebook_guid
            // alone. This separate index covers those filters.
            execSQL("""
                CREATE INDEX index_linked_tags_table_linked_notebook_guid ON linked_tags_table (linked_notebook_guid)
            """.trimIndent())
        }

        // message_attachments. id becomes the key, and rows without it are deleted. message_id,
        // message_thread_id, ordering, type and user_id are NOT NULL with no patch, so old rows
        // must already hold them.
        db.transaction {
            execSQL("""
                DELETE FROM message_attachments WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE message_attachments RENAME TO message_attachments_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE message_attachments (
                  id INTEGER NOT NULL,
                  guid TEXT DEFAULT NULL,
                  message_id INTEGER NOT NULL,
                  message_thread_id INTEGER NOT NULL,
                  ordering INTEGER NOT NULL,
                  shard_id TEXT DEFAULT NULL,
                  type INTEGER NOT NULL,
                  title TEXT DEFAULT NULL,
                  user_id INTEGER NOT NULL,
                  note_store_url TEXT DEFAULT NULL,
                  web_prefix_url TEXT DEFAULT NULL,
                  snippet TEXT DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO message_attachments SELECT * FROM message_attachments_old
            """.trimIndent())
            execSQL("""
                DROP TABLE message_attachments_old
            """.trimIndent())
            // Composite index for finding attachments by message and thread together, the same
            // pair that keys the messages table.
            execSQL("""
                CREATE INDEX index_message_attachments_message_id_message_thread_id ON message_attachments (message_id, message_thread_id)
            """.trimIndent())
        }

        // messages. No rows are deleted, so message_id, message_thread_id, sender_id and sent_at
        // must already be non-NULL. Only NULL reshare_message values are turned into 0.
        db.transaction {
            execSQL("""
                UPDATE messages SET reshare_message = 0 WHERE reshare_message IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE messages RENAME TO messages_old
            """.trimIndent())
            // received_at falls back to CURRENT_TIMESTAMP only for inserts that leave it out.
            // Copied rows keep their old value, including NULL.
            execSQL("""
                    CREATE TABLE messages (
                        message_id INTEGER NOT NULL,
                        message_thread_id INTEGER NOT NULL,
                        sender_id INTEGER NOT NULL,
                        sent_at INTEGER NOT NULL,
                        message_body TEXT DEFAULT NULL,
                        received_at INTEGER DEFAULT CURRENT_TIMESTAMP,
                        reshare_message INTEGER NOT NULL DEFAULT 0,
                        event_id INTEGER DEFAULT NULL,
                        PRIMARY KEY (message_id, message_thread_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO messages SELECT * FROM messages_old
            """.trimIndent())
            execSQL("""
                DROP TABLE messages_old
            """.trimIndent())
        }

        // message_thread_changes. The key is (id, message_thread_id), so rows with either part
        // NULL are deleted. The remaining columns all stay nullable.
        db.transaction {
            execSQL("""
                DELETE FROM message_thread_changes WHERE id IS NULL OR message_thread_id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE message_thread_changes RENAME TO message_thread_changes_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE message_thread_changes (
                  id INTEGER NOT NULL,
                  change_type INTEGER DEFAULT NULL,
                  message_thread_id INTEGER NOT NULL,
                  changed_by_user_id INTEGER DEFAULT NULL,
                  changed_at INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  string_value TEXT DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id, message_thread_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO message_thread_changes SELECT * FROM message_thread_changes_old
            """.trimIndent())
            execSQL("""
                DROP TABLE message_thread_changes_old
            """.trimIndent())
        }

        // message_threads. Rows without message_thread_id are dropped, and NULL group_thread
        // values become 0. Every other column stays nullable.
        db.transaction {
            execSQL("""
                DELETE FROM message_threads WHERE message_thread_id IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE message_threads SET group_thread = 0 WHERE group_thread IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE message_threads RENAME TO message_threads_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE message_threads (
                        message_thread_id INTEGER NOT NULL,
                        snippet TEXT DEFAULT NULL,
                        max_message_id INTEGER DEFAULT NULL,
                        last_read_message_id INTEGER DEFAULT NULL,
                        max_deleted_message_id INTEGER DEFAULT NULL,
                        local_last_read_message_id INTEGER DEFAULT NULL,
                        local_max_deleted_message_id INTEGER DEFAULT NULL,
                        name TEXT DEFAULT NULL,
                        group_thread INTEGER NOT NULL DEFAULT 0,
                        event_id INTEGER DEFAULT NULL,
                        original_outbound_thread_id INTEGER DEFAULT NULL,
                        PRIMARY KEY (message_thread_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO message_threads SELECT * FROM message_threads_old
            """.trimIndent())
            execSQL("""
                DROP TABLE message_threads_old
            """.trimIndent())
            // Index on original_outbound_thread_id, created after the old copy is dropped, for
            // lookups by that column.
            execSQL("""
                CREATE INDEX index_message_threads_original_outbound_thread_id ON message_threads (original_outbound_thread_id)
            """.trimIndent())
        }

        // notebooks. guid becomes the key, and NULL note_count, nb_order and downloaded values
        // become 0. usn and offline are NOT NULL with no default and no patch, so old rows must
        // already hold them.
        db.transaction {
            execSQL("""
                DELETE FROM notebooks WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE notebooks SET note_count = 0 WHERE note_count IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE notebooks SET nb_order = 0 WHERE nb_order IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE notebooks SET downloaded = 0 WHERE downloaded IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE notebooks RENAME TO notebooks_old
            """.trimIndent())
            // name_num_val and stack_num_val are INTEGER columns filled by the triggers below with
            // the name or stack times 1. A name like '7 Trips' gives 7, and a name with no leading
            // number gives 0.
            execSQL("""
                CREATE TABLE notebooks (
                    guid TEXT NOT NULL,
                    name TEXT DEFAULT NULL,
                    usn INTEGER NOT NULL,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    stack TEXT DEFAULT NULL,
                    offline INTEGER NOT NULL,
                    published INTEGER NOT NULL DEFAULT 0,
                    published_uri TEXT DEFAULT NULL,
                    published_description TEXT DEFAULT NULL,
                    shared_notebook_ids TEXT DEFAULT NULL,
                    note_count INTEGER NOT NULL DEFAULT 0,
                    nb_order INTEGER NOT NULL DEFAULT 0,
                    deleted INTEGER NOT NULL DEFAULT 0,
                    size INTEGER NOT NULL DEFAULT 0,
                    downloaded INTEGER NOT NULL DEFAULT 0,
                    name_string_group TEXT DEFAULT NULL,
                    name_num_val INTEGER DEFAULT 0,
                    stack_string_group TEXT DEFAULT NULL,
                    stack_num_val INTEGER DEFAULT 0,
                    service_created INTEGER DEFAULT 0,
                    service_updated INTEGER DEFAULT 0,
                    PRIMARY KEY (guid)
                )
            """.trimIndent())
            execSQL("""
                INSERT INTO notebooks SELECT * FROM notebooks_old
            """.trimIndent())
            execSQL("""
                DROP TABLE notebooks_old
            """.trimIndent())
            // Orders notebooks by name group, then by the numeric prefix, then by name under the
            // locale collation, and finally under the Unicode collation.
            execSQL("""
                CREATE INDEX index_notebooks_name ON notebooks (
                    name_string_group COLLATE LOCALIZED ASC,
                    name_num_val ASC,
                    name COLLATE LOCALIZED ASC,
                    name COLLATE UNICODE ASC
                );
            """.trimIndent())
            // Removes a trigger that may still exist under the older name. The insert trigger is
            // created again just below as trigger_notebooks_insert_name_string_group.
            execSQL("""
                DROP TRIGGER IF EXISTS notebooks_insert_name_string_group
            """.trimIndent())
            // On insert, fills four derived columns. name_string_group and stack_string_group come
            // from string_grouping_lookup, with the upper-cased first character as fallback;
            // name_num_val and stack_num_val come from the leading number of name and stack.
            // Example with no lookup rows: name 'travel' and stack NULL give name_string_group 'T'
            // and name_num_val 0. stack_num_val and stack_string_group stay NULL, because NULL * 1
            // and substr of NULL are both NULL.
            execSQL("""
                CREATE TRIGGER trigger_notebooks_insert_name_string_group
                AFTER INSERT ON notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE notebooks
                    SET name_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.name, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET name_string_group = UPPER(substr(NEW.name, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND name_string_group IS NULL);

                    UPDATE notebooks
                    SET name_num_val = NEW.name * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_num_val = NEW.stack * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.stack, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())
            // Fires only when an UPDATE names the name column, yet it recomputes the stack fields
            // as well. An update that changes only stack does not fire it, so stack_string_group
            // and stack_num_val keep their previous values in that case.
            execSQL("""
                CREATE TRIGGER notebooks_update_name_string_group
                AFTER UPDATE OF name ON notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE notebooks
                    SET name_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.name, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET name_string_group = UPPER(substr(NEW.name, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND name_string_group IS NULL);

                    UPDATE notebooks
                    SET name_num_val = NEW.name * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_num_val = NEW.stack * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.stack, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END
            """.trimIndent())
        }

        // notes. Rows without a guid are deleted, NULL state_mask values become 0 and NULL
        // titleQuality values become -1, which are the defaults of the new table.
        db.transaction {
            execSQL("""
                DELETE FROM notes WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE notes SET state_mask = 0 WHERE state_mask IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE notes SET titleQuality = -1 WHERE titleQuality IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE notes RENAME TO notes_old
            """.trimIndent())
            // notebook_guid, title, content_length, content_hash, created and updated are NOT NULL
            // without defaults and get no patch above. Every old row must already hold them, or
            // the copy fails.
            execSQL("""
                CREATE TABLE notes (
                    guid TEXT NOT NULL,
                    notebook_guid TEXT NOT NULL,
                    title TEXT NOT NULL,
                    content_length INTEGER NOT NULL,
                    content_hash TEXT NOT NULL,
                    created INTEGER NOT NULL,
                    updated INTEGER NOT NULL,
                    deleted INTEGER NOT NULL DEFAULT 0,
                    is_active INTEGER NOT NULL DEFAULT 0,
                    usn INTEGER NOT NULL DEFAULT 0,
                    cached INTEGER NOT NULL DEFAULT 0,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    city TEXT DEFAULT NULL,
                    state TEXT DEFAULT NULL,
                    country TEXT DEFAULT NULL,
                    subject_date INTEGER DEFAULT NULL,
                    latitude REAL DEFAULT NULL,
                    longitude REAL DEFAULT NULL,
                    altitude REAL DEFAULT NULL,
                    author TEXT DEFAULT NULL,
                    source TEXT DEFAULT NULL,
                    source_url TEXT DEFAULT NULL,
                    source_app TEXT DEFAULT NULL,
                    note_share_date INTEGER DEFAULT NULL,
                    note_share_key TEXT DEFAULT NULL,
                    task_date INTEGER DEFAULT NULL,
                    task_complete_date INTEGER DEFAULT NULL,
                    task_due_date INTEGER DEFAULT NULL,
                    place_name TEXT DEFAULT NULL,
                    content_class TEXT DEFAULT NULL,
                    conflict_guid TEXT DEFAULT NULL,
                    last_editor_id INTEGER NOT NULL DEFAULT 0,
                    state_mask INTEGER NOT NULL DEFAULT 0,
                    titleQuality INTEGER NOT NULL DEFAULT -1,
                    note_restrictions INTEGER NOT NULL DEFAULT 0,
                    last_viewed INTEGER NOT NULL DEFAULT 0,
                    size INTEGER NOT NULL DEFAULT 0,
                    size_delta INTEGER NOT NULL DEFAULT 0,
                    string_group TEXT DEFAULT NULL,
                    title_num_val TEXT NOT NULL DEFAULT "0",
                    unjoined_nb_shard TEXT DEFAULT NULL,
                    PRIMARY KEY (guid)
                );
            """.trimIndent())
            // Copies by position. Any difference in column count from the old notes table makes
            // this fail. The same count in a different order puts values into the wrong columns.
            execSQL("""
                INSERT INTO notes SELECT * FROM notes_old
            """.trimIndent())
            execSQL("""
                DROP TABLE notes_old
            """.trimIndent())
            // The indexes on the new notes table are created here, after the old copy and any
            // indexes it carried are gone.
            execSQL("""
                CREATE INDEX index_notes_content_class ON notes (content_class)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_notes_created ON notes (is_active, note_restrictions, created DESC)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_notes_notebook_guid ON notes (notebook_guid)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_notes_size ON notes (size)
            """.trimIndent())
            // Title ordering within a notebook. The equality filters notebook_guid, is_active and
            // note_restrictions come first, followed by the same group, numeric and title ordering
            // used for linked notes.
            execSQL("""
                CREATE INDEX index_notes_title ON notes (
                     notebook_guid,
                     is_active,
                     note_restrictions,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val COLLATE LOCALIZED ASC,
                     title COLLATE LOCALIZED ASC
                );
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_notes_updated ON notes (is_active, note_restrictions, updated DESC)
            """.trimIndent())
            // Triggers on the notes table went away with notes_old when it was dropped. IF EXISTS
            // lets these drops succeed either way before the names are reused just below.
            execSQL("""
                DROP TRIGGER IF EXISTS notes_insert_string_group
            """.trimIndent())
            execSQL("""
                DROP TRIGGER IF EXISTS notes_update_string_group
            """.trimIndent())
            execSQL("""
                DROP TRIGGER IF EXISTS notes_update_upload_state
            """.trimIndent())
            // Same derivation as the linked notes insert trigger, applied to notes: the group is
            // looked up by the first title character with an upper-cased fallback, and
            // title_num_val is taken from the title's leading number.
            execSQL("""
                CREATE TRIGGER notes_insert_string_group
                AFTER INSERT ON notes
                FOR EACH ROW

                BEGIN
                    UPDATE notes
SET string_group = (
    SELECT group_char
    FROM string_grouping_lookup
    WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE notes.guid = NEW.guid;

UPDATE notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (notes.guid = NEW.guid AND string_group IS NULL);

UPDATE notes
SET title_num_val = NEW.title * 1
WHERE notes.guid = NEW.guid;
                END
            """.trimIndent())
            // Runs only when an UPDATE names title. Its own updates touch only string_group and
            // title_num_val, so they do not set it off again.
            execSQL("""
                CREATE TRIGGER notes_update_string_group
                AFTER UPDATE OF title ON notes
                FOR EACH ROW

                BEGIN
                    UPDATE notes
SET string_group = (
    SELECT group_char
    FROM string_grouping_lookup
    WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE notes.guid = NEW.guid;

UPDATE notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (notes.guid = NEW.guid AND string_group IS NULL);

UPDATE notes
SET title_num_val = NEW.title * 1
WHERE notes.guid = NEW.guid;
                END
            """.trimIndent())
            // No timing is written, so by SQLite's default this is also a BEFORE trigger. When
            // dirty is set to 1 on a note that has a note_upload_state row, that row's
            // edited_during_upload is set to 1.
            execSQL("""
                CREATE TRIGGER notes_update_upload_state
                UPDATE OF dirty ON notes
                FOR EACH ROW
                WHEN NEW.dirty = 1
                    AND EXISTS (
                        SELECT s.note_guid
                        FROM note_upload_state s
                        WHERE s.note_guid = OLD.guid
                    )

                BEGIN
                     UPDATE note_upload_state
                     SET edited_during_upload = 1
                     WHERE note_guid = OLD.guid;
                END
            """.trimIndent())
        }

        // note_tag gets the same index renaming as linked_note_tag, with both column orders
        // indexed under index_ names while the table data stays untouched.
        db.transaction {
            execSQL("""
                DROP INDEX IF EXISTS note_tag_idx
            """.trimIndent())
            execSQL("""
                DROP INDEX IF EXISTS tag_note_idx
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_note_tag ON note_tag (note_guid, tag_guid)
            """.trimIndent())
            execSQL("""
                CREATE INDEX index_tag_note ON note_tag (tag_guid, note_guid)
            """.trimIndent())
        }

        // note_upload_state. note_guid is the key, so rows without it are deleted, and NULL
        // edited_during_upload values become 0 before the copy.
        db.transaction {
            execSQL("""
                DELETE FROM note_upload_state WHERE note_guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE note_upload_state SET edited_during_upload = 0 WHERE edited_during_upload IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE note_upload_state RENAME TO note_upload_state_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE note_upload_state (
                    note_guid TEXT NOT NULL,
                    edited_during_upload INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (note_guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO note_upload_state SELECT * FROM note_upload_state_old
            """.trimIndent())
            execSQL("""
                DROP TABLE note_upload_state_old
            """.trimIndent())
        }

        // outbound_message_attachments. id becomes the key, and rows without it are deleted.
        // outbound_message_id, ordering and type must already be non-NULL in every old row.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_message_attachments WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_message_attachments RENAME TO outbound_message_attachments_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE outbound_message_attachments (
                  id INTEGER NOT NULL,
                  guid TEXT DEFAULT NULL,
                  outbound_message_id INTEGER NOT NULL,
                  ordering INTEGER NOT NULL,
                  shard_id TEXT DEFAULT NULL,
                  type INTEGER NOT NULL,
                  title TEXT DEFAULT NULL,
                  snippet TEXT DEFAULT NULL,
                  privilege INTEGER DEFAULT NULL,
                  user_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_message_attachments SELECT * FROM outbound_message_attachments_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_message_attachments_old
            """.trimIndent())
        }

        // outbound_messages. Rows without an id are removed, and NULL fail_type and
        // reshare_message values become 0. sent_at, last_send_attempt and send_attempt_count are
        // NOT NULL but not patched, so old rows must already have them.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_messages WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE outbound_messages SET fail_type = 0 WHERE fail_type IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE outbound_messages SET reshare_message = 0 WHERE reshare_message IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_messages RENAME TO outbound_messages_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE outbound_messages (
                        id INTEGER NOT NULL,
                        destination_message_thread_id INTEGER DEFAULT NULL,
                        outbound_message_thread_id INTEGER DEFAULT NULL,
                        sent_at INTEGER NOT NULL,
                        message_body TEXT DEFAULT NULL,
                        send_attempt_count INTEGER NOT NULL DEFAULT 0,
                        last_send_attempt INTEGER NOT NULL,
                        event_id INTEGER DEFAULT NULL,
                        fail_type INTEGER NOT NULL DEFAULT 0,
                        reshare_message INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_messages SELECT * FROM outbound_messages_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_messages_old
            """.trimIndent())
        }

        // outbound_message_thread_changes. id becomes the only NOT NULL column and the key, and
        // rows lacking it are dropped.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_message_thread_changes WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_message_thread_changes RENAME TO outbound_message_thread_changes_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE outbound_message_thread_changes (
                  id INTEGER NOT NULL,
                  change_type INTEGER DEFAULT NULL,
                  destination_message_thread_id INTEGER DEFAULT NULL,
                  outbound_message_thread_id INTEGER DEFAULT NULL,
                  string_value TEXT DEFAULT NULL,
                  sent_at INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_message_thread_changes SELECT * FROM outbound_message_thread_changes_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_message_thread_changes_old
            """.trimIndent())
        }

        // outbound_message_threads keeps three columns. NULL group_thread and fail_type values
        // become 0, and the AUTOINCREMENT id continues above the largest copied id.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_message_threads WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE outbound_message_threads SET group_thread = 0 WHERE group_thread IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE outbound_message_threads SET fail_type = 0 WHERE fail_type IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_message_threads RENAME TO outbound_message_threads_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE outbound_message_threads (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        group_thread INTEGER NOT NULL DEFAULT 0,
                        fail_type INTEGER NOT NULL DEFAULT 0
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_message_threads SELECT * FROM outbound_message_threads_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_message_threads_old
            """.trimIndent())
        }

        // outbound_reshare_recipients. Rows without an id are deleted. thread_id is NOT NULL
        // without a patch, so old rows must already carry it.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_reshare_recipients WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_reshare_recipients RENAME TO outbound_reshare_recipients_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE outbound_reshare_recipients (
                  id INTEGER NOT NULL,
                  thread_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_reshare_recipients SELECT * FROM outbound_reshare_recipients_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_reshare_recipients_old
            """.trimIndent())
        }

        // outbound_thread_contacts. Rows without an id are deleted and NULL fail_type values
        // become 0. outbound_thread_id must already be set in every old row.
        db.transaction {
            execSQL("""
                DELETE FROM outbound_thread_contacts WHERE id IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE outbound_thread_contacts SET fail_type = 0 WHERE fail_type IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE outbound_thread_contacts RENAME TO outbound_thread_contacts_old
            """.trimIndent())
            execSQL("""
                CREATE TABLE outbound_thread_contacts (
                  id INTEGER NOT NULL,
                  outbound_thread_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  fail_type INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO outbound_thread_contacts SELECT * FROM outbound_thread_contacts_old
            """.trimIndent())
            execSQL("""
                DROP TABLE outbound_thread_contacts_old
            """.trimIndent())
        }

        // Hands the open database to NotebookDbUtil.migrateRemoteNotebooks after the outbound
        // tables and before resources. The call is not wrapped in a db.transaction block here, and
        // any exception it throws ends migrate before the remaining tables.
        NotebookDbUtil.migrateRemoteNotebooks(db)

        // resources. Rows without a guid are deleted, and NULL usn, length and attachment values
        // become 0. note_guid, hash and has_recognition are NOT NULL without a patch, so old rows
        // must hold them.
        db.transaction {
            execSQL("""
                DELETE FROM resources WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE resources SET usn = 0 WHERE usn IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE resources SET length = 0 WHERE length IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE resources SET attachment = 0 WHERE attachment IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE resources RENAME TO resources_old
            """.trimIndent())
            // Unlike linked_resources, mime is nullable here and guid alone forms the key.
            execSQL("""
                CREATE TABLE resources (
                  guid TEXT NOT NULL,
                  note_guid TEXT NOT NULL,
                  resource_file TEXT DEFAULT NULL,
                  mime TEXT DEFAULT NULL,
                  width INTEGER DEFAULT NULL,
                  height INTEGER DEFAULT NULL,
                  usn INTEGER NOT NULL DEFAULT 0,
                  hash TEXT NOT NULL,
                  cached INTEGER NOT NULL DEFAULT 0,
                  length INTEGER NOT NULL DEFAULT 0,
                  dirty INTEGER NOT NULL DEFAULT 0,
                  has_recognition INTEGER NOT NULL,
                  source_url TEXT DEFAULT NULL,
                  timestamp INTEGER DEFAULT NULL,
                  latitude REAL DEFAULT NULL,
                  longitude REAL DEFAULT NULL,
                  altitude REAL DEFAULT NULL,
                  camera_make TEXT DEFAULT NULL,
                  camera_model TEXT DEFAULT NULL,
                  filename TEXT DEFAULT NULL,
                  attachment INTEGER NOT NULL DEFAULT 0,
                  reco_cached INTEGER NOT NULL DEFAULT 0,
                  ink_signature TEXT DEFAULT NULL,
                  PRIMARY KEY (guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO resources SELECT * FROM resources_old
            """.trimIndent())
            execSQL("""
                DROP TABLE resources_old
            """.trimIndent())
            // Index on note_guid, rebuilt under its index_ name once the copy is dropped.
            execSQL("""
                CREATE INDEX index_resources_note_guid ON resources (note_guid)
            """.trimIndent())
        }

        // saved_searches. Rows without a guid are deleted. name, query, format, usn, dirty and the
        // three is_ flags are NOT NULL with no patch, so old rows must carry all of them.
        db.transaction {
            execSQL("""
                DELETE FROM saved_searches WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE saved_searches RENAME TO saved_searches_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE saved_searches (
                        guid TEXT NOT NULL,
                        name TEXT NOT NULL,
                        `query` TEXT NOT NULL,
                        format INTEGER NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        dirty INTEGER NOT NULL DEFAULT 0,
                        is_business INTEGER NOT NULL DEFAULT 0,
                        is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0,
                        is_include_account INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO saved_searches SELECT * FROM saved_searches_old
            """.trimIndent())
            execSQL("""
                DROP TABLE saved_searches_old
            """.trimIndent())
        }

        // search_results. Rows without an _id are dropped, and _id continues through
        // AUTOINCREMENT. search_def_id and guid must already be present in every old row.
        db.transaction {
            execSQL("""
                DELETE FROM search_results WHERE _id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE search_results RENAME TO search_results_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE search_results (
                        _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        search_def_id INTEGER NOT NULL,
                        guid TEXT NOT NULL
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO search_results SELECT * FROM search_results_old
            """.trimIndent())
            execSQL("""
                DROP TABLE search_results_old
            """.trimIndent())
        }

        // shared_nb. The key is the pair (notebook_guid, user_row_id), so rows with either part
        // NULL are deleted. A duplicate pair would stop the copy.
        db.transaction {
            execSQL("""
                DELETE FROM shared_nb WHERE notebook_guid IS NULL OR user_row_id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE shared_nb RENAME TO shared_nb_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE shared_nb (
                        notebook_guid TEXT NOT NULL,
                        user_row_id TEXT NOT NULL,
                        PRIMARY KEY (notebook_guid, user_row_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO shared_nb SELECT * FROM shared_nb_old
            """.trimIndent())
            execSQL("""
                DROP TABLE shared_nb_old
            """.trimIndent())
            // Created after the copy is dropped. The index name is spelled out here and must stay
            // exactly as written for anything that compares index names, such as Room's schema
            // check.
            execSQL("""
                CREATE INDEX index_shared_notebooks_notebook_guid ON shared_nb (notebook_guid)
            """.trimIndent())
        }

        // shared_notes. No clean-up runs, so every old row must already have all four columns
        // non-NULL and be unique on (note_guid, recipient_identity).
        db.transaction {
            execSQL("""
                ALTER TABLE shared_notes RENAME TO shared_notes_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE shared_notes (
                        note_guid TEXT NOT NULL,
                        user_id INTEGER NOT NULL,
                        recipient_identity INTEGER NOT NULL,
                        privilege INTEGER NOT NULL,
                        PRIMARY KEY (note_guid, recipient_identity)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO shared_notes SELECT * FROM shared_notes_old
            """.trimIndent())
            execSQL("""
                DROP TABLE shared_notes_old
            """.trimIndent())
            // The key starts with note_guid, so it cannot serve lookups by recipient alone. This
            // index on recipient_identity covers them.
            execSQL("""
                CREATE INDEX index_shared_notes_recipient_identity_id ON shared_notes (recipient_identity)
            """.trimIndent())
        }

        // shortcuts_log. The old table gains an id column through ALTER TABLE ADD, which appends a
        // nullable column. The new table's id is then filled from the old rowid by the named
        // column list below, not by SELECT *.
        db.transaction {
            execSQL("""
                ALTER TABLE shortcuts_log ADD id INTEGER
            """.trimIndent())
            // caused_local_modification becomes NOT NULL, so its NULLs are set to 0. shortcut_type
            // has no patch and must already be set.
            execSQL("""
                UPDATE shortcuts_log SET caused_local_modification = 0 WHERE caused_local_modification IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE shortcuts_log RENAME TO shortcuts_log_old
            """.trimIndent())
            // id sits last in this definition, and the INSERT below names the old columns in the
            // same order with rowid at the end. Old rows with rowids 3 and 7 keep ids 3 and 7, and
            // the next new row gets at least 8.
            execSQL("""
                    CREATE TABLE shortcuts_log (
                        shortcut_type TEXT NOT NULL,
                        identifier TEXT,
                        linked_notebook_guid TEXT,
                        caused_local_modification INTEGER NOT NULL DEFAULT 0,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
            """.trimIndent())
            // The old rowid fills the new id column
            execSQL("""
                INSERT INTO shortcuts_log
                SELECT shortcut_type,
                     identifier,
                     linked_notebook_guid,
                     caused_local_modification,
                     `rowid`
                FROM shortcuts_log_old
            """.trimIndent())
            execSQL("""
                DROP TABLE shortcuts_log_old
            """.trimIndent())
        }

        // smart_tags_table. No rows are deleted, so sticker_id must already be non-NULL and
        // distinct. NULL tag_linked, notebook_linked and notebook_business values become 0.
        db.transaction {
            execSQL("""
                UPDATE smart_tags_table SET tag_linked = 0 WHERE tag_linked IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE smart_tags_table SET notebook_linked = 0 WHERE notebook_linked IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE smart_tags_table SET notebook_business = 0 WHERE notebook_business IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE smart_tags_table RENAME TO smart_tags_table_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE smart_tags_table (
                        sticker_id INTEGER NOT NULL,
                        tag_guid TEXT DEFAULT NULL,
                        notebook_guid TEXT DEFAULT NULL,
                        tag_linked INTEGER NOT NULL DEFAULT 0,
                        notebook_linked INTEGER NOT NULL DEFAULT 0,
                        notebook_business INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (sticker_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO smart_tags_table SELECT * FROM smart_tags_table_old
            """.trimIndent())
            execSQL("""
                DROP TABLE smart_tags_table_old
            """.trimIndent())
        }

        // snippets_table. Rows without note_guid are dropped, and NULL res_count and
        // has_multiple_mime_types values become 0. usn is NOT NULL without a patch, so old rows
        // must already hold it.
        db.transaction {
            execSQL("""
                DELETE FROM snippets_table WHERE note_guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE snippets_table SET res_count = 0 WHERE res_count IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE snippets_table SET has_multiple_mime_types = 0 WHERE has_multiple_mime_types IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE snippets_table RENAME TO snippets_table_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE snippets_table (
                        note_guid TEXT NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        mime_type TEXT DEFAULT NULL,
                        res_count INTEGER NOT NULL DEFAULT 0,
                        has_multiple_mime_types INTEGER NOT NULL DEFAULT 0,
                        snippet TEXT DEFAULT NULL,
                        res_guid TEXT DEFAULT NULL,
                        bit_mask INTEGER DEFAULT 0, -- nullable
                        PRIMARY KEY (note_guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO snippets_table SELECT * FROM snippets_table_old
            """.trimIndent())
            execSQL("""
                DROP TABLE snippets_table_old
            """.trimIndent())
        }

        // string_grouping_lookup. start_char is the key that the title and name triggers compare
        // with the first character of the text, so rows without it are deleted. group_char may be
        // NULL, and a matched NULL group_char sends those triggers to their upper-cased fallback.
        db.transaction {
            execSQL("""
                DELETE FROM string_grouping_lookup WHERE start_char IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE string_grouping_lookup RENAME TO string_grouping_lookup_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE string_grouping_lookup (
                        start_char TEXT NOT NULL,
                        group_char TEXT DEFAULT NULL,
                        PRIMARY KEY (start_char)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO string_grouping_lookup SELECT * FROM string_grouping_lookup_old
            """.trimIndent())
            execSQL("""
                DROP TABLE string_grouping_lookup_old
            """.trimIndent())
        }

        // sync_errors. Rows with a NULL linked_notebook_guid are deleted because it is half of the
        // new key. guid, type and date are not cleaned here, so old rows must already have them.
        db.transaction {
            execSQL("""
                DELETE FROM sync_errors WHERE linked_notebook_guid IS NULL
            """.trimIndent())
            // recoverable_err and count are NOT NULL in the new table, so their NULLs become 0
            // before the positional copy.
            execSQL("""
                UPDATE sync_errors SET recoverable_err = 0 WHERE recoverable_err IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE sync_errors SET count = 0 WHERE count IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE sync_errors RENAME TO sync_errors_old
            """.trimIndent())
            // time falls back to CURRENT_TIMESTAMP only on inserts that leave it out. Copied rows
            // keep whatever the old table held.
            execSQL("""
                    CREATE TABLE sync_errors (
                        guid TEXT NOT NULL,
                        linked_notebook_guid TEXT NOT NULL,
                        type INTEGER NOT NULL,
                        date INTEGER NOT NULL,
                        count INTEGER NOT NULL DEFAULT 0,
                        error TEXT DEFAULT NULL,
                        usn INTEGER DEFAULT NULL,
                        time INTEGER DEFAULT CURRENT_TIMESTAMP,
                        content_hash TEXT DEFAULT NULL,
                        title_hash TEXT DEFAULT NULL,
                        recoverable_err INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid, linked_notebook_guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO sync_errors SELECT * FROM sync_errors_old
            """.trimIndent())
            execSQL("""
                DROP TABLE sync_errors_old
            """.trimIndent())
        }

        // tags_table. Rows without a guid are removed. name must already be set in every old row.
        db.transaction {
            execSQL("""
                DELETE FROM tags_table WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE tags_table RENAME TO tags_table_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE tags_table (
                        guid TEXT NOT NULL,
                        parent_guid TEXT DEFAULT NULL,
                        name TEXT NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        dirty INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO tags_table SELECT * FROM tags_table_old
            """.trimIndent())
            execSQL("""
                DROP TABLE tags_table_old
            """.trimIndent())
            // The unique index on name fails to build if two copied tags share a name, which stops
            // the migration. The old table must therefore already hold distinct names.
            execSQL("""
                CREATE UNIQUE INDEX index_tags_table_unique_name ON tags_table (name)
            """.trimIndent())
        }

        // user_info. Rows without user_id are deleted, then an id column is appended to the old
        // table before the rebuild. In the new table, id is the AUTOINCREMENT key and user_id is a
        // plain indexed column, so several rows may share a user_id.
        db.transaction {
            execSQL("""
                DELETE FROM user_info WHERE user_id IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE user_info ADD id INTEGER
            """.trimIndent())
            execSQL("""
                ALTER TABLE user_info RENAME TO user_info_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE user_info (
                        user_id INTEGER NOT NULL,
                        name TEXT DEFAULT NULL,
                        email TEXT DEFAULT NULL,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
            """.trimIndent())
            // The old rowid fills the new id column
            execSQL("""
                INSERT INTO user_info
                SELECT user_id, name, email, `rowid`
                FROM user_info_old
            """.trimIndent())
            execSQL("""
                DROP TABLE user_info_old
            """.trimIndent())
            // Index on user_id, since the key is now id and lookups by user_id cannot use it.
            execSQL("""
                CREATE INDEX index_user_info_user_id ON user_info (user_id)
            """.trimIndent())
        }

        // user_profile. user_id is the key, and rows without it are dropped. NULL same_business
        // values become 0.
        db.transaction {
            execSQL("""
                DELETE FROM user_profile WHERE user_id IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE user_profile SET same_business = 0 WHERE same_business IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE user_profile RENAME TO user_profile_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE user_profile (
                        user_id INTEGER NOT NULL,
                        name TEXT DEFAULT NULL,
                        email TEXT DEFAULT NULL,
                        username TEXT DEFAULT NULL,
                        time_joined INTEGER DEFAULT NULL,
                        photo_last_updated INTEGER DEFAULT NULL,
                        photo_url TEXT DEFAULT NULL,
                        same_business INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (user_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO user_profile SELECT * FROM user_profile_old
            """.trimIndent())
            execSQL("""
                DROP TABLE user_profile_old
            """.trimIndent())
        }

        // usn_state. Nothing is deleted: only initial_update_count and is_backfilling_business
        // become NOT NULL, and both are patched to 0 here. usn, business_usn and msg_max_event_id
        // stay nullable.
        db.transaction {
            execSQL("""
                UPDATE usn_state SET initial_update_count = 0 WHERE initial_update_count IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE usn_state SET is_backfilling_business = 0 WHERE is_backfilling_business IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE usn_state RENAME TO usn_state_old
            """.trimIndent())
            // id is a new AUTOINCREMENT key placed last, and the INSERT names its columns so that
            // the old rowid lands in it. A single old row with rowid 1 becomes id 1.
            execSQL("""
                    CREATE TABLE usn_state (
                        usn INTEGER DEFAULT 0,
                        business_usn INTEGER DEFAULT 0,
                        msg_max_event_id INTEGER DEFAULT 0,
                        initial_update_count INTEGER NOT NULL DEFAULT 0,
                        is_backfilling_business INTEGER NOT NULL DEFAULT 0,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
            """.trimIndent())
            // The old rowid fills the new id column
            execSQL("""
                INSERT INTO usn_state
                SELECT  usn,
                        business_usn,
                        msg_max_event_id,
                        initial_update_count,
                        is_backfilling_business,
                        `rowid`
                FROM usn_state_old
            """.trimIndent())
            execSQL("""
                DROP TABLE usn_state_old
            """.trimIndent())
        }

        // workspaces_membership. All three key columns must be non-NULL, so a row missing any of
        // them is deleted. The other columns stay nullable.
        db.transaction {
            execSQL("""
                DELETE FROM workspaces_membership WHERE (workspace_guid IS NULL OR recipient_type IS NULL OR recipient_id IS NULL)
            """.trimIndent())
            execSQL("""
                ALTER TABLE workspaces_membership RENAME TO workspaces_membership_old
            """.trimIndent())
            execSQL("""
                    CREATE TABLE workspaces_membership (
                        workspace_guid TEXT NOT NULL,
                        recipient_type INTEGER NOT NULL,
                        recipient_id INTEGER NOT NULL,
                        sharer_user_id INTEGER DEFAULT NULL,
                        entity_owner_id INTEGER DEFAULT NULL,
                        service_created INTEGER DEFAULT NULL,
                        service_updated INTEGER DEFAULT NULL,
                        privilege INTEGER DEFAULT NULL,
                        restrictions_for_manage INTEGER DEFAULT NULL,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id)
                );
            """.trimIndent())
            execSQL("""
                INSERT INTO workspaces_membership SELECT * FROM workspaces_membership_old
            """.trimIndent())
            execSQL("""
                DROP TABLE workspaces_membership_old
            """.trimIndent())
        }

        // workspaces. Rows without a guid are removed, and each NOT NULL counter or flag gets its
        // new default in place of NULL: 0 for six columns and 1 for workspace_type.
        db.transaction {
            execSQL("""
                DELETE FROM workspaces WHERE guid IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET sharing_update_counter = 0 WHERE sharing_update_counter IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET workspace_restrictions = 0 WHERE workspace_restrictions IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET notebook_restrictions = 0 WHERE notebook_restrictions IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET workspace_update_count = 0 WHERE workspace_update_count IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET needs_catch_up = 0 WHERE needs_catch_up IS NULL
            """.trimIndent())
            execSQL("""
                UPDATE workspaces SET is_dirty = 0 WHERE is_dirty IS NULL
            """.trimIndent())
            // The fallback for workspace_type is 1, matching its DEFAULT 1 below, so a NULL
            // workspace_type is copied as 1, not 0.
            execSQL("""
                UPDATE workspaces SET workspace_type = 1 WHERE workspace_type IS NULL
            """.trimIndent())
            execSQL("""
                ALTER TABLE workspaces RENAME TO workspaces_old
            """.trimIndent())
            // backing_notebook_guid and usn are NOT NULL but not patched above. Old rows must
            // already have them, or the copy fails.
            execSQL("""
                    CREATE TABLE workspaces (
                        guid TEXT NOT NULL,
                        contact_id INTEGER DEFAULT NULL,
                        name TEXT DEFAULT NULL,
                        backing_notebook_guid TEXT NOT NULL,
                        service_created INTEGER DEFAULT NULL,
                        service_updated INTEGER DEFAULT NULL,
                        user_id INTEGER DEFAULT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        sharing_update_counter INTEGER NOT NULL DEFAULT 0,
                        workspace_restrictions INTEGER NOT NULL DEFAULT 0,
                        notebook_restrictions INTEGER NOT NULL DEFAULT 0,
                        workspace_update_count INTEGER NOT NULL DEFAULT 0,
                        needs_catch_up INTEGER NOT NULL DEFAULT 0,
                        is_dirty INTEGER NOT NULL DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type INTEGER NOT NULL DEFAULT 1,
                        PRIMARY KEY (guid)
                );
            """.trimIndent())
            // Copy for the last table of this migration. Once it and the drop succeed, migrate
            // returns and Room continues with its schema check.
            execSQL("""
                INSERT INTO workspaces SELECT * FROM workspaces_old
            """.trimIndent())
            execSQL("""
                DROP TABLE workspaces_old
            """.trimIndent())
        }
    }
}
