/*
 * Builds and migrates one SQLite table of notebook records (guid, share_name, stack and related
 * flags), with one schema per numbered step. A fresh database gets remote_notebooks at step 137
 * through the public createTable, followed by grouping triggers and two indices. An existing
 * database goes through upgrade, which handles one step per call. It creates a <target>_new table
 * with that step's columns and copies every row into it with that step's SELECT. It then drops the
 * current table, renames the copy into place, and for steps 118 and above re-adds the triggers and
 * indices. A step number needs a branch in both the private createTable and migrateRows, and the
 * two must agree on column order because the copy is a positional INSERT ... SELECT.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static helpers; all state lives in the database passed to each call, and the only
 * fields are the two table-name constants below.
 */
public final class RemoteNotebooksTableUpgrade {
    /**
     * Name of the table produced by step 122 and kept by every later step and by the fresh-install
     * path.
     */
    public static final String TABLE_NAME_VERSION_8_0 = "remote_notebooks";
    /**
     * Name of the table for steps below 122; step 122 reads its rows out and then drops it.
     */
    public static final String TABLE_NAME_VERSION_PRE_8_0 = "linked_notebooks";

    /**
     * Fresh-install entry point. It makes the table with the step-137 columns, then the insert and
     * update triggers, then the two indices. Both helpers act here only because 137 is at least
     * 118. The order matters because triggers and indices refer to a table that must already
     * exist. Failures surface as SQLException from the database layer.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        // CREATE TABLE IF NOT EXISTS leaves an existing remote_notebooks untouched, with whatever
        // columns it already has, so this path does not reshape an older table.
        createTable(db, TABLE_NAME_VERSION_8_0, 137);
        // Each trigger is dropped before it is created, so calling this path twice replaces the
        // triggers instead of failing on a duplicate name.
        addTriggers(db, 137, TABLE_NAME_VERSION_8_0);
        // Each index is also dropped before it is created, so repeated calls rebuild the indices
        // rather than keeping stale definitions.
        createIndices(db, 137, TABLE_NAME_VERSION_8_0);
    }

    /**
     * Installs an AFTER INSERT and an AFTER UPDATE trigger that keep the four derived sort columns
     * (name_string_group, name_num_val, stack_string_group, stack_num_val) in step with share_name
     * and stack. The table argument names both the table the triggers sit on and the table their
     * UPDATEs write to, so they always act on the row's own table.
     */
    private static void addTriggers(SQLiteDatabase db, int toVersion, String table) {
        // 118 is the first step whose schema has the four derived columns the body writes; upgrade
        // passes lower step numbers here and gets no triggers at all.
        if (toVersion >= 118) {
            // The shared trigger body is six UPDATEs, each limited to the row whose guid equals
            // NEW.guid. For share_name it first looks up group_char in string_grouping_lookup by
            // the first character. Only where that left NULL does it fall back to the upper-cased
            // first character. name_num_val is share_name * 1, which SQLite evaluates from the
            // text's leading number. The same three steps then run for stack. Example: share_name
            // '12 Months' with no lookup row for '1' gives name_string_group '1' and name_num_val
            // 12; 'Recipes' gives name_num_val 0.
            String sGroupSql = new StringBuilder(" UPDATE ").append(table).append(" SET ").append("name_string_group").append("=( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(NEW.").append("share_name").append(", 1, 1)) WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(table).append(" SET ").append("name_string_group").append("=UPPER(substr(NEW.").append("share_name").append(", 1, 1)) WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append(" AND ").append("name_string_group").append(" IS NULL; UPDATE ").append(table).append(" SET ").append("name_num_val").append("=NEW.").append("share_name").append(" * 1 WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(table).append(" SET ").append("stack_num_val").append("=NEW.").append("stack").append(" * 1 WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(table).append(" SET ").append("stack_string_group").append("=( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(NEW.").append("stack").append(", 1, 1)) WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(table).append(" SET ").append("stack_string_group").append("=UPPER(substr(NEW.").append("stack").append(", 1, 1)) WHERE ").append(table).append(".").append("guid").append(" = NEW.").append("guid").append(" AND ").append("stack_string_group").append(" IS NULL;").toString();
            // Trigger names are built from the table argument, so each table carries its own pair
            // and the DROP below only removes the pair that belongs to this table.
            String sName = table + "_insert_" + "name_string_group";
            // Dropping first lets a rerun, or a later step on the same table name, replace the
            // body with the current one instead of failing because the name is taken.
            db.execSQL("DROP TRIGGER IF EXISTS " + sName);
            // AFTER INSERT, so the row already exists when the body's UPDATEs look it up by guid.
            // A NULL share_name leaves name_string_group NULL and sets name_num_val to NULL, since
            // substr, UPPER and arithmetic on NULL all yield NULL. A NULL guid matches none of the
            // UPDATEs, because = NULL is never true.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(sName).append(" AFTER INSERT ON ").append(table).append(" FOR EACH ROW BEGIN ").append(sGroupSql).append(" END;").toString());
            // The body writes only the derived columns, none of which is share_name or stack, so
            // its own UPDATEs do not set off this update trigger a second time.
            String usName = new StringBuilder().append(table).append("_update_").append("name_string_group").toString();
            // Same drop-then-create pattern as the insert trigger, keyed on the _update_ name.
            db.execSQL("DROP TRIGGER IF EXISTS " + usName);
            // The update trigger fires when share_name or stack is in the SET list, so a change
            // to stack alone also recomputes stack_string_group and stack_num_val.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(usName).append(" AFTER UPDATE OF ").append("share_name, stack").append(" ON ").append(table).append(" FOR EACH ROW BEGIN ").append(sGroupSql).append(" END;").toString());
        }
    }

    /**
     * Builds the two indices used by steps 118 and above. One is on notebook_guid. The other has
     * the key order name_string_group, name_num_val, share_name, so rows can be read grouped
     * first, then by leading number, then by name. Below 118 nothing is made here: steps 89 to 112
     * build the notebook_guid index inside createTable instead, and step 86 builds none.
     */
    private static void createIndices(SQLiteDatabase db, int toVersion, String table) {
        // Same threshold as addTriggers; the public createTable passes 137 and so always gets both
        // indices.
        if (toVersion >= 118) {
            // Same name pattern as the index the older createTable branches build, so for a given
            // table argument this replaces that one rather than adding a second.
            String name = table + "_" + "notebook_guid";
            // Index names are unique within the database, and CREATE INDEX IF NOT EXISTS would
            // keep an older index of this name with its old definition, so it is removed first.
            db.execSQL("DROP INDEX IF EXISTS " + name);
            // Single-column index on notebook_guid, the same definition steps 89 to 112 create
            // inside createTable.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(name).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
            // The index is named after share_name, but its key leads with the derived group and
            // number columns that the triggers and step 118 fill.
            name = new StringBuilder().append(table).append("_").append("share_name").toString();
            // Dropped first for the same reason as the notebook_guid index: a stale definition
            // under this name would otherwise survive.
            db.execSQL("DROP INDEX IF EXISTS " + name);
            // LOCALIZED and UNICODE are collations Android registers on its SQLite connections.
            // share_name appears twice so that names equal under the locale collation are further
            // ordered by the Unicode collation. Example: two rows in group 'R' with name_num_val 0
            // are ordered by share_name under LOCALIZED, and only ties there fall through to
            // UNICODE.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(name).append(" ON ").append(table).append(" (").append("name_string_group").append(" COLLATE LOCALIZED ASC, ").append("name_num_val").append(" ASC, ").append("share_name").append(" COLLATE LOCALIZED ASC, ").append("share_name").append(" COLLATE UNICODE ASC);").toString());
        }
    }

    /**
     * Runs one schema step on an existing database. The number picks the table names, the schema
     * createTable builds, the copy migrateRows does, and whether triggers and indices are
     * re-added. Rows survive because they are copied into the new table before the old one is
     * dropped. Derived columns are filled by migrateRows, not by triggers, since triggers are only
     * installed after the rename. A step number with no branch throws RuntimeException.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // oldTable is read from and then dropped; newTable is the name the rebuilt table ends up
        // with. Only step 122 gives them different values.
        String oldTable;
        String newTable;
        // At version 122 the rows move from linked_notebooks into remote_notebooks
        if (oldVersion == 122) {
            oldTable = TABLE_NAME_VERSION_PRE_8_0;
            newTable = TABLE_NAME_VERSION_8_0;
        } else if (oldVersion < 122) {
            // Steps below 122 rebuild linked_notebooks in place under the same name.
            oldTable = TABLE_NAME_VERSION_PRE_8_0;
            newTable = TABLE_NAME_VERSION_PRE_8_0;
        } else {
            // Steps above 122 rebuild remote_notebooks in place under the same name.
            oldTable = TABLE_NAME_VERSION_8_0;
            newTable = TABLE_NAME_VERSION_8_0;
        }
        // The working copy, such as remote_notebooks_new for step 123 or linked_notebooks_new for
        // step 118. It carries the new schema until the rename below.
        String NEW_TABLE = newTable + "_new";
        // The step number is passed as createTable's target version: step N builds the schema that
        // N introduces, and migrateRows(N) reads the schema just before it. Any index createTable
        // makes here is named after the _new table and keeps that name after the rename.
        createTable(db, NEW_TABLE, oldVersion);
        // CREATE TABLE IF NOT EXISTS reuses a _new table that already exists, so it is emptied
        // first. Otherwise leftover rows could clash with copied rows on the guid primary key.
        db.execSQL("DELETE FROM " + NEW_TABLE + ";");
        // Copies every row of oldTable; nothing reads oldTable after this.
        migrateRows(db, NEW_TABLE, oldTable, oldVersion);
        // In SQLite, dropping a table also drops its indices and triggers, which is why both are
        // rebuilt on the new name below. For step 122 this removes linked_notebooks entirely.
        db.execSQL("DROP TABLE " + oldTable);
        // After the rename the table has its final name, which addTriggers and createIndices use
        // when they build their object names.
        db.execSQL(new StringBuilder().append("ALTER TABLE ").append(NEW_TABLE).append(" RENAME TO ").append(newTable).toString());
        // Installed after the copy, so copied rows were never seen by these triggers; for step
        // 118, migrateRows computes their derived columns instead. Both this call and the next do
        // nothing for steps below 118.
        addTriggers(db, oldVersion, newTable);
        createIndices(db, oldVersion, newTable);
    }

    /**
     * Makes a table named by the argument with the columns of one schema step. Each branch keeps
     * every column of the branch with the next lower number, in the same order, and appends the
     * new ones, which is what lets migrateRows copy by position. An existing table of this name is
     * left as it is. Any step number without a branch throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String table, int toVersion) throws SQLException {
        // 137 is the fresh-install schema. Its columns match the 123 branch exactly, and like 118
        // and later it builds no index here, because createIndices does that.
        if (toVersion == 137) {
            // guid is the primary key, so the trigger bodies' WHERE guid = NEW.guid touches at
            // most one row. usn, uploaded, sync_mode and remote_source are NOT NULL with no
            // default, so every insert must supply them.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(" INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0, ").append("workspace_association_dirty").append(" INTEGER DEFAULT 0);").toString());
        } else if (toVersion == 86) {
            // Step 86 adds needs_catch_up, default 0, to the 20 earlier columns, 21 in all.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0);").toString());
        } else if (toVersion == 89) {
            // Step 89 appends note_count and nb_order, 23 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0);").toString());
            // From this step through 112 the notebook_guid index is built here and named after the
            // table argument, which during upgrade is the _new name.
            String index = new StringBuilder().append(table).append("_").append("notebook_guid").toString();
            // Any index already holding this name is removed before the create, so the new
            // definition always applies.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(index).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(index).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 91) {
            // Step 91 appends linked_update_count, 24 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0);").toString());
            // Same drop-then-create of the notebook_guid index as step 89, with the name built
            // inline in both statements.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 92) {
            // Step 92 appends contact as TEXT with no default, 25 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT);").toString());
            // Same notebook_guid index handling as step 89.
            String index = new StringBuilder().append(table).append("_").append("notebook_guid").toString();
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(index).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(index).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 94) {
            // Step 94 appends user_last_updated, 26 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 95) {
            // Step 95 appends published_to_business, 27 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0);").toString());
            String index = new StringBuilder().append(table).append("_").append("notebook_guid").toString();
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(index).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(index).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 110) {
            // Step 110 appends share_name_dirty and stack_dirty, 29 columns.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0);").toString());
            String index = new StringBuilder().append(table).append("_").append("notebook_guid").toString();
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(index).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(index).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 112) {
            // Step 112 appends downloaded, 30 columns; this is the last step that builds the
            // notebook_guid index inside createTable.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(new StringBuilder().append(table).append("_").append("notebook_guid").toString()).append(" ON ").append(table).append(" (").append("notebook_guid").append(");").toString());
        } else if (toVersion == 118) {
            // Step 118 appends the four derived sort columns, 34 columns. No index is made here,
            // because upgrade calls createIndices for 118 and above.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0);").toString());
        } else if (toVersion == 122) {
            // Step 122 appends remote_source (NOT NULL, no default), notebook_usn, service_created
            // and service_updated, 38 columns. During upgrade this table is remote_notebooks_new,
            // filled from linked_notebooks.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(" INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0);").toString());
        } else if (toVersion == 123) {
            // Step 123 appends workspace_association_dirty, 39 columns, the same set the 137
            // branch builds.
            db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id").append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(" INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0, ").append("workspace_association_dirty").append(" INTEGER DEFAULT 0);").toString());
        } else {
            // Reached for any other number. No SQL has run yet for this step, so upgrade stops
            // before creating the _new table and the existing table is unchanged.
            throw new RuntimeException("Please write the upgrade routine for version:" + toVersion);
        }
    }

    /**
     * Fills the table named by to from the table named by from with one INSERT INTO ... SELECT for
     * the given step. The INSERT names no columns, so values go in by position. Each SELECT lists
     * the previous step's columns in createTable order, then a constant or expression for each
     * column the step adds. Adding a column to one side only either shifts every later value or
     * fails the insert on a count mismatch.
     */
    private static void migrateRows(SQLiteDatabase db, String to, String from, int oldVersion) {
        // Rebuilt inside each branch; exactly one branch runs per call.
        StringBuilder rowNames;
        // Step 86: every copied row gets needs_catch_up 0.
        if (oldVersion == 86) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            // The alias after AS only labels the value; its position in the list decides which
            // column receives it.
            rowNames.append(", 0 AS ");
            rowNames.append("needs_catch_up");
            // One statement copies all rows; an empty source table copies nothing and is not an
            // error.
            db.execSQL(rowNames.append(" FROM ").append(from).toString());
        } else if (oldVersion == 89) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            // Correlated subquery counting linked_notes rows with the same notebook_guid and
            // is_active = 1. A notebook with three linked_notes rows, two of them active, gets
            // note_count 2. A NULL notebook_guid matches nothing and gives 0, since COUNT(*) over
            // no rows is 0.
            rowNames.append(", (SELECT COUNT(*) FROM ");
            rowNames.append("linked_notes");
            rowNames.append(" WHERE ");
            rowNames.append("linked_notes");
            rowNames.append(".");
            rowNames.append("notebook_guid");
            rowNames.append("=");
            // The outer column is qualified with from, so it refers to the row being copied, not
            // to linked_notes.
            rowNames.append(from);
            rowNames.append(".");
            rowNames.append("notebook_guid");
            rowNames.append(" AND ");
            rowNames.append("linked_notes");
            rowNames.append(".");
            rowNames.append("is_active");
            rowNames.append("=1)  AS ");
            rowNames.append("note_count");
            // nb_order starts at 0 for every copied row.
            rowNames.append(",0 AS ");
            db.execSQL(rowNames.append("nb_order").append(" FROM ").append(from).toString());
        } else if (oldVersion == 91) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            // The literal sits in the usn position, so every copied row gets usn 0. Example: a row
            // with usn 57 ends with usn 0 and linked_update_count 57.
            rowNames.append(", 0 AS ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            // The source usn is read a second time here, into the last position, which in the
            // step-91 schema is linked_update_count.
            rowNames.append("usn");
            rowNames.append(" AS ");
            rowNames.append("linked_update_count");
            db.execSQL(rowNames.append(" FROM ").append(from).toString());
        } else if (oldVersion == 92) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", NULL AS ");
            db.execSQL(rowNames.append("contact").append(" FROM ").append(from).toString());
        } else if (oldVersion == 94) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", 0 AS ");
            db.execSQL(rowNames.append("user_last_updated").append(" FROM ").append(from).toString());
        } else if (oldVersion == 95) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", 0 AS ");
            db.execSQL(rowNames.append("published_to_business").append(" FROM ").append(from).toString());
        } else if (oldVersion == 110) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", ");
            rowNames.append("published_to_business");
            rowNames.append(", 0 AS ");
            rowNames.append("share_name_dirty");
            rowNames.append(", 0 AS ");
            db.execSQL(rowNames.append("stack_dirty").append(" FROM ").append(from).toString());
        } else if (oldVersion == 112) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", ");
            rowNames.append("published_to_business");
            rowNames.append(", ");
            rowNames.append("share_name_dirty");
            rowNames.append(", ");
            rowNames.append("stack_dirty");
            rowNames.append(", 0 AS ");
            db.execSQL(rowNames.append("downloaded").append(" FROM ").append(from).toString());
        } else if (oldVersion == 118) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", ");
            rowNames.append("published_to_business");
            rowNames.append(", ");
            rowNames.append("share_name_dirty");
            rowNames.append(", ");
            rowNames.append("stack_dirty");
            rowNames.append(", ");
            rowNames.append("downloaded");
            // Placeholders only; the UPDATEs below overwrite all four for every row.
            rowNames.append(",  NULL AS ");
            rowNames.append("name_string_group");
            rowNames.append(",  0 AS ");
            rowNames.append("name_num_val");
            rowNames.append(",  NULL AS ");
            rowNames.append("stack_string_group");
            rowNames.append(",  0 AS ");
            db.execSQL(rowNames.append("stack_num_val").append(" FROM ").append(from).toString());
            StringBuilder buf = new StringBuilder();
            buf.append("UPDATE ");
            buf.append(to);
            buf.append(" SET ");
            buf.append("name_string_group");
            // No WHERE, so every row gets the group_char for the first character of its
            // share_name; a character with no lookup row gives NULL.
            db.execSQL(buf.append("=").append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(share_name, 1, 1) )").toString());
            // The fallback runs second and only where the lookup left NULL, so a lookup hit is
            // never overwritten. Example: if 'q' has no lookup row, 'quarterly' gets 'Q'. A NULL
            // share_name stays NULL.
            buf = new StringBuilder().append("UPDATE ").append(to).append(" SET ").append("name_string_group").append("=UPPER(substr(");
            db.execSQL(buf.append("share_name").append(", 1, 1)) WHERE ").append("name_string_group").append(" IS NULL ").toString());
            // Text times 1 gives its leading number in SQLite: '7 Wonders' becomes 7, 'Plans'
            // becomes 0, and NULL stays NULL, replacing the placeholder 0.
            db.execSQL(new StringBuilder().append(" UPDATE ").append(to).append(" SET ").append("name_num_val").append("=").append("share_name").append(" * 1").toString());
            // Same lookup for stack, using its first character.
            db.execSQL("UPDATE " + to + " SET stack_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            buf = new StringBuilder();
            buf.append("UPDATE ");
            buf.append(to);
            buf.append(" SET ");
            buf.append("stack_string_group");
            // Fallback for stack, again applied only where the lookup gave NULL.
            buf.append("=UPPER(substr(");
            buf.append("stack").append(", 1, 1)) WHERE ").append("stack_string_group").append(" IS NULL ");
            db.execSQL(buf.toString());
            // stack_num_val comes from the leading number of stack; a NULL stack gives NULL.
            db.execSQL(new StringBuilder().append(" UPDATE ").append(to).append(" SET ").append("stack_num_val").append("=").append("stack").append(" * 1").toString());
        } else if (oldVersion == 122) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", ");
            rowNames.append("published_to_business");
            rowNames.append(", ");
            rowNames.append("share_name_dirty");
            rowNames.append(", ");
            rowNames.append("stack_dirty");
            rowNames.append(", ");
            rowNames.append("downloaded");
            rowNames.append(", ");
            rowNames.append("name_string_group");
            rowNames.append(", ");
            rowNames.append("name_num_val");
            rowNames.append(", ");
            rowNames.append("stack_string_group");
            rowNames.append(", ");
            rowNames.append("stack_num_val");
            // The derived columns are copied as stored, so values computed at step 118 or by the
            // triggers carry over unchanged.
            rowNames.append(",  0 AS ");
            rowNames.append("remote_source");
            rowNames.append(",  0 AS ");
            rowNames.append("notebook_usn");
            rowNames.append(",  0 AS ");
            rowNames.append("service_created");
            rowNames.append(",  0 AS ");
            db.execSQL(rowNames.append("service_updated").append(" FROM ").append(from).toString());
        } else if (oldVersion == 123) {
            rowNames = new StringBuilder();
            rowNames.append("INSERT INTO ");
            rowNames.append(to);
            rowNames.append(" SELECT ");
            rowNames.append("guid");
            rowNames.append(", ");
            rowNames.append("usn");
            rowNames.append(", ");
            rowNames.append("share_name");
            rowNames.append(", ");
            rowNames.append("user_name");
            rowNames.append(", ");
            rowNames.append("shard_id");
            rowNames.append(", ");
            rowNames.append("share_key");
            rowNames.append(", ");
            rowNames.append("uri");
            rowNames.append(", ");
            rowNames.append("uploaded");
            rowNames.append(", ");
            rowNames.append("sync_mode");
            rowNames.append(", ");
            rowNames.append("notebook_guid");
            rowNames.append(", ");
            rowNames.append("notestore_url");
            rowNames.append(", ");
            rowNames.append("web_prefix_url");
            rowNames.append(", ");
            rowNames.append("stack");
            rowNames.append(", ");
            rowNames.append("dirty");
            rowNames.append(", ");
            rowNames.append("permissions");
            rowNames.append(", ");
            rowNames.append("business_id");
            rowNames.append(", ");
            rowNames.append("subscription_settings");
            rowNames.append(", ");
            rowNames.append("are_subscription_settings_dirty");
            rowNames.append(", ");
            rowNames.append("share_id");
            rowNames.append(", ");
            rowNames.append("user_id");
            rowNames.append(", ");
            rowNames.append("needs_catch_up");
            rowNames.append(", ");
            rowNames.append("note_count");
            rowNames.append(", ");
            rowNames.append("nb_order");
            rowNames.append(", ");
            rowNames.append("linked_update_count");
            rowNames.append(", ");
            rowNames.append("contact");
            rowNames.append(", ");
            rowNames.append("user_last_updated");
            rowNames.append(", ");
            rowNames.append("published_to_business");
            rowNames.append(", ");
            rowNames.append("share_name_dirty");
            rowNames.append(", ");
            rowNames.append("stack_dirty");
            rowNames.append(", ");
            rowNames.append("downloaded");
            rowNames.append(", ");
            rowNames.append("name_string_group");
            rowNames.append(", ");
            rowNames.append("name_num_val");
            rowNames.append(", ");
            rowNames.append("stack_string_group");
            rowNames.append(", ");
            rowNames.append("stack_num_val");
            rowNames.append(", ");
            rowNames.append("remote_source");
            rowNames.append(", ");
            rowNames.append("notebook_usn");
            rowNames.append(", ");
            rowNames.append("service_created");
            rowNames.append(", ");
            rowNames.append("service_updated");
            // This last value lands in the 39th and final column of the step-123 schema.
            rowNames.append(", 0 AS ");
            db.execSQL(rowNames.append("workspace_association_dirty").append(" FROM ").append(from).toString());
        } else {
            // Reached for any number without a branch here. By then upgrade has already created
            // and emptied the _new table, but the old table has not been dropped, so its rows
            // remain.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
