/*
 * Gathers unrelated static helpers in one companion object: small vector and matrix routines over
 * row-major matrices, a dp-to-pixel conversion, sending a rich-text command through an editor
 * bridge, a database migration that rebuilds remote_notebooks, Base64 encoding, usn_state updates,
 * Result failure wrapping, an attribute id array, encrypted event logging, and choosing a service
 * tier for a carousel intent. The helpers do not call one another, except that the tier carousel
 * falls back to defaultTier, the usn_state update for an account delegates to the one taking a
 * database, and toFailure produces values that throwIfFailure rethrows. The suppression lets this
 * file reach Result.Failure and createFailure, which Kotlin's standard library marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Base64

import androidx.sqlite.db.SupportSQLiteDatabase

import app.account.ServiceLevel

import org.ejml.data.DMatrix1Row
import org.ejml.data.DMatrix2
import org.ejml.data.DMatrixD1
import org.ejml.data.DMatrixRMaj

import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.obnevio.oldEverTask.R

import app.ui.EnumConverter
import app.crypto.CryptoUtil
import app.draft.AccountFeatures

import java.io.IOException

import kotlin.math.abs
import kotlin.math.sqrt

open class NotebookDbUtil(name: String) {
    companion object {

        /**
         * Returns the Euclidean length sqrt(a1² + a2²). It divides both parts by the larger
         * absolute value first so each square stays within 0..1 and cannot overflow for parts near
         * 1e200. For (3, 4): max 4, temps 0.75 and 1, result 4 * sqrt(1.5625) = 5. The zero vector
         * returns 0 early, avoiding 0/0 = NaN.
         */
        @JvmStatic
        fun magnitude(v: DMatrix2): Double {
            val m1 = abs(v.a1)
            val m2 = abs(v.a2)
            val max = m1.coerceAtLeast(m2)
            if (max == 0.0) {
                return 0.0
            }
            val temp1 = v.a1 / max
            val temp2 = v.a2 / max
            return max * sqrt(temp1 * temp1 + temp2 * temp2)
        }

        /**
         * Copies a height × width block one row at a time. In row-major data each block row is
         * contiguous, so one arraycopy of width values moves it. For a 4×4 source and a block at
         * (1, 2), the rows start at indices 6 and 10. The block must fit inside both matrices.
         */
        @JvmStatic
        fun copyBlock(source: DMatrixRMaj, sourceI: Int, sourceJ: Int, dest: DMatrixRMaj, destI: Int, destJ: Int, height: Int, width: Int) {
            for (dh in 0 until height) {
                val sourceIndex = source.getIndex(sourceI + dh, sourceJ)
                val destIndex = dest.getIndex(destI + dh, destJ)
                System.arraycopy(source.data, sourceIndex, dest.data, destIndex, width)
            }
        }

        /**
         * Sums element-wise products over v1's element count, indexing both vectors linearly, so
         * v2 needs at least that many elements. [1,2,3]·[4,5,6] = 4 + 10 + 18 = 32. Empty input
         * gives 0.0.
         */
        @JvmStatic
        fun dotProduct(v1: DMatrixD1, v2: DMatrixD1): Double {
            val ret = v1.numElements
            var sum = 0.0
            for (i in 0 until ret) {
                sum += v1[i] * v2[i]
            }
            return sum
        }

        /**
         * Reads length values from source, either along a row (advancing the column from sourceJ)
         * or down a column (advancing the row from sourceI). It writes them to consecutive linear
         * positions of dest, starting at destI. With isRow false and start (1, 0), length 3 copies
         * (1,0), (2,0) and (3,0).
         */
        @JvmStatic
        fun copyRowOrColumn(source: DMatrix1Row, sourceI: Int, sourceJ: Int, length: Int, isRow: Boolean, destI: Int, dest: DMatrix1Row) {
            if (isRow) {
                for (i in 0 until length) {
                    dest[destI + i] = source[sourceI, sourceJ + i]
                }
            } else {
                for (i in 0 until length) {
                    dest[destI + i] = source[sourceI + i, sourceJ]
                }
            }
        }

        /**
         * Multiplies by the display density and truncates toward zero: 10 dp at density 2.625
         * gives 26.25, which becomes 26 px.
         */
        @JvmStatic
        fun dpToPx(context: Context, dip: Int): Int {
            val resources = context.resources
            val scale = resources.displayMetrics.density

            return (dip * scale).toInt()
        }

        /**
         * Returns null and sends nothing when the composer or its bridge is null. Otherwise it
         * builds the command, attaches raw data only when given, executes it through the bridge
         * and returns the builder.
         */
        @JvmStatic
        fun applyRichTextCommand(ce: RichTextComposerCe?, cmd: JavascriptCommand.CeCommand, data: String?): JavascriptCommand.Builder? {
            var result: JavascriptCommand.Builder? = null
            if (ce != null) {
                val bridge = ce.bridge
                if (bridge != null) {
                    result = JavascriptCommand.Builder(cmd)
                    if (data != null) {
                        result.setRawData(data)
                    }
                    bridge.execCommand2(result, true, null)
                }
            }
            return result
        }

        /**
         * SQLite cannot add NOT NULL or PRIMARY KEY constraints to an existing table. The table is
         * therefore rebuilt: clean the rows, rename, create the new schema, copy, drop the old
         * table, then recreate the indexes and triggers. Everything runs in one transaction, so a
         * failing statement skips setTransactionSuccessful and endTransaction rolls all of it
         * back.
         */
        @JvmStatic
        fun migrateRemoteNotebooks(database: SupportSQLiteDatabase) {
            database.beginTransaction()
            try {
                /**
                 * Delete rows without a guid value.
                 */
                database.execSQL("DELETE FROM remote_notebooks WHERE guid IS NULL")
                /**
                 * Ensure remaining rows do not have null but use 0 instead.
                 */
                database.execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
                // These columns are NOT NULL in the new schema, so any null left here would make
                // the later copy fail with a constraint error.
                database.execSQL("UPDATE remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
                database.execSQL("UPDATE remote_notebooks SET dirty = 0 WHERE dirty IS NULL")
                database.execSQL("UPDATE remote_notebooks SET subscription_settings = 0 WHERE subscription_settings IS NULL")
                database.execSQL("UPDATE remote_notebooks SET are_subscription_settings_dirty = 0 WHERE are_subscription_settings_dirty IS NULL")
                database.execSQL("UPDATE remote_notebooks SET needs_catch_up = 0 WHERE needs_catch_up IS NULL")
                database.execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
                database.execSQL("UPDATE remote_notebooks SET nb_order = 0 WHERE nb_order IS NULL")
                database.execSQL("UPDATE remote_notebooks SET linked_update_count = 0 WHERE linked_update_count IS NULL")
                database.execSQL("UPDATE remote_notebooks SET published_to_business = 0 WHERE published_to_business IS NULL")
                database.execSQL("UPDATE remote_notebooks SET share_name_dirty = 0 WHERE share_name_dirty IS NULL")
                database.execSQL("UPDATE remote_notebooks SET stack_dirty = 0 WHERE stack_dirty IS NULL")
                database.execSQL("UPDATE remote_notebooks SET downloaded = 0 WHERE downloaded IS NULL")
                database.execSQL("UPDATE remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")
                database.execSQL("UPDATE remote_notebooks SET workspace_association_dirty = 0 WHERE workspace_association_dirty IS NULL")

                // Renaming frees the name remote_notebooks for the new definition while the old
                // rows stay readable for the copy.
                database.execSQL("ALTER TABLE remote_notebooks RENAME TO remote_notebooks_old")

                // guid becomes the primary key. usn and remote_source are NOT NULL with no default
                // and are not filled above, so existing rows must already hold values there.
                database.execSQL("""
                    CREATE TABLE remote_notebooks (
                        guid TEXT NOT NULL,
                        usn INTEGER NOT NULL,
                        share_name TEXT DEFAULT NULL,
                        user_name TEXT DEFAULT NULL,
                        shard_id TEXT DEFAULT NULL,
                        share_key TEXT DEFAULT NULL,
                        uri TEXT DEFAULT NULL,
                        uploaded INTEGER NOT NULL DEFAULT 0,
                        sync_mode INTEGER NOT NULL DEFAULT 0,
                        notebook_guid TEXT DEFAULT NULL,
                        notestore_url TEXT DEFAULT NULL,
                        web_prefix_url TEXT DEFAULT NULL,
                        stack TEXT DEFAULT NULL,
                        dirty INTEGER NOT NULL DEFAULT 0,
                        permissions INTEGER NOT NULL DEFAULT 0,
                        business_id INTEGER DEFAULT NULL,
                        subscription_settings INTEGER NOT NULL DEFAULT 0,
                        are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,
                        share_id INTEGER DEFAULT NULL,
                        user_id INTEGER DEFAULT 0,
                        needs_catch_up INTEGER NOT NULL DEFAULT 0,
                        note_count INTEGER NOT NULL DEFAULT 0,
                        nb_order INTEGER NOT NULL DEFAULT 0,
                        linked_update_count INTEGER NOT NULL DEFAULT 0,
                        contact TEXT DEFAULT NULL,
                        user_last_updated INTEGER DEFAULT 0,
                        published_to_business INTEGER NOT NULL DEFAULT 0,
                        share_name_dirty INTEGER NOT NULL DEFAULT 0,
                        stack_dirty INTEGER NOT NULL DEFAULT 0,
                        downloaded INTEGER NOT NULL DEFAULT 0,
                        name_string_group TEXT DEFAULT NULL,
                        name_num_val INTEGER DEFAULT 0,
                        stack_string_group TEXT DEFAULT NULL,
                        stack_num_val INTEGER DEFAULT 0,
                        remote_source INTEGER NOT NULL,
                        notebook_usn INTEGER NOT NULL DEFAULT 0,
                        service_created INTEGER DEFAULT 0,
                        service_updated INTEGER DEFAULT 0,
                        workspace_association_dirty INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid)
                    );
                """.trimIndent())

                // SELECT * maps columns by position, not name, so the old table must have the same
                // columns in the same order. Duplicate guids would break the primary key.
                database.execSQL("INSERT INTO remote_notebooks SELECT * FROM remote_notebooks_old")

                database.execSQL("DROP TABLE remote_notebooks_old")

                // Indexes are created only after the old table is dropped, because dropping it
                // also removes any indexes of the old table that may carry these names.
                database.execSQL("CREATE INDEX index_remote_notebooks_notebook_guid ON remote_notebooks (notebook_guid);")
                // Orders by letter group, then numeric value, then name under Android's LOCALIZED
                // and UNICODE collations.
                database.execSQL("""
                    CREATE INDEX index_remote_notebooks_share_name ON remote_notebooks (
                        name_string_group COLLATE LOCALIZED ASC,
                        name_num_val ASC,
                        share_name COLLATE LOCALIZED ASC,
                        share_name COLLATE UNICODE ASC
                    );
                """.trimIndent())

                // IF EXISTS keeps these drops from failing when the triggers are already gone.
                database.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_insert_name_string_group")
                database.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_update_name_string_group")

                // After each insert, fills the derived sort columns. A group comes from
                // string_grouping_lookup for the first character of the name or stack, falling
                // back to that character uppercased when there is no match. Multiplying by 1 makes
                // SQLite take the leading numeric prefix: '12 Notes' gives 12, 'Notes' gives 0.
                database.execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_insert_name_string_group
                AFTER INSERT ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())

                // Runs the same body when share_name is named in an UPDATE. The body's own updates
                // never set share_name, so they do not fire this trigger again.
                database.execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_update_name_string_group
                AFTER UPDATE OF share_name ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())

                // Without this mark, endTransaction discards every statement above.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

        }

        /**
         * Null in, null out. DEFAULT output keeps padding and breaks lines every 76 characters.
         */
        @JvmStatic
        fun encodeBase64(buffer: ByteArray?): String? {
            return if (buffer == null) {
                null
            } else Base64.encodeToString(buffer, Base64.DEFAULT)
        }

        /**
         * Uses '-' and '_' instead of '+' and '/' and keeps the result on one line; padding is
         * kept.
         */
        @JvmStatic
        fun encodeBase64UrlSafe(buffer: ByteArray?): String? {
            return if (buffer == null) {
                null
            } else Base64.encodeToString(buffer, Base64.URL_SAFE or Base64.NO_WRAP)
        }

        /**
         * Builds ContentValues through the receiver lambda, e.g. updateUsnState(db) { put(key,
         * value) }. The null where clause applies these values to every row of usn_state.
         */
        @JvmStatic
        fun updateUsnState(db: SQLiteDatabase, config: ContentValues.() -> Unit) {
            val c = ContentValues().apply { config() }

            db.update(
                "usn_state",
                c,
                null,
                null
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun updateUsnStateForAccount(account: Account, config: ContentValues.() -> Unit) {
            updateUsnState(account.databaseHelper().writableDatabase, config)
        }

        /**
         * Throws the wrapped exception if the value is a failure.
         *
         * @param arg the value available (wrapped if failure, unwrapped otherwise)
         */
        @JvmStatic
        fun throwIfFailure(arg: Any?) {
            // Only an internal Result.Failure instance triggers the rethrow; any other value,
            // including null, returns normally.
            if (arg is Result.Failure) {
                throw arg.exception
            }
        }

        /**
         * Wraps the exception in Result.Failure and returns it as Any, so
         * throwIfFailure(toFailure(e)) throws e again.
         */
        @JvmStatic
        fun toFailure(exception: Throwable): Any {
            return createFailure(exception)
        }

        /**
         * Attribute ids in a fixed order. Values read with this array come back at the same index
         * as their id, so reordering shifts every index.
         */
        @JvmField
        val mmAttributes = intArrayOf(
            R.attr.mm_color,
            R.attr.mm_rtlEnabled,
            R.attr.mm_scale,
            R.attr.mm_strokeWidth,
            R.attr.mm_transformDuration,
            R.attr.mm_visible
        )

        /**
         * Calls are serialized. Nothing is sent unless event, module and context are all present.
         * The message is encrypted with CryptoUtil's default key and sent under the module key.
         * Any Throwable from encryption or tracking is caught here and never reaches the caller.
         */
        @Synchronized
        @JvmStatic
        fun logEvent(context: Context?, event: String?, module: String?, message: String?) {
            if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(module)) {
                try {
                    if (context != null) {
                        var encryptedMsg = CryptoUtil.encrypt(CryptoUtil.defaultKey(), message)
                        val map = HashMap<String?, String?>()
                        map[module] = encryptedMsg
                        Tracker2.track(event, module, null, map)
                    }

                } catch (t: Throwable) {
                }
            }
        }

        /**
         * Returns the default service tier.
         */
        @JvmStatic
        fun defaultTier(): ServiceLevel {
            // PRO when AccountFeatures.defaultsToPro() is true, otherwise PREMIUM.
            return if (AccountFeatures.defaultsToPro()) ServiceLevel.PRO else ServiceLevel.PREMIUM
        }

        /**
         * Builds the intent for the tier carousel.
         */
        @JvmStatic
        fun launchTierCarousel(account: Account, activity: Activity, requestedLevel: ServiceLevel?, pageName: String?): Intent {
            // Only builds the intent; the caller starts it. A null level falls back to
            // defaultTier. The new carousel gets the level unchanged, while the older one maps PRO
            // to PREMIUM, so a null request with PRO as default reaches it as PREMIUM.
            val level = requestedLevel ?: defaultTier()
            return if (account.accountInfo().isNewTierCarouselEnabled())
                NewTierCarouselActivity.createCarouselIntent(account, activity, true, level, pageName)
            else
                TierCarouselActivity.createTaskIntent(
                    account,
                    activity,
                    true,
                    if (level === ServiceLevel.PRO) ServiceLevel.PREMIUM else level,
                    pageName
                )
        }
    }
}
