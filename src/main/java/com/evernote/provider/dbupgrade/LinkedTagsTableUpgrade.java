/*
 * Creates linked_tags_table and upgrades it from schema version 86. Each tag row is keyed by guid
 * together with linked_notebook_guid, and id_type 1 marks rows whose linked_notebook_guid holds a
 * business id instead. upgrade copies every existing row into a "_new" table with id_type 0. Then,
 * for the business of the account held by the account manager, it rekeys tags from that business's
 * linked notebooks to the business id. Finally it swaps the new table in for the old one.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AccountInfo2;
import com.evernote.util.AppServices;

import java.util.HashSet;
import java.util.Set;

public final class LinkedTagsTableUpgrade {
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "linked_tags_table", 137);
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion != 86) {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }

        // Copies every row of the live table by position and adds id_type 0, so the column order
        // here must match the CREATE statement.
        String sql = new StringBuilder()
                .append("INSERT INTO ").append(tableName)
                .append(" SELECT ").append("guid").append(", ")
                .append("parent_guid").append(", ")
                .append("name").append(", ")
                .append("usn").append(", ")
                .append("dirty").append(", ")
                .append("linked_notebook_guid").append(", ")
                .append(0).append(" AS ")
                .append("id_type").append(" FROM ")
                .append("linked_tags_table")
                .toString();
        db.execSQL(sql);

        // Without account info the copied rows stay as they are, all at id_type 0.
        AccountInfo2 accountInfo = AppServices.accountManager().getAccount().getInfo();
        if (accountInfo != null) {
            Cursor linkedTagCursor = null;
            int businessId = accountInfo.getBusinessId();

            String[] columnsToQueryPrefixedWithTableName = new String[]{
                    tableName + "." + "guid",
                    tableName + "." + "linked_notebook_guid",
            };

            // Holds the tag guids already rekeyed to the business id.
            Set<String> linkedTagGuids = new HashSet<>();
            try {
                // Reads tags from the new table whose linked notebook has the account's
                // business_id. Each result is a (guid, linked_notebook_guid) pair, with guid in
                // column 0 and linked_notebook_guid in column 1.
                linkedTagCursor = db.query(tableName + " JOIN linked_notebooks ON " + tableName + ".linked_notebook_guid=linked_notebooks.guid",
                        columnsToQueryPrefixedWithTableName,
                        "linked_notebooks.business_id=?",
                        new String[]{String.valueOf(businessId)},
                        null, null, null);
                if (linkedTagCursor != null && linkedTagCursor.moveToFirst()) {
                    do {
                        // The first row for a guid is rekeyed to (guid, businessId) with id_type
                        // 1. Later rows with the same guid are deleted, because rekeying them too
                        // would repeat the (guid, linked_notebook_guid) primary key. Example: tag
                        // T in notebooks A and B of business 5 gives (T, A) → (T, 5), and (T, B)
                        // is removed.
                        if (!linkedTagGuids.contains(linkedTagCursor.getString(0))) {
                            ContentValues values = new ContentValues();
                            values.put("id_type", 1);
                            values.put("linked_notebook_guid", businessId);
                            // The where clause uses the row's original notebook guid, so exactly
                            // that row changes.
                            db.update(tableName, values, "guid=? AND linked_notebook_guid=?",
                                    new String[]{linkedTagCursor.getString(0), linkedTagCursor.getString(1)});
                            linkedTagGuids.add(linkedTagCursor.getString(0));
                        } else {
                            db.delete(tableName, "guid=? AND linked_notebook_guid=?",
                                    new String[]{linkedTagCursor.getString(0), linkedTagCursor.getString(1)});
                        }
                    } while (linkedTagCursor.moveToNext());
                }
            } finally {
                // Closed in finally, so the cursor is released even if an update or delete throws.
                if (linkedTagCursor != null) {
                    linkedTagCursor.close();
                }
            }
        }
    }

    /**
     * The copy uses the old schema, which for 86 equals 137. Any other version throws from
     * createTable before a table changes.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = "linked_tags_table_new";
        createTable(db, tempTableName, oldVersion);
        // Clears rows that an earlier run may have left in a reused _new table.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        // The old table is dropped before the rename frees its name for the copy.
        db.execSQL("DROP TABLE linked_tags_table");
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_tags_table");
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36),")
                    .append("parent_guid").append(" VARCHAR(36),")
                    .append("name").append(" VARCHAR(100) NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("linked_notebook_guid").append(" VARCHAR(36),")
                    .append("id_type").append(" INTEGER DEFAULT 0,")
                    .append("PRIMARY KEY (").append("guid").append(",").append("linked_notebook_guid").append("));")
                    .toString()
            );
            // SQLite index names are global to the database, so the index is dropped first.
            // Otherwise IF NOT EXISTS would skip it while it still sits on the old table.
            db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append("linked_tags_table_linked_notebook_guid")
                    .append(" ON ").append(tableName)
                    .append(" (").append("linked_notebook_guid")
                    .append(");")
                    .toString());
        } else if (version == 86) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36),")
                    .append("parent_guid").append(" VARCHAR(36),")
                    .append("name").append(" VARCHAR(100) NOT NULL,")
                    .append("usn").append(" INTEGER NOT NULL,")
                    .append("dirty").append(" INTEGER NOT NULL,")
                    .append("linked_notebook_guid").append(" VARCHAR(36),")
                    .append("id_type").append(" INTEGER DEFAULT 0,")
                    .append("PRIMARY KEY (").append("guid").append(",").append("linked_notebook_guid").append("));")
                    .toString()
            );
            db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append("linked_tags_table_linked_notebook_guid")
                    .append(" ON ").append(tableName)
                    .append(" (").append("linked_notebook_guid")
                    .append(");")
                    .toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
