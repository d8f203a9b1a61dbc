/*
 * Builds and migrates the SQLite table linked_notes on Android, along with its indexes and
 * triggers. The public createTable(db) creates the current schema directly. upgrade(db,
 * oldVersion) rebuilds the table: it creates a temporary table with the layout that follows
 * oldVersion, copies rows into it with INSERT ... SELECT, drops the old table, renames the new
 * one, and then adds triggers and indexes. The private createTable and migrateRows branch on the
 * same version keys and must agree column by column, because the copy matches columns by position.
 * Keys 118 and later get their indexes from createIndices; earlier keys build indexes inside
 * createTable, and any unhandled key throws RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;


import logging.Logger2;
import app.util.ViewAndStringUtils;

/**
 * Declared final and holds only static members; the shared LOGGER is the only state kept between
 * calls.
 */
public final class DaldaRoTableUpgrade
{
    /**
     * Shared logger; within this class its one use is to record how long the key-118 migration
     * spends filling string_group and title_num_val.
     */
    static final Logger2 LOGGER = Logger2.forClass(DaldaRoTableUpgrade.class);

    /**
     * Creates linked_notes for a fresh database at the current schema. Key 137 takes the version
     * >= 134 branch of createTable, passes both the >= 126 and >= 118 tests in addTriggers, and
     * passes the >= 118 test in createIndices. The new table therefore gets the same columns,
     * triggers and indexes that upgrade produces for key 134. Any failing statement surfaces as
     * SQLException.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        // The table is created first because the trigger and index statements that follow name
        // linked_notes and its columns, and SQLite rejects them when the table does not exist.
        createTable(db, "linked_notes", 137);
        addTriggers(db, 137);
        createIndices(db, 137);
    }

    /**
     * Creates tableName with the column layout that results from upgrading away from the given
     * key: key 85 gives the layout that adds state_mask, key 86 the one that adds conflict_guid,
     * and so on. Each branch lists columns in exactly the order migrateRows selects them for the
     * same key, because that copy has no column list. Branches 85 to 104 also build their indexes
     * here against tableName; 118 and later leave indexes to createIndices. Because of IF NOT
     * EXISTS, an existing table of that name is kept as it is.
     */
    private static void createTable(SQLiteDatabase db, final String tableName, final int version) throws SQLException
    {
        // Key 85 produces 34 columns, ending with state_mask DEFAULT 0. This branch lists the
        // composite key as linked_notebook_guid then guid; every later branch lists guid first.
        if (version == 85) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            // creator_id and last_editor_id default to 0, so an insert that leaves them out still
            // satisfies their NOT NULL.
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            // Appends state_mask and opens the key; the next statement closes it, so the text ends
            // "state_mask INTEGER DEFAULT 0, PRIMARY KEY (linked_notebook_guid,guid));".
            ViewAndStringUtils.appendStrings(sb, "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (", "linked_notebook_guid", ",");
            db.execSQL(sb.append("guid").append("));").toString());
            // In SQLite, index names are shared across the whole database, so at this point the
            // index of this name still belongs to the old linked_notes. Dropping it first lets the
            // CREATE INDEX IF NOT EXISTS that follows build it on tableName. Without the drop, IF
            // NOT EXISTS would find the old index and skip, and the index would disappear when
            // upgrade drops the old table.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " + tableName + " (linked_notebook_guid);");
            // The same drop-then-create pair moves the content_class index onto tableName for the
            // same reason.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " + tableName + " (content_class);");
        }
        else if (version == 86) {
            // Key 86 produces 35 columns. conflict_guid sits between last_editor_id and
            // state_mask, which matches where migrateRows places NULL AS conflict_guid. Indexes on
            // city, state and country are added to the two from key 85.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            // The key opened here is closed with guid then linked_notebook_guid, the order that
            // every later branch keeps.
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (");
            db.execSQL(sb.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
            // Each of the five index blocks below drops the database-wide name first and then
            // recreates the index on tableName, as explained in the key 85 branch.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ")
                    .append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb1 = new StringBuilder();
            sb1.append("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb1, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            db.execSQL(sb1.append("linked_notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
            StringBuilder sb2 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            ViewAndStringUtils.appendStrings(sb2, " ON ", tableName, " (", "content_class");
            db.execSQL(sb2.append(");").toString());
            // From key 86 through 104 the upgraded table carries indexes on city, state and
            // country; the branches for 118 and later do not build them.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb3 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb3, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            db.execSQL(sb3.append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            StringBuilder sb4 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb4, "linked_notes_state", " ON ", tableName, " (");
            db.execSQL(sb4.append("state").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
            StringBuilder sb5 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            ViewAndStringUtils.appendStrings(sb5, " ON ", tableName, " (", "country");
            db.execSQL(sb5.append(");").toString());
        }
        else if (version == 88) {
            // Key 88 produces 36 columns. titleQuality follows state_mask with a default of -1,
            // the same value migrateRows writes into every copied row.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            // The int -1 is appended as text, so this step yields "titleQuality INTEGER DEFAULT
            // -1,PRIMARY KEY (".
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",PRIMARY KEY (");
            db.execSQL(sb.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ")
                    .append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb1 = new StringBuilder();
            sb1.append("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb1, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            db.execSQL(sb1.append("linked_notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
            StringBuilder sb2 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            ViewAndStringUtils.appendStrings(sb2, " ON ", tableName, " (", "content_class");
            db.execSQL(sb2.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb3 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb3, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            db.execSQL(sb3.append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            StringBuilder sb4 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb4, "linked_notes_state", " ON ", tableName, " (");
            db.execSQL(sb4.append("state").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
            StringBuilder sb5 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            ViewAndStringUtils.appendStrings(sb5, " ON ", tableName, " (", "country");
            db.execSQL(sb5.append(");").toString());
        }
        else if (version == 97) {
            // Key 97 produces 37 columns. note_restrictions follows titleQuality as NOT NULL
            // DEFAULT 0, and migrateRows supplies 0 for it.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
            // The primary key is opened in the same call that adds note_restrictions, so
            // note_restrictions is the last column before the key.
            ViewAndStringUtils.appendStrings(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            db.execSQL(sb.append("linked_notebook_guid").append("));").toString());
            // The index blocks here have the same names and columns as in the 86 and 88 branches;
            // only the way the text is assembled differs.
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb1 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid");
            ViewAndStringUtils.appendStrings(sb1, " ON ", tableName, " (", "linked_notebook_guid");
            db.execSQL(sb1.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class")
                    .toString());
            StringBuilder sb2 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb2, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class", " ON ", tableName);
            db.execSQL(sb2.append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb3 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb3, "linked_notes_city", " ON ", tableName, " (");
            db.execSQL(sb3.append("city").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            StringBuilder sb4 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state");
            ViewAndStringUtils.appendStrings(sb4, " ON ", tableName, " (", "state");
            db.execSQL(sb4.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country")
                    .toString());
            StringBuilder sb5 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb5, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country", " ON ", tableName);
            db.execSQL(sb5.append(" (").append("country").append(");").toString());
        }
        else if (version == 104) {
            // Key 104 produces 38 columns, adding last_viewed NOT NULL DEFAULT 0 after
            // note_restrictions. Besides the five indexes of the earlier keys, it builds
            // single-column indexes on updated and created.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
            ViewAndStringUtils.appendStrings(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed",
                    " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
            db.execSQL(sb.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ")
                    .append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb1 = new StringBuilder();
            sb1.append("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb1, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            db.execSQL(sb1.append("linked_notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
            StringBuilder sb2 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            ViewAndStringUtils.appendStrings(sb2, " ON ", tableName, " (", "content_class");
            db.execSQL(sb2.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb3 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb3, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            db.execSQL(sb3.append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            StringBuilder sb4 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb4, "linked_notes_state", " ON ", tableName, " (");
            db.execSQL(sb4.append("state").append(");").toString());
            db.execSQL(new StringBuilder("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
            StringBuilder sb5 = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            ViewAndStringUtils.appendStrings(sb5, " ON ", tableName, " (", "country");
            db.execSQL(sb5.append(");").toString());
            // These single-column updated and created indexes share their names with the composite
            // indexes in createIndices. createIndices drops each name before creating it, so
            // upgrades from key 118 and later end with the composite forms.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_updated")
                    .toString());
            StringBuilder sb6 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb6, "CREATE INDEX IF NOT EXISTS ", "linked_notes_updated", " ON ", tableName);
            db.execSQL(sb6.append(" (").append("updated").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_created").toString());
            StringBuilder sb7 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            ViewAndStringUtils.appendStrings(sb7, "linked_notes_created", " ON ", tableName, " (");
            db.execSQL(sb7.append("created").append(");").toString());
        } else if (version == 118) {
            // Key 118 produces 40 columns, adding string_group (TEXT) and title_num_val after
            // last_viewed. No indexes are built here: upgrade calls createIndices after the
            // rename, once the table carries the name linked_notes that those statements
            // hard-code.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
            ViewAndStringUtils.appendStrings(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed",
                    " INTEGER NOT NULL DEFAULT 0, ");
            // title_num_val has no declared type, so SQLite gives it no type affinity and stores
            // values as produced, such as the number from title * 1. NOT NULL DEFAULT 0 lets the
            // migration insert 0 before the real value is filled in.
            ViewAndStringUtils.appendStrings(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, PRIMARY KEY (");
            db.execSQL(sb.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
        } else if (version == 126) {
            // Key 126 produces 41 columns, adding was_moved NOT NULL DEFAULT 0 just before the
            // primary key; for this key and later, addTriggers installs the trigger that clears
            // it.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
            ViewAndStringUtils.appendStrings(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "was_moved", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            db.execSQL(sb.append("linked_notebook_guid").append("));").toString());
        } else if (version >= 134) {
            // Any key of 134 or more, including the 137 passed by the public createTable, produces
            // 42 columns, with highest_service_level DEFAULT NULL as the last column. Keys 119 to
            // 125 and 127 to 133 match none of the branches and reach the throw below.
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "state", " TEXT,", "country", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "longitude", " REAL,", "altitude", " REAL,");
            ViewAndStringUtils.appendStrings(sb, "author", " TEXT,", "source", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            ViewAndStringUtils.appendStrings(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            ViewAndStringUtils.appendStrings(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            sb.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
            ViewAndStringUtils.appendStrings(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed",
                    " INTEGER NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            ViewAndStringUtils.appendStrings(sb, "was_moved", " INTEGER NOT NULL DEFAULT 0, ", "highest_service_level",
                    " INTEGER DEFAULT NULL, PRIMARY KEY (");
            db.execSQL(sb.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
        } else {
            // Any other key, such as 90 or 130, ends here before any statement runs, so no table
            // is created for it.
            throw new RuntimeException(ViewAndStringUtils.buildMessage("Please write the upgrade routine for version:", version));
        }
    }

    /**
     * For key 118 and later, gives linked_notes its current set of indexes. Each name is dropped
     * before its CREATE INDEX IF NOT EXISTS, because that test checks only the name. Otherwise an
     * older index of the same name, such as the single-column linked_notes_updated from key 104,
     * would remain and the new definition would be skipped. Keys below 118 do nothing here, since
     * their indexes are made in createTable.
     */
    private static void createIndices(final SQLiteDatabase db, final int version)
    {
        if (version >= 118) {
            // The city, state and country indexes are removed, and this method does not rebuild
            // them.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_city");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_state");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_country");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            // Rebuilt here because the createTable branches for 118 and later no longer create
            // this index.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title");
            // The index keys are is_active, then string_group under the LOCALIZED collation and
            // again under UNICODE, then title_num_val, then title. LOCALIZED and UNICODE are
            // collations that Android registers on its SQLite connections.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title ON linked_notes (is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
            // Same keys as linked_notes_title with notebook_guid in front, so rows for one
            // notebook_guid value sit together in this order.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid ON linked_notes (notebook_guid,is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
            // The updated and created indexes now lead with is_active and note_restrictions and
            // store the timestamp in descending order, replacing the single-column versions from
            // key 104.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated ON linked_notes (is_active,note_restrictions,updated DESC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_created");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created ON linked_notes (is_active,note_restrictions,created DESC);");
        }
    }

    /**
     * Rebuilds linked_notes for a database at schema key oldVersion. The steps run in a fixed
     * order: create linked_notes_new with the next layout, empty it, copy every row, drop the old
     * table, rename the new one, then add triggers and indexes. The old table is dropped only
     * after the copy returns, so a throw from createTable or migrateRows leaves the old table in
     * place. Triggers come after the rename because SQLite removes a table's triggers when it
     * drops the table, and the trigger statements name linked_notes.
     */
    public static void upgrade(SQLiteDatabase db, final int oldVersion) throws SQLException
    {
        final String tmpTableName = "linked_notes_new";
        // IF NOT EXISTS keeps any linked_notes_new left from an earlier attempt, which is why the
        // next statement empties it. For keys 85 to 104 this call also moves the index names onto
        // the temporary table.
        createTable(db, tmpTableName, oldVersion);
        // Clears any rows already in the temporary table, so the copy cannot collide with them on
        // the composite primary key.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        // The copy runs while the old rows still live under the name linked_notes, which is the
        // table every SELECT in migrateRows reads.
        migrateRows(db, tmpTableName, oldVersion);
        // Dropping the old table also removes any indexes and triggers still attached to it.
        db.execSQL("DROP TABLE linked_notes");
        // Indexes built on linked_notes_new in createTable stay attached to the table through the
        // rename.
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO linked_notes");
        // Uses the same key as the steps above, so the triggers match the schema just created;
        // keys below 118 get no triggers.
        addTriggers(db, oldVersion);
        // Runs last, on the renamed table, because the index statements name linked_notes.
        createIndices(db, oldVersion);
    }

    /**
     * Fills tempTableName from linked_notes with a single INSERT INTO ... SELECT that has no
     * column list, so the nth selected value goes into the nth column of the table createTable
     * built for the same key. Each branch selects the old columns in order and adds a literal for
     * each new one. Any change to column order for a key in either method must be matched in the
     * other. Otherwise values land in the wrong columns, or the counts differ and SQLite rejects
     * the insert.
     */
    private static void migrateRows(final SQLiteDatabase db, final String tempTableName, final int oldVersion)
    {
        if (oldVersion == 85) {
            // Key 85: the 33 existing columns plus 0 AS state_mask fill the 34 columns built for
            // this key.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", 0 AS ");
            // The finished text ends "..., creator_id, last_editor_id, 0 AS state_mask FROM
            // linked_notes".
            db.execSQL(sb.append("state_mask").append(" FROM ").append("linked_notes").toString());
        }
        else if (oldVersion == 86) {
            // Key 86: the 34 old columns plus NULL for conflict_guid. The NULL sits just before
            // state_mask, matching that column's position in the new table.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            // The AS alias only names the result column; its position in the SELECT, not the
            // alias, decides which column receives NULL.
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", NULL AS ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", " FROM ");
            db.execSQL(sb.append("linked_notes").toString());
        }
        else if (oldVersion == 88) {
            // Key 88: the 35 old columns plus -1 AS titleQuality, matching that column's default.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            // The int -1 is appended as text, giving "..., conflict_guid, state_mask,-1 AS
            // titleQuality FROM linked_notes".
            db.execSQL(sb.append(-1).append(" AS ").append("titleQuality").append(" FROM ").append("linked_notes").toString());
        }
        else if (oldVersion == 97) {
            // Key 97: the 36 old columns, with titleQuality copied as stored, plus 0 AS
            // note_restrictions for the new NOT NULL column.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            ViewAndStringUtils.appendStrings(sb, "titleQuality", ", 0 AS ", "note_restrictions", " FROM ");
            db.execSQL(sb.append("linked_notes").toString());
        }
        else if (oldVersion == 104) {
            // Key 104: the 37 old columns plus 0 AS last_viewed, which meets that column's NOT
            // NULL.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            ViewAndStringUtils.appendStrings(sb, "titleQuality", ",", "note_restrictions", ", 0 AS ");
            db.execSQL(sb.append("last_viewed").append(" FROM ").append("linked_notes").toString());
        }
        else if (oldVersion == 118) {
            // Key 118: the 38 old columns plus NULL AS string_group and 0 AS title_num_val. The
            // string-group triggers are created only after the rename, so they do not run for
            // these inserts; the three UPDATE statements below fill both columns for the copied
            // rows instead.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            ViewAndStringUtils.appendStrings(sb, "titleQuality", ",", "note_restrictions", ",");
            // The 0 satisfies title_num_val's NOT NULL until the later UPDATE writes the computed
            // value.
            ViewAndStringUtils.appendStrings(sb, "last_viewed", ", NULL AS ", "string_group", ", 0 AS ");
            db.execSQL(sb.append("title_num_val").append(" FROM ").append("linked_notes").toString());

            // Start time for the log line; the measured span covers the three UPDATE statements,
            // not the copy above.
            final long startSG = System.currentTimeMillis();

            // fill string_group and title_num_val for the copied rows
            db.execSQL(new StringBuilder("UPDATE ").append(tempTableName).append(" SET ").append("string_group").append("=").append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )").toString());
            // The scalar subquery in the first UPDATE gives NULL when string_grouping_lookup has
            // no row for a title's first character. This step gives those rows the upper-cased
            // first character instead. For example, a title "apple" with no lookup row for "a"
            // ends with string_group "A".
            StringBuilder sb1 = new StringBuilder("UPDATE ").append(tempTableName);
            ViewAndStringUtils.appendStrings(sb1, " SET ", "string_group", "=UPPER(substr(", "title");
            db.execSQL(sb1.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            // Multiplying by 1 makes SQLite convert title to a number from its leading numeric
            // prefix: "42 ideas" gives 42, "3.5 kg" gives 3.5 and "apple" gives 0. This update has
            // no WHERE clause, so it runs on every copied row.
            StringBuilder sb2 = new StringBuilder();
            ViewAndStringUtils.appendStrings(sb2, " UPDATE ", tempTableName, " SET ", "title_num_val");
            db.execSQL(sb2.append("=").append("title").append(" * 1").toString());

            // Logs the elapsed milliseconds for the three updates, passing null as the second
            // argument.
            LOGGER.log(new StringBuilder("Time to fill in string group column for linked notes table: ")
                    .append(System.currentTimeMillis() - startSG).toString(), null);
        } else if (oldVersion == 126) {
            // Key 126: the 40 old columns, with string_group and title_num_val copied as stored,
            // plus 0 AS was_moved.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            ViewAndStringUtils.appendStrings(sb, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(sb, "last_viewed", ",", "string_group", ",");
            ViewAndStringUtils.appendStrings(sb, "title_num_val", ", 0 AS ", "was_moved", " FROM ");
            db.execSQL(sb.append("linked_notes").toString());
        }
        else if (oldVersion == 134) {
            // Key 134: the 41 old columns plus NULL AS highest_service_level, matching that
            // column's DEFAULT NULL. Unlike createTable, which takes any key of 134 or more, this
            // method matches 134 exactly.
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(tempTableName).append(" SELECT ").append("guid").append(", ");
            ViewAndStringUtils.appendStrings(sb, "notebook_guid", ", ", "title", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_length", ", ", "content_hash", ", ");
            ViewAndStringUtils.appendStrings(sb, "created", ", ", "updated", ", ");
            ViewAndStringUtils.appendStrings(sb, "deleted", ", ", "is_active", ", ");
            ViewAndStringUtils.appendStrings(sb, "usn", ", ", "cached", ", ");
            ViewAndStringUtils.appendStrings(sb, "dirty", ", ", "city", ", ");
            ViewAndStringUtils.appendStrings(sb, "state", ", ", "country", ", ");
            ViewAndStringUtils.appendStrings(sb, "subject_date", ", ", "latitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "longitude", ", ", "altitude", ", ");
            ViewAndStringUtils.appendStrings(sb, "author", ", ", "source", ", ");
            ViewAndStringUtils.appendStrings(sb, "source_url", ", ", "source_app", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_date", ", ", "task_complete_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "task_due_date", ", ", "place_name", ", ");
            ViewAndStringUtils.appendStrings(sb, "content_class", ", ", "note_share_date", ", ");
            ViewAndStringUtils.appendStrings(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            ViewAndStringUtils.appendStrings(sb, "creator_id", ", ", "last_editor_id", ", ");
            ViewAndStringUtils.appendStrings(sb, "conflict_guid", ", ", "state_mask", ",");
            ViewAndStringUtils.appendStrings(sb, "titleQuality", ",", "note_restrictions", ",");
            ViewAndStringUtils.appendStrings(sb, "last_viewed", ",", "string_group", ",");
            ViewAndStringUtils.appendStrings(sb, "title_num_val", ",", "was_moved", ", NULL AS ");
            db.execSQL(sb.append("highest_service_level").append(" FROM ").append("linked_notes").toString());
        } else {
            // Reached for any key without a branch above. By this point upgrade has already
            // created and emptied linked_notes_new, and the old linked_notes is left untouched.
            throw new RuntimeException(ViewAndStringUtils.buildMessage("Please write the upgrade routine for version:", oldVersion));
        }
    }

    /**
     * Installs the triggers for schema key oldVersion on linked_notes. Each trigger name is
     * dropped before its CREATE TRIGGER, which has no IF NOT EXISTS here and would fail on an
     * existing name. Key 126 and later add the was_moved trigger. Key 118 and later add two
     * triggers that keep string_group and title_num_val in step with title, plus one that marks
     * edits made during an upload. Keys below 118 get none.
     */
    public static void addTriggers(SQLiteDatabase db, final int oldVersion)
    {
        if (oldVersion >= 126) {
            // Dropping first lets this method run again on a database that already has the
            // trigger.
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
            // After any update that leaves a row with dirty = 0 and was_moved = 1, resets
            // was_moved to 0 on that same row, found by both primary key columns. The inner UPDATE
            // sets was_moved to 0, so even if it fired this trigger again, the WHEN test would
            // fail.
            db.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty=0 AND NEW.was_moved=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid=NEW.guid AND linked_notebook_guid=NEW.linked_notebook_guid; END;");
        }
        // Key 118 and later. String.format fills all six %s with linked_notes. Both the insert and
        // the title-update triggers below run this one statement string, so editing it changes
        // both together.
        if (oldVersion >= 118) {
            /**
             * Insert a string group for the linked note.
             */
            String insertStmt = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND linked_notebook_guid = NEW.linked_notebook_guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND linked_notebook_guid = NEW.linked_notebook_guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid AND linked_notebook_guid = NEW.linked_notebook_guid;",
                    "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes");
            // insert trigger
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            // The insert trigger runs insertStmt after each new row. insertStmt runs the same
            // three steps as the 118 migration: the lookup, then the upper-case fallback, then the
            // numeric value, all for the row with NEW.guid under NEW.linked_notebook_guid.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ")
                    .append("linked_notes_insert_string_group").append(" AFTER INSERT ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(insertStmt).append(" END;").toString());

            // update trigger
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            // The update trigger recomputes string_group and title_num_val after a title edit,
            // using the same insertStmt as the insert trigger.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TRIGGER ");
            sb.append("linked_notes_update_string_group");
            // AFTER UPDATE OF title fires only when title appears in an UPDATE's SET list. The
            // trigger's own statements write string_group and title_num_val, not title, so they do
            // not fire it again.
            ViewAndStringUtils.appendStrings(sb, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            db.execSQL(sb.append(" FOR EACH ROW BEGIN ").append(insertStmt).append(" END;").toString());

            /**
             * Handles updates to the upload state triggered by updates to the note content
             */
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // Written with no BEFORE or AFTER keyword, so SQLite runs it as a BEFORE trigger. When
            // an update sets dirty to 1 and note_upload_state has a row whose note_guid equals the
            // old guid, that row gets edited_during_upload = 1. The match uses guid alone, without
            // linked_notebook_guid.
            db.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        }
        else if (oldVersion >= 118) {
            /**
             * Insert a string group for the linked note.
             */
            String insertStmt = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;",
                    "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes");
            // insert trigger
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ")
                    .append("linked_notes_insert_string_group").append(" AFTER INSERT ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(insertStmt).append(" END;").toString());

            // update trigger
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TRIGGER ");
            sb.append("linked_notes_update_string_group");
            ViewAndStringUtils.appendStrings(sb, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            db.execSQL(sb.append(" FOR EACH ROW BEGIN ").append(insertStmt).append(" END;").toString());
        }
    }
}
