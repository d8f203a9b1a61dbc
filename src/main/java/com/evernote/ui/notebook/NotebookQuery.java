/*
 * Builds, once per process, the SQL that lists an account's notebooks, then runs it against the
 * account database and returns a cursor plus per-kind counts in a NotebookCursorResult. Rows from
 * the notebooks table carry nb_type 1, rows from remote_notebooks outside the account's business
 * carry 2, and remote_notebooks rows of the business carry 3. A query method picks a template,
 * appends an ORDER BY from sortClause, and binds the business id and a LIKE pattern in the order
 * of the ? markers. Most methods run a count query first and the list query second, inside one
 * transaction. Instance StringBuilders and the countArgs array are reused between calls, and every
 * method that touches them is synchronized on the instance. NotebookInfo and NotebookFilterState
 * carry one row's or one view's state; the latter is saved to and read back from a Bundle under
 * numbered keys.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.UserProfileManager;
import app.account.BusinessProfile;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.util.ErrorReporter;
import com.evernote.util.HandwritingUtils;

import logging.Logger2;
import app.props.BuildProperties;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.plugins.RxJavaPlugins;
import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one Account. Each query reads the business id and user id from that account
 * at call time, so a changed id is seen on the next call without building a new instance.
 */
public class NotebookQuery {
    protected static final Logger2 LOG = new Logger2(NotebookQuery.class.getSimpleName(), null);
    /**
     * Scratch builders, each reset with setLength(0) by the method that uses it before it appends
     * anything. filterBuilder and filterOrderBuilder are shared by loadSortedPage and
     * loadSimplePage. Two calls on one instance therefore must not interleave, and synchronized on
     * those methods prevents that.
     */
    private final StringBuilder filterBuilder = new StringBuilder();
    private final StringBuilder filterOrderBuilder = new StringBuilder();
    private final StringBuilder textFilterBuilder = new StringBuilder();
    /**
     * countOrderBuilder holds the business list query with its ORDER BY for loadPage.
     * textFilterBuilder holds that method's count query.
     */
    private final StringBuilder countOrderBuilder = new StringBuilder();
    private final StringBuilder sortBuilder = new StringBuilder();

    /**
     * A one-element bind array that queryAllNotebooks refills on each call. It keeps the last
     * business id between calls, and the same array object is handed to every rawQuery of that
     * method.
     */
    private final String[] countArgs = new String[1];
    private final StringBuilder stackQueryBuilder = new StringBuilder();
    /**
     * True on development or continuous-integration builds. It gates the extra count logging in
     * the filtered page loaders, which also calls getCount on the list cursor.
     */
    public static final boolean debugLogging;
    /**
     * Holds the %NAME% placeholder that permissionsFor replaces with a table alias. The expression
     * ANDs a notebook's permissions with its workspace's notebook_restrictions. When no workspace
     * row is found, IFNULL yields -1, whose bits are all set, so the permissions pass through
     * unchanged.
     */
    private static final String permissionsTemplate;
    /**
     * One ? marker, bound to the business id. It counts every business notebook, including ones
     * that back a workspace.
     */
    private static final String countBusinessSql;
    private static final String countBusinessFilterSql;
    /**
     * Business list with a trailing " ORDER BY ", so a sort clause must be appended before it
     * runs. One ? marker, the business id.
     */
    private static final String notebookListSql;
    /**
     * Business list filtered by share_name. Its two ? markers are the business id first and then
     * the LIKE pattern.
     */
    private static final String businessFilterSql;
    /**
     * The same query as businessFilterSql with " ) ORDER BY " appended. It is only valid after
     * quavaVioTailSql has opened its wrapper, and it still needs a sort clause.
     */
    private static final String businessFilterOrderSql;
    /**
     * Up to three business rows with the highest nb_order. One ? marker, the business id.
     */
    private static final String recentNotebookSql;
    /**
     * Personal rows with no ? marker, so it must run with null bind arguments when used alone.
     */
    private static final String personalNotebookSql;
    private static final String allNotebookSql;
    /**
     * A single count row of personal notebooks, with no ? marker.
     */
    private static final String countPersonalSql;
    /**
     * Two count rows, personal then shared, with one ? marker for the business id.
     */
    private static final String countAllSql;
    /**
     * Counts personal notebooks whose name matches one LIKE ? pattern.
     */
    private static final String countNameFilterSql;
    /**
     * Two count rows, personal then shared. Its three ? markers are the pattern, the business id
     * and the pattern again.
     */
    private static final String countNameFilterBusinessSql;

    /**
     * Personal rows filtered by name, with one ? marker for the pattern.
     */
    private static final String personalNameFilterSql;
    /**
     * An opened "SELECT * from ( " wrapper around personal and shared rows filtered by name, with
     * three ? markers. The caller must append the closing bracket.
     */
    private static final String quavaVioTailSql;
    /**
     * recentPersonalSql takes no arguments. recentAllSql takes the business id for its shared
     * branch. Each returns at most three rows by nb_order.
     */
    private static final String recentPersonalSql;
    private static final String recentAllSql;
    /**
     * These queries give one row per non-null stack, holding a count and the stack name. Only
     * stackCountBusinessSql takes an argument, the business id.
     */
    private static final String stackCountSql;
    private static final String stackCountBusinessSql;
    private static final String stackCountAllSql;
    /**
     * Rows of one stack from both tables, filtered by name. Its five ? markers are the stack, the
     * pattern, the business id, the stack and the pattern.
     */
    private static final String stackFilterSql;
    /**
     * Both size queries take the notebook guid twice and return total_size, then the cached size,
     * then the guid.
     */
    private static final String notebookSizeSql;
    private static final String linkedNotebookSizeSql;
    /**
     * recentEditorsSql takes guid, cutoff, guid, cutoff. recentBusinessUsersSql takes cutoff, then
     * guid.
     */
    private static final String recentEditorsSql;
    private static final String recentBusinessUsersSql;
    /**
     * Business rows joined with shared rows, ending in " ORDER BY ". It takes two ? markers, both
     * the business id.
     */
    private static final String sortedAllSql;
    /**
     * Presence windows in milliseconds: 1 hour, and 48 hours when the
     * increaseNotebookPresenceWindow test preference is on.
     */
    private static final long cacheDurationMillis;
    private static final long businessCacheDurationMillis;
    /**
     * Set once by the constructor. It supplies the database, the content provider, the business id
     * and the user id for every query.
     */
    Account account;

    /**
     * Never thrown. queryAllNotebooks passes it to ErrorReporter with the count text as its
     * message when the list query gives a null cursor.
     */
    private static class EmptyCountException extends Exception {
        public EmptyCountException(String str) {
            super(str);
        }
    }

    /**
     * Never thrown. queryNotebooks passes it to ErrorReporter, with the business id as its
     * message, when the list query gives a null cursor.
     */
    private static class NullCursorException extends Exception {
        public NullCursorException(String str) {
            super(str);
        }
    }

    /**
     * The value returned by each query method. Counts start at zero, and a method fills only the
     * counts it computes. cursor stays null when the list came back empty, and a non-null cursor
     * is already positioned on its first row and must be closed by the caller.
     */
    public static class NotebookCursorResult {
        /**
         * Either the list cursor or a MergeCursor with recent rows in front of it. Closing it
         * closes what it wraps.
         */
        public Cursor cursor;
        public int personalCount;
        public int sharedCount;
        public int businessCount;
        /**
         * The number of rows the caller can iterate. It includes the prepended recent rows when
         * merged is true, so it can exceed personalCount plus sharedCount plus businessCount.
         */
        protected int totalCount;
        /**
         * True only when a recent-notebooks cursor of two or three rows was put in front of the
         * main list. Those notebooks then appear twice, once at the top and once in sorted
         * position.
         */
        public boolean merged;
        /**
         * The sum of the per-stack counts from loadStackCounts. For example, rows of 3 for "Work"
         * and 1 for "Home" give 4.
         */
        public int stackNoteTotal;
        /**
         * The number of stack rows loadStackCounts read, 2 in the example above.
         */
        public int stackCount;
        /**
         * Maps each stack name to its count. It stays null unless the stack count query returned
         * at least one row.
         */
        public HashMap<String, Integer> stackCounts;

        /**
         * Compares against the last index of totalCount. With totalCount 10 only i == 9 matches,
         * and with totalCount 0 no index does.
         */
        public boolean isLastRow(int i) {
            return i == (totalCount - 0) - 1;
        }

        /**
         * True only for positions 0, 1 and 2, and only when merged is true. Three is the LIMIT of
         * the recent queries that fill the top of a merged cursor.
         */
        public boolean isBusinessRow(int i) {
            return merged && i >= 0 && i < 3;
        }
    }

    static {
        // Evaluated once, when the class is first loaded, from the app context's build properties.
        debugLogging = BuildProperties.getInstance(Evernote.getAppContext()).isDevelopment() || BuildProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration();
        // All SQL strings below are assembled once here and never change afterwards. Each list
        // query names its columns in the same order with the same aliases, because UNION ALL
        // matches columns by position and ORDER BY uses those aliases.
        permissionsTemplate = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
        // The business_id IS NOT NULL test keeps rows with no business id out even when the bound
        // value would compare as equal.
        countBusinessSql = "SELECT COUNT(*) FROM remote_notebooks WHERE business_id=? AND business_id IS NOT NULL";
        // ESCAPE '\\' makes a backslash in the bound pattern mark the next character as literal.
        // The pattern comes from HandwritingUtils.escapeLike in every caller.
        countBusinessFilterSql = "SELECT COUNT(*) FROM remote_notebooks WHERE (business_id=? AND business_id IS NOT NULL)  AND share_name LIKE ? ESCAPE '\\'";
        // Builds the business branch, tagged nb_type 3. It has 26 columns in the same order as the
        // personal and shared branches. When this branch comes first in a UNION, as in
        // sortedAllSql, the result takes its column names, such as published_to_business and
        // share_nb_ids.
        StringBuilder businessListBuilder = new StringBuilder();
        businessListBuilder.append("SELECT 3 as nb_type,");
        businessListBuilder.append("share_name");
        businessListBuilder.append(" AS  nbname,");
        businessListBuilder.append("guid");
        businessListBuilder.append(",");
        businessListBuilder.append("note_count");
        businessListBuilder.append(" AS ncount, ");
        businessListBuilder.append("contact");
        businessListBuilder.append(" AS ");
        businessListBuilder.append("uname");
        businessListBuilder.append(",");
        businessListBuilder.append("sync_mode");
        businessListBuilder.append(",");
        // The permissionsTemplate expression without a table alias.
        businessListBuilder.append("(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))");
        businessListBuilder.append(" AS ");
        businessListBuilder.append("permissions");
        businessListBuilder.append(",");
        businessListBuilder.append("linked_update_count");
        businessListBuilder.append(",");
        businessListBuilder.append("notebook_guid");
        businessListBuilder.append(",");
        businessListBuilder.append("dirty");
        businessListBuilder.append(",");
        businessListBuilder.append("stack");
        // offline is 1 when the row's sync_mode equals the integer value of SharePrivilege.ALL,
        // and 0 otherwise.
        businessListBuilder.append(", CASE WHEN ");
        businessListBuilder.append("sync_mode");
        businessListBuilder.append("=");
        businessListBuilder.append(SharePrivilege.ALL.getValue());
        businessListBuilder.append(" THEN 1 ELSE 0 END AS offline,");
        businessListBuilder.append("published_to_business");
        businessListBuilder.append(", ");
        // This branch reports business_id as the constant 0. Only the shared branch returns the
        // stored value.
        businessListBuilder.append("0 as share_nb_ids, 0 as business_id,");
        businessListBuilder.append("nb_order");
        businessListBuilder.append(",");
        businessListBuilder.append("subscription_settings");
        businessListBuilder.append(",");
        businessListBuilder.append("name_string_group");
        businessListBuilder.append(" as strgrp,");
        businessListBuilder.append("name_num_val");
        businessListBuilder.append(" as namenumval,");
        // The stack columns let a stack-first sort place an unstacked notebook by its own name.
        // For example, a notebook "Recipes" with no stack sorts as "Recipes", while one in stack
        // "Work" sorts as "Work" and stays next to its stack mates.
        businessListBuilder.append(" CASE when stack IS NULL THEN share_name ELSE stack END");
        businessListBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        businessListBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        businessListBuilder.append(" as stacknumval,");
        // last_note_change_date is the newest updated value among the notebook's linked_notes. It
        // is NULL when the notebook has no notes. size is -1 because remote rows have no size
        // column.
        businessListBuilder.append(" (SELECT MAX(");
        businessListBuilder.append("updated");
        businessListBuilder.append(")  FROM ");
        businessListBuilder.append("linked_notes");
        businessListBuilder.append(" WHERE ");
        businessListBuilder.append("linked_notebook_guid");
        businessListBuilder.append("= lnb.");
        businessListBuilder.append("guid");
        businessListBuilder.append(") AS last_note_change_date,  -1 AS size,");
        // The workspace is looked up through the notebook's notebook_guid, not its row guid.
        businessListBuilder.append(" (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)");
        businessListBuilder.append(" AS workspace_guid, ");
        businessListBuilder.append("downloaded");
        businessListBuilder.append(" FROM ");
        businessListBuilder.append("remote_notebooks");
        // Keeps the business's notebooks and drops any notebook that is the backing notebook of a
        // workspace.
        businessListBuilder.append(" lnb WHERE ");
        businessListBuilder.append("business_id");
        businessListBuilder.append("=? AND ");
        businessListBuilder.append("business_id");
        businessListBuilder.append(" IS NOT NULL AND ");
        businessListBuilder.append("notebook_guid");
        businessListBuilder.append(" NOT IN (SELECT ");
        businessListBuilder.append("backing_notebook_guid");
        businessListBuilder.append(" FROM ");
        businessListBuilder.append("workspaces");
        businessListBuilder.append(")");
        String businessListSql = businessListBuilder.toString();
        // The bare list plus " ORDER BY ". The unsorted form is kept in businessListSql for the
        // recent and union queries.
        notebookListSql = businessListSql + " ORDER BY ";
        // Repeats the business branch with a share_name LIKE filter. Any column change must be
        // made in both builders to keep UNION positions aligned.
        StringBuilder businessFilterBuilder = new StringBuilder();
        businessFilterBuilder.append("SELECT 3 as nb_type,");
        businessFilterBuilder.append("share_name");
        businessFilterBuilder.append(" AS  nbname,");
        businessFilterBuilder.append("guid");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("note_count");
        businessFilterBuilder.append(" AS ncount, ");
        businessFilterBuilder.append("contact");
        businessFilterBuilder.append(" AS ");
        businessFilterBuilder.append("uname");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("sync_mode");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))");
        businessFilterBuilder.append(" AS ");
        businessFilterBuilder.append("permissions");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("linked_update_count");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("notebook_guid");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("dirty");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("stack");
        businessFilterBuilder.append(", CASE WHEN ");
        businessFilterBuilder.append("sync_mode");
        businessFilterBuilder.append("=");
        businessFilterBuilder.append(SharePrivilege.ALL.getValue());
        businessFilterBuilder.append(" THEN 1 ELSE 0 END AS offline,");
        businessFilterBuilder.append("published_to_business");
        businessFilterBuilder.append(", ");
        businessFilterBuilder.append("0 as share_nb_ids, 0 as business_id,");
        businessFilterBuilder.append("nb_order");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("subscription_settings");
        businessFilterBuilder.append(",");
        businessFilterBuilder.append("name_string_group");
        businessFilterBuilder.append(" as strgrp,");
        businessFilterBuilder.append("name_num_val");
        businessFilterBuilder.append(" as namenumval,");
        businessFilterBuilder.append(" CASE when stack IS NULL THEN share_name ELSE stack END");
        businessFilterBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        businessFilterBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        businessFilterBuilder.append(" as stacknumval,");
        businessFilterBuilder.append(" (SELECT MAX(");
        businessFilterBuilder.append("updated");
        businessFilterBuilder.append(")  FROM ");
        businessFilterBuilder.append("linked_notes");
        businessFilterBuilder.append(" WHERE ");
        businessFilterBuilder.append("linked_notebook_guid");
        businessFilterBuilder.append("= lnb.");
        businessFilterBuilder.append("guid");
        businessFilterBuilder.append(") AS last_note_change_date, -1 AS size,");
        businessFilterBuilder.append(" (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)");
        businessFilterBuilder.append(" AS workspace_guid, ");
        businessFilterBuilder.append("downloaded");
        businessFilterBuilder.append(" FROM ");
        businessFilterBuilder.append("remote_notebooks");
        businessFilterBuilder.append(" lnb WHERE (");
        businessFilterBuilder.append("business_id");
        businessFilterBuilder.append("=? AND ");
        businessFilterBuilder.append("business_id");
        businessFilterBuilder.append(" IS NOT NULL ) AND ");
        businessFilterBuilder.append("share_name");
        businessFilterBuilder.append(" LIKE ?  ESCAPE '");
        businessFilterBuilder.append('\\');
        businessFilterBuilder.append("' AND ");
        businessFilterBuilder.append("notebook_guid");
        businessFilterBuilder.append(" NOT IN (SELECT ");
        businessFilterBuilder.append("backing_notebook_guid");
        businessFilterBuilder.append(" FROM ");
        businessFilterBuilder.append("workspaces");
        businessFilterBuilder.append(")");
        businessFilterSql = businessFilterBuilder.toString();
        // The leading " ) " closes the "SELECT * from ( " that quavaVioTailSql opens when both
        // are joined with UNION ALL.
        businessFilterOrderSql = businessFilterSql + " ) ORDER BY ";
        // No wrapper is needed here, since this business branch stands alone.
        recentNotebookSql = businessListSql + " ORDER BY nb_order DESC LIMIT 3";
        // Builds the personal branch, tagged nb_type 1. Remote-only columns are filled with 0 or
        // NULL placeholders so that its 26 columns line up with the remote branches. Its size
        // column is read from the table.
        StringBuilder personalBuilder = new StringBuilder();
        personalBuilder.append("SELECT 1 as nb_type,");
        personalBuilder.append("name");
        personalBuilder.append(" as nbname,");
        personalBuilder.append("guid");
        personalBuilder.append(",");
        personalBuilder.append("note_count");
        personalBuilder.append(" AS ncount, ");
        personalBuilder.append("NULL as uname,");
        personalBuilder.append("0 AS sync_mode,");
        personalBuilder.append("0 AS permissions,");
        personalBuilder.append("0 AS usn,");
        personalBuilder.append("NULL AS notebook_guid,");
        personalBuilder.append("dirty");
        personalBuilder.append(",");
        personalBuilder.append("stack");
        personalBuilder.append(",");
        personalBuilder.append("offline");
        personalBuilder.append(",");
        personalBuilder.append("published");
        personalBuilder.append(",");
        personalBuilder.append("shared_notebook_ids");
        personalBuilder.append(",0 AS business_id ,");
        personalBuilder.append("nb_order");
        personalBuilder.append(" AS nb_order,");
        personalBuilder.append("0 AS subscription_settings,");
        personalBuilder.append("name_string_group");
        personalBuilder.append(" as strgrp,");
        personalBuilder.append("name_num_val");
        personalBuilder.append(" as namenumval,");
        personalBuilder.append(" CASE when stack IS NULL THEN name ELSE stack END");
        personalBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        personalBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        personalBuilder.append(" as stacknumval,");
        personalBuilder.append(" (SELECT MAX(");
        personalBuilder.append("updated");
        personalBuilder.append(") FROM ");
        personalBuilder.append("notes");
        personalBuilder.append(" WHERE ");
        personalBuilder.append("notebook_guid");
        personalBuilder.append("= nb.");
        personalBuilder.append("guid");
        personalBuilder.append(") AS last_note_change_date, ");
        personalBuilder.append("size");
        personalBuilder.append(", NULL as workspace_guid,");
        personalBuilder.append("downloaded");
        personalBuilder.append(" FROM ");
        personalBuilder.append("notebooks");
        // Deleted notebooks and cooperation-space notebooks are left out of the personal list.
        // getCooperationSpaceGuid reads the cooperation-space notebook separately.
        personalBuilder.append(" nb  WHERE ");
        personalBuilder.append("deleted");
        personalBuilder.append("= 0 AND ");
        personalBuilder.append("is_cooperation_space");
        personalBuilder.append("= 0");
        personalNotebookSql = personalBuilder.toString();
        // Builds the shared branch, tagged nb_type 2. uname takes contact when it is set and falls
        // back to user_name. The branch's WHERE keeps remote notebooks with no business id or with
        // a business id other than the bound one.
        StringBuilder sharedBuilder = new StringBuilder();
        sharedBuilder.append("SELECT 2 as nb_type,");
        sharedBuilder.append("share_name");
        sharedBuilder.append(" as nbname,");
        sharedBuilder.append("guid");
        sharedBuilder.append(",");
        sharedBuilder.append("note_count");
        sharedBuilder.append(" AS ncount, ");
        sharedBuilder.append("CASE WHEN ");
        sharedBuilder.append("contact");
        sharedBuilder.append(" IS NOT NULL THEN ");
        sharedBuilder.append("contact");
        sharedBuilder.append(" ELSE ");
        sharedBuilder.append("user_name");
        sharedBuilder.append(" END AS uname, ");
        sharedBuilder.append("sync_mode");
        sharedBuilder.append(",");
        sharedBuilder.append("(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))");
        sharedBuilder.append(" AS ");
        sharedBuilder.append("permissions");
        sharedBuilder.append(",");
        sharedBuilder.append("linked_update_count");
        sharedBuilder.append(",");
        sharedBuilder.append("notebook_guid");
        sharedBuilder.append(",");
        sharedBuilder.append("dirty");
        sharedBuilder.append(",");
        sharedBuilder.append("stack");
        sharedBuilder.append(", CASE WHEN ");
        sharedBuilder.append("sync_mode");
        sharedBuilder.append("=");
        sharedBuilder.append(SharePrivilege.ALL.getValue());
        sharedBuilder.append(" THEN 1 ELSE 0 END AS offline,");
        sharedBuilder.append("0 AS published,");
        sharedBuilder.append("NULL AS shared_notebook_ids,");
        sharedBuilder.append("business_id");
        sharedBuilder.append(",");
        sharedBuilder.append("nb_order");
        sharedBuilder.append(" AS nb_order, ");
        sharedBuilder.append("subscription_settings");
        sharedBuilder.append(",");
        sharedBuilder.append("name_string_group");
        sharedBuilder.append(" as strgrp,");
        sharedBuilder.append("name_num_val");
        sharedBuilder.append(" as namenumval,");
        sharedBuilder.append(" CASE when stack IS NULL THEN share_name ELSE stack END");
        sharedBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        sharedBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        sharedBuilder.append(" as stacknumval,");
        sharedBuilder.append(" (SELECT MAX(");
        sharedBuilder.append("updated");
        sharedBuilder.append(") FROM ");
        sharedBuilder.append("linked_notes");
        sharedBuilder.append(" WHERE ");
        sharedBuilder.append("linked_notebook_guid");
        sharedBuilder.append("= lnb.");
        sharedBuilder.append("guid");
        sharedBuilder.append(") AS last_note_change_date, -1 AS size, ");
        sharedBuilder.append(" (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)");
        sharedBuilder.append(" AS workspace_guid, ");
        sharedBuilder.append("downloaded");
        sharedBuilder.append(" FROM ");
        sharedBuilder.append("remote_notebooks");
        // The OR is not bracketed, which makes no difference here because it is the only condition
        // of the branch.
        sharedBuilder.append(" lnb WHERE ");
        sharedBuilder.append("business_id");
        sharedBuilder.append(" IS NULL OR ");
        sharedBuilder.append("business_id");
        sharedBuilder.append("!= ?");
        String sharedSql = sharedBuilder.toString();
        // The SELECT * wrapper makes an appended ORDER BY sort the whole union by the output
        // aliases. Column names come from the personal branch because it comes first.
        allNotebookSql = "SELECT * from (" + personalNotebookSql + " UNION ALL " + sharedSql + ")";
        // The WHERE clause matches personalNotebookSql, so this count equals that list's row
        // count.
        countPersonalSql = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0";
        // UNION ALL of two single-row counts. The first row counts personal notebooks and the
        // second counts shared notebooks, and queryAllNotebooks reads them in that order.
        countAllSql = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0 UNION ALL SELECT count(*)  FROM remote_notebooks WHERE business_id IS NULL OR business_id!= ?";
        // The counting twin of personalNameFilterSql.
        countNameFilterSql = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";
        // Counts personal and shared notebooks matching the name pattern. The shared condition is
        // bracketed so that the LIKE applies to both sides of the OR.
        StringBuilder countNameFilterBusinessBuilder = new StringBuilder();
        countNameFilterBusinessBuilder.append("SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0");
        countNameFilterBusinessBuilder.append(" UNION ALL SELECT count(*)  FROM ");
        countNameFilterBusinessBuilder.append("remote_notebooks");
        countNameFilterBusinessBuilder.append(" WHERE (");
        countNameFilterBusinessBuilder.append("business_id");
        countNameFilterBusinessBuilder.append(" IS NULL OR ");
        countNameFilterBusinessBuilder.append("business_id");
        countNameFilterBusinessBuilder.append("!= ?) AND ");
        countNameFilterBusinessBuilder.append("share_name");
        countNameFilterBusinessBuilder.append(" LIKE ? ESCAPE '");
        countNameFilterBusinessBuilder.append('\\');
        countNameFilterBusinessBuilder.append("'");
        countNameFilterBusinessSql = countNameFilterBusinessBuilder.toString();
        // A personal branch like personalNotebookSql with one LIKE ? on name, for filtered lists.
        StringBuilder personalNameFilterBuilder = new StringBuilder();
        personalNameFilterBuilder.append("SELECT 1 as nb_type,");
        personalNameFilterBuilder.append("name");
        personalNameFilterBuilder.append(" as nbname,");
        personalNameFilterBuilder.append("guid");
        personalNameFilterBuilder.append(",");
        personalNameFilterBuilder.append("note_count");
        personalNameFilterBuilder.append(" AS ncount, ");
        personalNameFilterBuilder.append("NULL as uname,");
        personalNameFilterBuilder.append("0 AS sync_mode,");
        personalNameFilterBuilder.append("0 AS permissions,");
        personalNameFilterBuilder.append("0 AS usn,");
        personalNameFilterBuilder.append("NULL AS notebook_guid,");
        personalNameFilterBuilder.append("dirty");
        personalNameFilterBuilder.append(",");
        personalNameFilterBuilder.append("stack");
        personalNameFilterBuilder.append(",");
        personalNameFilterBuilder.append("offline");
        personalNameFilterBuilder.append(",");
        personalNameFilterBuilder.append("published");
        personalNameFilterBuilder.append(",");
        personalNameFilterBuilder.append("shared_notebook_ids");
        personalNameFilterBuilder.append(",0 AS business_id ,");
        personalNameFilterBuilder.append("nb_order");
        personalNameFilterBuilder.append(" AS nb_order,");
        personalNameFilterBuilder.append("0 AS subscription_settings,");
        personalNameFilterBuilder.append("name_string_group");
        personalNameFilterBuilder.append(" as strgrp,");
        personalNameFilterBuilder.append("name_num_val");
        personalNameFilterBuilder.append(" as namenumval,");
        personalNameFilterBuilder.append(" CASE when stack IS NULL THEN name ELSE stack END");
        personalNameFilterBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        personalNameFilterBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        personalNameFilterBuilder.append(" as stacknumval,");
        personalNameFilterBuilder.append(" (SELECT MAX(");
        personalNameFilterBuilder.append("updated");
        personalNameFilterBuilder.append(") FROM ");
        personalNameFilterBuilder.append("notes");
        personalNameFilterBuilder.append(" WHERE ");
        personalNameFilterBuilder.append("notebook_guid");
        personalNameFilterBuilder.append("= nb.");
        personalNameFilterBuilder.append("guid");
        personalNameFilterBuilder.append(") AS last_note_change_date, ");
        personalNameFilterBuilder.append("size");
        personalNameFilterBuilder.append(", NULL as workspace_guid,");
        personalNameFilterBuilder.append("downloaded");
        personalNameFilterBuilder.append(" FROM ");
        personalNameFilterBuilder.append("notebooks");
        personalNameFilterBuilder.append(" nb  WHERE ");
        personalNameFilterBuilder.append("deleted");
        personalNameFilterBuilder.append("= 0 AND ");
        personalNameFilterBuilder.append("name");
        personalNameFilterBuilder.append(" LIKE ? ESCAPE '");
        personalNameFilterBuilder.append('\\');
        personalNameFilterBuilder.append("' AND ");
        personalNameFilterBuilder.append("is_cooperation_space");
        personalNameFilterBuilder.append("= 0");
        // Used alone by loadSimplePage and inside the wrapper opened below.
        personalNameFilterSql = personalNameFilterBuilder.toString();
        // Opens "SELECT * from ( " and does not close it. Callers append either " ) ORDER BY ..."
        // or a UNION ALL whose tail brings the bracket, as loadSortedPage does.
        StringBuilder nameFilterBuilder = new StringBuilder();
        nameFilterBuilder.append("SELECT * from ( ");
        nameFilterBuilder.append(personalNameFilterSql);
        nameFilterBuilder.append(" UNION ALL SELECT 2 as nb_type,");
        nameFilterBuilder.append("share_name");
        nameFilterBuilder.append(" as nbname,");
        nameFilterBuilder.append("guid");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("note_count");
        nameFilterBuilder.append(" AS ncount, ");
        nameFilterBuilder.append("CASE WHEN ");
        nameFilterBuilder.append("contact");
        nameFilterBuilder.append(" IS NOT NULL THEN ");
        nameFilterBuilder.append("contact");
        nameFilterBuilder.append(" ELSE ");
        nameFilterBuilder.append("user_name");
        nameFilterBuilder.append(" END AS uname, ");
        nameFilterBuilder.append("sync_mode");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))");
        nameFilterBuilder.append(" AS ");
        nameFilterBuilder.append("permissions");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("linked_update_count");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("notebook_guid");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("dirty");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("stack");
        // In this filtered shared branch, offline is the constant 0 rather than the sync_mode
        // comparison used in sharedSql.
        nameFilterBuilder.append(",0 AS offline,0 AS published,NULL AS shared_notebook_ids,");
        nameFilterBuilder.append("business_id");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("nb_order");
        nameFilterBuilder.append(" AS nb_order, ");
        nameFilterBuilder.append("subscription_settings");
        nameFilterBuilder.append(",");
        nameFilterBuilder.append("name_string_group");
        nameFilterBuilder.append(" as strgrp,");
        nameFilterBuilder.append("name_num_val");
        nameFilterBuilder.append(" as namenumval,");
        nameFilterBuilder.append(" CASE when stack IS NULL THEN share_name ELSE stack END");
        nameFilterBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        nameFilterBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        nameFilterBuilder.append(" as stacknumval,");
        nameFilterBuilder.append(" (SELECT MAX(");
        nameFilterBuilder.append("updated");
        nameFilterBuilder.append(") FROM ");
        nameFilterBuilder.append("linked_notes");
        nameFilterBuilder.append(" WHERE ");
        nameFilterBuilder.append("linked_notebook_guid");
        nameFilterBuilder.append("= lnb.");
        nameFilterBuilder.append("guid");
        nameFilterBuilder.append(") AS last_note_change_date,  -1 AS size, ");
        nameFilterBuilder.append(" (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)");
        nameFilterBuilder.append(" AS workspace_guid, ");
        nameFilterBuilder.append("downloaded");
        nameFilterBuilder.append(" FROM ");
        nameFilterBuilder.append("remote_notebooks");
        // The pattern marker comes before the business id marker here, which is why listArgs in
        // loadSortedPage holds the pattern twice before the id.
        nameFilterBuilder.append(" lnb WHERE ");
        nameFilterBuilder.append("share_name");
        nameFilterBuilder.append(" LIKE ? ESCAPE '");
        nameFilterBuilder.append('\\');
        nameFilterBuilder.append("' AND (");
        nameFilterBuilder.append("business_id");
        nameFilterBuilder.append(" IS NULL OR ");
        nameFilterBuilder.append("business_id");
        nameFilterBuilder.append("!= ?) ");
        quavaVioTailSql = nameFilterBuilder.toString();
        // Most recent personal notebooks by nb_order. No ? marker, so it runs with null arguments.
        recentPersonalSql = personalNotebookSql + " ORDER BY nb_order DESC LIMIT 3";
        recentAllSql = allNotebookSql + " ORDER BY nb_order DESC LIMIT 3";
        // Counts remote notebooks per stack across all businesses. GROUP BY gives one row per
        // stack name.
        stackCountSql = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack";
        // The same count limited to one business id.
        stackCountBusinessSql = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL AND business_id=?GROUP BY stack";
        // Adds per-stack counts from both tables. For example, stack "Work" with 2 personal and 1
        // remote notebook comes back as a single row with 3.
        stackCountAllSql = "SELECT sum(total), stack FROM (SELECT count(*) AS total, stack FROM notebooks WHERE stack IS NOT NULL GROUP BY stack UNION ALL SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack) GROUP BY stack";
        // One stack's notebooks from both tables, name-filtered and wrapped in SELECT * FROM
        // (...). The wrapper lets createEntry append a WHERE on nb_type and an ORDER BY on the
        // aliases. The remote branch sets nb_type to 3 when business_id equals the bound id, and
        // to 2 otherwise.
        StringBuilder stackFilterBuilder = new StringBuilder();
        stackFilterBuilder.append("SELECT * FROM (SELECT 1 as nb_type,");
        stackFilterBuilder.append("name");
        stackFilterBuilder.append(" as nbname,");
        stackFilterBuilder.append("guid");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("note_count");
        stackFilterBuilder.append(" AS ncount, ");
        stackFilterBuilder.append("NULL as uname,");
        stackFilterBuilder.append("0 AS sync_mode,");
        stackFilterBuilder.append("0 AS permissions,");
        stackFilterBuilder.append("0 AS usn,");
        stackFilterBuilder.append("NULL AS notebook_guid,");
        stackFilterBuilder.append("dirty");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("stack");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("offline");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("published");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("shared_notebook_ids");
        stackFilterBuilder.append(",0 AS business_id ,");
        stackFilterBuilder.append("nb_order");
        stackFilterBuilder.append(" AS nb_order,");
        stackFilterBuilder.append("0 AS subscription_settings,");
        stackFilterBuilder.append("NULL AS stacksort,");
        stackFilterBuilder.append("NULL AS stackstringgroup,");
        stackFilterBuilder.append("NULL AS stacknumval,");
        stackFilterBuilder.append("name_string_group");
        stackFilterBuilder.append(" as strgrp,");
        stackFilterBuilder.append("name_num_val");
        stackFilterBuilder.append(" as namenumval,");
        stackFilterBuilder.append(" (SELECT MAX(");
        stackFilterBuilder.append("updated");
        stackFilterBuilder.append(") FROM ");
        stackFilterBuilder.append("notes");
        stackFilterBuilder.append(" WHERE ");
        stackFilterBuilder.append("notebook_guid");
        stackFilterBuilder.append("= nb.");
        stackFilterBuilder.append("guid");
        stackFilterBuilder.append(") AS last_note_change_date, ");
        stackFilterBuilder.append("size");
        stackFilterBuilder.append(", NULL as workspace_guid,");
        stackFilterBuilder.append("downloaded");
        stackFilterBuilder.append(" FROM ");
        stackFilterBuilder.append("notebooks");
        stackFilterBuilder.append(" nb  WHERE ");
        stackFilterBuilder.append("stack");
        stackFilterBuilder.append("=?  AND ");
        stackFilterBuilder.append("name");
        stackFilterBuilder.append(" LIKE ? ESCAPE '");
        stackFilterBuilder.append('\\');
        stackFilterBuilder.append("'  AND ");
        stackFilterBuilder.append("is_cooperation_space");
        stackFilterBuilder.append("= 0");
        // In this query, stacksort, stackstringgroup and stacknumval come before strgrp in both
        // branches, so the two branches line up with each other even though the order differs from
        // the other list queries.
        stackFilterBuilder.append(" UNION ALL SELECT CASE WHEN ");
        stackFilterBuilder.append("business_id");
        stackFilterBuilder.append(" =? THEN 3 ELSE 2 END as nb_type,");
        stackFilterBuilder.append("share_name");
        stackFilterBuilder.append(" as nbname,");
        stackFilterBuilder.append("guid");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("note_count");
        stackFilterBuilder.append(" AS ncount, ");
        stackFilterBuilder.append("CASE WHEN ");
        stackFilterBuilder.append("contact");
        stackFilterBuilder.append(" IS NOT NULL THEN ");
        stackFilterBuilder.append("contact");
        stackFilterBuilder.append(" ELSE ");
        stackFilterBuilder.append("user_name");
        stackFilterBuilder.append(" END AS uname, ");
        stackFilterBuilder.append("sync_mode");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))");
        stackFilterBuilder.append(" AS ");
        stackFilterBuilder.append("permissions");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("linked_update_count");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("notebook_guid");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("dirty");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("stack");
        stackFilterBuilder.append(",0 AS offline,0 AS published,NULL AS shared_notebook_ids,");
        stackFilterBuilder.append("business_id");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append("nb_order");
        stackFilterBuilder.append(" AS nb_order, ");
        stackFilterBuilder.append("subscription_settings");
        stackFilterBuilder.append(",");
        stackFilterBuilder.append(" CASE when stack IS NULL THEN share_name ELSE stack END");
        stackFilterBuilder.append(" as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END");
        stackFilterBuilder.append(" as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END");
        stackFilterBuilder.append(" as stacknumval,");
        stackFilterBuilder.append("name_string_group");
        stackFilterBuilder.append(" as strgrp,");
        stackFilterBuilder.append("name_num_val");
        stackFilterBuilder.append(" as namenumval,");
        stackFilterBuilder.append(" (SELECT MAX(");
        stackFilterBuilder.append("updated");
        stackFilterBuilder.append(")  FROM ");
        stackFilterBuilder.append("linked_notes");
        stackFilterBuilder.append(" WHERE ");
        stackFilterBuilder.append("linked_notebook_guid");
        stackFilterBuilder.append("= lnb.");
        stackFilterBuilder.append("guid");
        stackFilterBuilder.append(") AS last_note_change_date,  -1 AS size, ");
        stackFilterBuilder.append(" (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)");
        stackFilterBuilder.append(" AS workspace_guid, ");
        stackFilterBuilder.append("downloaded");
        stackFilterBuilder.append(" FROM ");
        stackFilterBuilder.append("remote_notebooks");
        stackFilterBuilder.append(" lnb  WHERE ");
        stackFilterBuilder.append("stack");
        stackFilterBuilder.append("=?  AND ");
        stackFilterBuilder.append("share_name");
        stackFilterBuilder.append(" LIKE ?  ESCAPE '");
        stackFilterBuilder.append('\\');
        stackFilterBuilder.append("' )");
        stackFilterSql = stackFilterBuilder.toString();
        // The inner UNION ALL gives up to two rows per notebook: one summing note content length
        // and one summing resource length over active notes. The outer SELECT adds them. For
        // example, 100 bytes of content and 400 bytes of resources give total_size 500. size
        // counts only the cached parts.
        notebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid";
        // The linked version joins resources on both the note guid and the linked notebook guid,
        // so a note guid shared across linked notebooks does not add another notebook's resources.
        linkedNotebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid";
        // Distinct editor and updated-time pairs from both note tables newer than the cutoff, with
        // editor id above 0. They are ordered by the second column, updated, newest first, and
        // limited to 10. One editor can appear more than once with different times, and
        // collectAvatars keeps the first.
        recentEditorsSql = "SELECT distinct last_editor_id,updated FROM linked_notes WHERE linked_notebook_guid=? AND updated> ?  AND last_editor_id> 0  UNION  SELECT distinct last_editor_id,updated FROM notes WHERE notebook_guid=? AND updated> ?  AND last_editor_id> 0  ORDER BY 2 DESC LIMIT 10";
        // Returns the notebook owner's user_id when a linked note with creator or editor id 0
        // changed after the cutoff. Its markers are the cutoff, then the notebook guid.
        recentBusinessUsersSql = "SELECT DISTINCT remote_notebooks.user_id FROM linked_notes,remote_notebooks WHERE linked_notes.linked_notebook_guid = remote_notebooks.guid AND (linked_notes.creator_id = 0 OR linked_notes.last_editor_id = 0) AND linked_notes.updated> ? AND remote_notebooks.guid= ? ORDER BY linked_notes.updated LIMIT 10";
        // The business branch comes first, so the result's column names come from it, and its ?
        // marker comes first. Both markers take the business id, which fills doubleArgs in
        // queryNotebooks.
        sortedAllSql = "SELECT * from (" + businessListSql + " UNION ALL " + sharedSql + ")  ORDER BY ";
        // The two presence windows: 3,600,000 ms and 172,800,000 ms.
        cacheDurationMillis = TimeUnit.HOURS.toMillis(1);
        businessCacheDurationMillis = TimeUnit.HOURS.toMillis(48);
    }

    /**
     * The account must be non-null, because every method dereferences it without a check.
     */
    public NotebookQuery(@NonNull Account acc) {
        this.account = acc;
    }

    /**
     * Reads column 0 of each row as a user id and adds a RecipientEntry for it to avatars. Ids
     * already in the map are skipped, so the earlier cursor wins. An entry is stored only when the
     * profile has a photo URL. With excludeSelf, the user's own id is dropped unless it is 0 or
     * below. For example, with selfId 42, id 42 is skipped and id 0 is kept if it has a photo.
     */
    private void collectAvatars(Cursor cursor, HashMap<Integer, RecipientEntry> avatars, boolean excludeSelf, int selfId) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                // An id whose profile had no photo was never stored, so a later row with the same
                // id looks it up again.
                if (!avatars.containsKey(id)) {
                    Account account = this.account;
                    RecipientEntry recipientEntry = new RecipientEntry();
                    recipientEntry.userId = id;
                    BusinessProfile profile = UserProfileManager.getInstance().getProfile(account, id);
                    // The name comes from the account's identities and is null when none is known.
                    // Email and photo come from the business profile and are null when there is no
                    // profile.
                    recipientEntry.name = account.identities().getNameOrDefault(id, null);
                    recipientEntry.photoUrl = profile != null ? profile.getPhotoUrl() : null;
                    recipientEntry.address = profile != null ? profile.getEmail() : null;
                    // The photo test comes first, so entries without a photo are never added,
                    // whatever excludeSelf says.
                    if (recipientEntry.photoUrl != null && (!excludeSelf || recipientEntry.userId <= 0 || recipientEntry.userId != selfId)) {
                        avatars.put(recipientEntry.userId, recipientEntry);
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Fills stackCount, stackNoteTotal and stackCounts on the given result. Because it adds to the
     * existing values, it expects a fresh result. A null cursor throws, and no rows leaves
     * stackCounts null. The callers invoke it inside their own transaction, before the list query.
     */
    private void loadStackCounts(NotebookCursorResult notebookCursorResult, SQLiteDatabase sQLiteDatabase, boolean isBusiness) throws Exception {
        Cursor cursor = null;
        if (notebookCursorResult == null || sQLiteDatabase == null) {
            LOG.debug("null arguments, returning", null);
            return;
        }
        try {
            // With isBusiness set, a business account reads stackCountSql, which has no arguments,
            // and any other account reads stackCountBusinessSql bound to its business id. Without
            // isBusiness, stackCountAllSql covers both tables.
            if (isBusiness) {
                cursor = this.account.info().isBusinessAccount() ? sQLiteDatabase.rawQuery(stackCountSql, null) : sQLiteDatabase.rawQuery(stackCountBusinessSql, new String[]{String.valueOf(this.account.info().getBusinessId())});
            } else {
                cursor = sQLiteDatabase.rawQuery(stackCountAllSql, null);
            }
            if (cursor == null) {
                throw new RuntimeException("could not get count");
            } else if (cursor.moveToFirst() && cursor.getCount() > 0) {
                notebookCursorResult.stackCounts = new HashMap<>();
                do {
                    notebookCursorResult.stackCount++;
                    int i = cursor.getInt(0);
                    notebookCursorResult.stackNoteTotal += i;
                    notebookCursorResult.stackCounts.put(cursor.getString(1), Integer.valueOf(i));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The same choice that getAvatars makes for its cutoff: 48 hours when the test preference is
     * on, otherwise 1 hour.
     */
    public static long getCacheDuration() {
        return PreferenceRegistry.TestPrefs.increaseNotebookPresenceWindow.value().booleanValue() ? businessCacheDurationMillis : cacheDurationMillis;
    }

    /**
     * Substitutes every %NAME% with the given alias. For example, "nb" produces "(nb.permissions &
     * ... WHERE notebook_guid = nb.guid ...)". The name is pasted into SQL text as is.
     */
    public static String permissionsFor(@NonNull String name) {
        return permissionsTemplate.replace("%NAME%", name);
    }

    /**
     * Maps a sort order to an ORDER BY body: 1 sorts by name group, numeric value and upper-cased
     * name; 2 by note count descending; 3 by owner name; 4 by newest note change; 5 puts offline
     * first; 6 and 7 sort by nb_type ascending or descending, then by name. Any other value
     * throws, so callers must pass 1 to 7.
     */
    private static String sortClause(int sortOrder) {
        switch (sortOrder) {
            case 1:
                return "strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";
            case 2:
                return "ncount DESC";
            case 3:
                return "uname COLLATE LOCALIZED ASC";
            case 4:
                return "last_note_change_date DESC";
            case 5:
                return "offline DESC";
            // With the union queries, 6 puts nb_type 1 rows, the personal ones, before 2 and 3,
            // and 7 reverses that.
            case 6:
                return "nb_type ASC , nbname ASC ";
            case 7:
                return "nb_type DESC , nbname ASC ";
            // This exception is thrown while the query text is being built, before any cursor is
            // opened.
            default:
                throw new RuntimeException("invalid sort filter");
        }
    }

    /**
     * Lists business notebooks, or business plus shared when includeBusiness is set, in the
     * requested order. It can also load stack counts and put recent notebooks in front. Only reads
     * happen inside the transaction, and because it is never marked successful, endTransaction
     * rolls it back without any effect.
     */
    public synchronized NotebookCursorResult queryNotebooks(int sortOrder, boolean excludeShortcuts, boolean isStacks, boolean includeBusiness) throws Exception {
        String[] args = new String[1];
        // args is created for each call; it is filled here for the queries below.
        args[0] = String.valueOf(this.account.info().getBusinessId());
        // Filled only when includeBusiness is set. Both entries take the business id, because
        // sortedAllSql has one ? marker in each of its two branches.
        String[] doubleArgs = new String[2];
        if (includeBusiness) {
            String[] businessArgs = doubleArgs;
            businessArgs[0] = args[0];
            businessArgs[1] = args[0];
        }
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        StringBuilder sortedQueryBuilder = new StringBuilder();
        // Both templates already end in " ORDER BY ", so exactly one clause is appended next.
        sortedQueryBuilder.append(includeBusiness ? sortedAllSql : notebookListSql);
        // Stack mode with name sort groups notebooks by stack first and then by name inside each
        // stack. Every other combination uses sortClause, which throws for an unknown order.
        if (!isStacks || sortOrder != 1) {
            sortedQueryBuilder.append(sortClause(sortOrder));
        } else {
            sortedQueryBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        }
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Stack counts are loaded before the list, inside the same transaction, and always
            // with isBusiness true.
            if (isStacks && sortOrder == 1) {
                loadStackCounts(notebookCursorResult, db, true);
            }
            // The bind array must match the chosen template: two values for sortedAllSql and one
            // for notebookListSql.
            cursor = db.rawQuery(sortedQueryBuilder.toString(), includeBusiness ? doubleArgs : args);
            // The business id goes into the report, so the failure can be tied to an account
            // state.
            if (cursor == null) {
                ErrorReporter.report(new NullCursorException(String.valueOf(this.account.info().getBusinessId())));
            }
            // An empty list closes the cursor and returns a result whose cursor is null and whose
            // counts are 0, apart from any stack counts.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return notebookCursorResult;
            }
            // totalCount is read before any merging, so it counts only the main list here.
            notebookCursorResult.totalCount = cursor.getCount();
            // With includeBusiness, a separate count query gives the business rows. Without it,
            // every row is a business row, so the total is used.
            notebookCursorResult.businessCount = includeBusiness ? countRows(countBusinessSql, args) : notebookCursorResult.totalCount;
            // The remainder after business rows. For example, 12 rows with 8 business gives 4
            // shared. Without includeBusiness the value is 0.
            notebookCursorResult.sharedCount = notebookCursorResult.totalCount - notebookCursorResult.businessCount;
            notebookCursorResult.cursor = cursor;
            notebookCursorResult.merged = false;
            // Recent notebooks are considered only when the list has at least 7 rows and the
            // caller asked for excludeShortcuts. They are always read from the business table with
            // args, even when includeBusiness is set.
            if (excludeShortcuts && notebookCursorResult.totalCount >= 7) {
                Cursor recentsCursor = null;
                try {
                    recentsCursor = db.rawQuery(recentNotebookSql, args);
                    // The recent rows are put in front only when there are two or three of them.
                    // totalCount then grows by that number, for example from 12 to 15, and merged
                    // marks that the first positions are recent rows.
                    if (recentsCursor != null && recentsCursor.moveToFirst() && recentsCursor.getCount() > 1) {
                        Cursor[] cursorArr = {recentsCursor, notebookCursorResult.cursor};
                        Cursor mergeCursor = new MergeCursor(cursorArr);
                        notebookCursorResult.cursor = mergeCursor;
                        notebookCursorResult.totalCount += recentsCursor.getCount();
                        notebookCursorResult.merged = true;
                    } else if (recentsCursor != null) {
                        recentsCursor.close();
                    }
                } catch (Throwable th) {
                    LOG.error("", th);
                    if (recentsCursor != null) {
                        recentsCursor.close();
                    }
                }
            }
            return notebookCursorResult;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            // Runs on every path, including the early return for an empty list.
            db.endTransaction();
        }
    }

    /**
     * Returns 0 without querying for users outside a business. Otherwise it counts business
     * notebooks through countRows.
     */
    public synchronized int getNotebookCount() throws Exception {
        if (!this.account.info().isBusinessUser()) {
            return 0;
        }
        return countRows(countBusinessSql, new String[]{String.valueOf(this.account.info().getBusinessId())});
    }

    /**
     * The returned Observable is cold, like Observable.create: the query runs on each
     * subscription, on the subscribing thread, through the account's content provider rather than
     * the raw database. It emits one guid and completes. Any exception inside the query is logged
     * and swallowed, and the empty string is emitted instead.
     */
    public Observable<String> getCooperationSpaceGuid(final String notebookGuid) {
        // onAssembly gives registered RxJava hooks a chance to wrap the new ObservableCreate, as
        // Observable.create does.
        return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Stays "" when no cooperation-space notebook exists or the lookup fails, so
                // subscribers must treat the empty string as meaning none.
                String csNbGuid = "";
                Cursor cursor = null;
                try {
                    cursor = NotebookQuery.this.account
                            .provider()
                            .query(ProviderUris.NotebookUris.notebooksUri,
                                    new String[]{"guid"},
                                    "is_cooperation_space=?",
                                    new String[]{"1"},
                                    null);
                    // Only the first matching row is read. A missing guid column makes
                    // getColumnIndex return -1, and the resulting exception is caught below.
                    if (cursor != null && cursor.moveToNext()) {
                        csNbGuid = cursor.getString(cursor.getColumnIndex("guid"));
                    }
                } catch (Exception e) {
                    NotebookQuery.LOG.debug("getCooperationSpaceNotebookGuid():: get an exception " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Emitted after the cursor has been closed, so subscribers never run while the
                // cursor is open.
                emitter.onNext(csNbGuid);
                emitter.onComplete();
            }
        }));
    }

    /**
     * Lists business notebooks whose share_name matches the filter text. It fills businessCount
     * and totalCount from the count query and leaves personal and shared counts at 0. If the count
     * query has no row or the list is empty, the result comes back with a null cursor.
     */
    public synchronized NotebookCursorResult loadPage(String filterText, int sortOrder, boolean filterExactly) throws Exception {
        // The text goes through escapeLike and is then trimmed, so surrounding spaces never reach
        // the pattern.
        String cleanText = HandwritingUtils.escapeLike(filterText).trim();
        // An exact filter uses the text as the whole pattern. Otherwise it is wrapped in %, so
        // "tax" becomes "%tax%" and matches any name that contains it.
        String namePattern = filterExactly ? cleanText : '%' + cleanText + '%';
        // This local countArgs hides the field of the same name. Both the count and the list query
        // bind the business id first and the pattern second, matching their markers.
        String[] countArgs = {String.valueOf(this.account.info().getBusinessId()), namePattern};
        String[] listArgs = {String.valueOf(this.account.info().getBusinessId()), namePattern};
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        // Both builders are rebuilt from scratch on each call, under the instance lock.
        textFilterBuilder.setLength(0);
        textFilterBuilder.append(countBusinessFilterSql);
        countOrderBuilder.setLength(0);
        // businessFilterSql has no wrapper, so this ORDER BY applies to it directly.
        countOrderBuilder.append(businessFilterSql).append(" ORDER BY ").append(sortClause(sortOrder));
        Cursor countCursor = null, listCursor = null;
        try {
            db.beginTransaction();
            // The count query runs first. The list query runs only when a count row came back.
            countCursor = db.rawQuery(textFilterBuilder.toString(), countArgs);
            // countBusinessFilterSql gives one row. The loop still sums all rows, in the same way
            // as countRows.
            if (countCursor != null && countCursor.moveToFirst()) {
                int totalCount = 0;
                do {
                    totalCount += countCursor.getInt(0);
                } while (countCursor.moveToNext());
                // bizCount is used only for the debug log.
                int bizCount = totalCount;
                listCursor = db.rawQuery(countOrderBuilder.toString(), listArgs);
                // A list that is empty even though the count was positive is closed, and the
                // result then has neither a cursor nor counts.
                if (listCursor != null && listCursor.moveToFirst()) {
                    notebookCursorResult.businessCount = totalCount;
                    notebookCursorResult.totalCount = totalCount;
                    notebookCursorResult.cursor = listCursor;
                    if (debugLogging) {
                        LOG.debug("getFilterBusinessNotebooks text =" + cleanText, null);
                        LOG.debug("getFilterBusinessNotebooks biz =" + bizCount, null);
                        LOG.debug("getFilterBusinessNotebooks total count =" + totalCount, null);
                        LOG.debug("getFilterBusinessNotebooks cursor total count =" + notebookCursorResult.cursor.getCount(), null);
                    }
                } else if (listCursor != null) {
                    listCursor.close();
                }
            }
            // The count cursor is not the one handed to the caller, so the finally block always
            // closes it.
            return notebookCursorResult;
        } catch (Exception e) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw e;
        } finally {
            // The transaction ends before the count cursor is closed.
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Lists personal and shared notebooks matching the filter, and business notebooks too when
     * includeBusiness is set. It returns per-kind counts. Both queries are built as UNION ALL
     * joins of the templates, so each bind array must follow their marker order exactly.
     */
    public synchronized NotebookCursorResult loadSortedPage(String filterText, int sortOrder, boolean includeBusiness, boolean filterExactly) throws Exception {
        String[] countArgs;
        String[] listArgs;
        // Three bind values cover the personal and shared templates. Two more cover the business
        // branch that is appended when includeBusiness is set.
        if (includeBusiness) {
            countArgs = new String[5];
            listArgs = new String[5];
        } else {
            countArgs = new String[3];
            listArgs = new String[3];
        }
        String cleanText = HandwritingUtils.escapeLike(filterText).trim();
        // The same exact-or-contains rule as loadPage. For example, "tax" becomes "%tax%" unless
        // filterExactly is set.
        String namePattern = filterExactly ? cleanText : '%' + cleanText + '%';
        countArgs[0] = namePattern;
        countArgs[1] = String.valueOf(this.account.info().getBusinessId());
        countArgs[2] = namePattern;
        // The order follows quavaVioTailSql: personal pattern, shared pattern, business id.
        listArgs[0] = namePattern;
        listArgs[1] = listArgs[0];
        listArgs[2] = String.valueOf(this.account.info().getBusinessId());
        // The business tail takes the id first and the pattern second, in both the count and the
        // list query.
        if (includeBusiness) {
            countArgs[3] = String.valueOf(this.account.info().getBusinessId());
            countArgs[4] = namePattern;
            listArgs[3] = String.valueOf(this.account.info().getBusinessId());
            listArgs[4] = namePattern;
        }
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        // The count query has one row per branch: personal, shared, then business when it is
        // included.
        filterBuilder.setLength(0);
        filterBuilder.append(countNameFilterBusinessSql);
        if (includeBusiness) {
            filterBuilder.append(" UNION ALL ");
            filterBuilder.append(countBusinessFilterSql);
        }
        filterOrderBuilder.setLength(0);
        filterOrderBuilder.append(quavaVioTailSql);
        if (includeBusiness) {
            // Without business, " ) " still has to close the wrapper opened by quavaVioTailSql
            // before ORDER BY. With business, businessFilterOrderSql supplies that bracket.
            filterOrderBuilder.append(" UNION ALL ").append(businessFilterOrderSql).append(sortClause(sortOrder));
        } else {
            filterOrderBuilder.append(" ) ORDER BY ").append(sortClause(sortOrder));
        }
        // The counts stay 0 unless the count query returns rows.
        int totalCount = 0, personalCount = 0, sharedCount = 0, bizCount = 0;
        Cursor countCursor = null, listCursor = null;
        try {
            db.beginTransaction();
            countCursor = db.rawQuery(filterBuilder.toString(), countArgs);
            if (countCursor != null && countCursor.moveToFirst()) {
                // rows come back as personal, shared, then business counts
                int index = 0;
                do {
                    // Every row adds to the total, and its position decides which kind it counts
                    // toward. For example, rows 4, 2 and 5 give personal 4, shared 2, business 5
                    // and total 11.
                    totalCount += countCursor.getInt(0);
                    if (index == 0) {
                        personalCount = countCursor.getInt(0);
                    } else if (index == 1) {
                        sharedCount = countCursor.getInt(0);
                    } else {
                        bizCount = countCursor.getInt(0);
                    }
                    index++;
                } while (countCursor.moveToNext());
                // The list query runs only after the counts, inside the same transaction.
                listCursor = db.rawQuery(filterOrderBuilder.toString(), listArgs);
                // The counts are copied to the result only when the list has rows. When the list
                // is empty, all counts stay 0 and the cursor stays null.
                if (listCursor != null && listCursor.moveToFirst()) {
                    notebookCursorResult.personalCount = personalCount;
                    notebookCursorResult.sharedCount = sharedCount;
                    notebookCursorResult.businessCount = bizCount;
                    notebookCursorResult.totalCount = totalCount;
                    notebookCursorResult.cursor = listCursor;
                    if (debugLogging) {
                        LOG.debug("getFilter text =" + cleanText, null);
                        LOG.debug("getFilter pers =" + personalCount, null);
                        LOG.debug("getFilter shared =" + sharedCount, null);
                        LOG.debug("getFilter biz =" + bizCount, null);
                        LOG.debug("getFilter total count =" + totalCount, null);
                        LOG.debug("cursor total count =" + notebookCursorResult.cursor.getCount(), null);
                    }
                } else if (listCursor != null) {
                    listCursor.close();
                }
            }
            return notebookCursorResult;
        } catch (Exception e) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Lists personal notebooks only, always matching the text as a substring, with no exact mode.
     * Unlike the other loaders, it opens no transaction.
     */
    public synchronized NotebookCursorResult loadSimplePage(String filterText, int sortOrder) throws Exception {
        String cleanText = HandwritingUtils.escapeLike(filterText).trim();
        // Both queries take only the wrapped pattern. For example, "tax" binds as "%tax%".
        String[] countArgs = {"%" + cleanText + "%"};
        String[] listArgs = {"%" + cleanText + "%"};
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        filterBuilder.setLength(0);
        filterBuilder.append(countNameFilterSql);
        filterOrderBuilder.setLength(0);
        filterOrderBuilder
                .append(personalNameFilterSql)
                .append(" ORDER BY ")
                .append(sortClause(sortOrder));
        Cursor countCursor = null, listCursor = null;
        try {
            // countNameFilterSql returns one row, and the loop sums it in the same way as the
            // other loaders.
            countCursor = db.rawQuery(filterBuilder.toString(), countArgs);
            if (countCursor != null && countCursor.moveToFirst()) {
                int totalCount = 0;
                do {
                    totalCount += countCursor.getInt(0);
                } while (countCursor.moveToNext());
                // With a single personal branch, the summed count is the personal count and also
                // the total.
                int personalCount = totalCount;
                listCursor = db.rawQuery(filterOrderBuilder.toString(), listArgs);
                if (listCursor != null && listCursor.moveToFirst()) {
                    notebookCursorResult.personalCount = personalCount;
                    notebookCursorResult.totalCount = personalCount;
                    notebookCursorResult.cursor = listCursor;
                    if (debugLogging) {
                        LOG.debug("getFilterPersonalOnlyNotebooks text =" + cleanText, null);
                        LOG.debug("getFilterPersonalOnlyNotebooks pers =" + personalCount, null);
                        LOG.debug("getFilterPersonalOnlyNotebooks total count =" + personalCount, null);
                        LOG.debug("cursor total count =" + notebookCursorResult.cursor.getCount(), null);
                    }
                } else if (listCursor != null) {
                    listCursor.close();
                }
            }
            return notebookCursorResult;
        } catch (Exception e) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw e;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }


    /** Every personal notebook's value of the column, one emission a notebook. */
    public Observable<String> observeColumn(String column) {
        return com.evernote.provider.DataQueries.table("notebooks").columns(column)
                .observe(account, query.Converter.STRING);
    }

    /**
     * Returns the notebook's total byte size from getNotebookTotalSize, including content and
     * resources, or 0 when nothing is found.
     */
    public long getOrder(String guid, boolean linked) {
        return getNotebookTotalSize(guid, linked);
    }

    /**
     * Delegates to queryNotebooks with the same arguments in the same order.
     */
    public NotebookCursorResult loadNotebooks(int sortOrder, boolean excludeShortcuts, boolean isStacks, boolean includeBusiness) throws Exception {
        return queryNotebooks(sortOrder, excludeShortcuts, isStacks, includeBusiness);
    }

    /**
     * Delegates to queryAllNotebooks. personalOnly restricts the list to the notebooks table.
     */
    public NotebookCursorResult loadByType(int sortOrder, boolean excludeShortcuts, boolean isStacks, boolean personalOnly) throws Exception {
        return queryAllNotebooks(sortOrder, excludeShortcuts, isStacks, personalOnly);
    }

    /**
     * Delegates to countNotebooks.
     */
    public int countByFlag(boolean personalOnly) throws Exception {
        return countNotebooks(personalOnly);
    }

    /**
     * Runs any count query on the writable database and returns the sum of column 0 over its rows.
     * For example, countAllSql rows of 5 and 3 give 8. It returns 0 when the cursor is null or
     * empty, and the selection arguments must match the query's markers.
     */
    public synchronized int countRows(String query, String[] selectionArgs) throws Exception {
        SQLiteDatabase writableDatabase;
        Cursor cursor = null;
        writableDatabase = this.account.database().getWritableDatabase();
        try {
            cursor = writableDatabase.rawQuery(query, selectionArgs);
            // A count query of several UNION ALL branches gives one row each; they are added up.
            int total = 0;
            // moveToNext from the start position visits the first row too, so no separate
            // moveToFirst is needed.
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getInt(0);
            }
            return total;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns column 0, total_size, of the size query for a personal or linked notebook. For
     * example, 100 content bytes and 400 resource bytes give 500. Any exception, or no matching
     * row, returns 0, so callers cannot tell an empty notebook from a failure.
     */
    public synchronized long getNotebookTotalSize(String guid, boolean linked) {
        Cursor cursor = null;
        // Both size queries bind the same guid twice, once for each inner branch.
        String[] strArr = {guid, guid};
        try {
            SQLiteDatabase writableDatabase = this.account.database().getWritableDatabase();
            // linked picks the linked_notes and linked_resources tables.
            cursor = !linked ? writableDatabase.rawQuery(notebookSizeSql, strArr) : writableDatabase.rawQuery(linkedNotebookSizeSql, strArr);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is total_size. The cached-only size in column 1 is not read.
                return cursor.getLong(0);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists personal notebooks, or personal plus shared, with counts read from a separate count
     * query. It optionally loads stack counts first and puts recent notebooks in front. A null or
     * empty count cursor throws "could not get count", and a null list is reported to
     * ErrorReporter instead of being thrown.
     */
    public synchronized NotebookCursorResult queryAllNotebooks(int sortOrder, boolean excludeShortcuts, boolean isStacks, boolean personalOnly) throws Exception {
        // countArgs is reused by each call of this instance and holds the business id for the shared
        // branch.
        String[] args = countArgs;
        args[0] = String.valueOf(this.account.info().getBusinessId());
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        sortBuilder.setLength(0);
        // personalNotebookSql has no ? marker, while allNotebookSql has one, the shared branch's
        // business id.
        sortBuilder.append(personalOnly ? personalNotebookSql : allNotebookSql);
        sortBuilder.append(" ORDER BY ");
        // The same rule as queryNotebooks: stack mode with name sort uses the stack-first
        // ordering, and any other case uses sortClause.
        if (!isStacks || sortOrder != 1) {
            sortBuilder.append(sortClause(sortOrder));
        } else {
            sortBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        }

        Cursor cursor = null;
        Cursor list = null;
        try {
            db.beginTransaction();
            // Stack counts here use stackCountAllSql, which covers both tables.
            if (isStacks && sortOrder == 1) {
                loadStackCounts(notebookCursorResult, db, false);
            }

            long curTimeMillis = System.currentTimeMillis();
            // Personal-only queries run with null arguments. SQLiteDatabase rejects more bind
            // arguments than the statement has markers, so args can only go with the count that
            // has its ? marker.
            cursor = db.rawQuery(personalOnly ? countPersonalSql : countAllSql, personalOnly ? null : args);
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("could not get count");
            }

            // The first count row is personal, and any later row is shared. For example, rows 5
            // and 3 give personal 5, shared 3 and total 8. A personal-only count has one row, so
            // shared stays 0.
            int totalCount = 0;
            boolean firstRow = true;
            do {
                totalCount += cursor.getInt(0);
                if (firstRow) {
                    notebookCursorResult.personalCount = cursor.getInt(0);
                    firstRow = false;
                } else {
                    notebookCursorResult.sharedCount = cursor.getInt(0);
                }
            } while (cursor.moveToNext());

            // The timing covers only the count query, measured from curTimeMillis.
            LOG.debug("mPersonalNBCount = " + notebookCursorResult.personalCount + " mSharedNBCount = " + notebookCursorResult.sharedCount, null);
            LOG.debug("query-pers count =" + totalCount + " time =" + (System.currentTimeMillis() - curTimeMillis), null);
            // Here the field countArgs is passed, the same array that args points to.
            list = db.rawQuery(sortBuilder.toString(), personalOnly ? null : countArgs);
            // An empty list returns with the counts set but no cursor and totalCount still 0. A
            // null list is reported with the count as the message.
            if (list == null || !list.moveToFirst()) {
                if (list != null) {
                    list.close();
                } else {
                    ErrorReporter.report(new EmptyCountException(Integer.toString(totalCount)));
                }
                return notebookCursorResult;
            }

            notebookCursorResult.totalCount = totalCount;
            notebookCursorResult.cursor = list;
            notebookCursorResult.merged = false;
            // The recent rows follow the same rule as queryNotebooks: at least 7 rows, and two or
            // three recent rows. They are read from the same table set as the list.
            if (excludeShortcuts && totalCount >= 7) {
                Cursor recentsCursor = null;
                try {
                    // Recent queries take the same arguments as their list: none for
                    // personal-only, and the business id otherwise.
                    recentsCursor = db.rawQuery(personalOnly ? recentPersonalSql : recentAllSql, personalOnly ? null : countArgs);
                    if (recentsCursor != null && recentsCursor.moveToFirst() && recentsCursor.getCount() > 1) {
                        Cursor[] cursorArr = {recentsCursor, notebookCursorResult.cursor};
                        Cursor mergeCursor = new MergeCursor(cursorArr);
                        notebookCursorResult.cursor = mergeCursor;
                        notebookCursorResult.totalCount += recentsCursor.getCount();
                        notebookCursorResult.merged = true;
                    } else if (recentsCursor != null) {
                        recentsCursor.close();
                    }
                } catch (Throwable th) {
                    LOG.error("", th);
                    if (recentsCursor != null) {
                        recentsCursor.close();
                    }
                }
            }
            return notebookCursorResult;
        } catch (Exception e) {
            if (list != null) {
                list.close();
            }
            throw e;
        } finally {
            // The count cursor always closes here. The list cursor, once it is returned, belongs
            // to the caller.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes the business id only for the query that includes shared notebooks, and sums its rows.
     */
    public synchronized int countNotebooks(boolean personalOnly) throws Exception {
        return personalOnly ? countRows(countPersonalSql, null)
                : countRows(countAllSql, new String[]{String.valueOf(this.account.info().getBusinessId())});
    }

    /**
     * Builds a map from user id to RecipientEntry for people who changed the notebook within the
     * presence window. Recent editors are read first, then business owners. Entries without a
     * photo are left out. Any failure becomes a RuntimeException, and both cursors are closed on
     * every path.
     */
    public HashMap getAvatars(String notebookGuid, boolean excludeSelf) {
        PreferenceRegistry.TestPrefs.testFakeViewPresence.value().booleanValue();
        HashMap<Integer, RecipientEntry> hashMap = new HashMap<>();
        // The cutoff is now minus the window. For example, with the 1-hour window at time T, only
        // changes after T − 3,600,000 ms count.
        long currentTimeMillis = System.currentTimeMillis() - (PreferenceRegistry.TestPrefs.increaseNotebookPresenceWindow.value().booleanValue() ? businessCacheDurationMillis : cacheDurationMillis);
        // Read once before the queries, for collectAvatars to compare against when excludeSelf is
        // set.
        int selfId = this.account.info().getUserId();
        Cursor editorsCursor = null;
        Cursor businessUsersCursor = null;
        try {
            // The readable database is enough here, because this method opens no transaction.
            SQLiteDatabase readableDatabase = this.account.database().getReadableDatabase();
            // The order follows recentEditorsSql: guid, cutoff, guid, cutoff. The timestamp is
            // bound as decimal text.
            String[] editorsArgs = {notebookGuid, Long.toString(currentTimeMillis), notebookGuid, Long.toString(currentTimeMillis)};
            editorsCursor = readableDatabase.rawQuery(recentEditorsSql, editorsArgs);
            // Editors are collected first, so for an id found by both queries, the editor entry is
            // the one kept.
            collectAvatars(editorsCursor, hashMap, excludeSelf, selfId);
            // The cutoff comes before the guid here, matching recentBusinessUsersSql.
            String[] businessUsersArgs = new String[]{Long.toString(currentTimeMillis), notebookGuid};
            businessUsersCursor = readableDatabase.rawQuery(recentBusinessUsersSql, businessUsersArgs);
            // The map is keyed by user id, so each person appears at most once.
            collectAvatars(businessUsersCursor, hashMap, excludeSelf, selfId);
            return hashMap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (editorsCursor != null) {
                editorsCursor.close();
            }
            if (businessUsersCursor != null) {
                businessUsersCursor.close();
            }
        }
    }

    /**
     * Lists one stack's notebooks that match the filter text, then counts the rows of each nb_type
     * by walking the cursor. It opens no transaction. A non-empty cursor is returned to the caller
     * positioned on its first row, and an empty one is closed.
     */
    @NonNull
    public synchronized NotebookCursorResult createEntry(int sortOrder, String stack, String filterText) throws Exception {
        NotebookCursorResult notebookCursorResult = new NotebookCursorResult();
        SQLiteDatabase db = this.account.database().getWritableDatabase();
        Cursor cursor = null;
        try {
            // A null filter becomes "", which gives "%%" and matches every non-null name.
            String namePattern = "%" + HandwritingUtils.escapeLike(filterText == null ? "" : filterText).trim() + "%";
            stackQueryBuilder.setLength(0);
            stackQueryBuilder.append(stackFilterSql);
            // A business account keeps only the rows the query tags nb_type 3, and any other
            // account drops them. The WHERE applies to the outer SELECT * wrapper, so it can test
            // the computed nb_type.
            if (this.account.isBusinessAccount()) {
                stackQueryBuilder.append(" WHERE nb_type=3");
            } else {
                stackQueryBuilder.append(" WHERE nb_type!=3");
            }
            // The five values follow stackFilterSql: stack, pattern, business id, stack, pattern.
            // The same stack and pattern filter both branches.
            cursor = db.rawQuery(stackQueryBuilder.append(" ORDER BY ").append(sortClause(sortOrder)).toString(),
                    new String[]{stack, namePattern, String.valueOf(this.account.info().getBusinessId()), stack, namePattern});
            if (cursor != null && cursor.moveToFirst()) {
                notebookCursorResult.totalCount = cursor.getCount();
                notebookCursorResult.cursor = cursor;
                notebookCursorResult.merged = false;
                // Each row is counted by its nb_type. For example, rows of types 1, 1 and 2 give
                // personal 2 and shared 1.
                for (int i = 0; i < notebookCursorResult.totalCount; i++) {
                    cursor.moveToPosition(i);
                    int nbType = cursor.getInt(cursor.getColumnIndex("nb_type"));
                    if (nbType == 1) {
                        notebookCursorResult.personalCount++;
                    } else if (nbType == 2) {
                        notebookCursorResult.sharedCount++;
                    } else if (nbType == 3) {
                        notebookCursorResult.businessCount++;
                    }
                }
                // The loop leaves the cursor on its last row, so it is moved back to the first
                // before being returned.
                cursor.moveToFirst();
                LOG.debug("getStack total count =" + notebookCursorResult.totalCount, null);
                return notebookCursorResult;
            }
            // An empty cursor is closed, and the result is returned with zero counts.
            if (cursor != null) {
                cursor.close();
            }
            return notebookCursorResult;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * One notebook row of a notebook list, as NotebookUtil reads it from the list's cursor; the
     * list adapter keeps one on each row view, with the row's type and offline progress.
     */
    public static class NotebookInfo implements Cloneable {
        public int type;
        public int rowIndex;
        public int stackCount;
        public String shareName;
        public boolean isStack;
        public boolean isStackHeader;
        public boolean isBusinessRow;
        public boolean isBusinessGroup;
        public boolean isOfflined;
        /**
         * Zero after reset.
         */
        public long lastPresenceUpdate;
        /**
         * reset sets this to null without calling dispose, and clone copies the reference.
         */
        public io.reactivex.disposables.Disposable offlineProgress;
        public String name;
        public String guid;
        public String stack;
        public String linkedGuid;
        public String workspaceGuid;
        public String contactName;
        public boolean bizLinked;
        public boolean isLinked;
        public boolean isPersonal;
        public boolean isBusiness;
        public boolean isOffline;
        public boolean isPinned;
        public boolean isShared;
        public boolean isPublished;
        public int noteCount;
        public int permissions;
        public long lastUpdated;
        public long notebookOrder;
        /**
         * Field initializers that reset copies from a fresh instance, so a recycled row gets NONE
         * rather than null.
         */
        public NotificationLevel subscriptionSettings = NotificationLevel.NONE;
        public SharePrivilege syncMode = SharePrivilege.NONE;

        /** Back to a fresh row's values, so a recycled row view shows nothing of its old notebook. */
        public void reset() {
            // A fresh instance supplies the defaults for type, rowIndex and the two enum fields,
            // so a change to their initializers carries into reset.
            NotebookInfo fresh = new NotebookInfo();
            type = fresh.type;
            rowIndex = fresh.rowIndex;
            stackCount = 0;
            shareName = null;
            isStack = false;
            isStackHeader = false;
            isBusinessRow = false;
            isBusinessGroup = false;
            isOfflined = false;
            lastPresenceUpdate = 0L;
            offlineProgress = null;
            name = null;
            guid = null;
            stack = null;
            linkedGuid = null;
            workspaceGuid = null;
            contactName = null;
            bizLinked = false;
            isLinked = false;
            isPersonal = false;
            isBusiness = false;
            isOffline = false;
            isPinned = false;
            isShared = false;
            isPublished = false;
            noteCount = 0;
            permissions = 0;
            lastUpdated = 0L;
            notebookOrder = 0L;
            subscriptionSettings = fresh.subscriptionSettings;
            syncMode = fresh.syncMode;
        }

        /**
         * The row as the list page's click and context-menu handling reads it: the row's
         * permissions go to count, business rows to showShared, linked rows to showBusiness, a
         * stack header to expanded and refreshing with its stack name in filterText.
         */
        public NotebookFilterState toFilterState() {
            // A new state object is built on each call. Fields not copied here, such as sortOrder,
            // depth and subscription, keep their defaults.
            NotebookFilterState state = new NotebookFilterState();
            state.viewType = type;
            state.position = rowIndex;
            state.guid = guid;
            state.name = name;
            state.parentGuid = linkedGuid;
            state.shareName = shareName;
            state.count = permissions;
            state.showEmpty = isPublished;
            state.showShared = isBusiness;
            state.showBusiness = isLinked;
            state.showPersonal = isPersonal;
            state.expanded = isStack;
            state.refreshing = isStackHeader;
            state.filterText = stack;
            state.stack = stack;
            state.linked = isLinked;
            state.business = isBusiness;
            state.pinned = isPinned;
            state.lastUpdated = lastUpdated;
            state.filterMode = syncMode;
            state.viewMode = subscriptionSettings;
            return state;
        }

        /**
         * Object.clone makes a field-by-field copy. String and enum values are immutable, but
         * offlineProgress is shared by the original and the copy.
         */
        @Override
        public NotebookInfo clone() {
            try {
                // The class implements Cloneable, so CloneNotSupportedException cannot occur, and
                // the catch only satisfies the compiler.
                return (NotebookInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The state of one list entry or view. saveToBundle writes it under the keys "1" to "26", and
     * fromBundle reads them back, so a key changed on one side must change on the other. selected,
     * stack, linked, business and subscription are not stored, and they come back as defaults.
     */
    public static class NotebookFilterState {
        public String filterText;
        public boolean loading;
        public String guid;
        public String parentGuid;
        public String name;
        public boolean expanded;
        public String shareName;
        public int viewType;
        public int sortOrder;
        public boolean showPersonal;
        public boolean showBusiness;
        public boolean showShared;
        public boolean showStacks;
        public boolean showEmpty;
        public boolean selected;
        public int depth;
        public boolean collapsed;
        public int count;
        public boolean refreshing;
        public int position;
        public boolean hasChanges;
        public boolean pinned;
        public long lastSyncTime;
        public long lastUpdated;
        /**
         * Saved under key "26", copied by clone and cleared by reset. No method here reads it for
         * anything else.
         */
        public String quavaVio;
        public String stack;
        public boolean linked;
        public boolean business;
        @NonNull
        public SharePrivilege filterMode = SharePrivilege.NONE;
        @NonNull
        public NotificationLevel viewMode = NotificationLevel.NONE;
        /**
         * Never saved or cloned. reset disposes it when it is still live.
         */
        public io.reactivex.disposables.Disposable subscription;

        /**
         * Returns null when key "1" is missing or 0, meaning no state was saved, and also when
         * position, key "20", reads as 0. The fields read before the position check are then
         * discarded.
         */
        public static NotebookFilterState fromBundle(Bundle bundle) {
            // Bundle.getInt returns the given default 0 when the key is absent.
            int nbType = bundle.getInt("1", 0);
            if (nbType == 0) {
                return null;
            }
            NotebookFilterState notebookFilterState = new NotebookFilterState();
            notebookFilterState.viewType = nbType;
            notebookFilterState.name = bundle.getString("2");
            notebookFilterState.guid = bundle.getString("3");
            notebookFilterState.parentGuid = bundle.getString("4");
            notebookFilterState.expanded = bundle.getBoolean("5");
            notebookFilterState.filterText = bundle.getString("6");
            notebookFilterState.sortOrder = bundle.getInt("7");
            notebookFilterState.showPersonal = bundle.getBoolean("8");
            notebookFilterState.showBusiness = bundle.getBoolean("9");
            notebookFilterState.showShared = bundle.getBoolean("10");
            notebookFilterState.showStacks = bundle.getBoolean("11");
            notebookFilterState.showEmpty = bundle.getBoolean("12");
            notebookFilterState.depth = bundle.getInt("13");
            notebookFilterState.collapsed = bundle.getBoolean("14");
            notebookFilterState.filterMode = SharePrivilege.Companion.fromValue(bundle.getInt("15"));
            // An int that matches no SharePrivilege falls back to NONE, so filterMode is never
            // null after a restore. The same holds for viewMode below.
            if (notebookFilterState.filterMode == null) {
                notebookFilterState.filterMode = SharePrivilege.NONE;
            }
            notebookFilterState.count = bundle.getInt("16");
            notebookFilterState.loading = bundle.getBoolean("17");
            notebookFilterState.refreshing = bundle.getBoolean("18");
            NotificationLevel temp = NotificationLevel.Companion.fromValue(bundle.getInt("19"));
            if (temp == null) {
                temp = NotificationLevel.NONE;
            }
            notebookFilterState.viewMode = temp;
            // lastSyncTime, key "22", is read before position, key "20". The key order does not
            // matter, since each is read by name.
            notebookFilterState.lastSyncTime = bundle.getLong("22");
            notebookFilterState.position = bundle.getInt("20", 0);
            // A position of 0 counts as no saved state. A state saved with position 0 therefore
            // restores as null.
            if (notebookFilterState.position == 0) {
                return null;
            }
            notebookFilterState.hasChanges = bundle.getBoolean("21");
            notebookFilterState.lastUpdated = bundle.getLong("23");
            notebookFilterState.pinned = bundle.getBoolean("24");
            notebookFilterState.shareName = bundle.getString("25");
            notebookFilterState.quavaVio = bundle.getString("26");
            return notebookFilterState;
        }

        /**
         * A field-by-field copy that leaves subscription unset, so the copy starts with no live
         * disposable.
         */
        @Override
        public NotebookFilterState clone() {
            // selected, stack, linked and business are copied here even though saveToBundle does
            // not store them.
            NotebookFilterState cloned = new NotebookFilterState();
            cloned.viewType = viewType;
            cloned.name = name;
            cloned.guid = guid;
            cloned.parentGuid = parentGuid;
            cloned.expanded = expanded;
            cloned.filterText = filterText;
            cloned.sortOrder = sortOrder;
            cloned.showPersonal = showPersonal;
            cloned.showBusiness = showBusiness;
            cloned.showShared = showShared;
            cloned.showStacks = showStacks;
            cloned.showEmpty = showEmpty;
            cloned.depth = depth;
            cloned.collapsed = collapsed;
            cloned.filterMode = filterMode;
            cloned.count = count;
            cloned.loading = loading;
            cloned.refreshing = refreshing;
            cloned.viewMode = viewMode;
            cloned.position = position;
            cloned.hasChanges = hasChanges;
            cloned.lastSyncTime = lastSyncTime;
            cloned.selected = selected;
            cloned.lastUpdated = lastUpdated;
            cloned.pinned = pinned;
            cloned.shareName = shareName;
            cloned.quavaVio = quavaVio;
            cloned.stack = stack;
            cloned.linked = linked;
            cloned.business = business;
            return cloned;
        }

        /**
         * Clears the filter and display fields. viewType, sortOrder, position, stack, linked and
         * business are kept.
         */
        void reset() {
            name = null;
            guid = null;
            parentGuid = null;
            expanded = false;
            filterText = null;
            // A chained assignment that sets all five flags to false.
            showPersonal = showBusiness = showShared = showStacks = showEmpty = false;
            selected = false;
            depth = 0;
            collapsed = false;
            filterMode = SharePrivilege.NONE;
            count = 0;
            loading = false;
            refreshing = false;
            viewMode = NotificationLevel.NONE;
            hasChanges = false;
            lastSyncTime = 0;
            // lastUpdated returns to −1 here, not 0.
            lastUpdated = -1;
            pinned = false;
            // A live subscription is disposed. The field keeps its reference, which isDisposed
            // then reports as disposed.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            shareName = null;
            quavaVio = null;
        }

        /**
         * Writes the fields that fromBundle reads, under the same keys. filterMode and viewMode
         * must be non-null because their getValue is called. Saving with viewType 0 or position 0
         * makes fromBundle return null.
         */
        public void saveToBundle(Bundle bundle) {
            bundle.putInt("1", viewType);
            bundle.putString("2", name);
            bundle.putString("3", guid);
            bundle.putString("4", parentGuid);
            bundle.putBoolean("5", expanded);
            bundle.putString("6", filterText);
            bundle.putInt("7", sortOrder);
            bundle.putBoolean("8", showPersonal);
            bundle.putBoolean("9", showBusiness);
            bundle.putBoolean("10", showShared);
            bundle.putBoolean("11", showStacks);
            bundle.putBoolean("12", showEmpty);
            bundle.putInt("13", depth);
            bundle.putBoolean("14", collapsed);
            // Enums are stored as their int value and mapped back through the companion's
            // fromValue.
            bundle.putInt("15", filterMode.getValue());
            bundle.putInt("16", count);
            bundle.putBoolean("17", loading);
            bundle.putBoolean("18", refreshing);
            bundle.putInt("19", viewMode.getValue());
            bundle.putInt("20", position);
            bundle.putBoolean("21", hasChanges);
            bundle.putLong("22", lastSyncTime);
            bundle.putLong("23", lastUpdated);
            bundle.putBoolean("24", pinned);
            bundle.putString("25", shareName);
            bundle.putString("26", quavaVio);
        }
    }

    /** The note list's notebook for a notebook query (NoteListFragment.buildNotebookQueryParams). */
    public static class Params {
        public boolean businessLinked;
        public String notebookName;
        public String stackName;
        public String notebookGuid;
        public String originalNotebookGuid;
    }
}
