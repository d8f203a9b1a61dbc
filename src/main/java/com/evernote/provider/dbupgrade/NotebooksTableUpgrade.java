/*
 * Builds the SQLite notebooks table and migrates it across numbered schema versions. upgrade
 * creates notebooks_new with the column layout that createTable picks for the given version. It
 * fills that table from the current notebooks table through migrateRows, then drops notebooks and
 * renames the new table into its place. From version 118 on, four derived sort columns hold a
 * string group and a numeric value for name and for stack. Two triggers keep them current and a
 * sort index reads them, so addTriggers and createIndices must run after the rename.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class NotebooksTableUpgrade {
    /**
     * Does nothing below version 118, because the derived columns these triggers write exist only
     * from that layout on. Each trigger updates only the row whose guid equals NEW.guid. The
     * string group is looked up in string_grouping_lookup by the first character, and falls back
     * to that character upper-cased when the lookup leaves it NULL. The numeric value is the
     * column times 1, which SQLite computes from any leading number in the text: "7 Wonders" gives
     * 7, "Travel" gives 0, and a NULL stack gives NULL.
     */
    private static void addTriggers(SQLiteDatabase db, int version) {
        if (version >= 118) {
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group");
            // The drop comes first because this CREATE TRIGGER has no IF NOT EXISTS and would fail
            // if the trigger were already there. Within each column the lookup update must come
            // before the upper-case fallback, since the fallback only fills rows the lookup left
            // NULL.
            db.execSQL("CREATE TRIGGER notebooks_insert_name_string_group AFTER INSERT ON notebooks FOR EACH ROW BEGIN "
                    + " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL;"
                    + " UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;"
                    + " END;");
            // The update trigger runs the same six statements as the insert trigger. Those
            // statements set only derived columns, never name or stack, so they do not match
            // UPDATE OF name, stack and do not fire the trigger again. Updates to any other column
            // leave the derived values untouched.
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_update_name_string_group");
            // This fires when name or stack changes. Since it rewrites both the name and stack
            // columns, it keeps them in step with the row.
            db.execSQL("CREATE TRIGGER notebooks_update_name_string_group AFTER UPDATE OF name, stack ON notebooks FOR EACH ROW BEGIN "
                    + " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL;"
                    + " UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid;"
                    + " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;"
                    + " END;");
        }
    }

    /**
     * Also limited to version 118 and above, since the index is built on the derived sort columns.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            db.execSQL("DROP INDEX IF EXISTS notebooks_name");
            // Rows are ordered by string group, then numeric value, then name under Android's
            // LOCALIZED collation and finally UNICODE to break ties. With the drop just before it,
            // IF NOT EXISTS never keeps an older definition.
            db.execSQL("CREATE INDEX IF NOT EXISTS notebooks_name ON notebooks (name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, name COLLATE LOCALIZED ASC, name COLLATE UNICODE ASC);");
        }
    }

    /**
     * Fresh-install path. 137 falls into createTable's branch for 130 and above, and because 137
     * is at least 118 the triggers and sort index are added as well.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "notebooks", 137);
        addTriggers(db, 137);
        createIndices(db, 137);
    }

    /**
     * Copies every row of the current notebooks table into toTable with INSERT ... SELECT and no
     * column list. Each select list must therefore give its values in exactly the column order of
     * the layout createTable builds for the same version. Each branch carries over the columns of
     * the preceding layout and supplies values for the columns the new layout adds.
     */
    private static void migrateRows(SQLiteDatabase db, String toTable, int oldVersion) {
        if (oldVersion == 89) {
            // Version 89 adds note_count and nb_order. note_count is the number of notes rows
            // whose notebook_guid matches the notebook and whose is_active is 1, so a notebook
            // with no active notes gets 0; nb_order starts at 0 for every row.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", (SELECT COUNT(*) FROM " + "notes" + " WHERE " + "notes" + "." + "notebook_guid" + "=" + "notebooks" + "." + "guid" + " AND " + "notes" + "." + "is_active" + "=1)  AS " + "note_count" + "," + "0" + " AS " + "nb_order" +
                    " FROM " + "notebooks");
        } else if (oldVersion == 96) {
            // note_count is recounted from notes again, nb_order is copied from the source, and
            // deleted is appended as 0 to give the 13 columns of the version-96 layout.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", (SELECT COUNT(*) FROM " + "notes" + " WHERE " + "notes" + "." + "notebook_guid" + "=" + "notebooks" + "." + "guid" + " AND " + "notes" + "." + "is_active" + "=1)  AS " + "note_count" + "," + "nb_order" + ", " + "0" + " AS " + "deleted" +
                    " FROM " + "notebooks");
        } else if (oldVersion == 111) {
            // From here on note_count is copied as stored instead of being recounted; size is
            // appended as 0 to make the 14 columns of version 111.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", " + "note_count" + ", " + "nb_order" + ", " +
                    "deleted" + ", " + "0" + " AS " + "size" +
                    " FROM " + "notebooks");
        } else if (oldVersion == 112) {
            // Appends downloaded as 0 to the 14 columns of version 111, giving the 15 columns of
            // version 112.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", " + "note_count" + ", " + "nb_order" + ", " +
                    "deleted" + ", " + "size" + ", " + "0" + " AS " + "downloaded" +
                    " FROM " + "notebooks");
        } else if (oldVersion == 118) {
            // Copies the 15 columns of version 112 and adds the four derived sort columns as NULL
            // or 0, matching the 19-column layout of version 118. Their real values come from the
            // UPDATE statements below, because notebooks_new has no triggers at this point.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("INSERT INTO ");
            stringBuilder.append(toTable);
            stringBuilder.append(" SELECT ");
            stringBuilder.append("guid");
            stringBuilder.append(", ");
            stringBuilder.append("name");
            stringBuilder.append(", ");
            stringBuilder.append("usn");
            stringBuilder.append(" , ");
            stringBuilder.append("dirty");
            stringBuilder.append(", ");
            stringBuilder.append("stack");
            stringBuilder.append(", ");
            stringBuilder.append("offline");
            stringBuilder.append(", ");
            stringBuilder.append("published");
            stringBuilder.append(", ");
            stringBuilder.append("published_uri");
            stringBuilder.append(", ");
            stringBuilder.append("published_description");
            stringBuilder.append(", ");
            stringBuilder.append("shared_notebook_ids");
            stringBuilder.append(", ");
            stringBuilder.append("note_count");
            stringBuilder.append(", ");
            stringBuilder.append("nb_order");
            stringBuilder.append(", ");
            stringBuilder.append("deleted");
            stringBuilder.append(", ");
            stringBuilder.append("size");
            stringBuilder.append(", ");
            stringBuilder.append("downloaded");
            stringBuilder.append(", ");
            stringBuilder.append(" NULL AS ");
            stringBuilder.append("name_string_group");
            stringBuilder.append(", ");
            stringBuilder.append(" 0 AS ");
            stringBuilder.append("name_num_val");
            stringBuilder.append(", ");
            stringBuilder.append(" NULL AS ");
            stringBuilder.append("stack_string_group");
            stringBuilder.append(", ");
            stringBuilder.append(" 0 AS ");
            stringBuilder.append("stack_num_val");
            stringBuilder.append(" FROM ");
            stringBuilder.append("notebooks");
            db.execSQL(stringBuilder.toString());

            // These statements apply the trigger logic to all copied rows at once. The lookup must
            // run before the fallback: the other way round, the lookup would overwrite each
            // fallback with NULL wherever start_char has no matching entry.
            db.execSQL("UPDATE " + toTable + " SET " + "name_string_group" + "=" + " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )");
            db.execSQL(("UPDATE " + toTable + " SET " + "name_string_group" + "=UPPER(substr(") + "name" + ", 1, 1)) WHERE " + "name_string_group" + " IS NULL ");
            // Uses the same times-1 conversion as the triggers: "7 Wonders" stores 7 and a name
            // with no leading digits stores 0.
            db.execSQL(" UPDATE " + toTable + " SET " + "name_num_val" + "=" + "name" + " * 1");
            // The stack columns follow the same lookup-then-fallback order as name.
            db.execSQL("UPDATE " + toTable + " SET " + "stack_string_group" + "=" + " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            db.execSQL(("UPDATE " + toTable + " SET " + "stack_string_group" + "=UPPER(substr(") + "stack" + ", 1, 1)) WHERE " + "stack_string_group" + " IS NULL ");

            // stack_num_val uses the same conversion, but a NULL stack leaves it NULL rather than
            // 0.
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(" UPDATE ");
            stringBuilder2.append(toTable);
            stringBuilder2.append(" SET ");
            stringBuilder2.append("stack_num_val");
            stringBuilder2.append("=");
            stringBuilder2.append("stack");
            stringBuilder2.append(" * 1");
            db.execSQL(stringBuilder2.toString());
        } else if (oldVersion == 122) {
            // Appends service_created and service_updated as 0 to the 19 columns of version 118,
            // giving the 21 columns createTable builds for version 122.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", " + "note_count" + ", " + "nb_order" + ", " +
                    "deleted" + ", " + "size" + ", " + "downloaded" + ", " + "name_string_group" + ", " + "name_num_val" + ", " +
                    "stack_string_group" + ", " + "stack_num_val" + ", " + "0" + " AS " + "service_created" + ", " + "0" + " AS " + "service_updated" +
                    " FROM " + "notebooks");
        } else if (oldVersion == 130) {
            // Appends is_cooperation_space as 0 to those 21 columns, giving the 22-column layout
            // createTable uses for 130 and above.
            db.execSQL("INSERT INTO " + toTable + " SELECT " +
                    "guid" + ", " + "name" + ", " + "usn" + " , " + "dirty" + ", " +
                    "stack" + ", " + "offline" + ", " + "published" + ", " + "published_uri" + ", " + "published_description" + ", " +
                    "shared_notebook_ids" + ", " + "note_count" + ", " + "nb_order" + ", " +
                    "deleted" + ", " + "size" + ", " + "downloaded" + ", " + "name_string_group" + ", " + "name_num_val" + ", " +
                    "stack_string_group" + ", " + "stack_num_val" + ", " + "service_created" + ", " + "service_updated" + ", " +
                    "0" + " AS " + "is_cooperation_space" +
                    " FROM " + "notebooks");
        } else {
            // createTable accepts every version from 123 up, so a version such as 125 gets past
            // table creation and stops here. At that point notebooks_new exists and notebooks is
            // still intact.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Rebuild-and-swap migration to the layout of the given version. The old table is dropped only
     * after the copy succeeds, so an exception from createTable or migrateRows leaves notebooks as
     * it was.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // CREATE TABLE IF NOT EXISTS keeps a notebooks_new left by an earlier run as it is. The
        // DELETE that follows empties it, so the copy cannot collide with existing guid primary
        // keys.
        createTable(db, "notebooks_new", oldVersion);
        db.execSQL("DELETE FROM notebooks_new;");
        migrateRows(db, "notebooks_new", oldVersion);
        // Dropping notebooks also removes its triggers and indices, which is why both are created
        // again after the rename.
        db.execSQL("DROP TABLE notebooks");
        db.execSQL("ALTER TABLE notebooks_new RENAME TO notebooks");
        // Created only after the rename so the triggers attach to the table now named notebooks,
        // which is also the table their bodies update.
        addTriggers(db, oldVersion);
        createIndices(db, oldVersion);
    }

    /**
     * Picks the CREATE TABLE statement for a layout version. Versions from 130 up and from 123 to
     * 129 match by range; 89, 96, 111, 112, 118 and 122 match exactly. Any other version throws
     * before a statement is executed. Each layout is the previous one with columns appended at the
     * end, and migrateRows relies on this column order.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        String CREATE_NOTEBOOKS_TABLE;
        if (version >= 130) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0," +
                    "is_cooperation_space" + " INTEGER DEFAULT 0" +
                    " );";
        } else if (version >= 123) {
            // Versions 123 to 129 get the same 21 columns as version 122.
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0 );";
        } else if (version == 89) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0);";
        } else if (version == 96) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0);";
        } else if (version == 111) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0  );";
        } else if (version == 112) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0  );";
        } else if (version == 118) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0," +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0 );";
        } else if (version == 122) {
            CREATE_NOTEBOOKS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted" + " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0 );";
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL(CREATE_NOTEBOOKS_TABLE);
    }
}
